package info.dalmeto.base.security.key;

import info.dalmeto.base.log.Logging;
import info.dalmeto.base.security.IPublicKey;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.cert.X509Certificate;

import javax.crypto.Cipher;

/**
 * Implementation of the RSA public key, taken from a JCA certificate.
 */
public class RSAPublicKey implements IPublicKey {

	// signature type
	static final String SIGNATURE_TYPE = "SHA1withRSA";

	// cipher type
	static final String CIPHER_TYPE = "RSA/ECB/PKCS1Padding";

	// the public key
	private final PublicKey publicKey;

	/**
	 * Creates an RSA public key wrapper.
	 * 
	 * @param certificate the certificate holding the public key
	 */
	public RSAPublicKey(X509Certificate certificate) {
		publicKey = certificate.getPublicKey();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see info.dalmeto.base.security.IPublicKey#encryptMessage(byte[])
	 */
	@Override
	public byte[] encryptMessage(byte[] input) throws IOException {
		try {
			// With PKCS#1 padding, at most the modulus length minus 11 bytes fit in one block. For
			// a 1024-bit key that is 128 - 11 = 117 bytes.
			Cipher cipher = Cipher.getInstance(CIPHER_TYPE);
			cipher.init(Cipher.ENCRYPT_MODE, publicKey);
			return cipher.doFinal(input);
		} catch (GeneralSecurityException e) {
			// Failures are thrown as IOException here, while the private key returns null instead.
			throw new IOException(e);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see info.dalmeto.base.security.IPublicKey#verifySignature(byte[], byte[])
	 */
	@Override
	public boolean verifySignature(byte[] message, byte[] signature) {
		try {
			Signature sig = Signature.getInstance(SIGNATURE_TYPE);
			sig.initVerify(publicKey);
			sig.update(message, 0, message.length);
			return sig.verify(signature);
		} catch (Exception e) {
			Logging.error(getClass(), "Could not verify valid signature (wrong format?)", e);
			return false;
		}
	}

}
