package eu.cysaria.sdk.api.generic.security;

import java.io.IOException;

import org.bouncycastle.util.encoders.DecoderException;
import org.bouncycastle.util.encoders.Hex;

/**
 * Converts a certificate and its private key to a text form and back. The text is the hex encoded
 * certificate, followed by a comma and the hex encoded key if there is a key. The same pair always
 * gives the same text, so the text may be compared in stored data.
 */
public final class CertificateUtils {

	// separates the certificate from the key
	private static final String SEPARATOR = ",";

	private CertificateUtils() {
		// Nothing to do
	}

	/**
	 * @param certificate the pair of the DER encoded certificate and the encoded key or null
	 * @return the text form of the pair
	 */
	public static String convertCertificate(byte[][] certificate) {
		// The array needs at least two elements, and element 0 must not be null. Bouncy Castle
		// writes lower-case hex, so the text is stable for equal bytes.
		String text = Hex.toHexString(certificate[0]);
		if (certificate[1] != null) {
			text = text + SEPARATOR + Hex.toHexString(certificate[1]);
		}
		return text;
	}

	/**
	 * @param certificate the text form of a pair
	 * @return the pair of the DER encoded certificate and the encoded key or null
	 * @throws IOException if the text is not such a form
	 */
	public static byte[][] convertCertificate(String certificate) throws IOException {
		// The limit -1 keeps a trailing empty part: "ab," splits into "ab" and "" and yields an
		// empty key, not null, while "ab" yields a null key.
		String[] parts = certificate.split(SEPARATOR, -1);
		// More than one comma cannot be a pair.
		if (parts.length > 2) {
			throw new IOException("Not a certificate: " + certificate);
		}
		try {
			return new byte[][] { Hex.decode(parts[0]), parts.length == 2 ? Hex.decode(parts[1]) : null };
		} catch (DecoderException e) {
			// Bad hex digits come out as IOException, carrying the text and the cause.
			throw new IOException("Not a certificate: " + certificate, e);
		}
	}

}
