package eu.cysaria.system.security;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import eu.cysaria.data.user.Pseudonym;
import eu.cysaria.sdk.api.generic.security.HexUtils;

import info.dalmeto.base.security.util.Hex;
import info.dalmeto.base.system.SystemID;

import org.junit.Test;

public class PseudonymUtilsTest {

	@Test
	public void pseudonymOfSystemIdMatchesTheHexFingerprintForms() {
		byte[] fp = { 0x0A, (byte) 0xFF, 0x10 };
		Pseudonym p = PseudonymUtils.fromSystemID(SystemID.valueOf(fp));
		String text = p.asString();

		assertEquals(text, new Pseudonym(HexUtils.hexEncode(fp)).asString());
		assertEquals(text, new Pseudonym(Hex.hexEncode(fp)).asString());
		// The wrapped form is accepted again without wrapping twice.
		assertEquals(p, new Pseudonym(p.toString()));
		assertEquals(text, Pseudonym.fromString(text).asString());
		// KeyStorage strips one character at each end and decodes, in either case.
		assertArrayEquals(fp, HexUtils.hexDecode(text.substring(1, text.length() - 1)));
		assertArrayEquals(fp, HexUtils.hexDecode("0AFF10"));
	}
}
