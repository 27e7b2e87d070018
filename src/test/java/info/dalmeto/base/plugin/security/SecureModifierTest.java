/*
 * Checks SecureModifier with a map-backed key store: a message signed at one system verifies at
 * another only for the expected source and an unchanged payload. This holds both with a shared
 * HMAC key looked up by peer id and with the signer's own certificate under a root known to both
 * stores.
 */
package info.dalmeto.base.plugin.security;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import eu.cysaria.sdk.api.j2se.CoreCertificates;
import info.dalmeto.base.security.AbstractCertificate;
import info.dalmeto.base.security.ICertificate;
import info.dalmeto.base.security.IKeyStore;
import info.dalmeto.base.security.ISymmetricKey;
import info.dalmeto.base.system.SystemID;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;

/**
 * A message signed by one system verifies at another only for its true source.
 */
public class SecureModifierTest {

	private static final byte[] PAYLOAD = { 1, 2, 3 };

	private static final SystemID A = new SystemID(1L);

	private static final SystemID B = new SystemID(2L);

	/**
	 * A key store holding what a test puts in.
	 */
	private static class Store implements IKeyStore {

		/**
		 * Symmetric keys are stored by peer SystemID and certificates by subject.
		 */
		final Map<SystemID, ISymmetricKey> keys = new HashMap<SystemID, ISymmetricKey>();

		final Map<String, ICertificate> certificates = new HashMap<String, ICertificate>();

		/**
		 * Null unless a test sets it.
		 */
		ICertificate own;

		public ISymmetricKey getSignatureKey(SystemID id) {
			return keys.get(id);
		}

		public ICertificate getOwnCertificate() {
			return own;
		}

		public ICertificate getCertificate(String subject) {
			return certificates.get(subject);
		}

	}

	/**
	 * Computes HMAC-SHA1 keyed with the secret's bytes, and verify recomputes and compares, so two
	 * keys made from the same secret accept each other's signatures.
	 */
	private static ISymmetricKey key(final String secret) {
		return new ISymmetricKey() {
			public byte[] createSignature(byte[] data) {
				try {
					Mac mac = Mac.getInstance("HmacSHA1");
					mac.init(new SecretKeySpec(secret.getBytes(), "HmacSHA1"));
					return mac.doFinal(data);
				} catch (GeneralSecurityException e) {
					throw new IllegalStateException(e);
				}
			}

			public boolean verifySignature(byte[] data, byte[] signature) {
				return Arrays.equals(createSignature(data), signature);
			}

			public SystemID getCorrespondingSystemID() {
				return null;
			}
		};
	}

	@Test
	public void sharedKeyVerifiesOnlyForItsSource() throws IOException {
		// Each store keeps the shared secret under its peer: A under B, and B under A.
		Store atA = new Store();
		atA.keys.put(B, key("k"));
		Store atB = new Store();
		atB.keys.put(A, key("k"));
		byte[] signature = new SecureModifier(atA).sign(PAYLOAD, B);

		SecureModifier modifier = new SecureModifier(atB);
		assertTrue(modifier.verify(PAYLOAD, signature, A));
		// B holds no key for system 3, and a payload with a changed last byte fails as well.
		assertFalse(modifier.verify(PAYLOAD, signature, new SystemID(3L)));
		assertFalse(modifier.verify(new byte[] { 1, 2, 4 }, signature, A));
		// without keys nothing is signed
		assertNull(new SecureModifier(new Store()).sign(PAYLOAD, B));
	}

	@Test
	public void certificateVerifiesOnlyForItsSystemAndKnownRoot() throws IOException {
		AbstractCertificate root = CoreCertificates.loadECC(getClass(), "certs/ecc-root.der");
		AbstractCertificate node = CoreCertificates.loadECC(getClass(), "certs/ecc-node1.der", "certs/ecc-node1.key");
		Store atA = new Store();
		// A has its own certificate and the root, B only the root.
		atA.own = node;
		atA.certificates.put(root.getSubject(), root);
		Store atB = new Store();
		atB.certificates.put(root.getSubject(), root);
		byte[] signature = new SecureModifier(atA).sign(PAYLOAD, B);
		// The source is the SystemID taken from the node certificate's fingerprint: it verifies, A
		// does not, and a store without the root rejects even the true source.
		SystemID source = SystemID.valueOf(node.getFingerprint());

		assertTrue(new SecureModifier(atB).verify(PAYLOAD, signature, source));
		assertFalse(new SecureModifier(atB).verify(PAYLOAD, signature, A));
		assertFalse(new SecureModifier(new Store()).verify(PAYLOAD, signature, source));
	}

}
