/*
 * Tests the bitmap fonts. CharFont parses the text format, BdfFont parses BDF, PixmapFont reads
 * and writes the binary format, and GlyphList maps glyph names to characters. glyph draws one
 * character from the font's shared pixmap as '#' and '.', ending each row with '/'. reread writes
 * a font with writeTo and parses it back, so each check on its result covers both directions.
 */
package de.sytanex.ddc4000.uiclient.font;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Bitmap fonts from text and BDF, the binary font format and glyph names. */
class FontsTest {

	/**
	 * Each CHAR line names a glyph by a character, a glyph name or a uNNNN code, followed by its
	 * width. X marks foreground, '.' marks background, and ';' ends the glyph. The asserts show
	 * that adieresis has width 4 and x offset 1.
	 */
	private static final String TINY = "# tiny test font\nFONT_NAME \"Tiny Font\"\nCOPYRIGHT none\nDEFAULT_CHAR ?\n"
			+ "FONT_HEIGHT 3\nFONT_ASCENT 2\nFOREGROUND_CHAR X\n"
			+ "CHAR ? 2\nXX\n.X\nX.;\nCHAR adieresis 4 3 1\nX.X\nXXX\nX.X;\nCHAR u20AC 2\nXX\nX.\nXX;\n";

	private static byte[] bytes(String s) {
		return s.getBytes(StandardCharsets.ISO_8859_1);
	}

	/** Glyph c as rows of '#' and '.'. */
	private static String glyph(PixmapFont f, char c) {
		PixmapFont.FontChar fc = f.getFontChar(c);
		StringBuilder sb = new StringBuilder();
		for (int y = 0; y < f.getHeight(); y++) {
			for (int x = fc.getMapX(); x < fc.getMapX() + fc.getMapW(); x++)
				sb.append(f.getPixmapBytes()[y * f.getBitmapWidth() + x] == -1 ? '.' : '#');
			sb.append('/');
		}
		return sb.toString();
	}

	private static PixmapFont reread(PixmapFont f) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		f.writeTo(out);
		return new PixmapFont(out.toByteArray(), 0, out.size());
	}

	@Test
	void textAndBdfFontsBecomeBinaryFonts(@TempDir Path dir) throws Exception {
		byte[] tiny = bytes(TINY);
		CharFont cf = new CharFont(tiny, 0, tiny.length);
		PixmapFont back = reread(cf);
		assertEquals("Tiny Font", back.getFaceName());
		assertEquals(2, back.getAscent());
		assertEquals('?', back.getDefaultChar());
		assertEquals("#.#/###/#.#/", glyph(back, '\u00e4'));
		assertEquals(4, back.getFontChar('\u00e4').getWidth());
		assertEquals(1, back.getFontChar('\u00e4').getXOffset());
		assertEquals("##/#./##/", glyph(back, '\u20ac'));
		// 'x' has no glyph, so getFontChar gives null, and the default char '?' has to be looked
		// up separately.
		assertNull(back.getFontChar('x'));
		assertSame(back.getFontChar('?'), back.getDefaultFontChar());

		Path bdf = dir.resolve("dialog.bdf");
		// BdfFont.main writes dialog.dmlfnt next to its input, so the font is copied into the temp
		// directory first. CharFont.main likewise writes tiny.dmlfnt next to tiny.txt.
		Files.copy(Path.of("stubs/fonts/dialog.bdf"), bdf);
		BdfFont.main(new String[] { bdf.toString() });
		PixmapFont dialog;
		try (InputStream in = new FileInputStream(dir.resolve("dialog.dmlfnt").toFile())) {
			dialog = new PixmapFont(in);
		}
		assertEquals(13, dialog.getHeight());
		assertNotNull(dialog.getFontChar('\u00e4'));
		assertEquals(glyph(dialog, 'A'), glyph(reread(dialog), 'A'));
		assertTrue(glyph(dialog, 'A').contains("#"));

		Path txt = dir.resolve("tiny.txt");
		Files.write(txt, tiny);
		CharFont.main(new String[] { txt.toString() });
		assertTrue(Files.size(dir.resolve("tiny.dmlfnt")) > 0);
	}

	@Test
	void bdfEncodingMapsCodesToUnicode() throws Exception {
		String bdf = "STARTFONT 2.1\nFONT koi\nSIZE 4 75 75\nFONTBOUNDINGBOX 4 4 0 -1\nSTARTPROPERTIES 4\n"
				+ "FONT_ASCENT 3\nFONT_DESCENT 1\nCHARSET_REGISTRY \"KOI8\"\nCHARSET_ENCODING \"1\"\nENDPROPERTIES\nCHARS 1\n"
				+ "STARTCHAR a_cyr\nENCODING 193\nSWIDTH 500 0\nDWIDTH 4 0\nBBX 4 4 0 -1\nBITMAP\nF0\n90\n90\nF0\nENDCHAR\nENDFONT\n";
		byte[] b = bytes(bdf);
		BdfFont f = new BdfFont(b, 0, b.length);
		// With the KOI8 registry, code 193 must be found under U+0430.
		assertEquals("####/#..#/#..#/####/", glyph(f, '\u0430'));
		assertEquals(3, f.getAscent());
	}

	@Test
	void glyphNamesSingleCharsAndUnicodeNumbers() {
		GlyphList gl = GlyphList.getInstance();
		assertEquals('\u00e4', gl.getUnicode("adieresis"));
		assertEquals('A', gl.getUnicode("A"));
		assertEquals('\u20ac', gl.getUnicode("u20AC"));
		assertThrows(IllegalArgumentException.class, () -> gl.getUnicode("nosuchglyphname"));
	}

	@Test
	void textFontNeedsItsDefaultGlyph() {
		// DEFAULT_CHAR Z names a glyph the font lacks, and a width of "x" is not a number. Both
		// make parsing fail.
		byte[] noDefault = bytes(TINY.replace("DEFAULT_CHAR ?", "DEFAULT_CHAR Z"));
		CharFont.ParseException pe = assertThrows(CharFont.ParseException.class, () -> new CharFont(noDefault, 0, noDefault.length));
		assertTrue(pe.getMessage().startsWith("Default character not found"));
		byte[] badWidth = bytes(TINY.replace("CHAR ? 2", "CHAR ? x"));
		assertThrows(CharFont.ParseException.class, () -> new CharFont(badWidth, 0, badWidth.length));
	}

	@Test
	void binaryFontChecksMagicAndRecolours() throws Exception {
		assertThrows(IllegalArgumentException.class, () -> new PixmapFont(new byte[40], 0, 40));
		byte[] tiny = bytes(TINY);
		CharFont cf = new CharFont(tiny, 0, tiny.length);
		// Recolouring turns foreground byte 0, the first X of '?', into 180, while background byte
		// 3 stays -1. Index 255 is refused.
		cf.changeForegroundColorIndex(180);
		assertEquals((byte) 180, cf.getPixmapBytes()[0]);
		assertEquals(-1, cf.getPixmapBytes()[3]);
		assertThrows(IllegalArgumentException.class, () -> cf.changeForegroundColorIndex(255));
	}
}
