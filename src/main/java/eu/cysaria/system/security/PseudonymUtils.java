package eu.cysaria.system.security;

import eu.cysaria.data.user.Pseudonym;
import eu.cysaria.sdk.api.generic.security.HexUtils;

import info.dalmeto.base.system.SystemID;

/**
 * Derives pseudonyms from system identifiers.
 */
public final class PseudonymUtils {

	private PseudonymUtils() {
	}

	/**
	 * Returns the pseudonym of a system: the hex form of its identifier's bytes.
	 * 
	 * @param id the system identifier
	 * @return the pseudonym
	 */
	public static Pseudonym fromSystemID(SystemID id) {
		// Hex encoding is deterministic, so the same identifier bytes always give the same
		// pseudonym.
		return new Pseudonym(HexUtils.hexEncode(id.getBytes()));
	}
}
