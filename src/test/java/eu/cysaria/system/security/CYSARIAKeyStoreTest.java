/*
 * Fills the CYSARIAKeyStore singleton with an own certificate, two root certificates and a shared
 * key over storage in a temporary folder. It then shuts the storage down, reopens the same folder
 * and reads everything back through a new entity manager. The reloaded shared key must sign and
 * verify, belong to the peer, and be reachable both by SystemID and by the User entity stored for
 * the peer's pseudonym.
 */
package eu.cysaria.system.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.hp.hpl.jena.graph.Node;
import com.hp.hpl.jena.graph.Triple;

import eu.cysaria.data.user.User;
import eu.cysaria.sdk.api.j2se.CoreCertificates;
import eu.cysaria.sdk.entity.SyncEntityManager;
import eu.cysaria.sdk.entity.selector.EqualitySelector;
import eu.cysaria.system.storage.j2se.SemanticDataStorageForJ2SE;

import info.dalmeto.base.security.AbstractCertificate;
import info.dalmeto.base.security.ISymmetricKey;
import info.dalmeto.base.system.SystemID;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The key store keeps its certificates and shared keys in the database.
 */
public class CYSARIAKeyStoreTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void keepsCertificatesAndKeysInTheStore() throws Exception {
		// The storage lives in a folder on disk so it can be opened again after shutdown.
		String root = folder.newFolder().getAbsolutePath();
		AbstractCertificate own = CoreCertificates.loadECC(getClass(), "certs/ecc-node1.der", "certs/ecc-node1.key");
		AbstractCertificate eccRoot = CoreCertificates.loadECC(getClass(), "certs/ecc-root.der");
		AbstractCertificate rsaRoot = CoreCertificates.loadRSA(getClass(), "certs/rsa-root.der");
		SystemID peer = new SystemID(42L);
		String pseudonym = PseudonymUtils.fromSystemID(peer).asString();

		SemanticDataStorageForJ2SE store = new SemanticDataStorageForJ2SE(root);
		CYSARIAKeyStore keyStore = CYSARIAKeyStore.getInstance();
		keyStore.setEntityManager(new SyncEntityManager<Triple, Node>(store));
		keyStore.setOwnCertificate(own);
		keyStore.addCertificate(eccRoot);
		keyStore.addCertificate(rsaRoot);
		keyStore.addSharedKeyFor("secret", pseudonym);
		// Closing here and reopening the folder below means every read goes through a new entity
		// manager over the reopened store.
		store.shutdown();

		store = new SemanticDataStorageForJ2SE(root);
		SyncEntityManager<Triple, Node> manager = new SyncEntityManager<Triple, Node>(store);
		keyStore.setEntityManager(manager);
		assertEquals(own, keyStore.getOwnCertificate());
		// Certificates are looked up by distinguished-name strings.
		assertEquals(eccRoot, keyStore.getCertificate("CN=ECC Test Root,C=DE"));
		assertEquals(rsaRoot, keyStore.getCertificate("CN=RSA Test Root,C=DE"));
		assertNull(keyStore.getCertificate("CN=Unknown,C=DE"));

		ISymmetricKey key = keyStore.getSignatureKey(peer);
		assertEquals(peer, key.getCorrespondingSystemID());
		byte[] data = "data".getBytes("UTF-8");
		// A signature made with the reloaded key must verify with that same key.
		assertTrue(key.verifySignature(data, key.createSignature(data)));
		// Adding the shared key stored a User with the peer's pseudonym, found here by equality on
		// that field.
		User user = manager.findAll(User.class, new EqualitySelector("pseudonym", pseudonym), new String[0])
				.iterator().next();
		assertEquals(peer, keyStore.getSignatureKey(user).getCorrespondingSystemID());
		// No key was added for SystemID 43, so the lookup gives null.
		assertNull(keyStore.getSignatureKey(new SystemID(43L)));
		store.shutdown();
	}

}
