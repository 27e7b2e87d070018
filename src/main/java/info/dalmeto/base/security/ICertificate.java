package info.dalmeto.base.security;

/**
 * An X.509 certificate, optionally together with the private key that belongs to it.
 */
public interface ICertificate {

	/**
	 * @return the digest of the DER encoded certificate
	 */
	public byte[] getFingerprint();

	/**
	 * @return a pair: the DER encoded certificate, then the encoded private key or null
	 */
	public byte[][] toByteArray();

	/**
	 * @return the issuer name in RFC 2253 form, e.g. <code>CN=Root,C=DE</code>
	 */
	public String getIssuer();

	/**
	 * @return the subject name in RFC 2253 form, e.g. <code>CN=Node,C=DE</code>
	 */
	public String getSubject();

	/**
	 * @return the private key, or null if the certificate was loaded without one
	 */
	public IPrivateKey getPrivateKey();

	/**
	 * @return the public key of the certificate
	 */
	public IPublicKey getPublicKey();

}
