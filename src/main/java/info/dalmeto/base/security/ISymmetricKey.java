package info.dalmeto.base.security;

import info.dalmeto.base.system.SystemID;

/**
 * A key shared with one other system, used to sign and verify messages exchanged with it.
 */
public interface ISymmetricKey {

	/**
	 * Signs data with the shared key.
	 * 
	 * @param data the data
	 * @return the signature, or null if it could not be created
	 */
	public byte[] createSignature(byte[] data);

	/**
	 * Verifies a signature made with the shared key.
	 * 
	 * @param data the signed data
	 * @param signature the signature
	 * @return true if and only if the signature belongs to the data and this key
	 */
	public boolean verifySignature(byte[] data, byte[] signature);

	/**
	 * @return the system that shares this key
	 */
	public SystemID getCorrespondingSystemID();

}
