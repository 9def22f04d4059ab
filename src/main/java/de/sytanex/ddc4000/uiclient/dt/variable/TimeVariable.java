/*
 * Holds a time of day or a duration as a count of seconds and as text in the form HH:MM or
 * HH:MM:SS. Text input goes through evalValue, which returns seconds or a negative value on error.
 * setValue(long) then wraps the seconds into the range of maxHours hours, builds the text and
 * stores the long, double and text forms together. maxHours and withSeconds are used by parsing,
 * formatting and the relative conversions, so they should be set before any value is assigned.
 */
package de.sytanex.ddc4000.uiclient.dt.variable;

import de.sytanex.ddc4000.uiclient.dt.Center;

/**
 * Is a variable that holds a time value.
 *
 * <p>
 * The maximum hours handles the type of the time
 */
public final class TimeVariable extends Variable {

    /**
     * When true, the text gets a seconds part, and evalValue reads two-field input as minutes and
     * seconds instead of hours and minutes.
     */
    boolean withSeconds = false;
    /**
     * Length of the range in hours; values wrap at maxHours * 3600 seconds, and 24 marks a day
     * type.
     */
    int maxHours = 24;

    TimeVariable(Center owner) {
        super(owner, 0, 20);
    }

    @Override
    public boolean isEditable() {
        return true;
    }

    @Override
    public long getValueAsLong(long dfltValue) {
        // A negative stored seconds value counts as no value, so the caller's default is returned.
        if (this.longValue < 0L) {
            return dfltValue;
        }
        return this.longValue;
    }

    @Override
    public double getValueAsDouble(double dfltValue) {
        if (this.longValue < 0L) {
            return dfltValue;
        }
        return this.doubleValue;
    }

    @Override
    public void clearValue() {
        // -1 marks a cleared time, so the getters above return the caller's default.
        this.longValue = -1L;
        super.clearValue();
    }

    @Override
    public void setValue(char[] chars, int offset, int count) {
        // Invalid text clears the variable rather than keeping the old value.
        long secs = this.evalValue(chars, offset, count);
        if (secs < 0L) {
            this.clearValue();
            return;
        }
        this.setValue(secs);
    }

    @Override
    public void setValue(double secs) {
        // Fractional seconds are rounded to the nearest whole second before wrapping.
        this.setValue(Math.round(secs));
    }

    @Override
    public void setValue(long secs) {
        int maxsecs = this.maxHours * 3600;
        // Adding maxsecs first lets a small negative input wrap backwards: with 24 hours, -60
        // becomes 86340, shown as 23:59.
        secs = (secs + maxsecs) % maxsecs;

        // Hours and minutes are taken from the whole minutes; for example 3725 s gives 62 min, so
        // 01:02, plus :05 when seconds are shown.
        int mins = (int) secs / 60;
        int hours = mins / 60;
        int minutes = mins % 60;

        int cnt = 0;
        // Each field is written as exactly two digits.
        char[] val = new char[20];
        val[cnt++] = (char) ('0' + hours / 10);
        val[cnt++] = (char) ('0' + hours % 10);
        val[cnt++] = ':';
        val[cnt++] = (char) ('0' + minutes / 10);
        val[cnt++] = (char) ('0' + minutes % 10);
        if (this.isWithSeconds()) {
            int s = ((int) secs) % 60;
            val[cnt++] = ':';
            val[cnt++] = (char) ('0' + s / 10);
            val[cnt++] = (char) ('0' + s % 10);
        }

        // The numeric and text forms are updated together so that the getters and the text agree.
        this.longValue = secs;
        this.doubleValue = secs;
        this.doubleValueValid = true;
        this.longValueValid = true;
        this._setValue(val, 0, cnt);
    }

    @Override
    public boolean isValidValue(char[] chars, int offset, int count) {
        // Accepts the same input that setValue(char[]) would store without clearing.
        return (this.evalValue(chars, offset, count) >= 0);
    }

    private boolean isDigit(char c) {
        if (c >= '0' && c <= '9') {
            return true;
        }
        return false;
    }

    /**
     * Analyzes the char array for a valid time value.
     * @param chars char array with time values
     * @param offset offset where the time value starts
     * @param count count of characters to check from offset
     * @return time value in seconds or negative value on error.
     */
    private int evalValue(char[] chars, int offset, int count) {
        if (count <= 0) {
            return -1;
        }

        int end = offset + count;
        int i = 0, val1 = -1, val2 = -1, val3 = -1;
        boolean hasdp = false;
        parse:
        {
            // A colon selects the clock format; otherwise the text is taken as a plain number of
            // seconds.
            for (i = offset; i < end; i++) {
                if (chars[i] == ':') {
                    hasdp = true;
                    break;
                }
            }

            if (hasdp == false) {
                try {
                    i = Integer.parseInt(new String(chars, offset, count));
                    if (i < 0) {
                        return -1;
                    }
                    // Plain seconds are wrapped into the range; for example 90000 with 24 hours
                    // gives 3600.
                    i %= (this.maxHours * 3600);
                    return i;
                } catch (NumberFormatException e) {
                    return -1;
                }
            }

            // Each field has one or two digits, and fields are separated by single colons;
            // anything else returns -1.
            if (offset >= end) break parse;
            char c = chars[offset++];
            if (isDigit(c) == false) return -1;
            val1 = c - '0';
            if (offset >= end) break parse;
            c = chars[offset++];
            if (isDigit(c) == true) {
                val1 = val1 * 10 + c - '0';
                if (offset >= end) break parse;
                c = chars[offset++];
            }
            if (c != ':' || offset >= end) return -1;
            c = chars[offset++];
            if (isDigit(c) == false) return -1;
            val2 = c - '0';
            if (offset >= end) break parse;
            c = chars[offset++];
            if (isDigit(c) == true) {
                val2 = val2 * 10 + c - '0';
                if (offset >= end) break parse;
                c = chars[offset++];
            }
            if (c != ':' || offset >= end) return -1;
            c = chars[offset++];
            if (isDigit(c) == false) return -1;
            val3 = c - '0';
            if (offset >= end) break parse;
            c = chars[offset++];
            if (isDigit(c) == false) return -1;
            val3 = val3 * 10 + c - '0';
            // The third field must have exactly two digits and must end the input.
            if (offset < end) return -1;
        }

        if (val1 < 0) {
            return 0;
        }

        // Without seconds, two fields are hours and minutes, so 7:5 gives 25500; a lone value
        // counts as minutes.
        if (withSeconds == false) {
            if (val2 >= 0) {
                if (val1 >= maxHours || val2 > 59) {
                    return -1;
                }
                return (val1 * 3600 + val2 * 60);
            } else {
                if(val1 > 59){
                    return -1;
                }
                return val1 * 60;
            }
        } else {
            // With seconds, three fields are h:m:s, two fields are minutes and seconds (7:5 gives
            // 425), and one field is seconds.
            if (val3 >= 0) {
                if (val1 >= maxHours || val2 > 59 || val3 > 59) {
                    return -1;
                }

                return (val1 * 3600 + val2 * 60 + val3);
            } else if (val2 >= 0) {
                if (val1 > 59 || val2 > 59) {
                    return -1;
                }

                return (val1 * 60 + val2);
            } else {
                if(val1 > 59){
                    return -1;
                }
                return (val1);
            }
        }
    }

    @Override
    public double getRelativeValue() {
        // Fraction of the full range; for example 12:00 out of 24 hours gives 0.5.
        return this.doubleValue / (this.maxHours * 3600);
    }

    @Override
    public void setRelativeValue(double d) {
        // Input is clamped to 0..1 before it is scaled to seconds.
        if (d < 0D) {
            d = 0D;
        } else if (d >= 1D) {
            d = 1D;
        }
        // The value is truncated to whole seconds; 1 gives the last second of the range, as the
        // full range would wrap to 00:00 in setValue.
        this.setValue(Math.min((int) (d * (this.maxHours * 3600)), this.maxHours * 3600 - 1));
    }

    /**
     * Sets the maximum number of hours of the time range.
     *
     * @param hours maximum hours
     */
    public void setMaxHours(int hours) {
        // The stored value is not changed here; the new range applies from the next setValue or
        // parse.
        this.maxHours = hours;
    }

    /**
     * Decides if the variable will store seconds too or not.
     * @return true if seconds are enabled
     */
    public boolean isWithSeconds() {
        return withSeconds;
    }

    /**
     * Decides if the variable will store seconds too or not.
     * @param withSeconds true if seconds are used
     */
    public void setWithSeconds(boolean withSeconds) {
        this.withSeconds = withSeconds;
    }

    /**
     * Checks if the variable is a 24h day or not.
     * @return true if it is a day based time.
     */
    public boolean isDayType() {
        // Only a range of exactly 24 hours counts as a day.
        if (this.maxHours == 24) {
            return true;
        } else {
            return false;
        }
    }

}
