package info.dalmeto.base.security.key;

import info.dalmeto.base.log.Logging;
import info.dalmeto.base.security.IPrivateKey;
import info.dalmeto.base.security.StaticSecurity;
import info.dalmeto.base.security.converter.PKCS1to8Converter;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * Implementation of the RSA private key using the JCA key factory.
 */
public class RSAPrivateKey implements IPrivateKey {

	// key factory ID used for key spec
	private static final String KEYFACTORY_TYPE = "RSA";

	// our private key
	private final PrivateKey privateKey;

	/**
	 * Creates a new RSA private key.
	 * 
	 * @param privateKey the DER encoded PKCS#1 key
	 * @throws IOException if the key could not be read
	 */
	public RSAPrivateKey(byte[] privateKey) throws IOException {
		// PKCS8EncodedKeySpec needs PKCS#8, so the PKCS#1 key is converted first. Conversion
		// errors come out as IOException from here.
		PKCS8EncodedKeySpec spec = new PKCS8EncodedKeySpec(PKCS1to8Converter.convert(privateKey));
		try {
			this.privateKey = KeyFactory.getInstance(KEYFACTORY_TYPE).generatePrivate(spec);
		} catch (GeneralSecurityException e) {
			Logging.error(getClass(), "Could not generate key, key is invalid!", e);
			throw new IOException(e);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see info.dalmeto.base.security.IPrivateKey#createSignature(byte[])
	 */
	@Override
	public byte[] createSignature(byte[] message) {
		try {
			// This uses the algorithm name of RSAPublicKey, so signatures made here verify with
			// the matching public key.
			Signature signer = Signature.getInstance(RSAPublicKey.SIGNATURE_TYPE);
			signer.initSign(privateKey, StaticSecurity.getSecureRandom());
			signer.update(message, 0, message.length);
			return signer.sign();
		} catch (GeneralSecurityException e) {
			Logging.error(getClass(), "Could not create signature, returning null!", e);
			return null;
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see info.dalmeto.base.security.IPrivateKey#decryptMessage(byte[])
	 */
	@Override
	public byte[] decryptMessage(byte[] message) {
		try {
			// This is the same padding as RSAPublicKey.encryptMessage. The ciphertext must be
			// exactly the modulus length, for example 128 bytes for a 1024-bit key.
			Cipher cipher = Cipher.getInstance(RSAPublicKey.CIPHER_TYPE);
			cipher.init(Cipher.DECRYPT_MODE, privateKey);
			return cipher.doFinal(message);
		} catch (GeneralSecurityException e) {
			Logging.error(getClass(), "Could not decrypt message, returning null!", e);
			return null;
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj == this) {
			return true;
		}
		if (!(obj instanceof RSAPrivateKey)) {
			return false;
		}
		// Equality and hashCode both come from the JCA key, so the two stay consistent.
		return privateKey.equals(((RSAPrivateKey)obj).privateKey);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		return privateKey.hashCode();
	}

}
