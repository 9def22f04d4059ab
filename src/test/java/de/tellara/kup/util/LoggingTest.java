/*
 * Tests how Logger filters by level and sends each line to a main printer and a tee printer, and
 * how ModelState writes its errors and warnings through it. Before each test both printers are
 * replaced with recorders that store "level:message". After each test the printers are cleared and
 * the level is set back to LOGLEVEL_ALL.
 */
package de.tellara.kup.util;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The kup Logger with its printers, and ModelState dumped through it. */
class LoggingTest {

	private final List<String> main = new ArrayList<>();
	private final List<String> tee = new ArrayList<>();

	private static LogPrinter into(List<String> lines) {
		return new LogPrinter() {
			public void logMessage(int level, String msg) {
				lines.add(level + ":" + msg);
			}

			public void logMessageLine(int level, String msg) {
				lines.add(level + ":" + msg);
			}
		};
	}

	@BeforeEach
	void capture() {
		// Every test starts with both recorders empty, because the lists are new instance fields.
		Logger.setLogPrinter(into(main));
		Logger.setTeeLogPrinter(into(tee));
	}

	@AfterEach
	void restore() {
		Logger.setLogPrinter(null);
		Logger.setTeeLogPrinter(null);
		// Logger state is global, so it is reset here to keep the level set by one test from
		// filtering lines in another.
		Logger.setLogLevel(Logger.LOGLEVEL_ALL);
	}

	@Test
	void levelsFilterAndPrintersReceive() {
		Logger.setLogLevel(Logger.parseLogLevelString("info"));
		Logger.fine("dropped %d", 1);
		Logger.info("x=%d", 5);
		// A message with no arguments keeps its "%" as is. Only the warning, at level 7, reaches
		// the tee, while info at level 6 reaches only the main printer.
		Logger.warning("100% sure");
		assertEquals(List.of("6:x=5", "7:100% sure"), main);
		assertEquals(List.of("7:100% sure"), tee);

		ModelState ms = new ModelState();
		ms.addError("Dialog", "broken");
		ms.addWarning(null, "odd");
		ms.dumpToLogger();
		// The error is logged at level 7 with its source as a "Dialog: " prefix. The warning has
		// no source, so it has no prefix and is logged at level 6.
		assertEquals(List.of("6:x=5", "7:100% sure", "7:Dialog: broken", "6:odd"), main);
	}

	@Test
	void unknownLevelNameSilencesEverything() {
		assertEquals(Logger.LOGLEVEL_SEVERE, Logger.parseLogLevelString("SEVERE"));
		// The name "loud" is unknown, and the resulting level silences even severe lines on both
		// printers.
		Logger.setLogLevel(Logger.parseLogLevelString("loud"));
		Logger.severe("gone");
		assertTrue(main.isEmpty() && tee.isEmpty());
	}
}
