package eu.cysaria.system.security;

import eu.cysaria.data.user.Pseudonym;
import eu.cysaria.data.user.User;
import eu.cysaria.sdk.api.generic.security.HexUtils;
import eu.cysaria.sdk.entity.SyncEntityManager;

import info.dalmeto.base.log.Logging;
import info.dalmeto.base.security.ICertificate;
import info.dalmeto.base.security.IKeyStore;
import info.dalmeto.base.security.ISymmetricKey;
import info.dalmeto.base.system.SystemID;

import java.util.List;

/**
 * The key store of this process: the own certificate, the trusted certificates and the keys
 * shared with other users, kept in the database through a {@link KeyStorage}. All methods throw
 * an {@link IllegalStateException} until an entity manager is set.
 */
public final class CYSARIAKeyStore implements IKeyStore
{
	// the single instance
	private static final CYSARIAKeyStore INSTANCE = new CYSARIAKeyStore();

	// the storage, null until an entity manager is set
	private volatile KeyStorage storage;

	private CYSARIAKeyStore()
	{
		super();
	}

	/**
	 * @return the key store of this process
	 */
	public static CYSARIAKeyStore getInstance()
	{
		return INSTANCE;
	}

	/**
	 * Sets the entity manager that stores the keys and certificates.
	 * 
	 * @param manager
	 *            the entity manager
	 */
	public void setEntityManager(SyncEntityManager< ? , ? > manager)
	{
		// Each call replaces the storage. A call that has already read the old storage finishes
		// with it, and the volatile field makes the new one visible to all threads.
		storage = new KeyStorage(manager);
	}

	/**
	 * Sets the own certificate, with its private key.
	 * 
	 * @param certificate
	 *            the own certificate
	 */
	public void setOwnCertificate(ICertificate certificate)
	{
		getStorage().setOwnCertificate(certificate);
	}

	/**
	 * Adds a trusted certificate; its private key is not stored.
	 * 
	 * @param certificate
	 *            the certificate
	 * @return always <b> true </b>
	 */
	public boolean addCertificate(ICertificate certificate)
	{
		return getStorage().addCertificate(certificate);
	}

	/**
	 * Stores a key shared with the user of a pseudonym.
	 * 
	 * @param key
	 *            the shared key
	 * @param pseudonym
	 *            the text form of the user's pseudonym
	 */
	public void addSharedKeyFor(String key, String pseudonym)
	{
		getStorage().addSharedKeyFor(key, pseudonym);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see info.dalmeto.base.security.IKeyStore#getOwnCertificate()
	 */
	@Override
	public ICertificate getOwnCertificate()
	{
		return getStorage().getOwnCertificate();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see info.dalmeto.base.security.IKeyStore#getCertificate(java.lang.String)
	 */
	@Override
	public ICertificate getCertificate(String subject)
	{
		return getStorage().getCertificate(subject);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see info.dalmeto.base.security.IKeyStore#getSignatureKey(info.dalmeto.base.system.SystemID)
	 */
	@Override
	public ISymmetricKey getSignatureKey(SystemID id)
	{
		// A system id is looked up through its pseudonym, the same way as a user's.
		return getSignatureKey(PseudonymUtils.fromSystemID(id));
	}

	/**
	 * @param user
	 *            a user
	 * @return the key shared with the user's pseudonym, or <b> null </b> if the user has no
	 *         pseudonym or no key
	 */
	public ISymmetricKey getSignatureKey(User user)
	{
		if (user.getPseudonym() == null)
		{
			return null;
		}
		return getSignatureKey(new Pseudonym(user.getPseudonym()));
	}

	/*
	 * Looks up the key of a pseudonym through a user holding only that pseudonym, so that no
	 * other user is found by name.
	 */
	private ISymmetricKey getSignatureKey(Pseudonym pseudonym)
	{
		User user = new User();
		user.setPseudonym(pseudonym.asString());
		List< String > keys = getStorage().getSharedKeysFor(user);
		// No stored key gives null rather than an exception.
		if (keys.isEmpty())
		{
			return null;
		}
		String hex = pseudonym.asString();
		try
		{
			// Only the first stored key is used. The pseudonym's text, less its first and last
			// character, is decoded back to the system id the key belongs to.
			return new SharedKey(keys.get(0), SystemID.valueOf(HexUtils.hexDecode(hex.substring(1, hex.length() - 1))));
		}
		catch (RuntimeException e)
		{
			// Any runtime failure while decoding is logged and answered with null, like a missing
			// key.
			Logging.error(getClass(), "The pseudonym " + hex + " is not the hex form of a system id.", e);
			return null;
		}
	}

	private KeyStorage getStorage()
	{
		// Read once into a local, so the null check and the returned value refer to the same
		// storage even if setEntityManager runs at the same time.
		KeyStorage current = storage;
		if (current == null)
		{
			throw new IllegalStateException("The key store has no entity manager.");
		}
		return current;
	}
}
