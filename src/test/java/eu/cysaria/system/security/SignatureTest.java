/*
 * Checks that asymmetric and symmetric signatures over a small signable verify only after being
 * serialized and read back with unchanged content and the matching key or certificate chain. Each
 * case builds a signature, attaches the payload, signs it and round-trips it through the object
 * stream before calling verify. A changed payload, a signer key that does not fit the leaf, a leaf
 * whose fingerprint does not match the source, a different trust root and a wrong shared key all
 * make verify return false.
 */
package eu.cysaria.system.security;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.hp.hpl.jena.graph.Node;
import com.hp.hpl.jena.graph.Triple;

import eu.cysaria.sdk.api.j2se.CoreCertificates;
import eu.cysaria.sdk.entity.SyncEntityManager;
import eu.cysaria.system.storage.j2se.SemanticDataStorageForJ2SE;

import info.dalmeto.base.io.IObjectOutput;
import info.dalmeto.base.io.ObjectStreamTranslator;
import info.dalmeto.base.security.AbstractCertificate;
import info.dalmeto.base.system.SystemID;

import java.io.IOException;
import java.util.Vector;

import org.junit.Test;

/**
 * Signatures verify after a trip through the object stream, and only then.
 */
public class SignatureTest {

	/**
	 * Minimal signable whose signed bytes are just its string written as UTF, so changing one
	 * character changes what verify checks.
	 */
	private static final class Text implements ISignable {

		private final String text;

		Text(String text) {
			this.text = text;
		}

		@Override
		public void writeSignable(IObjectOutput output) throws IOException {
			output.writeUTF(text);
		}
	}

	/**
	 * Gives the key store returned by getInstance a fresh in-memory semantic storage as its entity
	 * manager before returning it.
	 */
	private static CYSARIAKeyStore newKeyStore() {
		CYSARIAKeyStore keyStore = CYSARIAKeyStore.getInstance();
		keyStore.setEntityManager(new SyncEntityManager<Triple, Node>(new SemanticDataStorageForJ2SE()));
		return keyStore;
	}

	/**
	 * Serializes and deserializes through ObjectStreamTranslator, so verify runs on the read-back
	 * copy, as a receiver would see it.
	 */
	private static AbstractSignature transfer(AbstractSignature signature) throws IOException {
		return (AbstractSignature) ObjectStreamTranslator.fromBytes(ObjectStreamTranslator.toBytes(signature));
	}

	/**
	 * Builds a signature with time 1000 and the given source, a chain of leaf then root, and the
	 * fixed "descriptor" payload, signs it with the signer's key and returns the transferred copy;
	 * signer and leaf differ only in the forgery cases.
	 */
	private static AbstractSignature sign(AbstractCertificate signer, AbstractCertificate leaf, SystemID source,
			AbstractCertificate root) throws IOException {
		AsymmetricSignature signature = new AsymmetricSignature(1000L, source);
		Vector<byte[]> chain = new Vector<byte[]>();
		// toByteArray returns an array, and only its first element goes into the chain.
		chain.add(leaf.toByteArray()[0]);
		chain.add(root.toByteArray()[0]);
		signature.setCertificates(chain);
		signature.setSignable(new Text("descriptor"));
		signature.sign(signer);
		return transfer(signature);
	}

	@Test
	public void asymmetricSignatureVerifiesUpToTrustedRoot() throws Exception {
		AbstractCertificate root = CoreCertificates.loadECC(getClass(), "certs/ecc-root.der");
		AbstractCertificate node1 = CoreCertificates.loadECC(getClass(), "certs/ecc-node1.der", "certs/ecc-node1.key");
		AbstractCertificate node2 = CoreCertificates.loadECC(getClass(), "certs/ecc-node2.der", "certs/ecc-node2.key");
		SystemID id1 = SystemID.valueOf(node1.getFingerprint());
		newKeyStore().addCertificate(root);

		// node1 signs with its own certificate and the source derived from its own fingerprint,
		// the one asymmetric case expected to verify.
		AbstractSignature received = sign(node1, node1, id1, root);
		assertTrue(received.verify());
		// The new payload differs only in the case of the last letter, and that is enough to make
		// the received signature fail.
		received.setSignable(new Text("descriptoR"));
		assertFalse(received.verify());
		// First node2's key with node1's certificate, then node2's certificate with node1's id as
		// source; both are rejected.
		assertFalse(sign(node2, node1, id1, root).verify());
		assertFalse(sign(node2, node2, id1, root).verify());

		// After the key store gets a fresh storage holding an RSA root, the same ECC-signed chain
		// no longer verifies.
		newKeyStore().addCertificate(CoreCertificates.loadRSA(getClass(), "certs/rsa-root.der"));
		assertFalse(sign(node1, node1, id1, root).verify());
	}

	@Test
	public void symmetricSignatureVerifiesWithSharedKey() throws Exception {
		CYSARIAKeyStore keyStore = newKeyStore();
		// Two peers with different secrets; each shared key is stored under the string form of the
		// pseudonym derived from the peer's SystemID.
		SystemID peer = new SystemID(42L);
		SystemID other = new SystemID(43L);
		keyStore.addSharedKeyFor("secret", PseudonymUtils.fromSystemID(peer).asString());
		keyStore.addSharedKeyFor("other secret", PseudonymUtils.fromSystemID(other).asString());

		SymmetricSignature signature = new SymmetricSignature(1000L, peer, SystemID.SYSTEM);
		signature.setSignable(new Text("descriptor"));
		signature.sign(keyStore.getSignatureKey(peer));
		AbstractSignature received = transfer(signature);
		assertTrue(received.verify());
		received.setSignable(new Text("descriptoR"));
		assertFalse(received.verify());

		// Names peer as the signing side but is signed with other's key, so it must not verify.
		SymmetricSignature forged = new SymmetricSignature(1000L, peer, SystemID.SYSTEM);
		forged.setSignable(new Text("descriptor"));
		forged.sign(keyStore.getSignatureKey(other));
		assertFalse(transfer(forged).verify());
	}

}
