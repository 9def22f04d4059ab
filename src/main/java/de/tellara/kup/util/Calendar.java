/*
 * Models a point in time between 1970 and 2099 in two linked forms: broken-down fields (year,
 * month, day, hour, minute, second) and a count of seconds since 1.1.1970 in GMT. makeCalendar
 * derives the fields, weekday and day of year from the seconds, and makeTime derives the seconds
 * back from the fields. Every setter stores one value and reruns makeTime, so time, weekday,
 * daysInYear and timeValid always follow the latest field values. printFormatted renders the
 * fields through strftime-like directives. Names of months, weekdays and AM/PM are looked up by
 * key through getNameProp.
 */
package de.tellara.kup.util;

/**
 * Diese Klasse modelliert einen Kalender, d.h. ein Zeitpunkt wird angegeben in Jahr, Monat, Tag, Stunde, Minute, Sekunde.
 * Der Monat beginnt mit 1, die Stunde mit 0, der Tag mit 1, die Minuten und Sekunden starten bei 0.
 * Zugelassen sind die Jahre 1970 bis 2099.
 */
public class Calendar {
	/**
	 * Unchecked exception thrown by the field constructor and the setters when a single argument
	 * lies outside its accepted range. Invalid combinations, such as 31.4., never throw; they only
	 * leave the time invalid.
	 */
	public static final class OutOfBoundsException extends IllegalArgumentException {
		OutOfBoundsException() {
			super("value out of bounds");
		}
	}

	/**
	 * Keys handed to getNameProp to obtain display text; the arrays below map month and weekday
	 * numbers onto them.
	 */
	public static final String PROP_AM = "time_am";
	public static final String PROP_PM = "time_pm";
	public static final String PROP_LONG_MONDAY = "monday_l";
	public static final String PROP_LONG_TUESDAY = "tuesday_l";
	public static final String PROP_LONG_WEDNESDAY = "wednesday_l";
	public static final String PROP_LONG_THURSDAY = "thursday_l";
	public static final String PROP_LONG_FRIDAY = "friday_l";
	public static final String PROP_LONG_SATURDAY = "saturday_l";
	public static final String PROP_LONG_SUNDAY = "sunday_l";
	public static final String PROP_SHORT_MONDAY = "monday_s";
	public static final String PROP_SHORT_TUESDAY = "tuesday_s";
	public static final String PROP_SHORT_WEDNESDAY = "wednesday_s";
	public static final String PROP_SHORT_THURSDAY = "thursday_s";
	public static final String PROP_SHORT_FRIDAY = "friday_s";
	public static final String PROP_SHORT_SATURDAY = "saturday_s";
	public static final String PROP_SHORT_SUNDAY = "sunday_s";
	public static final String PROP_LONG_JANUARY = "january_l";
	public static final String PROP_LONG_FEBRUARY = "february_l";
	public static final String PROP_LONG_MARCH = "march_l";
	public static final String PROP_LONG_APRIL = "april_l";
	public static final String PROP_LONG_MAY = "may_l";
	public static final String PROP_LONG_JUNE = "june_l";
	public static final String PROP_LONG_JULY = "july_l";
	public static final String PROP_LONG_AUGUST = "august_l";
	public static final String PROP_LONG_SEPTEMBER = "september_l";
	public static final String PROP_LONG_OCTOBER = "october_l";
	public static final String PROP_LONG_NOVEMBER = "november_l";
	public static final String PROP_LONG_DECEMBER = "december_l";
	public static final String PROP_SHORT_JANUARY = "january_s";
	public static final String PROP_SHORT_FEBRUARY = "february_s";
	public static final String PROP_SHORT_MARCH = "march_s";
	public static final String PROP_SHORT_APRIL = "april_s";
	public static final String PROP_SHORT_MAY = "may_s";
	public static final String PROP_SHORT_JUNE = "june_s";
	public static final String PROP_SHORT_JULY = "july_s";
	public static final String PROP_SHORT_AUGUST = "august_s";
	public static final String PROP_SHORT_SEPTEMBER = "september_s";
	public static final String PROP_SHORT_OCTOBER = "october_s";
	public static final String PROP_SHORT_NOVEMBER = "november_s";
	public static final String PROP_SHORT_DECEMBER = "december_s";
	public static final String PROP_DEFAULT_FORMAT = "dflt_calendar_format";

	/**
	 * February is listed with 29 days so that 29.2. passes this table in makeTime; the
	 * non-leap-year case is rejected there separately.
	 */
	public static final short[] monthDays = { 31, 29, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31 };

	/**
	 * Days before the first of each month in a non-leap year, for example index 2 (March) = 31 +
	 * 28 = 59; makeTime and makeCalendar add or remove the leap day themselves from March on.
	 */
	public static final short[] monthAdds = { 0, 31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334 };

	/**
	 * Indexed by month - 1, so month 1 maps to index 0.
	 */
	public static final String[] longMonthTexts = {   Calendar.PROP_LONG_JANUARY,
													  Calendar.PROP_LONG_FEBRUARY,
													  Calendar.PROP_LONG_MARCH,
                                                      Calendar.PROP_LONG_APRIL,
                                                      Calendar.PROP_LONG_MAY,
                                                      Calendar.PROP_LONG_JUNE,
                                                      Calendar.PROP_LONG_JULY,
                                                      Calendar.PROP_LONG_AUGUST,
                                                      Calendar.PROP_LONG_SEPTEMBER,
                                                      Calendar.PROP_LONG_OCTOBER,
                                                      Calendar.PROP_LONG_NOVEMBER,
                                                      Calendar.PROP_LONG_DECEMBER };

	public static final String[] shortMonthTexts = { Calendar.PROP_SHORT_JANUARY,
												     Calendar.PROP_SHORT_FEBRUARY,
												     Calendar.PROP_SHORT_MARCH,
												     Calendar.PROP_SHORT_APRIL,
												     Calendar.PROP_SHORT_MAY,
												     Calendar.PROP_SHORT_JUNE,
												     Calendar.PROP_SHORT_JULY,
												     Calendar.PROP_SHORT_AUGUST,
												     Calendar.PROP_SHORT_SEPTEMBER,
												     Calendar.PROP_SHORT_OCTOBER,
												     Calendar.PROP_SHORT_NOVEMBER,
												     Calendar.PROP_SHORT_DECEMBER };


	/**
	 * Indexed by weekday with 0 = Sunday, the numbering produced by (alldays + 4) % 7 in makeTime
	 * and makeCalendar.
	 */
	public static final String[] longWeekdayTexts = {   Calendar.PROP_LONG_SUNDAY,
													    Calendar.PROP_LONG_MONDAY,
                                                        Calendar.PROP_LONG_TUESDAY,
                                                        Calendar.PROP_LONG_WEDNESDAY,
                                                        Calendar.PROP_LONG_THURSDAY,
                                                        Calendar.PROP_LONG_FRIDAY,
                                                        Calendar.PROP_LONG_SATURDAY };

    public static final String[] shortWeekdayTexts = { Calendar.PROP_SHORT_SUNDAY,
												       Calendar.PROP_SHORT_MONDAY,
												       Calendar.PROP_SHORT_TUESDAY,
												       Calendar.PROP_SHORT_WEDNESDAY,
												       Calendar.PROP_SHORT_THURSDAY,
												       Calendar.PROP_SHORT_FRIDAY,
												       Calendar.PROP_SHORT_SATURDAY };

	/**
	 * Every name getter routes through here; this version only returns a placeholder such as
	 * "?[may_l]", and since it is protected and not final a subclass can override it to turn the
	 * key into real text.
	 */
	protected String getNameProp(String key) {
		return "?[" + key + "]";
	}

	/**
	 * Erzeugt einen Kalender ohne gueltigen Zeitpunkt
	 */
	public Calendar() {
		// Time 0 makes makeCalendar set every field to -1 and timeValid to false, so the result
		// holds no time.
		this(0);
	}

	/**
	 * Erzeugt einen Kalender mit einem gegebenen Zeitpunkt (in Sekunden ab dem 1.1.1970, 00:00:00, in GMT)
	 */
	public Calendar(long aTime) {
		// Negative values are clamped to 0 by setTime and then treated as no time.
		setTime(aTime);
	}

	/**
	 * Erzeugt einen Kalender mit einem gegebenen Zeitpunkt
	 */
	public Calendar(int aYear, int aMonth, int aDay, int aHour, int aMinute, int aSecond) {
		// Each field is range-checked on its own before it is stored; the day-versus-month,
		// leap-year and hour-up-to-23 checks happen only in makeTime, which leaves timeValid false
		// instead of throwing.
		if ((aYear < 1970) || (aYear > 2099)) throw new OutOfBoundsException();
		year = (short) aYear;

		if ((aMonth < 1) || (aMonth > 12)) throw new OutOfBoundsException();
		month = (short) aMonth;

		if ((aDay < 1) || (aDay > 31)) throw new OutOfBoundsException();
		day = (short) aDay;

		if ((aHour < 0) || (aHour > 59)) throw new OutOfBoundsException();
		hour = (short) aHour;

		if ((aMinute < 0) || (aMinute > 59)) throw new OutOfBoundsException();
		minute = (short) aMinute;

		if ((aSecond < 0) || (aSecond > 59)) throw new OutOfBoundsException();
		second = (short) aSecond;

		makeTime();   // wir versuchen, time zu bestimmen (oder auch nicht)
	}


	/**
	 * Gibt an, ob die Zeit gueltig ist: Mindestens 0:00:00 des 1.1.1970 und hoechstens
	 * 23:59:59 des 31.12.2099.
	 * @return gueltig?
	 */
	public final boolean isTimeValid() {
		// True only after makeTime or makeCalendar has completed a full, consistent date.
		return timeValid;
	}

	/**
	 * Gibt den zu diesem Kalender gehörigen Zeitpunkt zurück, ab dem 1.1.1970, 0:00:00 in GMT. Wenn der Kalender dies nicht darstellen kann, gibt er 0 zurück.
	 * @return der Zeitpunkt
	 */
	public final long getTime() {
		// Returns 0 whenever timeValid is false, because makeTime and makeCalendar reset time to 0
		// on failure.
		return time;
	}

	/**
	 * Returns the raw field: -1 after an invalid time was set through setTime, but the stored
	 * value after an inconsistent field combination.
	 */
	public final int getYear() {
		return year;
	}

	public final int getMonth() {
		return month;
	}

	public final String getLongMonthText() {
		// Month -1, left by an invalid time, yields an empty string instead of an out-of-range
		// array index.
		if ((month < 1) || (month > 12)) return "";
		return getNameProp(Calendar.longMonthTexts[month - 1]);
	}

	public final String getShortMonthText() {
		if ((month < 1) || (month > 12)) return "";
		return getNameProp(Calendar.shortMonthTexts[month - 1]);
	}

	public final int getDayInMonth() {
		return day;
	}

	/**
	 * Gibt den Wochentag als Ziffer zurück, wobei 0=Sonntag, 6=Samstag
	 * @return wochentag (0..6)
	 */
	public final int getDayInWeek() {
		// weekday is only meaningful after a successful derivation, so -1 signals that no time is
		// available.
		if ( !timeValid) return -1;
		return weekday;
	}

	public final String getShortWeekday() {
		if ( !timeValid) return "";
		return getNameProp(Calendar.shortWeekdayTexts[weekday]);
	}

	public final String getLongWeekday() {
		if ( !timeValid) return "";
		return getNameProp(Calendar.longWeekdayTexts[weekday]);
	}

	/**
	 * Gibt den Tag im Jahr zurück, wobei 1=1.1. und 365=31.12 bzw. 366=31.12.(im Schaltjahr)
	 * @return der Tag im Jahr (1..365/366)
	 */
	public final int getDayInYear() {
		// daysInYear is zero-based, so 0 becomes day 1; an invalid time gives 0.
		if ( !timeValid) return 0;
		return daysInYear + 1;
	}

	public final int getHour() {
		return hour;
	}

	public final int getHour12() {
		int h = hour % 12;
		if (h == 0) h = 12;
		return h;
	}

	public final String getAmPm() {
		// Hours 0 to 11 count as AM and 12 to 23 as PM.
		if (hour <= 11) return getNameProp(Calendar.PROP_AM);
		return getNameProp(Calendar.PROP_PM);
	}

	public final int getMinute() {
		return minute;
	}

	public final int getSecond() {
		return second;
	}

	public final void setTime(long aTime) {
		// A time of zero or below is stored as 0, which makeCalendar treats as no time.
		time = (aTime >= 0) ? aTime : 0;
		makeCalendar();
	}

	public final void setYear(int aYear) {
		// Like all single-field setters, this reruns makeTime on every current field, so an
		// intermediate state may be invalid. For example, moving 31.1. to 30.4. by calling
		// setMonth(4) first gives 31.4., which stays invalid until setDayInMonth(30). Fields still
		// at -1 after the default constructor also keep the time invalid until they are set.
		if ((aYear < 1970) || (aYear > 2099)) throw new OutOfBoundsException();
		year = (short) aYear;
		makeTime();
	}

	public final void setMonth(int aMonth) {
		if ((aMonth < 1) || (aMonth > 12)) throw new OutOfBoundsException();
		month = (short) aMonth;
		makeTime();
	}

	/**
	 * Setzt den Tag im Monat
	 * @param aDay der Tag im Monat (1..31)
	 */
	public final void setDayInMonth(int aDay) {
		if ((aDay < 1) || (aDay > 31)) throw new OutOfBoundsException();
		day = (short) aDay;
		makeTime();
	}

	public final void setHour(int aHour) {
		if ((aHour < 0) || (aHour > 59)) throw new OutOfBoundsException();
		hour = (short) aHour;
		makeTime();
	}

	public final void setMinute(int aMinute) {
		if ((aMinute < 0) || (aMinute > 59)) throw new OutOfBoundsException();
		minute = (short) aMinute;
		makeTime();
	}

	public final void setSecond(int aSecond) {
		if ((aSecond < 0) || (aSecond > 59)) throw new OutOfBoundsException();
		second = (short) aSecond;
		makeTime();
	}

	/**
	 * Setzt die Uhrzeit
	 * @param aHour     die Stunde (0..23)
	 * @param aMinute   die Minute (0..59)
	 * @param aSecond   die Sekunde (0..59)
	 */
	public final void setClock(int aHour, int aMinute, int aSecond) {
		// All three values are checked before any is stored, so an exception leaves the clock
		// unchanged and makeTime runs only once.
		if ((aHour < 0) || (aHour > 59)) throw new OutOfBoundsException();
		if ((aMinute < 0) || (aMinute > 59)) throw new OutOfBoundsException();
		if ((aSecond < 0) || (aSecond > 59)) throw new OutOfBoundsException();

		hour = (short) aHour;
		minute = (short) aMinute;
		second = (short) aSecond;

		makeTime();
	}

	/**
	 * Implementierung in etwa wie strftime(), daher alle Formatzeichen wie %x, wobei x nachfolgend
	 * spezifiziert
	 * %A = ausgeschriebener Wochentag
	 * %a = Wochentag abgekuerzt
	 * %B = ausgeschriebener Monat
	 * %b = Monat abgekuerzt
	 * %D = Tag des Monats (als 01..31)
	 * %d = Tag des Monats (ohne führende 0 bei Zahl 1..9)
	 * %H = Stunde in 24Std-Format (als 00..23)
	 * %I = Stunde in 12h-Format (als 01..12)
	 * %j = Tag des Jahres (1..365 bzw. 366)
	 * %m = Monat (als 01..12)
	 * %M = Minute (als 00..59)
	 * %p = AM bzw. PM, je nach Stunde der Anzeige
	 * %S = Sekunde (als 00..59)
	 * %w = Wochentag (als 0..6), 0=Sonntag
	 * %y = Jahr zweistellig
	 * %Y = Jahr volle Zahl
	 * %% = %
	 * Alle unbekannten Kombinationen (%x) werden nicht durch %x ersetzt, sondern schlicht weggelassen.
	 * Bei nicht gegebener Zeit können z.B. keine Monatsnamen vernünftig ermittelt werden, daher bleiben
	 * diese leer.
	 * @param sb der bisherige Akku (kann null sein, dann wird er neu erzeugt)
	 * @param aFormat das Format, wie oben beschrieben
	 * @return   die detaillierte Zeichenkette dazu
	 */
	public final StringBuffer printFormatted(StringBuffer sb, String aFormat) {
		// A null format returns sb as given, possibly null; a new buffer is created only when
		// there is something to format.
		if (aFormat == null) return sb;
		if (sb == null) sb = new StringBuffer();
		int len = aFormat.length();
		// Set by '%' so that the next character is read as a directive and consumed; a lone '%' at
		// the end appends nothing.
		boolean inpercent = false;
		for (int i = 0; i < len; i++) {
			char c = aFormat.charAt(i);
			if (inpercent) {
				inpercent = false;
				switch (c) {
					case 'y':
						// The >= 0 checks skip fields left at -1 by an invalid time; for example,
						// year 2005 gives 5 and is padded to "05".
						if (year >= 0) {
							int j = year % 100;
							if (j <= 9) sb.append('0');
							sb.append(j);
						}
						break;
					case 'Y':
						if (year >= 0) sb.append(year);
						break;
					case 'b':
						sb.append(getShortMonthText());
						break;
					case 'B':
						sb.append(getLongMonthText());
						break;
					case 'm':
						// Two-digit month, for example 3 becomes "03".
						if (month >= 0) {
							if (month <= 9) sb.append('0');
							sb.append(month);
						}
						break;
					case 'D':
						if (day >= 0) {
							if (day <= 9) sb.append('0');
							sb.append(day);
						}
						break;
					case 'd':
						if (day >= 0) sb.append(day);
						break;
					case 'a':
						sb.append(getShortWeekday());
						break;
					case 'A':
						sb.append(getLongWeekday());
						break;
					case 'w': {
							// getDayInWeek returns -1 for an invalid time, which the check
							// suppresses.
							int j = getDayInWeek();
							if (j >= 0) sb.append(j);
						}
						break;
					case 'j': {
							int j = getDayInYear();
							if (j > 0) sb.append(j);
						}
						break;
					case 'H':
						if (hour >= 0) {
							if (hour <= 9) sb.append('0');
							sb.append(hour);
						}
						break;
					case 'I':
						// Hour 0 prints "12", 13 prints "01" and 9 prints "09", so this is the
						// zero-padded form of getHour12.
						if (hour >= 0) {
							int j = hour % 12;
							if (j == 0) sb.append("12");
							else {
								if (j <= 9) sb.append('0');
								sb.append(j);
							}
						}
						break;
					case 'p':
						sb.append(getAmPm());
						break;
					case 'M':
						if (minute >= 0) {
							if (minute <= 9) sb.append('0');
							sb.append(minute);
						}
						break;
					case 'S':
						if (second >= 0) {
							if (second <= 9) sb.append('0');
							sb.append(second);
						}
						break;
					case '%':
						sb.append('%');
						break;
					// An unknown directive is dropped together with its '%'.
					default:
						break;
				}
			}
			else {
				if (c == '%') inpercent = true;
				else sb.append(c);
			}
		}
		return sb;
	}


	private void makeTime() {
		// time and timeValid are reset first so that every early return below leaves the result
		// "no valid time, time 0".
		timeValid = false;
		time = 0;

		// Also rejects fields still at -1 and hours above 23, which the setters let through.
		if ((year < 1970) || (year > 2099) || (month < 1) || (month > 12) || (day < 1) || (day > 31) || (hour < 0) || (hour > 23) || (minute < 0) || (minute > 59) || (second < 0)
				|| (second > 59)) return;

		// Within 1970 to 2099, divisibility by 4 matches the Gregorian leap-year rule, because
		// 2000 is divisible by 400.
		boolean schaltjahr = (year % 4) == 0;

		// The month table rejects days beyond the month length, for example 31.4. or 30.2.
		if (Calendar.monthDays[month - 1] < day) return;

		// Zero-based day of year, for example 15.3.1972 gives 59 + 15 - 1 = 73, and the leap-year
		// increment below makes it 74.
		daysInYear = (short) (Calendar.monthAdds[month - 1] + day - 1);
		if ( !schaltjahr) {
			// 29.2. passed the table check but is only valid in a leap year.
			if ((month == 2) && (day == 29)) return;
		}
		else {
			if (month > 2) daysInYear++;
		}
		timeValid = true;

		// Days before 1 January of the year: the addition binds before the shift, so this is
		// ((year - 1970) * 1461 + 1) >> 2. For 1973 that gives (4383 + 1) >> 2 = 1096 = 365 + 365
		// + 366, and for 1972 it gives 2923 >> 2 = 730.
		long alldays = ((year - 1970) * 1461 + 1 >> 2) + daysInYear;
		time = alldays * 86400 + 3600 * hour + 60 * minute + second;
		// Day 0, 1.1.1970, yields 4, which is Thursday in the 0 = Sunday numbering.
		weekday = (short) ((alldays + 4) % 7);
	}

	/**
	 * Inverse of makeTime: it derives all fields, the weekday and the day of year from time.
	 */
	private void makeCalendar() {
		if (time < 0) time = 0;
		// Zero, including clamped negative input, and any time after 31.12.2099 count as no time,
		// so every field becomes -1 and time becomes 0; this also covers the instant 0 itself.
		if ((time <= 0) || (time / 86400 >= ((2100 - 1970) * 1461 + 1 >> 2))) {
			time = 0;
			timeValid = false;
			year = -1;
			month = -1;
			day = -1;
			hour = -1;
			minute = -1;
			second = -1;
			daysInYear = -1;
			weekday = -1;
			return;
		}

		timeValid = true;
		// The year comes from (4 * alldays + 2) / 1461. For example, alldays 1095 (31.12.1972)
		// gives 4382 / 1461 = 2, so 1972, and 1096 gives 4386 / 1461 = 3, so 1973. daysInYear then
		// subtracts the same start-of-year formula that makeTime uses.
		int alldays = (int) (time / 86400);
		int allsecs = (int) (time % 86400);

		// das Jahr ergibt sich aus 4-jährigen Schaltjahrperioden zu je 1461 Tagen
		year = (short) (1970 + (4 * alldays + 2) / 1461);
		// korrekte Schaltjahrdivision
		daysInYear = (short) (alldays - ((year - 1970) * 1461 + 1 >> 2));
		// Same weekday formula as makeTime, so both directions agree.
		weekday = (short) ((alldays + 4) % 7);

		// January and February precede the leap day, so no correction is needed: daysInYear 0 to
		// 30 is January and 31 to 58 is February 1 to 28.
		if (daysInYear < 31) {
			month = 1;
			day = (short) (daysInYear + 1);
		}
		else {
			if (daysInYear < 59) {
				month = 2;
				day = (short) (daysInYear - 30);
			}
			else {
				// ab dem 1.3. verschiebt sich im Schaltjahr alles um einen Tag
				int d = -1;
				// From daysInYear 59 on, a leap year has 29.2. at 59, and later days are shifted
				// down by one so that the non-leap monthAdds table fits; d stays -1 only for 29.2.
				if ((year % 4) == 0) {
					// Schaltjahr
					if (daysInYear == 59) {
						// Schaltjahr 29.2.
						month = 2;
						day = 29;
					}
					else {
						d = daysInYear - 1;
					}
				}
				else {
					d = daysInYear;
				}
				if (d >= 0) {
					short m;
					// Searches downward for the last month starting at or before d; for example, d
					// = 59 stops at m = 2 (monthAdds 59) and gives 1.3.
					for (m = 11; (m > 0) && (Calendar.monthAdds[m] > d); m--) {
					}
					month = (short) (m + 1);
					day = (short) (d - Calendar.monthAdds[m] + 1);
				}
			}
		}

		// Splits the seconds of the day, for example 3725 becomes second 5, then 62 minutes, so
		// minute 2 and hour 1.
		second = (short) (allsecs % 60);
		allsecs /= 60;
		minute = (short) (allsecs % 60);
		hour = (short) (allsecs / 60);
	}

	/**
	 * -1 marks a field without a value; makeTime rejects any field still at -1.
	 */
	private short year = -1; // Jahr, nach außen hin 1970..2099

	private short month = -1; // Monat 1..12

	private short day = -1; // 1..31

	private short hour = -1; // 0..23

	private short minute = -1; // 0..59

	private short second = 0; // 0..59

	/**
	 * Zero-based, 0 = 1 January, so getDayInYear adds one.
	 */
	private short daysInYear = (short) -1; // 0..364/365

	private short weekday = (short) -1; // 0..6

	private long time = 0; // Zeitpunkt (UTC)

	/**
	 * Every constructor overwrites this through setTime or makeTime.
	 */
	private boolean timeValid = true;
}
