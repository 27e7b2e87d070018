package info.dalmeto.base.security;

import info.dalmeto.base.system.SystemID;

/**
 * Holds the own certificate, the trusted certificates and the keys shared with other systems.
 */
public interface IKeyStore {

	/**
	 * @param id the other system
	 * @return the key shared with the system, or null if there is none
	 */
	public ISymmetricKey getSignatureKey(SystemID id);

	/**
	 * @return the own certificate with its private key, or null if none is set
	 */
	public ICertificate getOwnCertificate();

	/**
	 * @param subject the subject name in RFC 2253 form
	 * @return a stored certificate with this subject, or null if there is none
	 */
	public ICertificate getCertificate(String subject);

}
