package info.dalmeto.base.security;

/**
 * A private key that creates signatures and may decrypt messages.
 */
public interface IPrivateKey {

	/**
	 * Signs a message.
	 * 
	 * @param message the message
	 * @return the signature, or null if it could not be created
	 */
	public byte[] createSignature(byte[] message);

	/**
	 * Decrypts a message encrypted with the matching public key.
	 * 
	 * @param message the encrypted message
	 * @return the message, or null if it could not be decrypted or the key type does not decrypt
	 */
	public byte[] decryptMessage(byte[] message);

}
