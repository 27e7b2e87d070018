package info.dalmeto.base.security;

import info.dalmeto.base.system.Proxy;

/**
 * A proxy whose invocations are signed (by the SecureModifier plug-in, if keys are at hand), so
 * that the called system can tell that they come from this system.
 */
public abstract class SecureProxy extends Proxy {

	/**
	 * @return true: the invocations of this proxy are to be signed
	 */
	@Override
	protected boolean isSecureRequested() {
		// Every invocation of a subclass asks to be signed. It still goes out unsigned when no key
		// is at hand.
		return true;
	}

}
