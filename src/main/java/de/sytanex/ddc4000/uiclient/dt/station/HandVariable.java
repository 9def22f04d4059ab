/*
 * Holds the hand level, never below zero, together with the command the hand button sends. Level
 * and command are always set as a pair through setHandLevel, while clearing, the text setter and
 * renaming throw IllegalStateException.
 */
package de.sytanex.ddc4000.uiclient.dt.station;

import de.sytanex.ddc4000.uiclient.dt.Center;
import de.sytanex.ddc4000.uiclient.dt.variable.Variable;

public final class HandVariable extends Variable {
    public static final String VAR_NAME = "@hand";

    /* package */
    HandVariable(Center center) {
        super(center, 2, 16);
        super.setName(VAR_NAME);
        setHandLevel(0, null);
    }

    private String handCmd = null;

    public void clearValue() {
        throw new IllegalStateException("not allowed - use setLevel()");
    }

    public void setValue(char[] ca, int offset, int count) {
        throw new IllegalStateException("not allowed - use setLevel()");
    }

    public int getHandLevel() {
        return (int) longValue;
    }

    public void setHandLevel(int level, String cmd) {
        // Negative levels are stored as 0, which the button shows as no image.
        if (level < 0) level = 0;
        handCmd = cmd;
        // The command is replaced even when the level is unchanged, but then no change is
        // signalled.
        if (longValueValid && longValue == level) return;
        _setValue(level);
    }

    public void setName(String name) {
        throw new IllegalStateException("not allowed");
    }

    public String getHandCmd() {
        return handCmd;
    }
}
