package de.tellara.kup.util;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

/** Base64, CgiBase64, Ascii64, UTF7, UTF8 and Cgi. */
class EncodingsTest {

	private static final byte[] BYTES = { (byte) 0xFF, (byte) 0xAA, 0x00, 0x55, (byte) 0x81 };

	@Test
	void encodingsRoundTrip() {
		assertEquals("/6oAVYE=", Base64.byteArrayToBase64(BYTES));
		assertArrayEquals(BYTES, Base64.base64ToByteArray("/6oAVYE="));
		assertEquals("/6oAVYE-", CgiBase64.encode(BYTES));
		assertArrayEquals(BYTES, CgiBase64.decode("/6oAVYE-"));
		String text = "abcdef+#&\u00e4\u00f6\u00fc\u03b3\u2020";
		assertEquals(text, Ascii64.decode(Ascii64.encode(text)));
		String odd = "A\u001a\u00e9\u0123\u20ac\u0000";
		String utf7 = UTF7.toUTF7(odd);
		assertTrue(utf7.chars().allMatch(c -> c < 0x80));
		assertEquals(odd, UTF7.toChars(utf7));
		assertEquals(odd, UTF8.toString(UTF8.toUTF8(odd)));
		String cmd = Cgi.encodeCommand("cmd", new String[] { "a", "x y&\u00e4", null, "z" });
		assertEquals("cmd", cmd.substring(0, cmd.indexOf('?')));
		assertArrayEquals(new String[] { "a", "x y&\u00e4", null, "z" }, Cgi.decode(cmd.substring(cmd.indexOf('?') + 1)));
	}

	@Test
	void utf8WritesCharZeroAsTwoBytes() {
		assertArrayEquals(new byte[] { 'a', (byte) 0xC0, (byte) 0x80, (byte) 0xE2, (byte) 0x82, (byte) 0xAC },
				UTF8.toUTF8("a\u0000\u20ac"));
	}

	@Test
	void base64BreaksLinesAndDecoderSkipsBlanks() {
		String broken = Base64.byteArrayToBase64(BYTES, 4);
		assertEquals("/6oA VYE=", broken);
		assertArrayEquals(BYTES, Base64.base64ToByteArray(broken));
	}

	@Test
	void cgiBase64ReadsPlusAs62() {
		byte[] b = { (byte) 0xFB, (byte) 0xEF, (byte) 0xBE };
		assertEquals("****", CgiBase64.encode(b));
		assertArrayEquals(b, CgiBase64.decode("++++"));
	}

	@Test
	void cgiBase64EncodesASectionFromItsIndex() {
		byte[] b = { 1, 2, 3, 4, 5 };
		assertEquals("AgME", CgiBase64.encode(b, 1, 3));
		assertEquals("AgMEBQ--", CgiBase64.encode(b, 1, 4));
	}

	@Test
	void cgiRejectsBadPercentCode() {
		assertThrows(IllegalArgumentException.class, () -> Cgi.decodePart("a%zz"));
		assertThrows(IllegalArgumentException.class, () -> Cgi.decodePart("a%4"));
	}

	@Test
	void cgiArgumentsAreFoundAndRemovedByKey() {
		String[] args = Cgi.decode("sid=7&oid=1&filename=a+b");
		assertEquals("a b", Cgi.getArgumentValue(args, "filename"));
		String[] rest = Cgi.removeArgument(args, "oid");
		assertArrayEquals(new String[] { "sid", "7", "filename", "a b" }, rest);
		assertFalse(Cgi.hasArgument(rest, "oid"));
		assertSame(rest, Cgi.removeArgument(rest, "oid"));
	}
}
