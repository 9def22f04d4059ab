/*
 * Holds the alert level, never below zero, together with the command the alert button sends. Both
 * are set together through setAlertLevel, while generic clearing, the text setter and renaming
 * throw IllegalStateException.
 */
package de.sytanex.ddc4000.uiclient.dt.station;

import de.sytanex.ddc4000.uiclient.dt.Center;
import de.sytanex.ddc4000.uiclient.dt.variable.Variable;

public final class AlertVariable extends Variable {
    public static final String VAR_NAME = "@alert";

    /* package */
    AlertVariable(Center center) {
        super(center, 2, 16);
        super.setName(VAR_NAME);
        setAlertLevel(0, null);
    }

    private String alertCmd = null;

    public void clearValue() {
        throw new IllegalStateException("not allowed - use setLevel()");
    }

    public void setValue(char[] ca, int offset, int count) {
        throw new IllegalStateException("not allowed - use setLevel()");
    }

    public int getAlertLevel() {
        return (int) longValue;
    }

    public void setAlertLevel(int level, String cmd) {
        // A negative level is stored as 0, which the button shows as no image.
        if (level < 0) level = 0;
        alertCmd = cmd;
        // The new command is kept even if the level stays the same, but listeners are notified
        // only when the level differs.
        if (longValueValid && longValue == level) return;
        _setValue(level);
    }

    public void setName(String name) {
        throw new IllegalStateException("not allowed");
    }

    public String getAlertCmd() {
        return alertCmd;
    }
}
