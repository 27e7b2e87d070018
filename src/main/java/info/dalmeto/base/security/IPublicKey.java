package info.dalmeto.base.security;

import java.io.IOException;

/**
 * A public key that verifies signatures and may encrypt messages.
 */
public interface IPublicKey {

	/**
	 * Encrypts a message for the holder of the private key.
	 * 
	 * @param input the message
	 * @return the encrypted message, or null if the key type does not encrypt
	 * @throws IOException if the message could not be encrypted
	 */
	public byte[] encryptMessage(byte[] input) throws IOException;

	/**
	 * Verifies a signature.
	 * 
	 * @param message the signed message
	 * @param signature the signature
	 * @return true if and only if the signature belongs to the message and this key
	 */
	public boolean verifySignature(byte[] message, byte[] signature);

}
