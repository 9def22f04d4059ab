/*
 * Tests the language registry, per-language message files and comparison types. Class setup loads
 * a small XML list with "de" as the application language; the list adds "it" with a ddc id and has
 * "en" turn off preview. Because the registry is global, setup falls back to reinit when it was
 * already initialized, and the test with a corrupt file calls that setup again. Message lookups
 * read XML property files from a temporary directory, falling back from the language file to the
 * base file and then to a marked key.
 */
package de.tellara.kup.util;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import de.tellara.kup.util.messages.Messages;

/** Languages, per-language messages and compare types with their Messages texts. */
class LanguagesTest {

	/**
	 * The Note and Comment elements, and the Title for a language other than "de", must be skipped
	 * or stored without disturbing the languages that are read.
	 */
	private static final String LANGUAGES = "<Languages>"
			+ "<Language lang='it' ddcId='7'><Note>x</Note><Title lang='de'>Italienisch</Title><Title lang='en'>Italian</Title></Language>"
			+ "<Comment><b/></Comment><Language lang='en' previewSupport='false'><Title lang='de'>Englisch</Title></Language>"
			+ "</Languages>";

	@BeforeAll
	static void initLanguages() {
		ByteArrayInputStream in = new ByteArrayInputStream(LANGUAGES.getBytes(StandardCharsets.UTF_8));
		try {
			// init throws if the registry was already set up, for example by another test class in
			// the same JVM, so reinit takes over.
			Language.init(in, "de");
		} catch (IllegalStateException alreadyInitialized) {
			Language.reinit(in, "de");
		}
	}

	static class TestMessages extends LangMessages {
		TestMessages(Path dir) {
			// "msgs" is the base name: msgs.xml is the default file and msgs_en.xml holds the
			// English texts.
			super(dir.toFile(), "msgs");
		}

		String text(Language l, String key) {
			return get(l, key);
		}
	}

	private static void props(Path file, String... keyValues) throws Exception {
		StringBuilder sb = new StringBuilder("<?xml version='1.0' encoding='UTF-8'?>"
				+ "<!DOCTYPE properties SYSTEM 'http://java.sun.com/dtd/properties.dtd'><properties>");
		for (int i = 0; i < keyValues.length; i += 2)
			sb.append("<entry key='").append(keyValues[i]).append("'>").append(keyValues[i + 1]).append("</entry>");
		Files.writeString(file, sb.append("</properties>").toString());
	}

	@Test
	void languagesSetsMapsAndMessages(@TempDir Path dir) throws Exception {
		Language it = Language.getLanguageByDdcId(7);
		assertSame(Language.getLanguage("it"), it);
		assertEquals("Italienisch", it.getTitle());
		assertSame(Language.EN, Language.getLanguageByTitle("Englisch"));
		assertFalse(Language.EN.isPreviewSupported());
		assertSame(Language.DE, Language.getApplicationLanguage());

		LanguageSet set = new LanguageSet("it,xx,de");
		// The unknown "xx" is dropped, leaving it and de. toString parses back to an equal set.
		assertEquals(2, set.size());
		assertTrue(set.contains(Language.DE));
		assertEquals(set, new LanguageSet(set.toString()));

		LanguageMap<String> map = new LanguageMap<>();
		map.put(Language.FR, "bonjour");
		assertEquals("bonjour", map.get(Language.FR));
		assertNull(map.get(Language.DE));

		props(dir.resolve("msgs.xml"), "hello", "Hallo", "only", "nur Vorgabe");
		props(dir.resolve("msgs_en.xml"), "hello", "Hello");
		TestMessages msgs = new TestMessages(dir);
		assertEquals("Hello", msgs.text(Language.EN, "hello"));
		assertEquals("nur Vorgabe", msgs.text(Language.EN, "only"));
		// French has no file of its own, so it reads the base text. An English key missing from
		// msgs_en.xml also falls back to the base.
		assertEquals("Hallo", msgs.text(Language.FR, "hello"));
		// A key found nowhere shows as "!key#lang!", or "!key!" when no language is given.
		assertEquals("!nope#fr!", msgs.text(Language.FR, "nope"));
		assertEquals("!nope!", msgs.text(null, "nope"));

		assertSame(CompareType.GREATER, CompareType.get("gt"));
		// The description is the Messages pattern for "gt" filled in with the name and the value.
		assertEquals(String.format(Messages.getString("CompareType.DESCRIPTION.gt"), "t", 5), CompareType.GREATER.getDescription("t", 5));
		assertFalse(CompareType.GREATER.getTitle().startsWith("!"));
		assertEquals(12, CompareType.getCompareTypes().length);
	}

	@Test
	void corruptLanguageFileRestoresPredefinedLanguages() {
		assertThrows(IllegalStateException.class,
				() -> Language.reinit(new ByteArrayInputStream("<Other/>".getBytes(StandardCharsets.UTF_8)), "de"));
		assertNull(Language.getLanguage("it"));
		assertNotNull(Language.getLanguage("fr"));
		// Loading the test list again keeps the other test from seeing the reduced registry.
		initLanguages();
	}

	@Test
	void compareTypesEvaluateNumbersTextsBitsAndNames() {
		assertTrue(CompareType.GREATER.eval("10", "9"));
		assertTrue(CompareType.LESS_EQUAL.eval(2.5, 2.5));
		assertFalse(CompareType.EQUAL.eval(3L, "2.5"));
		assertTrue(CompareType.EQUAL.eval("5", 5));
		// 10 is binary 1010: bit 3 is set and bit 2 is clear. Bit 40 counts as clear, and bit 31
		// of 1 << 32 is clear.
		assertTrue(CompareType.BIT_SET.eval(10, 3));
		assertTrue(CompareType.BIT_CLEARED.eval(10, "2"));
		assertTrue(CompareType.BIT_CLEARED.eval(10, 40));
		assertTrue(CompareType.BIT_CLEARED.eval(1L << 32, 31));
		assertTrue(CompareType.NAME_EXISTS.eval("red,green", "green"));
		assertTrue(CompareType.NAME_DONT_EXISTS.eval("red,green", "blue"));
		assertTrue(CompareType.IS_NULL.eval(null, null));
		// A null operand, or text that is not a number, makes a numeric comparison false instead
		// of throwing.
		assertFalse(CompareType.LESS.eval(null, 1));
		assertFalse(CompareType.GREATER.eval("abc", 1));
	}
}
