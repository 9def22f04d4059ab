/*
 * Tests ApplicationProperties, which reads an ISO-8859-1 key=value file over built-in defaults.
 * Values are read as strings or as ints with a fallback. save writes the whole set back, and a
 * fresh instance reads it again.
 */
package de.sytanex.ddc4000.uiclientapp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ApplicationPropertiesTest {

	@Test
	void fileValuesWinDefaultsFillTheRestAndSaveWritesTheWholeSet(@TempDir Path dir) throws Exception {
		Path cfg = dir.resolve("a.cfg");
		// "abc" is not a number, so getAsInt returns the passed fallback of 20.
		Files.writeString(cfg, "WinTitle=Mine\nDdcPort=1234\nMaxServerDelaySeconds=abc\n", StandardCharsets.ISO_8859_1);
		ApplicationProperties p = new ApplicationProperties();
		assertTrue(p.init(cfg.toString()));
		assertEquals("Mine", p.getProperty("WinTitle"));
		assertEquals(1234, p.getAsInt("DdcPort", 80));
		assertEquals(20, p.getAsInt("MaxServerDelaySeconds", 20));
		// Keys missing from the file come from the defaults.
		assertEquals("true", p.getProperty("SaveWinDimension"));
		assertEquals("WVGA", p.getProperty("ClientPlatform"));

		p.setProperty("WinX", "7");
		// The saved file starts with a header comment and holds the defaults too. That is why the
		// second instance reads UseHttpDml, which the original file never set.
		p.save();
		assertTrue(Files.readString(cfg, StandardCharsets.ISO_8859_1).startsWith("#DDC4000-Browser - application settings"));
		ApplicationProperties q = new ApplicationProperties();
		assertTrue(q.init(cfg.toString()));
		assertEquals(7, q.getAsInt("WinX", -1));
		assertEquals("Mine", q.getProperty("WinTitle"));
		assertEquals("true", q.getProperty("UseHttpDml"));
	}

	@Test
	void missingFileReportsFalseAndKeepsDefaults(@TempDir Path dir) {
		ApplicationProperties p = new ApplicationProperties();
		// A missing file makes init return false, but the defaults stay. WinX has no default, so
		// the fallback -1 comes back.
		assertFalse(p.init(dir.resolve("none.cfg").toString()));
		assertEquals("127.0.0.1", p.getProperty("DdcIp"));
		assertEquals(80, p.getAsInt("DdcPort", -1));
		assertEquals(-1, p.getAsInt("WinX", -1));
	}
}
