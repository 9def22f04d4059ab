/*
 * Stores a date both as "DD.MM." text and as separate day, month and year fields, and converts to
 * and from a count of days since 1 January 1970. Text input is parsed and range-checked by
 * _isValidValue, which also fills the fields. Numeric input is split into fields with Calendar and
 * written back as text. Reading the value as a number rebuilds a Calendar from the fields and
 * divides by the length of a day in milliseconds. Because isWithYear returns false, no year is
 * ever written, and parsed text stores the year 2000.
 */
package de.sytanex.ddc4000.uiclient.dt.variable;

import de.sytanex.ddc4000.uiclient.dt.Center;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * <p>
 * Implementation of the date variable.
 * </p>
 */
public final class DateVariable extends Variable {

    /**
     * The parser always reads the day first and expects this delimiter. The getters only report
     * both settings.
     */
    static final char dateDelim = '.';

    static final boolean dayAtFirst = true;

    /** day number */
    private int day = -1;

    /** month number */
    private int month = -1;

    /** year number */
    private int year = -1;

    /**
     * <p>Constructor.
     * </p>
     *
     * @param center base data-center
     */
    DateVariable(Center center) {
        super(center, 0, 20);
    }

    /**
     * The variable does support the get- and set-methods.
     */
    public boolean isEditable() {
        return true;
    }

    /**
     * Clear the current value
     */
    public void clearValue() {
        // -1 in all three fields marks a cleared date.
        day = month = year = -1;
        super.clearValue();
    }

    /**
     * <p>Set the value of the variable - a date-string.
     * </p>
     * <p><i>see {@link Variable#setValue(char[], int, int)}</i></p>
     *
     * @see Variable#setValue(char[], int, int)
     */
    public void setValue(char[] chars, int offset, int count) {
        if (chars != null && count > 0) {
            // Invalid text clears the variable rather than keeping the previous date.
            if (!this._isValidValue(chars,offset,count,true)) {
                clearValue();
                return;
            }
            longValueValid = false;
            doubleValueValid = false;
            this._setValue(chars,offset,count);
        } else {
            clearValue();
        }
    }


    /**
     * <p>Set the value of days (days since january 1, 1970)
     * the day, month and year values are splitted and directed
     * to the suoer method.
     * </p>
     *
     * @see Variable#setValue(double)
     */
    public void setValue(double days) {
        setValue(Math.round(days));
    }

    /**
     * <p>Set the value of days.
     * </p>
     *
     * @param days the value to set (days since january 1, 1970)
     */
    public void setValue(long days) {
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        // The midnight UTC instant for the given day is read in UTC, as getValueAsLong counts it.
        cal.setTimeInMillis(days*86400000l);
        day = cal.get(Calendar.DAY_OF_MONTH);
        month = cal.get(Calendar.MONTH)+1;
        year = cal.get(Calendar.YEAR);
        char[] val = new char[32];
        int cnt = 0;
        // Day and month are always written as two digits, so 5 March becomes "05.03.".
        val[cnt++] = (char) ('0'+day/10);
        val[cnt++] = (char) ('0'+day%10);
        val[cnt++] = dateDelim;
        val[cnt++] = (char) ('0'+month/10);
        val[cnt++] = (char) ('0'+month%10);
        val[cnt++] = dateDelim;
        // Writes the year as four digits. For example, 1999 splits into the digits 1, 9, 9, 9.
        if (isWithYear() && year > 0) {
            int y4 = year%10;
            int y = year/10;
            int y3 = y%10;
            y/=10;
            int y2 = y%10;
            y/=10;
            val[cnt++] = (char) ('0'+y);
            val[cnt++] = (char) ('0'+y2);
            val[cnt++] = (char) ('0'+y3);
            val[cnt++] = (char) ('0'+y4);
        }
        longValueValid = false;
        doubleValueValid = false;
        // Calls the superclass text setter directly, so the text is not parsed again by this
        // class's override.
        super.setValue(val,0,cnt);
    }

    /**
     *  <p>Query if a digit sequence represents a valid value.
     *  </p>
     *
     * @see Variable#isValidValue(char[], int, int)
     */
    public boolean isValidValue(char[] chars, int offset, int count) {
        return _isValidValue(chars,offset,count,false);
    }

    /**
     * <p>Query if a digit sequence represents a valid value.
     * </p>
     * @param chars array of digits (at least count digits must exist)
     * @param offset offset to the first digit character
     * @param count the number of digits to use
     * @param setdate Set parsed date values.
     * @return true if the sequence is formated correctly
     */
    private boolean _isValidValue(char[] chars, int offset, int count, boolean setdate) {
        // At most ten characters are accepted, which is enough for "DD.MM.YYYY". Day and month may
        // each have one or two digits.
        if (count <= 0 || count > 10) return false;
        int end = offset + count;
        char c;
        int part1 = 0;
        int part2 = 0;
        int y = -1;
        c = chars[offset++];
        // The first character must be a digit, and at least one more character must follow it.
        if (offset>=end || !Character.isDigit(c)) return false;
        part1 = c-'0';
        c = chars[offset++];
        if (offset>=end) return false;
        if (c != dateDelim) {
            if (!Character.isDigit(c)) return false;
            part1 = part1 * 10 + 
                    (c-'0');
            c = chars[offset++];
            if (offset>=end || c != dateDelim) return false;
        }
        c = chars[offset++];
        if (!Character.isDigit(c)) return false;
        part2 = c-'0';
        // Year digits are read only after the month and a second delimiter.
        if (offset<end) {
            c = chars[offset++];
            if (c != dateDelim || offset<end) {
                if (c == dateDelim) {
                    // A one-digit month: the delimiter is read again below, before the year.
                    offset--;
                } else if (!Character.isDigit(c)) {
                    return false;
                } else {
                    part2 = part2 * 10 + 
                         (c-'0');
                }
                if (offset<end) {
                    c = chars[offset++];
                    if (c != dateDelim) return false;
                    if (offset<end) {
                        c = chars[offset++];
                        if (!Character.isDigit(c)) return false;
                        y = c-'0';
                        if (offset<end) {
                            c = chars[offset++];
                            if (!Character.isDigit(c)) return false;
                            y = y * 10 + 
                                (c-'0');
                            if (offset<end) {
                                c = chars[offset++];
                                if (!Character.isDigit(c)) return false;
                                y = y * 10 +
                                    (c-'0');
                                if (offset<end) {
                                    c = chars[offset++];
                                    if (!Character.isDigit(c)) return false;
                                    y = y * 10 +
                                        (c-'0');
                                }
                            }
                        }
                    }
                }
            }
        }
        if (offset<end) return false;
        // Years 0 to 99 and 1800 to 2099 are accepted. A date without a year leaves y at -1.
        if (y >= 0) {
            if (y >= 100 && y < 1800) return false;
            if (y >= 2100) return false;
        }
        int d,m;
        d = part1;
        m = part2;
        if (d < 1) return false;
        switch (m) {
        case 1: case 3: case 5: case 7: case 8: case 10: case 12:
            if (d > 31) return false;
            break;
        case 4: case 6: case 9: case 11:
            if (d > 30) return false;
            break;
        case 2:
            if (y >= 0) {
                // Leap years are decided only by divisibility by four. 29.02 is valid with 2024,
                // invalid with 2023, and always valid when no year is given.
                if (y%4 == 0) {
                    if (d > 29) return false;
                } else {
                    if (d > 28) return false;
                }
            } else {
                if (d > 29) return false;
            }
            break;
        default:
            return false;
        }
        if (setdate) {
            this.day = d;
            this.month = m;
            // 2000 is a leap year, so a 29 February entered without a year still names a real
            // date.
            this.year = (isWithYear() ? y : 2000);
        }
        return true;
    }

    /**
     * <p>Evaluate the long value as the calculated days
     * since january 1, 1970.
     * </p>
     *
     * @see de.sytanex.ddc4000.uiclient.dt.variable.Variable#getValueAsLong(long)
     */
    public long getValueAsLong(long aDfltValue) {
        if (day < 0 || month < 0 || year < 0) return aDfltValue;
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        // The day is counted in UTC, so the result is the same in every time zone.
        cal.set(year, month-1, day, 12, 0, 0);
        long l = cal.getTimeInMillis();
        return l/86400000l;
    }

    /**
     * <p>Evaluate the double value as the calculated days
     * since january 1, 1970.
     * </p>
     *
     * @see Variable#getValueAsDouble(double)
     */
    public double getValueAsDouble(double aDfltValue) {
        long dfltval =
            (Double.isNaN(aDfltValue) ? Long.MIN_VALUE : Math.round(aDfltValue));
        long val = getValueAsLong(dfltval);
        if (val == dfltval) return aDfltValue;
        return val;
    }

    /**
     * Delimiter between date fields
     * @return the delimiter
     */
    public char getDateDelim() {
        return DateVariable.dateDelim;
    }

    /**
     * Flag, if the day field is in front of the month field
     * @return the value
     */
    public boolean isDayAtFirst() {
        return DateVariable.dayAtFirst;
    }

    /**
     * Flag, if the date format includes a year field
     * @return the value
     */
    public boolean isWithYear() {
        return false;
    }

}
