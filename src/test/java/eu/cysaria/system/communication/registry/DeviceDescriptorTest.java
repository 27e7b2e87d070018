/*
 * Builds a device descriptor, signs it with an ECC certificate chain and with a shared symmetric
 * key, then writes it through Java serialization and reads it back. Both signatures must verify on
 * the received copy, also after being rebound to it. Both must fail once the received device
 * description gains a service. The key store singleton gets fresh storage, the root certificate
 * and the shared key before signing, and the symmetric signing key is fetched back from it.
 */
package eu.cysaria.system.communication.registry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.hp.hpl.jena.graph.Node;
import com.hp.hpl.jena.graph.Triple;

import eu.cysaria.sdk.api.j2se.CoreCertificates;
import eu.cysaria.sdk.entity.SyncEntityManager;
import eu.cysaria.system.communication.query.IContQueryProcessor;
import eu.cysaria.system.communication.query.IQueryProcessor;
import eu.cysaria.system.security.AbstractSignature;
import eu.cysaria.system.security.AsymmetricSignature;
import eu.cysaria.system.security.CYSARIAKeyStore;
import eu.cysaria.system.security.PseudonymUtils;
import eu.cysaria.system.security.SymmetricSignature;
import eu.cysaria.system.storage.j2se.SemanticDataStorageForJ2SE;
import info.dalmeto.base.io.ObjectStreamTranslator;
import info.dalmeto.base.plugin.common.ProactiveRouting;
import info.dalmeto.base.security.AbstractCertificate;
import info.dalmeto.base.system.DeviceDescription;
import info.dalmeto.base.system.PluginDescription;
import info.dalmeto.base.system.SystemID;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.junit.Test;

/**
 * A signed device descriptor verifies at the receiver, as CommunicationSystem signs it.
 */
public class DeviceDescriptorTest {

	@Test
	public void signaturesVerifyAfterSerializationAndFailAfterAChange() throws Exception {
		AbstractCertificate root = CoreCertificates.loadECC(getClass(), "certs/ecc-root.der");
		AbstractCertificate node = CoreCertificates.loadECC(getClass(), "certs/ecc-node1.der", "certs/ecc-node1.key");
		// The device's SystemID comes from the signing certificate's fingerprint, so the signer
		// and the described device share one identity.
		SystemID id = SystemID.valueOf(node.getFingerprint());
		SystemID peer = new SystemID(42L);
		CYSARIAKeyStore keyStore = CYSARIAKeyStore.getInstance();
		keyStore.setEntityManager(new SyncEntityManager<Triple, Node>(new SemanticDataStorageForJ2SE()));
		keyStore.addCertificate(root);
		// Registers the shared secret under the peer's pseudonym; getSignatureKey(peer) below
		// returns the key it yields.
		keyStore.addSharedKeyFor("secret", PseudonymUtils.fromSystemID(peer).asString());

		DeviceDescription device = new DeviceDescription(id, "node", (short) 1);
		device.addService(IQueryProcessor.PROCESSOR_ID);
		PluginDescription routing = new PluginDescription(ProactiveRouting.PLUGIN_ABILITY, (short) 16);
		routing.setProperty(ProactiveRouting.PROPERTY_SYSTEM, id, false);
		routing.setProperty("b", "x", false);
		// Property names are set out of alphabetical order, and the signatures must still verify
		// after the round trip.
		routing.setProperty("a", Boolean.TRUE, false);
		DeviceDescriptor descriptor = new DeviceDescriptor();
		descriptor.setDeviceDescription(device);
		descriptor.setPluginDescriptions(new PluginDescription[] { routing,
				new PluginDescription((short) 1024, (short) 32) });
		descriptor.setPseudonym(PseudonymUtils.fromSystemID(id));

		AsymmetricSignature asymmetric = new AsymmetricSignature(System.currentTimeMillis(), id);
		Vector<byte[]> chain = new Vector<byte[]>();
		// The chain lists the signing certificate first and the root second, each as the first
		// array element that toByteArray returns.
		chain.add(node.toByteArray()[0]);
		chain.add(root.toByteArray()[0]);
		asymmetric.setCertificates(chain);
		asymmetric.setSignable(descriptor);
		asymmetric.sign(node);
		SymmetricSignature symmetric = new SymmetricSignature(System.currentTimeMillis(), peer, SystemID.SYSTEM);
		symmetric.setSignable(descriptor);
		symmetric.sign(keyStore.getSignatureKey(peer));
		List<AbstractSignature> signatures = new ArrayList<AbstractSignature>();
		signatures.add(asymmetric);
		signatures.add(symmetric);
		descriptor.setSignatures(signatures);

		// Writing and reading the descriptor gives a separate received copy, as a transport would.
		DeviceDescriptor received = (DeviceDescriptor) ObjectStreamTranslator.fromBytes(ObjectStreamTranslator
				.toBytes(descriptor));
		assertEquals(2, received.getSignatures().size());
		for (AbstractSignature signature : received.getSignatures()) {
			// as CommunicationSystem checks it, and over the received descriptor written again
			assertTrue(signature.verify());
			// After rebinding, verify checks the signature over the received object rather than
			// the one that was signed.
			signature.setSignable(received);
			assertTrue(signature.verify());
		}
		// Every signature is now bound to the received copy, so this added service changes the
		// content each of them verifies.
		received.getDeviceDescription().addService(IContQueryProcessor.PROCESSOR_ID);
		for (AbstractSignature signature : received.getSignatures()) {
			assertFalse(signature.verify());
		}
	}

}
