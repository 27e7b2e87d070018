package eu.cysaria.sdk.api.generic.security;

import info.dalmeto.base.security.util.Hex;

/**
 * Converts between bytes and hex text, exactly like {@link Hex}.
 */
public final class HexUtils {

	private HexUtils() {
	}

	/**
	 * Encodes bytes as hex text.
	 * 
	 * @param data the bytes
	 * @return the hex text, in lower case
	 */
	public static String hexEncode(byte[] data) {
		// Only delegates; any input, odd-length or invalid included, behaves exactly as in Hex.
		return Hex.hexEncode(data);
	}

	/**
	 * Decodes hex text, in upper or lower case.
	 * 
	 * @param hex the hex text
	 * @return the bytes
	 */
	public static byte[] hexDecode(String hex) {
		return Hex.hexDecode(hex);
	}
}
