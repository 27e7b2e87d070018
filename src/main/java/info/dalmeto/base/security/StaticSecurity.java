package info.dalmeto.base.security;

import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * Security settings shared by the whole process. Loading this class puts BouncyCastle first among
 * the providers: the JDK's own EC provider would otherwise take SHA1withECDSA and refuse the
 * secp160r1 curve.
 */
public final class StaticSecurity {

	// the random source for all signatures
	private static final SecureRandom RANDOM;

	static {
		// Runs before RANDOM is created and before any key is used, so every later algorithm
		// lookup by name finds BouncyCastle first.
		putProviderFirst();
		RANDOM = new SecureRandom();
	}

	private StaticSecurity() {
		// Nothing to do
	}

	/**
	 * @return the random source of this process
	 */
	public static SecureRandom getSecureRandom() {
		return RANDOM;
	}

	/**
	 * Makes BouncyCastle the first provider, removing it first if it was added at another place.
	 */
	static synchronized void putProviderFirst() {
		Provider[] providers = Security.getProviders();
		// If BouncyCastle is already first, nothing changes, so calling this again is harmless.
		if (providers.length > 0 && BouncyCastleProvider.PROVIDER_NAME.equals(providers[0].getName())) {
			return;
		}
		// insertProviderAt does not add a provider whose name is already installed, so the
		// provider is removed first. Removing a name that is not installed does nothing.
		Security.removeProvider(BouncyCastleProvider.PROVIDER_NAME);
		Security.insertProviderAt(new BouncyCastleProvider(), 1);
	}

}
