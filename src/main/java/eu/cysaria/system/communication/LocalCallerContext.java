package eu.cysaria.system.communication;

import eu.cysaria.sdk.spi.privacy.CallerContext;

import info.dalmeto.base.system.SystemID;

/**
 * Caller context that provides server ID of the current calling system. Use SystemID.SYSTEM to test
 * only local operations.
 * 
 */
public class LocalCallerContext implements CallerContext {
	/**
	 * Fixed non-local caller for debugging; its ID differs from SystemID.SYSTEM, so isLocal
	 * returns false for it.
	 */
	public static final LocalCallerContext DEBUG = new LocalCallerContext(new SystemID(0x7));

	private final SystemID caller;

	/**
	 * Defaults to the local system, so the context reports itself as local.
	 */
	public LocalCallerContext() {
		this(SystemID.SYSTEM);
	}

	public LocalCallerContext(SystemID caller) {
		this.caller = caller;
	}

	/**
	 * @return true if the caller is the local system
	 */
	public boolean isLocal(){
		// Locality depends only on the caller ID matching SystemID.SYSTEM; a null caller yields
		// false.
		return SystemID.SYSTEM.equals(caller);
	}

	@Override
	public String toString() {
		return "CALLER(" + caller + ")LOCAL(" + isLocal() + ")";
	}
}
