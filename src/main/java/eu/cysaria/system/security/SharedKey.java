package eu.cysaria.system.security;

import info.dalmeto.base.log.Logging;
import info.dalmeto.base.security.ISymmetricKey;
import info.dalmeto.base.system.SystemID;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * A key shared with the user of another system, as stored in the key storage. Signatures are
 * HMAC-SHA1 values keyed with the UTF-8 bytes of the stored key.
 */
final class SharedKey implements ISymmetricKey
{
	// the MAC algorithm
	private static final String ALGORITHM = "HmacSHA1";

	// the key as stored
	private final String key;

	// the system sharing the key
	private final SystemID system;

	/**
	 * @param key
	 *            the stored key, not empty
	 * @param system
	 *            the system of the user the key is shared with
	 */
	SharedKey(String key, SystemID system)
	{
		this.key = key;
		this.system = system;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see info.dalmeto.base.security.ISymmetricKey#createSignature(byte[])
	 */
	@Override
	public byte[] createSignature(byte[] data)
	{
		try
		{
			// A new Mac on each call means concurrent signatures never share MAC state.
			Mac mac = Mac.getInstance(ALGORITHM);
			// Both sides must derive the key bytes the same way, as UTF-8. An empty key makes
			// SecretKeySpec throw IllegalArgumentException, which is not caught here, so the key
			// must not be empty.
			mac.init(new SecretKeySpec(key.getBytes("UTF-8"), ALGORITHM));
			return mac.doFinal(data);
		}
		catch (GeneralSecurityException e)
		{
			Logging.error(getClass(), "Could not create signature, returning null!", e);
			// A null signature makes verifySignature answer false.
			return null;
		}
		catch (UnsupportedEncodingException e)
		{
			Logging.error(getClass(), "Could not create signature, returning null!", e);
			return null;
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see info.dalmeto.base.security.ISymmetricKey#verifySignature(byte[], byte[])
	 */
	@Override
	public boolean verifySignature(byte[] data, byte[] signature)
	{
		byte[] expected = createSignature(data);
		// The null check keeps a failed signature from ever matching. MessageDigest.isEqual does
		// not stop at the first differing byte.
		return expected != null && MessageDigest.isEqual(expected, signature);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see info.dalmeto.base.security.ISymmetricKey#getCorrespondingSystemID()
	 */
	@Override
	public SystemID getCorrespondingSystemID()
	{
		return system;
	}
}
