package info.dalmeto.base.security.key;

import info.dalmeto.base.log.Logging;
import info.dalmeto.base.security.IPublicKey;

import java.io.IOException;

import org.bouncycastle.asn1.x509.Certificate;
import org.bouncycastle.crypto.digests.SHA1Digest;
import org.bouncycastle.crypto.params.AsymmetricKeyParameter;
import org.bouncycastle.crypto.signers.DSADigestSigner;
import org.bouncycastle.crypto.signers.ECDSASigner;
import org.bouncycastle.crypto.util.PublicKeyFactory;

/**
 * ECC public key for platforms without a JCA provider for SHA1withECDSA, read from the raw
 * certificate with the BouncyCastle lightweight API.
 */
public class ECCPublicKeyJ2ME implements IPublicKey {

	// the public key
	private final AsymmetricKeyParameter publicKey;

	/**
	 * Creates the public key of a certificate.
	 * 
	 * @param certificate the DER encoded X.509 certificate
	 * @throws IOException if the certificate could not be read
	 */
	public ECCPublicKeyJ2ME(byte[] certificate) throws IOException {
		// Only the SubjectPublicKeyInfo of the certificate is read from the DER bytes.
		publicKey = PublicKeyFactory.createKey(Certificate.getInstance(certificate)
				.getSubjectPublicKeyInfo());
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see info.dalmeto.base.security.IPublicKey#encryptMessage(byte[])
	 */
	@Override
	public byte[] encryptMessage(byte[] input) throws IOException {
		// ECC keys are not used for encryption here
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see info.dalmeto.base.security.IPublicKey#verifySignature(byte[], byte[])
	 */
	@Override
	public boolean verifySignature(byte[] message, byte[] signature) {
		try {
			// A new verifier is made for every call, because the digest state lives from init
			// until verifySignature.
			DSADigestSigner verifier = new DSADigestSigner(new ECDSASigner(), new SHA1Digest());
			verifier.init(false, publicKey);
			verifier.update(message, 0, message.length);
			return verifier.verifySignature(signature);
		} catch (RuntimeException e) {
			Logging.error(getClass(), "Could not verify valid signature (wrong format?)", e);
			return false;
		}
	}

}
