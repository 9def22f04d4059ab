/*
 * Holds the selected station number, always in 0..99 or -1 for none, and tells the station home
 * whenever the selection really changes. Every setter passes through setStationNumber, so text,
 * long and double input all get the same range check and notification.
 */
package de.sytanex.ddc4000.uiclient.dt.station;

import de.sytanex.ddc4000.uiclient.dt.Center;
import de.sytanex.ddc4000.uiclient.dt.variable.Variable;
import de.sytanex.ddc4000.uiclient.util.Logger;

public final class ActStationVariable extends Variable {
    public static final String VAR_NAME = "@stationNumber";

    /* package */
    ActStationVariable(Center center) {
        super(center, 1, 8);
        super.setName(VAR_NAME);
        _setValue(-1);
    }

    public boolean isEditable() {
        return true;
    }

    public void setStationNumber(int aStationNumber) {
        // Out-of-range input becomes -1. For example, both 100 and -5 become -1, so "no station"
        // has exactly one value.
        if ((aStationNumber < 0) || (aStationNumber >= 100)) aStationNumber = -1;
        // Writing the number that is already held does nothing, so repeated writes neither store
        // again nor fire selectionChanged.
        if (this.longValue == aStationNumber) return;
        _setValue(aStationNumber);
        center.stationHome.selectionChanged();
    }

    public int getStationNumber() {
        return (int) longValue;
    }

    public double getValueAsDouble(double aDfltValue) {
        // A negative value means no station is selected, so the caller's default is returned
        // instead of -1.
        if (longValue < 0) return aDfltValue;
        return doubleValue;
    }

    public long getValueAsLong(long aDfltValue) {
        if (longValue < 0) return aDfltValue;
        return longValue;
    }

    public void clearValue() {
        setStationNumber(-1);
    }

    public void setValue(char[] ca, int offset, int count) {
        if ((ca == null) || (count == 0)) {
            setStationNumber(-1);
            return;
        }
        int sno = -1;
        String value = new String(ca, offset, count);
        try {
            sno = Integer.parseInt(value);
        } catch (NumberFormatException e) {
            Logger.info("Error setting selected station: value=" + value);
        }
        setStationNumber(sno);
    }

    public void setValue(long aValue) {
        setStationNumber((int) aValue);
    }

    public void setValue(double aValue) {
        // Rounds to the nearest integer before the range check. For example, 3.6 selects station
        // 4.
        setStationNumber((int) Math.round(aValue));
    }

    public void setName(String name) {
        // The name is fixed to VAR_NAME by the constructor and cannot be changed.
        throw new IllegalStateException("not allowed");
    }
}
