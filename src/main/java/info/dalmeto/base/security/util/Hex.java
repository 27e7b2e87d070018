package info.dalmeto.base.security.util;

/**
 * Converts between bytes and their hex text (two lower-case digits per byte).
 */
public final class Hex {

	private Hex() {
	}

	/**
	 * Encodes bytes as hex text.
	 * 
	 * @param data the bytes
	 * @return the hex text, in lower case
	 */
	public static String hexEncode(byte[] data) {
		// Each byte becomes two digits, for example {0x0a, 0xff} gives "0aff".
		return org.bouncycastle.util.encoders.Hex.toHexString(data);
	}

	/**
	 * Decodes hex text, in upper or lower case.
	 * 
	 * @param hex the hex text
	 * @return the bytes
	 */
	public static byte[] hexDecode(String hex) {
		// For example, "0AfF" and "0aff" both give {0x0a, 0xff}.
		return org.bouncycastle.util.encoders.Hex.decode(hex);
	}
}
