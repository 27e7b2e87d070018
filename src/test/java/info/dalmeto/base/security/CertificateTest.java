/*
 * Loads an ECC and an RSA certificate chain from test resources, a root alone and a node with its
 * key, then checks each in turn. A public-only copy of the node is rebuilt from its encoded bytes,
 * and the test checks names, fingerprints, equality and signatures against it.
 */
package info.dalmeto.base.security;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import eu.cysaria.sdk.api.j2se.CoreCertificates;

import java.util.Arrays;

import org.junit.Test;

/**
 * ECC and RSA test certificates load with and without keys, and sign and verify.
 */
public class CertificateTest {

	@Test
	public void certificatesLoadAndSign() throws Exception {
		for (String type : new String[] { "ecc", "rsa" }) {
			String name = type.toUpperCase();
			boolean ecc = "ecc".equals(type);
			AbstractCertificate root = ecc ? CoreCertificates.loadECC(getClass(), "certs/ecc-root.der")
					: CoreCertificates.loadRSA(getClass(), "certs/rsa-root.der");
			AbstractCertificate node = ecc
					? CoreCertificates.loadECC(getClass(), "certs/ecc-node1.der", "certs/ecc-node1.key")
					: CoreCertificates.loadRSA(getClass(), "certs/rsa-node1.der", "certs/rsa-node1.key");
			// The first element of toByteArray is the encoded certificate and the second the key.
			// Building from the first element alone gives a copy with no private key, as the next
			// asserts check.
			AbstractCertificate pub = AbstractCertificate.createCertificate(node.toByteArray()[0]);

			assertEquals("CN=" + name + " Test Node 1,C=DE", pub.getSubject());
			assertEquals("CN=" + name + " Test Root,C=DE", pub.getIssuer());
			// The root is self-signed, so its subject and issuer are the same.
			assertEquals(root.getSubject(), root.getIssuer());
			assertNull(pub.getPrivateKey());
			assertNull(pub.toByteArray()[1]);
			assertEquals(20, node.getFingerprint().length);
			assertArrayEquals(node.getFingerprint(), pub.getFingerprint());
			assertFalse(Arrays.equals(node.getFingerprint(), root.getFingerprint()));
			// The key-less copy must not equal the node, while a copy built from both encoded
			// elements must equal it.
			assertFalse(pub.equals(node));
			assertEquals(node, AbstractCertificate.createCertificate(node.toByteArray()[0], node.toByteArray()[1]));

			byte[] data = "signed data".getBytes("UTF-8");
			byte[] signature = node.getPrivateKey().createSignature(data);
			assertTrue(name, pub.getPublicKey().verifySignature(data, signature));
			// A single changed character in the data must make the same signature fail.
			assertFalse(pub.getPublicKey().verifySignature("signed dat4".getBytes("UTF-8"), signature));
			// The root's public key checks the node certificate's own signature over its signed
			// part, so the node is proven to be issued by this root.
			assertTrue(root.getPublicKey().verifySignature(pub.getSignedPart(), pub.getSignature()));
		}
	}

}
