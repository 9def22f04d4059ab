/*
 * Tests the kup Calendar against java.time and the SystemTime clock. Each case turns a UTC
 * LocalDateTime into epoch seconds, builds a Calendar from those seconds, and compares its fields,
 * its field-based constructor and its printFormatted output with java.time. A nested factory
 * supplies weekday and month names from the client's default text resource, so the formatted text
 * can be checked word for word.
 */
package de.tellara.kup.util;

import static org.junit.jupiter.api.Assertions.*;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.Properties;

import org.junit.jupiter.api.Test;

/** The kup Calendar with the client's default texts, and SystemTime. */
class CalendarTest {

	/** Names from dflttext.props, loaded as DdcBrowser loads it, looked up as CalendarVariable does. */
	static Calendar withNames(long time) {
		// The anonymous subclass reads names from this Properties object, so it must be filled
		// before the Calendar is returned.
		Properties names = new Properties();
		PropertiesLoader.load(names, new InputStreamReader(
				CalendarTest.class.getResourceAsStream("/de/sytanex/ddc4000/uiclient/browser/dflttext.props"), StandardCharsets.UTF_8));
		return new Calendar(time) {
			protected String getNameProp(String key) {
				String v = names.getProperty(key);
				// A missing key shows as "?[key]", the same text a plain Calendar prints for %a in
				// the directive test below.
				return v != null ? v : "?[" + key + "]";
			}
		};
	}

	@Test
	void secondsAndFieldsFollowTheGregorianCalendar() {
		for (String s : new String[] { "1970-01-01T00:00:01", "2000-02-29T12:34:56", "2023-12-31T23:59:59", "2024-03-01T00:00:00",
				"2099-12-31T23:59:59" }) {
			LocalDateTime ldt = LocalDateTime.parse(s);
			long secs = ldt.toEpochSecond(ZoneOffset.UTC);
			Calendar c = new Calendar(secs);
			assertTrue(c.isTimeValid(), s);
			assertEquals(ldt.getYear(), c.getYear(), s);
			assertEquals(ldt.getMonthValue(), c.getMonth(), s);
			assertEquals(ldt.getDayOfMonth(), c.getDayInMonth(), s);
			// ISO numbers Monday 1 to Sunday 7, so % 7 turns Sunday into 0 and leaves the other
			// days as they are, which is the numbering getDayInWeek is held to.
			assertEquals(ldt.getDayOfWeek().getValue() % 7, c.getDayInWeek(), s);
			assertEquals(ldt.getDayOfYear(), c.getDayInYear(), s);
			assertEquals(ldt.getSecond(), c.getSecond(), s);
			assertEquals(secs, new Calendar(ldt.getYear(), ldt.getMonthValue(), ldt.getDayOfMonth(), ldt.getHour(), ldt.getMinute(),
					ldt.getSecond()).getTime(), s);
		}
		// 2024-03-05 is a Tuesday and day 31 + 29 + 5 = 65 of a leap year. The 13th hour prints as
		// 01 PM, %% prints one percent sign, %d gives 5 without padding and %D gives 05.
		Calendar c = withNames(LocalDateTime.parse("2024-03-05T13:07:09").toEpochSecond(ZoneOffset.UTC));
		assertEquals("Tuesday 5. March (Mar) 2024, 01:07:09 PM, day 65 wd 2 100% 05.03.24 13",
				c.printFormatted(null, "%A %d. %B (%b) %Y, %I:%M:%S %p, day %j wd %w 100%% %D.%m.%y %H").toString());
	}

	@Test
	void impossibleDateIsInvalidButNotAnError() {
		// 2023 is no leap year, so February 29 does not exist. The Calendar is built without an
		// exception but is invalid, and getTime returns 0.
		Calendar c = new Calendar(2023, 2, 29, 0, 0, 0);
		assertFalse(c.isTimeValid());
		assertEquals(0, c.getTime());
		// Changing the month to March makes the stored day 29 valid again. April 31 makes it
		// invalid once more.
		c.setMonth(3);
		assertTrue(c.isTimeValid());
		c.setMonth(4);
		c.setDayInMonth(31);
		assertFalse(c.isTimeValid());
		// Year 2100 and month 13 are out of range and throw, unlike a day that merely does not
		// exist in its month.
		assertThrows(Calendar.OutOfBoundsException.class, () -> new Calendar(2100, 1, 1, 0, 0, 0));
		assertThrows(Calendar.OutOfBoundsException.class, () -> c.setMonth(13));
	}

	@Test
	void unknownDirectiveIsDroppedAndMissingNameShowsKey() {
		Calendar c = new Calendar(LocalDateTime.parse("2024-03-05T13:07:09").toEpochSecond(ZoneOffset.UTC));
		// With no name table, %a prints the key marker. The unknown %q is dropped, and the literal
		// space and %H still print.
		assertEquals("?[tuesday_s] 13", c.printFormatted(new StringBuffer(), "%a %q%H").toString());
		// A Calendar built with no arguments prints nothing at all, even for %A, %Y and %H.
		assertEquals("", new Calendar().printFormatted(null, "%A%Y%H").toString());
	}

	@Test
	void systemTimeIsMonotonicWallClock() {
		// init is called before the clock is read. The readings must not go backwards and must lie
		// within one second of System.currentTimeMillis.
		SystemTime.init();
		long t1 = SystemTime.getCurrentTimeMillis();
		long t2 = SystemTime.getCurrentTimeMillis();
		assertTrue(t2 >= t1);
		assertTrue(Math.abs(t1 - System.currentTimeMillis()) < 1000);
	}
}
