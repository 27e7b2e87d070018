package info.dalmeto.base.security;

import info.dalmeto.base.security.key.ECCCertificate;
import info.dalmeto.base.security.key.RSACertificate;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

/**
 * Base of the certificate wrappers: holds the DER encoded certificate and the encoded private key.
 * The fingerprint is the SHA-1 digest of the DER certificate.
 */
public abstract class AbstractCertificate implements ICertificate {

	// digest used for the fingerprint
	private static final String FINGERPRINT_ALGORITHM = "SHA-1";

	static {
		// Runs once, before any certificate of a subclass is created.
		StaticSecurity.putProviderFirst();
	}

	/**
	 * The DER encoded certificate.
	 */
	protected byte[] certificate;

	// the encoded private key, may be null
	private final byte[] privateKey;

	/**
	 * @param certificate the DER encoded certificate
	 * @param privateKey the encoded private key, or null
	 */
	protected AbstractCertificate(byte[] certificate, byte[] privateKey) {
		this.certificate = certificate;
		this.privateKey = privateKey;
	}

	/**
	 * Reads a certificate without private key.
	 * 
	 * @param certificate the DER encoded certificate
	 * @return an ECC or RSA certificate
	 * @throws IOException if the certificate is neither
	 */
	public static AbstractCertificate createCertificate(byte[] certificate) throws IOException {
		return createCertificate(certificate, null);
	}

	/**
	 * Reads a certificate and its private key, trying ECC first and then RSA.
	 * 
	 * @param certificate the DER encoded certificate
	 * @param privateKey the encoded private key, or null
	 * @return an ECC or RSA certificate
	 * @throws IOException if the certificate is neither, or the key does not fit
	 */
	public static AbstractCertificate createCertificate(byte[] certificate, byte[] privateKey)
			throws IOException {
		try {
			// Any IOException from the ECC attempt falls back to RSA. Only the RSA attempt's
			// IOException reaches the caller.
			return new ECCCertificate(certificate, privateKey);
		} catch (IOException e) {
			return new RSACertificate(certificate, privateKey);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see info.dalmeto.base.security.ICertificate#getFingerprint()
	 */
	@Override
	public byte[] getFingerprint() {
		try {
			// Computed on each call, with a new digest instance, so concurrent calls share no
			// state. SecureModifier compares this 20-byte SHA-1 value with a system id.
			return MessageDigest.getInstance(FINGERPRINT_ALGORITHM).digest(certificate);
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException("No " + FINGERPRINT_ALGORITHM + " digest available.", e);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see info.dalmeto.base.security.ICertificate#toByteArray()
	 */
	@Override
	public byte[][] toByteArray() {
		// Returns the held arrays themselves, so changing them changes this certificate.
		return new byte[][] { certificate, privateKey };
	}

	/**
	 * @return the signature of the certificate, made by its issuer
	 */
	public abstract byte[] getSignature();

	/**
	 * @return the signed part of the certificate (the DER encoded TBS certificate)
	 */
	public abstract byte[] getSignedPart();

	/*
	 * (non-Javadoc)
	 * 
	 * @see info.dalmeto.base.security.ICertificate#getIssuer()
	 */
	@Override
	public abstract String getIssuer();

	/*
	 * (non-Javadoc)
	 * 
	 * @see info.dalmeto.base.security.ICertificate#getSubject()
	 */
	@Override
	public abstract String getSubject();

	/*
	 * (non-Javadoc)
	 * 
	 * @see info.dalmeto.base.security.ICertificate#getPrivateKey()
	 */
	@Override
	public abstract IPrivateKey getPrivateKey();

	/*
	 * (non-Javadoc)
	 * 
	 * @see info.dalmeto.base.security.ICertificate#getPublicKey()
	 */
	@Override
	public abstract IPublicKey getPublicKey();

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public abstract boolean equals(Object obj);

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		// Hashes only the DER certificate, so equals in subclasses must not tell instances with
		// and without a private key apart.
		return Arrays.hashCode(certificate);
	}

}
