/*
 * Keeps an integer value that, once activated and switched on through countActive, moves by the
 * increment on every timer tick until it reaches a min/max border. setActivated registers the
 * variable as a timer listener with the center's active dialog, or with the center itself. onTimer
 * then checks isCounting and steps the value through setValue, and the count type decides what
 * happens at a border. The parts min, max, inc, delay, count and counting expose the settings
 * through the string and long part methods, and every accepted change fires a value-changed event.
 * For the TOMAX type min is kept equal to max, and the sign of the increment is flipped so that
 * steps always head toward max.
 */
package de.sytanex.ddc4000.uiclient.dt.variable;

import de.sytanex.ddc4000.uiclient.dt.Center;
import de.sytanex.ddc4000.uiclient.dt.Component;
import de.sytanex.ddc4000.uiclient.dt.Dialog;
import de.sytanex.ddc4000.uiclient.util.Logger;

/**
 * <p>
 * Implementation of an counting variable. The counter works with integer
 * values (decimal numbers) in an specified min/max range.
 * </p>
 */
public final class CounterVariable extends Variable implements Component.TimerListener {

    /**
     * Part names used by the part methods. "count" switches countActive on or off. "counting" is
     * only reported and is never set here.
     */
    public final static String PART_MIN     = "min";
    public final static String PART_MAX     = "max";
    public final static String PART_INC     = "inc";
    public final static String PART_DELAY   = "delay";
    public final static String PART_COUNT   = "count";
    public final static String PART_COUNTING= "counting";

    /**
     * Count types, which differ only at a border: SINGLE stops there, ROLL wraps to the other
     * border, PINGPONG reverses direction, and TOMAX moves toward max and then stays. The
     * constructor rejects any value outside 0 to 3.
     */
    public final static int SINGLE_COUNT = 0;
    public final static int ROLL_COUNT   = 1;
    public final static int PINGPONG_COUNT= 2;
    public final static int TOMAX_COUNT  = 3;

    /** The minimum value of the counter */
    private int minValue = Integer.MIN_VALUE;

    /** The maximum value of the counter */
    private int maxValue = Integer.MAX_VALUE;

     /** The increment per tick */
    private int increment = 1;

     /** The timer-delay */
    private int delay = 1000;

    /** The active flag */
    private boolean countActive = false;

    /** count-type */
    private int countType;

    /** The registerd dialog */
    private Dialog dialog = null;

    /**
     * <p>Constructor.</p>
     * @param center base data-center
     * @param aCountType the count-type
     */
    CounterVariable(Center center, int aCountType) {
        super(center, 1, 20);
        if (aCountType < SINGLE_COUNT || aCountType > TOMAX_COUNT) {
            throw new IllegalArgumentException("wrong count-type");
        }
        this.countType = aCountType;
        // Goes through the overridden setValue. While min and max still span the whole int range,
        // a start value of 0 never flips a TOMAX increment.
        setValue(0L);
    }

    /**
     * Get increment
     * @return The increment
     */
    public int getIncrement() {
        return this.increment;
    }

    /**
     * Set the increment
     * @param aIncrement the new increment
     */
    public void setIncrement(int aIncrement) {
        // A zero step would never move the value, and the border logic depends on the sign of the
        // increment. For TOMAX the sign is pointed toward max, as the inc part setters do.
        if (aIncrement == 0) return;
        this.increment = aIncrement;
        if (countType == TOMAX_COUNT &&
            ((longValue > maxValue && increment > 0) || (longValue < maxValue && increment < 0)))
            increment = -increment;
    }

    /**
     * Get the max. count borderline
     * @return The max. count borderline
     */
    public int getMaxValue() {
        return this.maxValue;
    }

    /**
     * Set the max. count borderline.
     * The minimum borderline will set the same value for TOMAX type.
     * @param aMaxValue the new max.borderline
     */
    public void setMaxValue(int aMaxValue) {
        this.maxValue = aMaxValue;
        // For TOMAX the range collapses to the single target value max, and onTimer uses min and
        // max interchangeably.
        if (countType == TOMAX_COUNT) {
            this.minValue = aMaxValue;
            if ((longValue > maxValue && increment > 0) ||
                (longValue < maxValue && increment < 0)) {
                increment = -increment;
            }
        }
    }

    /**
     * Get the min. count borderline
     * @return The min. count borderline
     */
    public int getMinValue() {
        return this.minValue;
    }

    /**
     * Set the min. count borderline. If coutnType is TOMAX the minimum value
     * sets automatically to the maximum value.
     * @param aMinValue the new min. borderlie
     */
    public void setMinValue(int aMinValue) {
        // For TOMAX min is not set on its own, because it always follows max.
        if (countType == TOMAX_COUNT) return;
        this.minValue = aMinValue;
    }

    /**
     * Set the delay in milliseconds.
     * @param aDelay the new delay
     */
    public void setDelay(int aDelay) {
        // Zero or negative periods are ignored, so the delay keeps its last positive value, 1000
        // ms by default.
        if (aDelay <= 0) return;
        this.delay = aDelay;
    }

    /**
     * Get the countType (read-only)
     * @return The countType
     */
    public int getCountType() {
        return this.countType;
    }

    /**
     * Query if the counter is active.
     * @return the active flag
     */
    public boolean isCountActive() {
        return this.countActive;
    }

    /**
     * Activate or desactivate the conter.
     * @param aCountActive the new active flag
     */
    public void setCountActive(boolean aCountActive) {
        if (this.countActive == aCountActive) return;
        this.countActive = aCountActive;
    }

    /**
     * Query if the counter is counting now.
     * For type TOMAX it is counting while the value is
     * not equal to the maxValue (reference).
     * Is is possible that type TOMAX is counting while the
     * current value is behond the maxValue.
     */
    public boolean isCounting() {
        // SINGLE counts only until it reaches the border its increment points at. For example,
        // with increment 1, max 10 and value 10 it returns false. TOMAX counts until the value
        // equals max exactly, from either side. ROLL and PINGPONG count for as long as they are
        // active.
        if (!countActive) return false;
        if (countType == SINGLE_COUNT) {
            if (increment > 0) {
                if (longValue < maxValue) return true;
            } else {
                if (longValue > minValue) return true;
            }
            return false;
        }
        if (countType == TOMAX_COUNT) {
            if (longValue != maxValue) return true;
            return false;
        }
        return true;
    }

    /**
     * The variable does support the get- and set-methods.
     */
    public boolean isEditable() {
        return true;
    }

    /**
     * <p>The value-type is always the numeric type 1.
     * </p>
     */
    public int getValueType() {
        return 1;
    }


    /**
     * Registers the variable as timer-listener at the active dialog
     * (or at the data-center if there is none) when activated and
     * removes it again when deactivated.
     * @param activate <code>true</code> if the value is activated
     */
    public void setActivated(boolean activate) {
        // Repeated calls with the same state return early, so the listener is never registered
        // twice.
        if (activate == this.isActivated()) return;

        if (activate) {
            // The dialog is remembered so that deactivation removes the listener from the same
            // place, even if the center's active dialog has changed since.
            dialog = center.getActDialog();
            if (dialog != null)
                dialog.addTimerListener(this);
            else
                center.addTimerListener(this);
            // If activation in the superclass throws, the listener registration is undone and
            // dialog is cleared before the exception is rethrown, so that no timer keeps calling
            // an inactive variable.
            try {
                super.setActivated(true);
            } catch (RuntimeException re) {
                if (dialog != null) {
                    dialog.removeTimerListener(this);
                } else {
                    center.removeTimerListener(this);
                }
                dialog = null;
                throw re;
            }
        } else {
            if (dialog != null) {
                dialog.removeTimerListener(this);
            } else {
                center.removeTimerListener(this);
            }
            dialog = null;

            super.setActivated(false);
        }
    }

    /**
     * <p>Set the value of the variable.
     * </p>
     * @param chars array of digits (at least count digits must exist)
     * @param offset offset to the first digit character
     * @param count the number of digits to use
     */
    public void setValue(char[] chars, int offset, int count) {
        // Null or empty input sets the value to 0.
        long l = 0;
        if (chars != null && count > 0) {
            // Long.MIN_VALUE lies outside the int range, so if parseLong returns that default the
            // check below logs the input and leaves the value unchanged.
            l = parseLong(chars,offset,count,Long.MIN_VALUE);
            if (l < Integer.MIN_VALUE || l > Integer.MAX_VALUE) {
                Logger.info("Format-Error setting counter-variable '"+getName()+
                    "' to value '"+new String(chars,offset,count)+"'");
                return;
            }
        }
        setValue(l);
    }

    /**
     * <p>Set the value of the variable. The count type will be used
     * to count the value in the available min/max range when the
     * variable is activated an counts automatically.
     * </p>
     * <p><i>see {@link #setValue(char[], int, int)}</i></p>
     * @see Variable#setValue(long)
     */
    public void setValue(long aValue) {
        // An unchanged value returns at once, without a direction change and without the write.
        if (aValue == longValue) return;
        // For TOMAX the increment is pointed back toward max. For example, with max 50, increment
        // 5 and a new value of 80, the increment becomes -5 and the ticks run 75, 70 and so on
        // down to 50.
        if (countType == TOMAX_COUNT){
            if ((aValue > maxValue && increment > 0) ||
                (aValue < maxValue && increment < 0)) {
                increment = -increment;
            }
        }
        this._setValue(aValue);
    }

    /**
     * <p>Set the value of the variable rounding the value.
     * </p>
     * <p><i>see {@link #setValue(long)}</i></p>
     */
    public void setValue(double aValue) {
        // Math.round rounds halves upward, so 2.5 becomes 3 and -2.5 becomes -2.
        setValue(Math.round(aValue));
    }

    /**
     * Query if a digit sequence is a valid value
     * @param chars array of digits (at least count digits must exist)
     * @param offset offset to the first digit character
     * @param count the number of digits to use
     * @return true if the string is valid
     */
    public boolean isValidValue(char[] chars, int offset, int count) {
        // Null or empty input counts as valid, to match setValue, which stores 0 in that case.
        if (chars == null || count == 0) return true;
        long l = parseLong(chars,offset,count, Long.MIN_VALUE);
        if (l < Integer.MIN_VALUE || l > Integer.MAX_VALUE) return false;
        return true;
    }


    /**
     * <p>
     * The editable parts are:
     * <ul>
     *   <li>min  - the minimal accepted value</li>
     *   <li>max  - the maximal accepted value</li>
     *   <li>inc  - the increment per tick (default 1)</li>
     *   <li>delay - the delay for counting in millisec.</li>
     * </ul>
     * </p>
     * @see Variable#isEditablePart(String)
     */
    public boolean isEditablePart(String aPart) {
        // min is not editable for TOMAX, because it always mirrors max.
        if (aPart.equals(PART_MIN)) return (countType != TOMAX_COUNT);
        if (aPart.equals(PART_MAX)) return true;
        if (aPart.equals(PART_INC)) return true;
        if (aPart.equals(PART_DELAY)) return true;
        return super.isEditablePart(aPart);
    }

    /**
     * <p>The value type is <code>1</code> for <b>min</b>,
     * <b>max</b> and <b>inc</b> and <code>2</code> for <b>delay</b>.
     * The <i>super</i> method is used for all other parts.
     * </p>
     * @see Variable#getValueTypePart(String)
     */
    public int getValueTypePart(String aPart) {
        // delay reports value type 2. min, max and inc report value type 1.
        if (aPart.equals(PART_MIN) || aPart.equals(PART_MAX)  
                || aPart.equals(PART_INC)) return 1;
        if (aPart.equals(PART_DELAY)) return 2;
        return super.getValueTypePart(aPart);
    }

    /**
     * Get the current <b>min</b>, <b>max</b> or <b>inc</b> value.
     * For all other parts the <i>super</i> method is called
     */
    public String getValuePart(String aPart) {
        if (aPart.equals(PART_MIN)) return String.valueOf(minValue);
        if (aPart.equals(PART_MAX)) return String.valueOf(maxValue);
        if (aPart.equals(PART_INC)) return String.valueOf(increment);
        if (aPart.equals(PART_DELAY)) return String.valueOf(delay);
        if (aPart.equals(PART_COUNT)) return this.countActive ? "1" : "0";
        if (aPart.equals(PART_COUNTING)) return this.isCounting() ? "1" : "0";
        return super.getValuePart(aPart);
    }

    /**
     * Get the current <b>min</b>, <b>max</b> or <b>inc</b> value.
     * For all other parts the <i>super</i> method is called
     */
    public long getValueAsLongPart(String aPart, long aDfltValue) {
        if (aPart.equals(PART_MIN)) return minValue;
        if (aPart.equals(PART_MAX)) return maxValue;
        if (aPart.equals(PART_INC)) return increment;
        if (aPart.equals(PART_DELAY)) return delay;
        if (aPart.equals(PART_COUNT)) return this.countActive ? 1 : 0;
        if (aPart.equals(PART_COUNTING)) return this.isCounting() ? 1 : 0;
        return super.getValueAsLongPart(aPart,aDfltValue);
    }

    /**
     * Get the current <b>min</b>, <b>max</b> or <b>inc</b> value.
     * For all other parts the <i>super</i> method is called
     */
    public double getValueAsDoublePart(String aPart, double aDfltValue) {
        // A NaN default is mapped to Long.MIN_VALUE. When the long result is only the rounded
        // default, because the part yields no value of its own, the caller's original double is
        // returned. For example, with a default of 2.7 and an actual part value of 3, the result is 3.
        long dfltval =
            (Double.isNaN(aDfltValue) ? Long.MIN_VALUE : Math.round(aDfltValue));
        long val = getValueAsLongPart(aPart, dfltval);
        if (val == dfltval && getValueAsLongPart(aPart, dfltval + 1) != val) return aDfltValue;
        return val;
    }

    /**
     * Query if the value is valid for a part of the variable.
     */
    public boolean isValidValuePart(String aPart, char[] chars, int offset, int count) {
        long l;
        if (aPart.equals(PART_MIN)) {
            // The checks here match the ones setValuePart applies, so min is always refused for
            // TOMAX.
            if (countType == TOMAX_COUNT) return false;
            l = parseLong(chars,offset,count, Long.MIN_VALUE);
            if (l < Integer.MIN_VALUE || l > Integer.MAX_VALUE) return false;
            return true;
        }
        if (aPart.equals(PART_MAX)) {
            l = parseLong(chars,offset,count, Long.MIN_VALUE);
            if (l < Integer.MIN_VALUE || l > Integer.MAX_VALUE) return false;
            return true;
        }
        if (aPart.equals(PART_INC)) {
            l = parseLong(chars,offset,count, Long.MIN_VALUE);
            // A zero increment is rejected, because it would never move the counter.
            if (l < Integer.MIN_VALUE || l > Integer.MAX_VALUE || l == 0) return false;
            return true;
        }
        if (aPart.equals(PART_DELAY)) {
            // The default of -1 falls below the lower bound of 1, so input that yields this
            // default is rejected.
            l = parseLong(chars,offset,count, -1);
            if (l < 1 || l > Integer.MAX_VALUE) return false;
            return true;
        }
        if (aPart.equals(PART_COUNT)) {
            // Any non-negative number is accepted. Zero switches counting off and any positive
            // value switches it on.
            l = parseLong(chars,offset,count, -1);
            if (l < 0) return false;
            return true;
        }
        return super.isValidValuePart(aPart,chars,offset,count);
    }


    /**
     * Set a new value for a part
     */
    public void setValuePart(String aPart, char[] chars, int offset, int count) {
        // Each branch returns early, without an event, when the input is out of range or
        // unchanged. Only accepted changes fall through to fireValueChanged at the end.
        long l;
        if (aPart.equals(PART_MIN)) {
            if (countType == TOMAX_COUNT) return;
            l = parseLong(chars,offset,count,Long.MIN_VALUE);
            if (l < Integer.MIN_VALUE || l > Integer.MAX_VALUE) return;
            if (l == minValue) return;
            this.minValue = (int) l;
        } else if (aPart.equals(PART_MAX)) {
            l = parseLong(chars,offset,count,Long.MIN_VALUE);
            if (l < Integer.MIN_VALUE || l > Integer.MAX_VALUE) return;
            if (l == maxValue) return;
            this.maxValue = (int) l;
            // For TOMAX, min follows the new max, and the sign of the increment is checked against
            // it again. For example, with value 30 and increment 2, a new max of 20 turns the
            // increment into -2.
            if (countType == TOMAX_COUNT) {
                this.minValue = (int) l;
                if ((longValue > maxValue && increment > 0) ||
                    (longValue < maxValue && increment < 0)) {
                    increment = -increment;
                }
            }
        } else if (aPart.equals(PART_INC)) {
            l = parseLong(chars,offset,count,Long.MIN_VALUE);
            if (l < Integer.MIN_VALUE || l > Integer.MAX_VALUE) return;
            if (l == 0 || l == increment) return;
            this.increment = (int) l;
            // A new increment for TOMAX that points away from max is negated. For example, with
            // value 10, max 50 and a new inc of -3, the increment is stored as 3.
            if (countType == TOMAX_COUNT && 
                ((longValue > maxValue && increment > 0) ||
                 (longValue < maxValue && increment < 0))) {
                increment = -increment;
            }
        } else if (aPart.equals(PART_DELAY)) {
            l = parseLong(chars,offset,count,Long.MIN_VALUE);
            if (l <= 0 || l > Integer.MAX_VALUE || l == delay) return;
            this.delay = (int) l;
        } else if (aPart.equals(PART_COUNT)) {
            l = parseLong(chars,offset,count,-1);
            if (l < 0) return;
            // setCountActive ignores a call that does not change the state, but the event below
            // still fires.
            this.setCountActive(l > 0);
        } else {
            // The return skips this method's own change event for parts the superclass handles.
            super.setValuePart(aPart, chars, offset, count);
            return;
        }
        this.fireValueChanged();
    }

    /**
     * Set a new value for a part
     */
    public void setValuePart(String aPart, long aValue) {
        // Same rules as the character version, applied to a value that is already numeric.
        if (aPart.equals(PART_MIN)) {
            if (countType == TOMAX_COUNT) return;
            if (aValue < Integer.MIN_VALUE || aValue > Integer.MAX_VALUE) return;
            if (aValue == minValue) return;
            this.minValue = (int) aValue;
        } else if (aPart.equals(PART_MAX)) {
            if (aValue < Integer.MIN_VALUE || aValue > Integer.MAX_VALUE) return;
            if (aValue == maxValue) return;
            this.maxValue = (int) aValue;
            if (countType == TOMAX_COUNT) {
                this.minValue = (int) aValue;
                if ((longValue > maxValue && increment > 0) ||
                    (longValue < maxValue && increment < 0)) {
                    increment = -increment;
                }
            }
        } else if (aPart.equals(PART_INC)) {
            if (aValue < Integer.MIN_VALUE || aValue > Integer.MAX_VALUE) return;
            if (aValue == 0 || aValue == increment) return;
            this.increment = (int) aValue;
            if (countType == TOMAX_COUNT &&
                ((longValue > maxValue && increment > 0) ||
                 (longValue < maxValue && increment < 0))) {
                increment = -increment;
            }
        } else if (aPart.equals(PART_DELAY)) {
            if (aValue <= 0 || aValue > Integer.MAX_VALUE || aValue == delay) return;
            this.delay = (int) aValue;
        } else if (aPart.equals(PART_COUNT)) {
            if (aValue < 0) return;
            this.setCountActive(aValue > 0);
        } else {
            super.setValuePart(aPart, aValue);
            return;
        }
        this.fireValueChanged();
    }

    /**
     * Set a new value for a part rounding the input-value (for float-parts).
     */
    public void setValuePart(String aPart, double aValue) {
        // Rounds with Math.round before applying the long rules, so an inc of 0.4 becomes 0 and is
        // ignored.
        setValuePart(aPart, Math.round(aValue));
    }

    /**
     * Get the delay-period in milliseconds.
     * @see de.sytanex.ddc4000.uiclient.dt.Component.TimerListener
     */
    public int getDelay() {
        // Period in milliseconds. Only positive values are ever stored, and the default is 1000.
        return this.delay;
    }

    /**
     * Have to be called on each period when this component
     * is actived by one of the dialog or data-center.
     * @param aTimeCount time in milliseconds since start the application.
     * @see de.sytanex.ddc4000.uiclient.dt.Component.TimerListener
     */
    public void onTimer(long aTimeCount) {
        // A tick changes nothing unless the counter is active and isCounting allows a step.
        if (!this.isCounting()) return;
        if (increment > 0) {
            // Written as max minus increment so that the step is taken only when the next value
            // will not pass max.
            if (longValue <= maxValue - increment) {
                this.setValue(longValue + increment);
            } else {
                switch (countType) {
                  case TOMAX_COUNT:
                  case SINGLE_COUNT:
                    this.setValue(maxValue);
                    break;
                  case ROLL_COUNT:
                    // Wraps past max, continuing from min. For example, with min 0, max 9,
                    // increment 3 and value 8, the count runs 9, 0, 1, so the new value is
                    // 8-9+3+0-1 = 1.
                    this.setValue(longValue - maxValue + increment + minValue - 1);
                    break;
                  case PINGPONG_COUNT:
                    // The sign is flipped first, so the next tick counts down from max.
                    increment = -increment;
                    this.setValue(maxValue);
                    break;
                }
            }
        } else {
            // With a negative increment, min minus increment equals min plus the step size, so a
            // step is taken only when it stays at or above min. For TOMAX, min equals max here.
            if (longValue >= minValue - increment) {
                this.setValue(longValue + increment);
            } else {
                switch (countType) {
                  case SINGLE_COUNT:
                    this.setValue(minValue);
                    break;
                  case ROLL_COUNT:
                    // Wraps below min, continuing from max. For example, with min 0, max 9,
                    // increment -3 and value 1, the count runs 0, 9, 8, so the new value is
                    // 1-0+9-3+1 = 8.
                    this.setValue(longValue - minValue + maxValue + increment + 1);
                    break;
                  case PINGPONG_COUNT:
                    increment = -increment;
                    this.setValue(minValue);
                    break;
                  case TOMAX_COUNT:
                    // TOMAX approaching from above. For example, with max 50, increment -5 and
                    // value 52, the value would overshoot, so it is set to 50 and counting stops.
                    this.setValue(maxValue);
                    break;
                }
            }
        }
    }

}
