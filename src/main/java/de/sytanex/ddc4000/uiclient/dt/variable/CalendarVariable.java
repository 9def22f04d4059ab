/*
 * Holds a point in time as seconds since 1970 and exposes it both as one number and as named parts
 * that can be read, checked and edited one at a time. Every change goes through the wrapped
 * Calendar, which is kept on the same time as the stored long value so part reads stay consistent.
 * Counting is kept as an offset, diffTime, between the value and the wall clock. While counting
 * and activated, a timer listener on the active dialog or on the center calls onTimer, which adds
 * that offset to the current second. Each edit recomputes the offset, so a running clock carries
 * on from the edited time.
 */
package de.sytanex.ddc4000.uiclient.dt.variable;

import de.tellara.kup.util.Calendar;
import de.sytanex.ddc4000.uiclient.dt.Center;
import de.sytanex.ddc4000.uiclient.dt.Component;
import de.sytanex.ddc4000.uiclient.dt.Dialog;
import de.sytanex.ddc4000.uiclient.util.Logger;

/**
 * The calender variable holds a time in seconds since 1.1.1970 00:00 and can be edited
 * part by part.
 * <ul>
 * <li>setValue(value):		sets this calender-variable to a value in seconds since 1.1.1970;
 * 							the count state is not changed</li>
 * <li>setValuePart(anAttributeName, anAttributeValue):
 * 							changes a part of this calender-variable's value representing by the
 * 							attributename. The part <i>count</i> starts or stops counting, the
 * 							part <i>format</i> sets the print format</li>
 * <li>getValuePart(anAttributeName):
 * 							gets the value asString of the specified attributepart</li>
 * <li>isValidValuePart(anAttributeName, aValue):
 * 							returns true if value valid for the specified attributepart</li>
 * <li>isEditablePart(anAttributeName):
 * 							returns true if the specified attributepart is changeable</li>
 * <li>getValueTypePart(anAttributeName):
 * 							returns the type of the value of the specified attributepart</li>
 * <li>getValueAsLongPart(anAttributeName):
 * 							returns the value as long of the specified attributepart</li>
 * <li>clearValue()			sets the calender-variable to the time 0</li>
 * </ul>
 * The part <i>printValue</i> returns the time printed with the format, or with the default-format
 * configurable with the property <i>dflt_calendar_format</i> (see {@link #setFormat(String)}).
 */
public final class CalendarVariable extends Variable implements Component.TimerListener {
	
	
	public static final String PROP_DEFAULT_FORMAT = "dflt_calendar_format";
	
	
	/**
	 * Names accepted by the part methods below; each is compared with equals, so an unknown or
	 * differently cased name falls through to the base class.
	 */
	public static final String PART_AMPM = "ampm";
	public static final String PART_YEAR = "longYear";						//YYYY
	public static final String PART_SHORTYEAR = "shortYear";				//YY
	public static final String PART_MONTH = "month";
	public static final String PART_LONGMONTHTEXT = "longMonthText";		//germany: "September"
	public static final String PART_SHORTMONTHTEXT = "shortMonthText";		//germany: "Sept."
	public static final String PART_DAY = "dayInMonth";						//01...31
	public static final String PART_SHORTDAYINMONTH = "shortDayInMonth";	//1...31
	public static final String PART_DAYINWEEK = "dayInWeek";
	public static final String PART_DAYINYEAR = "dayInYear";
	public static final String PART_LONGWEEKDAY = "longWeekday";			//germany: "Montag"
	public static final String PART_SHORTWEEKDAY = "shortWeekday";			//germany: "Mo."
	public static final String PART_HOUR12 = "hour12";						//01...12
	public static final String PART_HOUR = "hour";							//00...23
	public static final String PART_MINUTE = "minute";						//00...59
	public static final String PART_SECOND = "second";
	public static final String PART_COUNT = "count";
	public static final String PART_FORMAT = "format";
	public static final String PART_PRINTVALUE = "printValue";
	public static final String PART_VALID = "valid";
	
	
	private final char[] timeBuffer = new char[20];
	/**
	 * When true and the variable is activated, onTimer advances the value with the wall clock.
	 */
	private boolean countActive = false;
	/**
	 * Print pattern for printValue; null means dfltFormat is used instead.
	 */
	private String format;
	private String dfltFormat;
	/**
	 * Wall-clock second at which diffTime was last computed or the value last advanced; onTimer
	 * compares against it to skip repeated ticks within one second.
	 */
	private long lastTime;
	/**
	 * Value minus wall-clock seconds: with the value at 1000 and the clock at 5000 it is -4000, so
	 * at clock 5003 onTimer sets 1003.
	 */
	private long diffTime;
	/**
	 * Kept so the timer listener is removed from the same owner it was added to, even if another
	 * dialog has become active since.
	 */
	private Dialog dialog = null;	//dialog, that had set this variable active
	private Calendar calendar;
	
	
	/**
	 * Package-private, so instances are created from inside this package; the variable starts at
	 * time 0 with counting off.
	 */
	CalendarVariable(final Center aCenter) {
		super(aCenter, 2, 20);
		// Month and weekday names come from center.nameProperties; a missing key yields "?[key]"
		// instead of null, so printed output shows which name is absent.
		calendar = new Calendar() {
			protected final String getNameProp(final String aName) {
				final String _value = center.nameProperties.getProperty(aName);
				if(_value != null)
					return _value;
				else
					return "?["+aName+"]";
			}
		};
		// Read once here; printFormatted looks the property up again on every call that passes no
		// format.
		dfltFormat = center.nameProperties.getProperty(PROP_DEFAULT_FORMAT, "%D.%m.%Y %H:%M:%S");
		_setValue(0L);
	}
	
	/**
	 * @return the actual pattern to print the values
	 */
	public final String getFormat() {
		return format;
	}
	
	/**
	 * @param aFormat the pattern to print the value (part <i>printValue</i>).
	 * <table border="1" cellspacing="1" cellpadding="0">
	 * <tr><td><b>Pattern</b></td><td><b>Description</b></td></tr>
	 * <tr><td><i>%Y</i></td><td>long-year as 4-digit</td></tr>
	 * <tr><td><i>%y</i></td><td>short-year as 2-digit</td></tr>
	 * <tr><td><i>%b</i></td><td>short month-text</td></tr>
	 * <tr><td><i>%B</i></td><td>long month-text</td></tr>
	 * <tr><td><i>%m</i></td><td>numeric month-text, 2-digit with leading '0'</td></tr>
	 * <tr><td><i>%a</i></td><td>short week-day-text</td></tr>
	 * <tr><td><i>%A</i></td><td>long week-day-text</td></tr>
	 * <tr><td><i>%w</i></td><td>numeric week-day</td></tr>
	 * <tr><td><i>%D</i></td><td>numeric day of month with leading '0'</td></tr>
	 * <tr><td><i>%d</i></td><td>numeric day of month without leading '0'</td></tr>
	 * <tr><td><i>%I</i></td><td>hour in 12-hour mode</td></tr>
	 * <tr><td><i>%H</i></td><td>hour in 24-hour mode</td></tr>
	 * <tr><td><i>%p</i></td><td>AM or PM</td></tr>
	 * <tr><td><i>%M</i></td><td>minute</td></tr>
	 * <tr><td><i>%S</i></td><td>secound</td></tr>
	 * <tr><td><i>%j</i></td><td>day of year</td></tr>
	 * </table>
	 * If no format is set, the default-format is used
	 * (configurable by the property <i>dflt_calendar_format</i> or the format
	 * <i>%D.%m.%Y %H:%M:%S</i>).
	 */
	public final void setFormat(String aFormat) {
		format = aFormat;
	}
	
	
	public final boolean getCountActive() {
		return countActive;
	}
	
	public final void setCountActive(final boolean aCountActive) {
		// Repeating the current state does nothing, so the listener is never registered twice.
		if(countActive == aCountActive)
			return;
		countActive = aCountActive;
		// The offset is taken from the current value, so counting resumes from whatever time the
		// variable shows now.
		lastTime = System.currentTimeMillis()/1000;
		diffTime = longValue - lastTime;
		// Only an activated variable owns a timer listener; while inactive, setActivated registers
		// it later if counting is still on.
		if(isActivated()) {
			if(countActive) {
				if(dialog != null)
					dialog.addTimerListener(this);
				else
					center.addTimerListener(this);
			} else {
				if(dialog != null)
					dialog.removeTimerListener(this);
				else
					center.removeTimerListener(this);
			}
		}
	}
	
	public final boolean isEditable() {
		return true;
	}
	
	public final void setActivated(final boolean aFlag) {
		// A repeated call with the current state returns at once, so listeners are never added or
		// removed twice.
		if(aFlag == isActivated())
			return;
		if(aFlag) {
			// The dialog active at this moment becomes the listener owner for the whole
			// activation.
			dialog = center.getActDialog();
			if(countActive) {
				lastTime = System.currentTimeMillis()/1000;
				// The offset is refreshed because the wall clock moved while the variable was
				// inactive; without it the value would jump forward by the time spent inactive.
				diffTime = longValue - lastTime;
				if(dialog != null)
					dialog.addTimerListener(this);
				else
					center.addTimerListener(this);
			}
			try {
				super.setActivated(true);
			} catch(final RuntimeException _ex) {
				if(countActive) {
					if(dialog != null)
						dialog.removeTimerListener(this);
					else
						center.removeTimerListener(this);
				}
				dialog = null;
				throw _ex;
			}
		} else {
			// Removal mirrors registration: same condition and same owner as when the listener was
			// added.
			if(countActive) {
				if(dialog != null)
					dialog.removeTimerListener(this);
				else
					center.removeTimerListener(this);
			}
			dialog = null;
			// The listener is removed and the dialog dropped before the base class deactivates.
			super.setActivated(false);
		}
	}
	
	/**
	 * Resets the time to 0 while keeping the count state; a running count goes on from 0.
	 */
	public final void clearValue() {
		lastTime = System.currentTimeMillis()/1000;
		// With the value about to become 0, diffTime is minus the current second, so a running
		// count restarts from 0 rather than keeping the old offset.
		diffTime = -lastTime;
		setValue(0L);
	}
	
	/**
	 * Set the calendar-variable to a time in seconds since 1.1.1970 00:00.
	 * The counting-value is not able to set.
	 */
	public final void setValue(final char[] aChars, final int anOffset, final int aLength) {
		final long time;
		if(aChars != null && aLength > 0) {
			// A result below 0 is logged and ignored with the value unchanged; -1 is passed as
			// parseLong's fallback, so a fallback result is rejected as well, as is text such as
			// "-5".
			time = parseLong(aChars, anOffset, aLength, -1);
			if(time < 0) {
				//Log an format-error
				Logger.info(new StringBuilder(96)
						.append("Format-Error setting calender-variable '")
						.append(getName())
						.append("' to value '")
						.append(new String(aChars, anOffset, aLength))
						.append("'").toString());
				return;
			}
		} else
			time = 0;
		//NOTE: The countActive-flag shouldn't be changed by setting the value!
		lastTime = System.currentTimeMillis()/1000;
		// Recomputing the offset before storing lets a running count continue from the newly set
		// time.
		diffTime = time - lastTime;
		// Goes through setValue(long) so the calendar moves to the new time together with the
		// stored value.
		setValue(time);
	}
	
	/**
	 * Set the variable's value directly in seconds since 1.1.1970 00:00.
	 * The time-value is <u>not</u> format-converted by the format-property
	 * "format", and the counting-value is also not able to set.
	 */
	public final void setValue(final long aTime) {
		// Negative times are dropped silently; the stored value and calendar stay as they were.
		if(aTime < 0)
			return;
		// The calendar is set first so that it and the stored value hold the same time once the
		// call returns.
		calendar.setTime(aTime);
		//NOTE: The countActive-flag shouldn't be changed by setting the value!
		_setValue(aTime);
	}
	
	/**
	 * Set the variable's value directly in seconds since 1.1.1970 00:00.
	 * The time-value is <u>not</u> format-converted by the format-property
	 * "format", and the counting-value is also not able to set.
	 */
	public final void setValue(final double aTime) {
		// Rounds to the nearest second, e.g. 12.5 becomes 13 and 12.4 becomes 12; diffTime is left
		// as it was.
		setValue(Math.round(aTime));
	}
	
	/**
	 * Accepts only text whose parse result is not negative, matching what setValue(char[], int,
	 * int) stores.
	 */
	public final boolean isValidValue(final char[] aChars, final int anOffset, final int aLength) {
		// Empty input is valid because setValue treats it as time 0.
		if(aChars == null || aLength == 0)
			return true;
		return (parseLong(aChars, anOffset, aLength, -1) >= 0);
	}
	
	public final boolean isEditablePart(final String anAttributeName) {
		// Date and time fields, count and format can be edited; derived parts such as weekdays,
		// dayInYear, printValue or valid are editable only if the base class allows them.
		if(anAttributeName.equals(PART_YEAR)
				|| anAttributeName.equals(PART_SHORTYEAR)
				|| anAttributeName.equals(PART_MONTH)
				|| anAttributeName.equals(PART_DAY)
				|| anAttributeName.equals(PART_SHORTDAYINMONTH)
				|| anAttributeName.equals(PART_HOUR)
				|| anAttributeName.equals(PART_MINUTE)
				|| anAttributeName.equals(PART_SECOND)
				|| anAttributeName.equals(PART_COUNT)
				|| anAttributeName.equals(PART_FORMAT))
			return true;
		else
			return super.isEditablePart(anAttributeName);
	}
	
	public final int getValueTypePart(String anAttributeName) {
		// The editable numeric parts share one type code and format has another; every other part
		// is typed by the base class.
		if(anAttributeName.equals(PART_YEAR)
				|| anAttributeName.equals(PART_SHORTYEAR)
				|| anAttributeName.equals(PART_MONTH)
				|| anAttributeName.equals(PART_DAY)
				|| anAttributeName.equals(PART_SHORTDAYINMONTH)
				|| anAttributeName.equals(PART_HOUR)
				|| anAttributeName.equals(PART_MINUTE)
				|| anAttributeName.equals(PART_SECOND)
				|| anAttributeName.equals(PART_COUNT))
			return 2;
		else if(anAttributeName.equals(PART_FORMAT))
			return 0;
		else 
			return super.getValueTypePart(anAttributeName);
	}
	
	/**
	 * Parts are matched by name in turn; anything not listed here is answered by the base class.
	 */
	public final String getValuePart(final String aPart) {
		final String _value;
		// Numeric parts the calendar reports as negative come back as an empty string rather than
		// a number.
		if(aPart.equals(PART_AMPM))
			_value = calendar.getAmPm();
		else if(aPart.equals(PART_YEAR)) {
			final int _year = calendar.getYear();
			if(_year < 0)
				return "";
			else
				return String.valueOf(calendar.getYear());
		} else if(aPart.equals(PART_SHORTYEAR)) {
			// Only the last two digits are kept and padded, e.g. 2024 gives "24" and 2005 gives
			// "05".
			int _year = calendar.getYear() % 100;
			if(_year < 0)
				return "";
			else {
				if((_year %= 100) <= 9)
					_value = "0"+_year;
				else
					_value = String.valueOf(_year);
			}
		} else if(aPart.equals(PART_MONTH)) {
			// Month, dayInMonth, hour, hour12, minute and second are padded to two digits, e.g.
			// month 4 gives "04"; shortDayInMonth, dayInWeek and dayInYear are not padded.
			final int _month = calendar.getMonth();
			if(_month < 0)
				return "";
			else if(_month <= 9)
				_value = "0"+_month;
			else
				_value = String.valueOf(_month);
		} else if(aPart.equals(PART_LONGMONTHTEXT))
			_value = calendar.getLongMonthText();
		else if(aPart.equals(PART_SHORTMONTHTEXT))
			_value = calendar.getShortMonthText();
		else if(aPart.equals(PART_SHORTDAYINMONTH)) {
			final int _day = calendar.getDayInMonth();
			if(_day < 0)
				return "";
			else
				return String.valueOf(_day);
		} else if(aPart.equals(PART_DAY)) {
			final int _day = calendar.getDayInMonth();
			if(_day < 0)
				return "";
			else if(_day <= 9)
				_value = "0"+_day;
			else
				_value = String.valueOf(_day);
		} else if(aPart.equals(PART_DAYINWEEK)) {
			final int _week1;
			_week1 = calendar.getDayInWeek();
			if(_week1 < 0)
				return "";
			else
				_value = String.valueOf(_week1);
		} else if(aPart.equals(PART_DAYINYEAR)) {
			final int _year = calendar.getDayInYear();
			if(_year < 0)
				return "";
			else
				_value = String.valueOf(_year);
		} else if(aPart.equals(PART_LONGWEEKDAY))
			_value = calendar.getLongWeekday();
		else if(aPart.equals(PART_SHORTWEEKDAY))
			_value = calendar.getShortWeekday();
		else if(aPart.equals(PART_HOUR12)) {
			final int _hour = calendar.getHour12();
			if(_hour < 0)
				return "";
			else if(_hour <= 9)
				_value = "0"+_hour;
			else
				_value = String.valueOf(_hour);
		} else if(aPart.equals(PART_HOUR)) {
			final int _hour = calendar.getHour();
			if(_hour < 0)
				return "";
			else if(_hour <= 9)
				_value = "0"+_hour;
			else
				_value = String.valueOf(_hour);
		} else if(aPart.equals(PART_MINUTE)) {
			final int _minute = calendar.getMinute();
			if(_minute < 0)
				return "";
			else if(_minute <= 9)
				_value = "0"+_minute;
			else
				_value = String.valueOf(_minute);
		} else if(aPart.equals(PART_SECOND)) {
			final int _second = calendar.getSecond();
			if(_second < 0)
				return "";
			else if(_second <= 9)
				_value = "0"+_second;
			else
				_value = String.valueOf(_second);
		} else if(aPart.equals(PART_COUNT))
			_value = countActive? "1" : "0";
		else if(aPart.equals(PART_FORMAT))
			_value = format;
		else if(aPart.equals(PART_PRINTVALUE))
			_value = calendar.printFormatted(null,
					format != null? format : dfltFormat).toString();
		else if(aPart.equals(PART_VALID))
			_value = calendar.isTimeValid()? "1" : "0";
		else
			return super.getValuePart(aPart);
		return _value;
	}
	
	/**
	 * Returns raw calendar numbers without padding or empty-string handling, so a negative
	 * calendar result is passed on as it is.
	 */
	public final long getValueAsLongPart(final String aPart, final long aDfltValue) {
		if(aPart.equals(PART_AMPM)) {
			// Hours 0 to 11 give 0 and 12 to 23 give 1, e.g. 13:00 gives 1.
			if(calendar.getHour() <= 11)
				return 0;
			else
				return 1;
		} else if(aPart.equals(PART_YEAR))
			return (long)calendar.getYear();
		else if(aPart.equals(PART_SHORTYEAR))
			return (long)(calendar.getYear() % 100);
		else if(aPart.equals(PART_MONTH))
			return (long)calendar.getMonth();
		else if(aPart.equals(PART_SHORTDAYINMONTH))
			return (long)calendar.getDayInMonth();
		else if(aPart.equals(PART_DAY))
			return (long)calendar.getDayInMonth();
		else if(aPart.equals(PART_DAYINWEEK))
			return (long)calendar.getDayInWeek();
		else if(aPart.equals(PART_DAYINYEAR))
			return (long)calendar.getDayInYear();
		else if(aPart.equals(PART_HOUR12))
			return (long)calendar.getHour12();
		else if(aPart.equals(PART_HOUR))
			return (long)calendar.getHour();
		else if(aPart.equals(PART_MINUTE))
			return (long)calendar.getMinute();
		else if(aPart.equals(PART_SECOND))
			return (long)calendar.getSecond();
		else if(aPart.equals(PART_COUNT))
			return (long)(countActive? 1 : 0);
		else if(aPart.equals(PART_VALID))
			return (long)(calendar.isTimeValid()? 1 : 0);
		else
			return super.getValueAsLongPart(aPart, aDfltValue);
	}
	
	/**
	 * Ranges match setValuePart exactly, so a value passing here is stored there unless the
	 * calendar throws Calendar.OutOfBoundsException for the combination; the day limit is 31
	 * whatever the month.
	 */
	public final boolean isValidValuePart(final String aPart, final char[] aChars,
			final int anOffset, final int aLength) {
		final long _value;
		if(aPart.equals(PART_YEAR)) {
			// A -1 result lies below every lower bound checked here, so it is always refused.
			if((_value = parseLong(aChars, anOffset, aLength, -1)) < 1970
					|| _value > 2099)
				return false;
			else
				return true;
		} else if(aPart.equals(PART_SHORTYEAR)) {
			if((_value = parseLong(aChars, anOffset, aLength, -1)) < 0
					|| _value > 99)
				return false;
			else
				return true;
		} else if(aPart.equals(PART_MONTH)) {
			if((_value = parseLong(aChars, anOffset, aLength, -1)) < 1
					|| _value > 12)
				return false;
			else
				return true;
		} else if(aPart.equals(PART_DAY)
				|| aPart.equals(PART_SHORTDAYINMONTH)) {
			if((_value = parseLong(aChars, anOffset, aLength, -1)) < 1
					|| _value > 31)
				return false;
			else
				return true;
		} else if(aPart.equals(PART_HOUR)) {
			if((_value = parseLong(aChars, anOffset, aLength, -1)) < 0
					|| _value > 23)
				return false;
			else
				return true;
		} else if(aPart.equals(PART_MINUTE)) {
			if((_value = parseLong(aChars, anOffset, aLength, -1)) < 0
					|| _value > 59)
				return false;
			else
				return true;
		} else if(aPart.equals(PART_SECOND)) {
			if((_value = parseLong(aChars, anOffset, aLength, -1)) < 0
					|| _value > 59)
				return false;
			else
				return true;
		} else if(aPart.equals(PART_COUNT)) {
			// Any non-negative count is valid; setValuePart treats 0 as stop and anything else as
			// start.
			if((_value = parseLong(aChars, anOffset, aLength, -1)) < 0)
				return false;
			else
				return true;
		} else if(aPart.equals(PART_FORMAT))
			return true;
		else
			return super.isValidValuePart(aPart, aChars, anOffset, aLength);
	}
	
	/**
	 * Edits one part of the time through the calendar and then stores the resulting total;
	 * out-of-range input is ignored without logging, while an exception from the calendar is
	 * logged.
	 */
	public final void setValuePart(final String aPart, final char[] aChars, final int anOffset,
			final int aLength) {
		// Snapshot of the calendar time, so an edit that leaves the total unchanged stores and
		// fires nothing.
		final long oldtime = calendar.getTime();
		try {
			final long _value;
			if(aPart.equals(PART_YEAR)) {
				if((_value = parseLong(aChars, anOffset, aLength, -1)) < 1970
						|| _value > 2099)
					return;
				calendar.setYear((int)_value);
			} else if(aPart.equals(PART_SHORTYEAR)) {
				if((_value = parseLong(aChars, anOffset, aLength, -1)) < 0
						|| _value > 99)
					return;
				// Two-digit years are placed in 2000 to 2099, e.g. "24" becomes 2024.
				calendar.setYear((int)(2000+_value));
			} else if(aPart.equals(PART_MONTH)) {
				if((_value = parseLong(aChars, anOffset, aLength, -1)) < 1
						|| _value > 12)
					return;
				calendar.setMonth((int)_value);
			} else if(aPart.equals(PART_DAY)
					|| aPart.equals(PART_SHORTDAYINMONTH)) {
				if((_value = parseLong(aChars, anOffset, aLength, -1)) < 1
						|| _value > 31)
					return;
				// The day is only checked against 31; whether it fits the month is left to the
				// calendar, whose OutOfBoundsException is caught below.
				calendar.setDayInMonth((int)_value);
			} else if(aPart.equals(PART_HOUR)) {
				if((_value = parseLong(aChars, anOffset, aLength, -1)) < 0
						|| _value > 23)
					return;
				calendar.setHour((int)_value);
			} else if(aPart.equals(PART_MINUTE)) {
				if((_value = parseLong(aChars, anOffset, aLength, -1)) < 0
						|| _value > 59)
					return;
				calendar.setMinute((int)_value);
			} else if(aPart.equals(PART_SECOND)) {
				if((_value = parseLong(aChars, anOffset, aLength, -1)) < 0
						|| _value > 59)
					return;
				calendar.setSecond((int)_value);
			} else if(aPart.equals(PART_FORMAT)) {
				// A format change only affects printing; the method returns before the time
				// comparison, so no value is stored.
				if(aChars != null && aLength > 0)
					format = new String(aChars, anOffset, aLength);
				else
					format = null;
				return;
			} else if(aPart.equals(PART_COUNT)) {
				//The count-property starts or stops counting instead of changing the time
				if((_value = parseLong(aChars, anOffset, aLength, -1)) < 0)
					return;
				else if(_value == 0) {
					// Stopping an already stopped count, or starting a running one, returns
					// without an event.
					if(!countActive)
						return;
					setCountActive(false);	
				} else if(_value != 0) {
					if(countActive)
						return;
					// The offset is taken from the current value so counting starts from the
					// displayed time.
					lastTime = (long)(System.currentTimeMillis()/1000);
					diffTime = longValue - lastTime;
					setCountActive(true);
				}
				// The count has no effect on the stored long, so the change is announced
				// explicitly.
				fireValueChanged();
				return;
			} else {
				// Parts unknown here are handled entirely by the base class.
				super.setValuePart(aPart, aChars, anOffset, aLength);
				return;
			}
			// Every calendar setter above ends here; the new total is compared with the snapshot.
			final long t = calendar.getTime();
			if(t == oldtime) {
				return;		//No change of the total time
			}
			lastTime = (long)(System.currentTimeMillis()/1000);
			// The offset follows the edited time, so a running count carries on from it; e.g.
			// setting minute to 30 while counting continues from :30 on the next tick.
			diffTime = t - lastTime;
			// The calendar already holds t, so only the stored value is updated rather than
			// calling setValue(long).
			_setValue(t);
		} catch (Calendar.OutOfBoundsException e) {
			//Log an format-error
			Logger.info(new StringBuilder(96)
					.append("Format-Error setting calender-variable '")
					.append(getName())
					.append(".")
					.append(aPart)
					.append("' to value '")
					.append(new String(aChars, anOffset, aLength))
					.append("'").toString());
		}
	}
	
	/**
	 * Same ranges and count handling as the text form for an already numeric value; format goes to
	 * the base class here, and calendar exceptions are not caught.
	 */
	public final void setValuePart(final String aPart, final long aValue) {
		final long oldtime = calendar.getTime();
		long t;
		if(aPart.equals(PART_YEAR)) {
			if(aValue < 1970 || aValue > 2099)
				return;
			calendar.setYear((int)aValue);
		} else if(aPart.equals(PART_SHORTYEAR)) {
			if(aValue < 0 || aValue > 99)
				return;
			// 0 to 99 maps to 2000 to 2099, e.g. 5 becomes 2005.
			calendar.setYear((int)(2000+aValue));
		} else if(aPart.equals(PART_MONTH)) {
			if(aValue < 1 || aValue > 12)
				return;
			calendar.setMonth((int)aValue);
		} else if(aPart.equals(PART_DAY)
				|| aPart.equals(PART_SHORTDAYINMONTH)) {
			if(aValue < 1 || aValue > 31)
				return;
			calendar.setDayInMonth((int)aValue);
		} else if(aPart.equals(PART_HOUR)) {
			if(aValue < 0 || aValue > 23)
				return;
			calendar.setHour((int)aValue);
		} else if(aPart.equals(PART_MINUTE)) {
			if(aValue < 0 || aValue > 59)
				return;
			calendar.setMinute((int)aValue);
		} else if(aPart.equals(PART_SECOND)) {
			if(aValue < 0 || aValue > 59)
				return;
			calendar.setSecond((int)aValue);
		} else if(aPart.equals(PART_COUNT)) {
			//The count-property starts or stops counting instead of changing the time
			if(aValue == 0) {
				if(!countActive)
					return;
				setCountActive(false);	
			} else if(aValue != 0) {
				if(countActive)
					return;
				lastTime = (long)(System.currentTimeMillis()/1000);
				diffTime = longValue - lastTime;
				setCountActive(true);
			}
			fireValueChanged();			
			return;
		} else {
			super.setValuePart(aPart, aValue);
			return;
		}
		t = calendar.getTime();
		if(t == oldtime)
			return;		//No change of the total time
		lastTime = (long)(System.currentTimeMillis()/1000);
		// Recomputing the offset keeps a running count in step with the edit.
		diffTime = t - lastTime;
		_setValue(t);
	}
	
	/**
	 * @param aBuffer the buffer, where the formatted text should store
	 * @param aFormat the pattern to print the values.
	 * <table border="1" cellspacing="1" cellpadding="0">
	 * <tr><td><b>Pattern</b></td><td><b>Description</b></td></tr>
	 * <tr><td><i>%Y</i></td><td>long-year as 4-digit</td></tr>
	 * <tr><td><i>%y</i></td><td>short-year as 2-digit</td></tr>
	 * <tr><td><i>%b</i></td><td>short month-text</td></tr>
	 * <tr><td><i>%B</i></td><td>long month-text</td></tr>
	 * <tr><td><i>%m</i></td><td>numeric month-text, 2-digit with leading '0'</td></tr>
	 * <tr><td><i>%a</i></td><td>short week-day-text</td></tr>
	 * <tr><td><i>%A</i></td><td>long week-day-text</td></tr>
	 * <tr><td><i>%w</i></td><td>numeric week-day</td></tr>
	 * <tr><td><i>%D</i></td><td>numeric day of month with leading '0'</td></tr>
	 * <tr><td><i>%d</i></td><td>numeric day of month without leading '0'</td></tr>
	 * <tr><td><i>%I</i></td><td>hour in 12-hour mode</td></tr>
	 * <tr><td><i>%H</i></td><td>hour in 24-hour mode</td></tr>
	 * <tr><td><i>%p</i></td><td>AM or PM</td></tr>
	 * <tr><td><i>%M</i></td><td>minute</td></tr>
	 * <tr><td><i>%S</i></td><td>secound</td></tr>
	 * <tr><td><i>%j</i></td><td>day of year</td></tr>
	 * </table>
	 * If no format is specified, the default-format is used
	 * (configurable by the property <i>dflt_calendar_format</i> or the format
	 * <i>%D.%m.%Y %H:%M:%S</i>).
	 * @return the buffer with the formated time
	 */
	public final StringBuffer printFormatted(StringBuffer aBuffer, String aFormat) {
		// A null buffer is replaced by a new one; otherwise text is appended after its existing
		// content.
		if(aBuffer == null)
			aBuffer = new StringBuffer();
		if(aFormat == null)
			aFormat = center.nameProperties.getProperty(PROP_DEFAULT_FORMAT, "%D.%m.%Y %H:%M:%S");
        final int len = aFormat.length();
        // Set after a '%' so the next character is read as a directive; a '%' at the very end is
        // dropped, as the loop ends before reading one.
        boolean inpercent = false;
        char c;
        // Example: "%D.%m.%Y" for 8 April 2024 gives "08.04.2024", each directive taken from
        // getValuePart.
        for (int i = 0; i < len; i++) {
			c = aFormat.charAt(i);
            if (inpercent) {
                switch (c) {
                    case 'Y':					//NOTE: (hint) %Y -> LongYear
						aBuffer.append(getValuePart(PART_YEAR));
						break;
					case 'y':					//NOTE: (hint) %y -> ShortYear
						aBuffer.append(getValuePart(PART_SHORTYEAR));
						break;
					case 'B':					//NOTE: (hint) %B -> Month-name (as "January")
						aBuffer.append(getValuePart(PART_LONGMONTHTEXT));
						break;
					case 'b':					//NOTE: (hint) %b -> Month-name (as "Jan")
						aBuffer.append(getValuePart(PART_SHORTMONTHTEXT));
						break;
					case 'm':					//NOTE: (hint) %m -> Month (as "04")
						aBuffer.append(getValuePart(PART_MONTH));
						break;
					case 'A':					//NOTE: (hint) %A -> Weekday-name (as "Sunday")
						aBuffer.append(getValuePart(PART_LONGWEEKDAY));
						break;
					case 'w':					//NOTE: (hint) %w -> DayInWeek
						aBuffer.append(getValuePart(PART_DAYINWEEK));
						break;
					case 'd':					//NOTE: (hint) %d -> DayInMonth (as "8" for 8.April)
						aBuffer.append(getValuePart(PART_SHORTDAYINMONTH));
						break;
					case 'D':					//NOTE: (hint) %D -> DayInMonth (as "08" for 8.April)
						aBuffer.append(getValuePart(PART_DAY));
						break;
					case 'j':					//NOTE: (hint) %j -> DayInYear
						aBuffer.append(getValuePart(PART_DAYINYEAR));
						break;
					case 'a':					//NOTE: (hint) %a -> ShortWeekday-name (as "Sun")
						aBuffer.append(getValuePart(PART_SHORTWEEKDAY));
						break;
					case 'I':					//NOTE: (hint) %I -> Hour in AM-PM (as "02" for 2am or 2pm)
						aBuffer.append(getValuePart(PART_HOUR12));
						break;
					case 'H':					//NOTE: (hint) %H -> Hour in 24-Hour-Mode (as "22" for 22pm)
						aBuffer.append(getValuePart(PART_HOUR));
						break;
					case 'p':					//NOTE: (hint) %p -> "AM" or "PM"
						aBuffer.append(getValuePart(PART_AMPM));
						break;
					case 'M':					//NOTE: (hint) %M -> Minute
						aBuffer.append(getValuePart(PART_MINUTE));
						break;
					case 'S':					//NOTE: (hint) %S -> Secound
						aBuffer.append(getValuePart(PART_SECOND));
						break;
                    case '%':					//NOTE: (hint) %% -> '%'
                    	aBuffer.append('%');
                        break;
					// Unknown directives are logged and produce no output, e.g. "%Q" adds nothing
					// to the buffer.
					default:
						//Log an format-error
						Logger.info(new StringBuilder(96)
								.append("undefined format character '")
								.append(c)
								.append("' in calendar-variable '")
								.append(getName())
								.append("' found")
								.toString());
                		break;
                }
                // Every directive, known or not, ends the escape, so the following character is
                // literal again.
                inpercent = false;
            } else if (c == '%') {
                inpercent = true;
            } else {
            	// Characters outside directives are copied unchanged.
            	aBuffer.append(c);
            }
        }
		return aBuffer;
	}

	/**
	 * The timer is asked for a delay of 1000; onTimer still guards against more than one advance
	 * per wall-clock second.
	 */
	public final int getDelay() {
		return 1000;
	}
	
	/**
	 * Runs for the registered timer listener while counting and activated.
	 */
	public final void onTimer(long aTimeCount) {
		final long time = (long)(System.currentTimeMillis()/1000);
		// Several ticks within one wall-clock second leave the value alone; only a new second
		// advances it.
		if(time == lastTime)
			return;
		lastTime = time;
		// Adds the offset to the new second, e.g. diffTime -4000 at clock 5003 gives 1003;
		// setValue(long) keeps the calendar in step and ignores negative results.
		setValue(time+diffTime);
	}

}
