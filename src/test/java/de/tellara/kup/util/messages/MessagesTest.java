/*
 * Checks the messages bundle loaded through XmlResourceBundle.Control: Messages.getString must
 * match the default-locale bundle and show a missing key as !key!, the German base and the English
 * variant must hold the same keys, and the format texts must accept their arguments.
 */
package de.tellara.kup.util.messages;

import static org.junit.jupiter.api.Assertions.*;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Set;

import org.junit.jupiter.api.Test;

import de.tellara.kup.util.XmlResourceBundle;

/** The Messages bundle of the library and the client (German default, English). */
class MessagesTest {

	private static final String BUNDLE = "de.tellara.kup.util.messages.messages";

	private static ResourceBundle bundle(Locale locale) {
		// Passing the Control makes getBundle read the bundle from the XML files.
		return ResourceBundle.getBundle(BUNDLE, locale, new XmlResourceBundle.Control());
	}

	@Test
	void textsComeFromTheBundleAndMissingKeysShowThemselves() {
		assertEquals(bundle(Locale.getDefault()).getString("DdcBrowserFrame.fileMenu"), Messages.getString("DdcBrowserFrame.fileMenu"));
		assertEquals("!No.such.key!", Messages.getString("No.such.key"));
	}

	@Test
	void germanIsTheDefaultAndEnglishHasTheSameKeys() {
		// the base bundle messages.xml is German: ROOT finds it without any locale fallback
		ResourceBundle de = bundle(Locale.ROOT);
		ResourceBundle en = bundle(Locale.ENGLISH);
		assertEquals("Datei", de.getString("DdcBrowserFrame.fileMenu"));
		assertEquals("File", en.getString("DdcBrowserFrame.fileMenu"));
		Set<String> keys = de.keySet();
		// Adding or removing a key means changing this count and both language files.
		assertEquals(60, keys.size());
		// English must define exactly the German keys, none more and none fewer.
		assertEquals(keys, en.keySet());
	}

	@Test
	void formatTextsAcceptTheirArguments() {
		for (ResourceBundle b : new ResourceBundle[] { bundle(Locale.ROOT), bundle(Locale.ENGLISH) }) {
			// The date text must be a valid SimpleDateFormat pattern in both languages.
			String date = new SimpleDateFormat(b.getString("AboutDialog.dateFormat")).format(new Date(0));
			assertTrue(String.format(b.getString("AboutDialog.versionFormat"), "1.2", date).contains("1.2"));
			// Host and port must appear joined by a colon.
			assertTrue(String.format(b.getString("DdcBrowserFrame.actConnectionStateLabel"), "localhost", 8080).contains("localhost:8080"));
			// Each compare-type code needs a non-empty title and a description that shows its
			// first argument.
			for (String op : new String[] { "null", "nnull", "bs", "bc", "nex", "nnx", "eq", "ne", "lt", "le", "gt", "ge" }) {
				assertFalse(b.getString("CompareType.TITLE." + op).isEmpty());
				assertTrue(String.format(b.getString("CompareType.DESCRIPTION." + op), "v", 3).contains("v"), op);
			}
		}
	}
}
