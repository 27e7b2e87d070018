package info.dalmeto.base.security.key;

import info.dalmeto.base.log.Logging;
import info.dalmeto.base.security.IPrivateKey;
import info.dalmeto.base.security.StaticSecurity;
import info.dalmeto.base.security.converter.PKCS1to8Converter;

import java.io.IOException;

import org.bouncycastle.crypto.digests.SHA1Digest;
import org.bouncycastle.crypto.params.AsymmetricKeyParameter;
import org.bouncycastle.crypto.params.ParametersWithRandom;
import org.bouncycastle.crypto.signers.DSADigestSigner;
import org.bouncycastle.crypto.signers.ECDSASigner;
import org.bouncycastle.crypto.util.PrivateKeyFactory;

/**
 * ECC private key for platforms without a JCA provider for SHA1withECDSA, using the BouncyCastle
 * lightweight API.
 */
public class ECCPrivateKeyJ2ME implements IPrivateKey {

	// the private key
	private final AsymmetricKeyParameter privateKey;

	/**
	 * Creates a new private key for ECC.
	 * 
	 * @param privateKey the DER encoded EC private key, as expected by the converter
	 * @throws IOException if the key could not be read
	 */
	public ECCPrivateKeyJ2ME(byte[] privateKey) throws IOException {
		// The given key is converted first, because PrivateKeyFactory reads a PKCS#8
		// PrivateKeyInfo.
		this.privateKey = PrivateKeyFactory.createKey(PKCS1to8Converter.convert(privateKey));
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see info.dalmeto.base.security.IPrivateKey#createSignature(byte[])
	 */
	@Override
	public byte[] createSignature(byte[] message) {
		try {
			// A new signer is made for every call, because DSADigestSigner holds the digest state
			// from init until generateSignature. Sharing one signer would mix concurrent messages.
			DSADigestSigner signer = new DSADigestSigner(new ECDSASigner(), new SHA1Digest());
			signer.init(true, new ParametersWithRandom(privateKey, StaticSecurity.getSecureRandom()));
			signer.update(message, 0, message.length);
			// DSADigestSigner writes r and s as a DER sequence.
			return signer.generateSignature();
		} catch (RuntimeException e) {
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
		// ECC keys are not used for decryption here
		return null;
	}

}
