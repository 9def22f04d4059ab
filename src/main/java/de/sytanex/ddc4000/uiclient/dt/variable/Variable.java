/*
 * Holds a named value as a bounded char array plus lazily built String, long and double caches,
 * and notifies ChangeListeners whenever it changes. All setters funnel into _setValue. It
 * truncates the input into valueChars, resizes the cached DrawableStrings, drops the String cache
 * and fires the listeners. Activation ties the variable to its Center: it subscribes to an
 * optional source variable whose value is mirrored here, opens an optional comm channel, and fires
 * once; deactivation undoes both. Part-based access, relative values and comparisons are default
 * hooks for subclasses, and the static helpers parse and print longs and map comparison keywords
 * to the CMP_ codes used by compareTo.
 */
package de.sytanex.ddc4000.uiclient.dt.variable;

import de.sytanex.ddc4000.uiclient.dt.Center;
import de.sytanex.ddc4000.uiclient.dt.text.DrawableString;
import de.sytanex.ddc4000.uiclient.dt.text.Font;
import de.sytanex.ddc4000.uiclient.util.Logger;
import de.sytanex.ddc4000.uiclient.util.NamedObject;
import de.sytanex.ddc4000.uiclient.util.Uties;

import java.util.Enumeration;
import java.util.Vector;

public abstract class Variable
    implements NamedObject
{
    public final static int VALUETYPE_TEXT = 0;
    public final static int VALUETYPE_INTEGER = 1;
    public final static int VALUETYPE_NATURAL = 2;
    public final static int VALUETYPE_NUMBER = 3;

    public final static String CMP_EQUAL_TEXT = "eq";
    public final static String CMP_NOT_EQUAL_TEXT = "ne";
    public final static String CMP_LESS_TEXT = "lt";
    public final static String CMP_GREATER_TEXT = "gt";
    public final static String CMP_LESS_EQUAL_TEXT = "le";
    public final static String CMP_GREATER_EQUAL_TEXT = "ge";
    public final static String CMP_STARTS_TEXT = "starts";
    public final static String CMP_ENDS_TEXT = "ends";
    public final static String CMP_CONTAINS_TEXT = "contains";
    public final static String CMP_PARTOF_TEXT = "partof";

    public final static int CMP_EQUAL = 0;
    public final static int CMP_NOT_EQUAL = 1;
    public final static int CMP_LESS = 2;
    public final static int CMP_GREATER = 3;
    public final static int CMP_LESS_EQUAL = 4;
    public final static int CMP_GREATER_EQUAL = 5;
    public final static int CMP_STARTS = 6;
    public final static int CMP_ENDS = 7;
    public final static int CMP_CONTAINS = 8;
    public final static int CMP_PARTOF = 9;

    /**
     * Upper bound on cached DrawableStrings, one per distinct font; see getValueAsDrawableString.
     */
    protected final static int MAX_DRAWSTRINGS = 3;

    protected Center center;
    protected String name;
    protected int valueType;

    protected String channelName;
    protected String channelArgs;
    protected String channelAddr;

    /**
     * Fixed-capacity storage sized by the constructor's aMaxLen; only the first valueLen chars are
     * meaningful, and longer values are cut to this length.
     */
    protected char[] valueChars;
    /**
     * Built from valueChars on demand by initValueString and set back to null on every change, so
     * getValue rebuilds it at most once per change.
     */
    protected String valueString;
    protected int valueLen;
    protected long longValue;
    protected double doubleValue;
    /**
     * The valid flags tell whether longValue and doubleValue still match valueChars; setters must
     * clear or set them before the text changes, because _setValue itself leaves them untouched.
     */
    protected boolean longValueValid;
    protected boolean doubleValueValid;

    protected String sourceVariableName;
    /**
     * Resolved from sourceVariableName through the Center only during activation, and null while
     * inactive.
     */
    protected Variable sourceVariable;

    private boolean activated;

    protected DrawableString[] drawableStrings = new DrawableString[MAX_DRAWSTRINGS];
    protected int drawableStringCount = 0;
    protected Vector listeners = new Vector();

    /**
     * A single shared instance, so removeChangeListener in setActivated removes exactly what was
     * added. It ignores notifications from any variable other than the current source and copies
     * the source's text value through setValue.
     */
    private ChangeListener sourceVariableChangeListener = new ChangeListener(){
        public void valueChanged(Variable aVar) {
            if(aVar != sourceVariable){
                return;
            }
            setValue(aVar.getValue());
        }
    };

    /**
     * Lazily allocated scratch for printLong; 40 chars exceed the 20 a long needs with its sign.
     */
    private char[] numBuffer;
    /**
     * Reentrancy guard for fireValueChanged.
     */
    private boolean inFireValueChanged;

    /**
     * aMaxLen fixes the capacity of valueChars for the object's lifetime; with zero every value is
     * stored as empty.
     */
    protected Variable(Center aCenter, int aValueType, int aMaxLen) {
        center = aCenter;
        valueType = aValueType;
        valueChars = new char[aMaxLen];
    }

    /**
     * Deactivates first so the channel and source subscription are released, then drops listeners
     * and cached strings.
     */
    protected void dispose() {
        setActivated(false);
        removeAllChangeListeners();

        for (int i = 0; i < drawableStringCount; i++) {
            drawableStrings[i] = null;
        }
        drawableStringCount = 0;
        valueString = null;
    }

    public boolean isEditable() {
        return false;
    }

    public int getValueType() {
        return valueType;
    }

    public String getName() {
        return name;
    }

    public void setName(String aName) {
        name = aName;
    }

    public String getSourceVariableName() {
        return sourceVariableName;
    }

    public void setSourceVariableName(String aSourceVariableName) {
        sourceVariableName = aSourceVariableName;
    }

    public boolean isActivated() {
        return activated;
    }

    /**
     * Repeated calls with the current state are ignored.
     */
    public void setActivated(boolean aActivated) {
        if (activated == aActivated) {
            return;
        }

        if (aActivated) {
            // Throws before changing state, so a nameless variable stays inactive.
            if (name == null) {
                throw new IllegalStateException("name not set");
            }

            activated = true;

            if (sourceVariableName != null) {
                // Because addChangeListener notifies at once when the source is active, the
                // source's current value is copied here immediately.
                sourceVariable = center.findVariable(sourceVariableName);
                if (sourceVariable == null) {
                    // A missing source is only logged; activation continues without it.
                    Logger.warning("Source-variable '" + sourceVariableName + "' in variable '" + name + "' not found");
                }
                else {
                    sourceVariable.addChangeListener(sourceVariableChangeListener);
                }
            }

            if (channelName != null) {
                center.comm.openChannel(channelName, channelArgs, channelAddr, this);
            }
            // Gives listeners the initial value on activation.
            fireValueChanged();
        }
        else {
            activated = false;

            // Undoes activation: the channel is closed with this as the same owner used when
            // opening, then the source subscription is dropped.
            if (channelName != null) {
                center.comm.closeChannel(channelName, this);
            }

            if (sourceVariable != null) {
                sourceVariable.removeChangeListener(sourceVariableChangeListener);
                sourceVariable = null;
            }
        }
    }

/**
     * fills a given char-array with the current value.
     * 
     * @param outBuffer the target buffer where the value is stored. If the
     *                  value has more characters than outBuffer can store the
     *                  rest is just lost (no new buffer is allocated).
     * @return the number of characters really copied.
     */
    public int getValueChars(char[] outBuffer) {
        // Example: valueLen 5 and a 3-char buffer copy 3 chars and return 3.
        int len = valueLen;
        if (len > outBuffer.length) {
            len = outBuffer.length;
        }
        System.arraycopy(valueChars, 0, outBuffer, 0, len);
        return len;
    }

    /**
     * @return the number of character representing the value
     */
    public int getValueLength() {
        return valueLen;
    }

/**
     * @return the current value as string. If nothing is set the empty string
     *         is returned.
     */
    public String getValue() {
        initValueString();
        return valueString;
    }

/**
     * @param aDfltValue the default value to return if no value is set or
     *                   parsing failes
     * @return the current value as long. If no value is set or parsing failes
     *         the default value is returned.
     * @see #getValueAsDouble
     */
    public long getValueAsLong(long aDfltValue) {
        // Lazily derives and caches the long. A NUMBER variable with a valid double is rounded, so
        // 2.5 gives 3; otherwise the chars are parsed by parseLong.
        if (!longValueValid) {
            if (valueLen == 0) {
                return aDfltValue;
            }
            if (valueType == VALUETYPE_NUMBER && doubleValueValid) {
                longValue = Math.round(doubleValue);
                longValueValid = true;
            }
            else {
                longValue = parseLong(valueChars, 0, valueLen, aDfltValue);
                // A parse result equal to aDfltValue can't be told apart from a failure, so it is
                // not cached and the default is returned; text "-1" with default -1 is re-parsed
                // on every call.
                longValueValid = longValue != aDfltValue;
            }
            if (!longValueValid) {
                return aDfltValue;
            }
        }
        return longValue;
    }

    public double getValueAsDouble(double aDfltValue) {
        if (!doubleValueValid) {
            if (valueLen == 0) {
                return aDfltValue;
            }
            // A valid long is reused exactly; otherwise the String form is parsed.
            if (longValueValid) {
                doubleValue = (double)longValue;
                doubleValueValid = true;
            }
            else {
                doubleValue = Uties.parseDouble(getValue(), aDfltValue);
                // NaN never equals itself, so without this check a failed parse with a NaN default
                // would be marked valid by the next line.
                if (Double.isNaN(doubleValue) && Double.isNaN(aDfltValue)) {
                    return aDfltValue;
                }
                doubleValueValid = doubleValue != aDfltValue;
            }
            if (!doubleValueValid) {
                return aDfltValue;
            }
        }
        return doubleValue;
    }

/**
     * Clears the current value. The change-listeners are notified. The
     * variable's valueLength will be set to zero.
     * 
     * @see #addChangeListener
     */
    public void clearValue() {
        // Already empty: no notification is sent.
        if (valueLen == 0) {
            return;
        }
        valueLen = 0;
        // Caches go stale in the same order as in _setValue, before listeners are called.
        updateDrawableStrings();
        valueString = null;
        longValueValid = false;
        doubleValueValid = false;
        fireValueChanged();
    }

    /**
     * Sets a new value. A null value clears the variable. Change-listeners
     * are notified.
     * 
     * @see #addChangeListener
     */
    public final void setValue(String aValue) {
        if (aValue == null) {
            clearValue();
        }
        else {
            // The new text may not be numeric, so both caches are dropped before delegating to the
            // overridable char-array setter.
            longValueValid = false;
            doubleValueValid = false;
            setValue(aValue.toCharArray(), 0, aValue.length());
        }
    }

    public void setValue(long aValue) {
        if (numBuffer == null) {
            numBuffer = new char[40];
        }
        // Both caches are dropped before the text is stored, because the overridable char-array
        // setter may reject it; the getters derive them from the stored text.
        longValue = aValue;
        longValueValid = false;
        doubleValue = (double)aValue;
        doubleValueValid = false;
        int len = printLong(aValue, numBuffer, 0, 40);
        setValue(numBuffer, 0, len);
    }

    public void setValue(double aValue) {
        doubleValue = aValue;
        doubleValueValid = false;
        // Both caches are left for the getters to derive, as the char-array setter may reject the
        // text. The text comes from String.valueOf, so 2.0 is stored as "2.0".
        longValueValid = false;
        String s = String.valueOf(aValue);
        setValue(s.toCharArray(), 0, s.length());
    }

    public void setValue(char[] ca, int anOffset, int aLen) {
        // Public entry point that subclasses override to check or reject input; the base stores it
        // unchanged.
        _setValue(ca, anOffset, aLen);
    }

/**
     * Sets a new value. The cached long and double values are set as well.
     * Change-listeners are notified.
     * 
     * @see #addChangeListener
     */
    protected final void _setValue(long aValue) {
        // Same as setValue(long) but bypasses the overridable setValue(char[]), so subclass checks
        // are skipped.
        if (numBuffer == null) {
            numBuffer = new char[40];
        }
        longValue = aValue;
        longValueValid = true;
        doubleValue = (double)aValue;
        doubleValueValid = true;

        int len = printLong(aValue, numBuffer, 0, 40);
        _setValue(numBuffer, 0, len);
    }

    /**
     * Sets a new value. Characters exceeding the internal char array are
     * dropped. Change-listeners are notified.
     * 
     * @see #addChangeListener
     */
    protected final void _setValue(char[] ca, int anOffset, int aLen) {
        // A null array or non-positive length stores an empty value but still notifies listeners,
        // unlike clearValue.
        if (ca == null || aLen <= 0) {
            valueLen = 0;
        }
        else {
            // Example: with capacity 4, "12345" is stored as "1234" and valueLen becomes 4.
            if (aLen > valueChars.length) {
                aLen = valueChars.length;
            }
            System.arraycopy(ca, anOffset, valueChars, 0, aLen);
            valueLen = aLen;
        }
        updateDrawableStrings();
        valueString = null;
        fireValueChanged();
    }

    public boolean isValidValue(char[] ca, int anOffset, int aLen) {
        return false;
    }

    protected final char[] getNumBuffer() {
        if (numBuffer == null) {
            numBuffer = new char[40];
        }
        return numBuffer;
    }

    protected void updateDrawableStrings() {
        for (int i = 0; i < drawableStringCount; i++) {
            // Only the length is pushed to each cached DrawableString; the chars are those of
            // valueChars, which was handed to it at creation.
            drawableStrings[i].setLength(valueLen);
        }
    }

    public DrawableString getValueAsDrawableString(Font aFont) {
        // try to find a previously drawable string with matching properties
        for (int i = 0; i < drawableStringCount; i++) {
            DrawableString ds = drawableStrings[i];
            // Fonts are matched by identity, not equality.
            if (ds.getFont() == aFont) {
                return ds;
            }
        }

        initValueString();
        DrawableString ds = new DrawableString(center, aFont, valueChars, valueLen);
        // Once three fonts are cached, further strings are returned uncached and are not resized
        // by updateDrawableStrings on later changes.
        if (drawableStringCount < MAX_DRAWSTRINGS) {
            drawableStrings[drawableStringCount++] = ds;
        }
        return ds;
    }

    /**
     * Inner class so the message can include the owning variable's name; it is an
     * IllegalArgumentException, not a NumberFormatException.
     */
    protected final class UndefPartException
        extends IllegalArgumentException
    {
        public UndefPartException(String aPart) {
            super("part '" + aPart + "' for variable '" + name + "' is undefined");
        }
    }

    public boolean isEditablePart(String aPart) {
        return false;
    }

    public int getValueTypePart(String aPart) {
        return Variable.VALUETYPE_TEXT;
    }

    public final void setValuePart(String aPart, String aValue) {
        if (aValue == null) {
            // A null value is passed on as a null array of length zero.
            setValuePart(aPart, null, 0, 0);
        }
        else {
            setValuePart(aPart, aValue.toCharArray(), 0, aValue.length());
        }
    }

    public void setValuePart(String aPart, long aValue) {
        if (numBuffer == null) {
            numBuffer = new char[40];
        }

        int len = printLong(aValue, numBuffer, 0, 40);
        setValuePart(aPart, numBuffer, 0, len);
    }

    public void setValuePart(String aPart, double aValue) {
        if (numBuffer == null) {
            numBuffer = new char[40];
        }
        setValuePart(aPart, String.valueOf(aValue));
    }

    public void setValuePart(String aPart, char[] ca, int anOffset, int aLen) {
        // Base variables define no parts, so every part-based access throws UndefPartException
        // unless overridden.
        throw new UndefPartException(aPart);
    }

    public String getValuePart(String aPart) {
        throw new UndefPartException(aPart);
    }

    public long getValueAsLongPart(String aPart, long aDfltValue) {
        try {
            // Only a NumberFormatException gives the default; the UndefPartException from the base
            // getValuePart is not caught and reaches the caller.
            return Long.parseLong(getValuePart(aPart));
        }
        catch (NumberFormatException nfe) {
            return aDfltValue;
        }
    }

    public double getValueAsDoublePart(String aPart, double aDfltValue) {
        try {
            return Double.valueOf(getValuePart(aPart)).doubleValue();
        }
        catch (NumberFormatException nfe) {
            return aDfltValue;
        }
    }

    public boolean isValidValuePart(String aPart, char[] ca, int anOffset, int aLen) {
        throw new UndefPartException(aPart);
    }

    /**
     * @return a relative value for this variable in the range from 0 to 1.
     *         The default simply returns 0 but subclasses should override this
     *         behavior to get a more meaningful relative value.
     */
    public double getRelativeValue() {
        return 0;
    }

    public void setRelativeValue(double aRelative) {
        // Clamps to the range 0 to 1 and stores it as a double, so 1.7 becomes 1.0 and -0.2
        // becomes 0.0.
        if (aRelative < 0) {
            aRelative = 0;
        }
        else if (aRelative >= 1.0) {
            aRelative = 1.0;
        }

        setValue(aRelative);
    }

    //
    // support for change notification
    //

    public static interface ChangeListener
    {
        public void valueChanged(Variable anVariable);
    }

    /**
     * Adds a new change listener to the list of listeners. If the variable
     * is activated the newly added listener is notified immediately.
     */
    public void addChangeListener(ChangeListener aListener) {
        // Duplicates are not checked, so a listener added twice is notified twice.
        listeners.addElement(aListener);
        if (isActivated()) {
            aListener.valueChanged(this);
        }
    }

    /**
     * Removes a change listener from the list of listeners.
     */
    public void removeChangeListener(ChangeListener aListener) {
        listeners.removeElement(aListener);
    }

/**
     * Removes all change listeners.
     */
    public void removeAllChangeListeners() {
        listeners.setSize(0);
    }

    /**
     * Notify all change listeners. Subclasses may also call this
     * method in order to notify their listeners.
     * 
     * @see #addChangeListener
     */
    protected final void fireValueChanged() {
        // A listener that changes this variable during notification changes the value but starts
        // no nested round of notifications.
        if (inFireValueChanged) {
            return;
        }

        inFireValueChanged = true;
        try {
            for (Enumeration en = listeners.elements(); en.hasMoreElements();) {
                ChangeListener cl = (ChangeListener)en.nextElement();
                try {
                    cl.valueChanged(this);
                }
                catch (RuntimeException re) {
                    // ignore
                }
            }
        }
        catch (RuntimeException re) {
            // ignore
        }
        // A RuntimeException from one listener is ignored and the loop goes on, so later
        // listeners still get this change; the guard is always reset here.
        inFireValueChanged = false;
    }

    //
    // support for remote access
    //

    public final String getChannelName() {
        return channelName;
    }

    public final void setChannelName(String string) {
        channelName = string;
    }

    public final String getChannelArgs() {
        return channelArgs;
    }

    public final void setChannelArgs(String string) {
        channelArgs = string;
    }

    public final String getChannelAddr() {
        return channelAddr;
    }

    public final void setChannelAddr(String string) {
        channelAddr = string;
    }

    //
    // basic support for hidden variables
    // 

    public boolean isHidden() {
        return false;
    }

    //
    // constant variables
    //

    public final static Variable FALSE_VARIABLE = new Variable(null, VALUETYPE_NATURAL, 1) {
        {
            // The value is written straight into the one-char array because the char-array
            // setValue is disabled below; the variable has no Center and no name.
            valueChars[0] = '0';
            valueLen = 1;
        }

        public boolean isValidValue(char[] ca, int anOffset, int aLen) {
            return false;
        }

        public void clearValue() {
        }

        public void setValue(char[] ca, int anOffset, int aLen) {
        }
    };

    /**
     * Holds a fixed text value: the constructor stores it through the base setter, and the
     * overrides then make clearValue and the char-array setValue no-ops.
     */
    public final static class ConstVariable
        extends Variable
    {
        private String constValue;

        public ConstVariable(String aName, String aConstValue) {
            // Capacity equals the constant's length, so nothing is truncated.
            super(null, VALUETYPE_TEXT, aConstValue.length());

            super.setName(aName);
            // super. calls the base implementation explicitly, because this class's own setValue
            // ignores its input.
            super.setValue(aConstValue.toCharArray(), 0, aConstValue.length());

            constValue = aConstValue;
        }

        public boolean isValidValue(char[] ca, int anOffset, int aLen) {
            return false;
        }
        public void clearValue() {
        }
        public void setValue(char[] ca, int anOffset, int aLen) {
        }
    }

    //
    // helper
    //

    public static long parseLong(char[] ca, int anOffset, int aLen, long aDfltValue) {
        // Accepts one optional sign followed by decimal digits only, so "-42" gives -42, while
        // "4a", " 4" or an empty range give aDfltValue.
        long ret = 0;
        boolean neg = false;
        int i = 0;
        if (aLen <= 0) {
            return aDfltValue;
        }
        char c = ca[anOffset];
        if (c == '-') {
            neg = true;
            i = 1;
        }
        else if (c == '+') {
            i = 1;
        }
        for (; i < aLen; i++) {
            c = ca[anOffset + i];
            if (c < '0' || c > '9') {
                return aDfltValue;
            }
            ret = ret * 10 + (c - '0');
        }
        return neg ? -ret : ret;
    }

    public static int printLong(long aValue, char[] aBuffer, int anOffset, int aCount) {
        // Prints with no zero padding and returns the end offset, which equals the length when
        // anOffset is 0.
        return printLong(aValue, 0, aBuffer, anOffset, aCount);
    }

    /**
     * Prints the given value into the given buffer.
     * 
     * @param aValue the value to print
     * @param aLeadingZeros minimum number of digits, padded with leading
     *                      zeros
     * @return the next free offset in buffer.
     */
    public static int printLong(long aValue, int aLeadingZeros, char[] aBuffer, int anOffset, int aCount) {
        // handle sign
        if (aValue < 0) {
            // Negatives get a '-' and are then printed as their magnitude.
            aBuffer[anOffset++] = '-';
            aCount--;
            aValue = -aValue;
        }

        // recurse left
        if (aValue > 9L || aLeadingZeros > 1) {
            // Higher digits are printed first by recursion, each level lowering the padding by
            // one. Example: 5 with aLeadingZeros 3 recurses twice on 0 and yields "005"; 123 with
            // 0 yields "123" and returns offset 3.
            anOffset = printLong(aValue / 10, aLeadingZeros - 1, aBuffer, anOffset, aCount);
        }

        // add this digit
        if (aCount > 0) {
            // Each digit is written only while aCount is positive.
            aBuffer[anOffset++] = (char)('0' + aValue % 10);
        }

        return anOffset;
    }

    private void initValueString() {
        if (valueString == null) {
            valueString = new String(valueChars, 0, valueLen);
        }
    }

    public static int getCompareType(String aCompareType) {
        // Keywords match case-insensitively, so "GE" gives CMP_GREATER_EQUAL; null or an unknown
        // word gives -1, which both compareTo methods treat as false.
        if (aCompareType == null) {
            return -1;
        }
        if (aCompareType.equalsIgnoreCase(CMP_EQUAL_TEXT)) {
            return CMP_EQUAL;
        }
        if (aCompareType.equalsIgnoreCase(CMP_NOT_EQUAL_TEXT)) {
            return CMP_NOT_EQUAL;
        }
        if (aCompareType.equalsIgnoreCase(CMP_LESS_TEXT)) {
            return CMP_LESS;
        }
        if (aCompareType.equalsIgnoreCase(CMP_GREATER_TEXT)) {
            return CMP_GREATER;
        }
        if (aCompareType.equalsIgnoreCase(CMP_LESS_EQUAL_TEXT)) {
            return CMP_LESS_EQUAL;
        }
        if (aCompareType.equalsIgnoreCase(CMP_GREATER_EQUAL_TEXT)) {
            return CMP_GREATER_EQUAL;
        }
        if (aCompareType.equalsIgnoreCase(CMP_STARTS_TEXT)) {
            return CMP_STARTS;
        }
        if (aCompareType.equalsIgnoreCase(CMP_ENDS_TEXT)) {
            return CMP_ENDS;
        }
        if (aCompareType.equalsIgnoreCase(CMP_CONTAINS_TEXT)) {
            return CMP_CONTAINS;
        }
        if (aCompareType.equalsIgnoreCase(CMP_PARTOF_TEXT)) {
            return CMP_PARTOF;
        }
        return -1;
    }

    public boolean compareTo(String aCompareType, double aValue) {
        return compareTo(Variable.getCompareType(aCompareType), aValue);
    }

    public boolean compareTo(String aCompareType, String aValue) {
        return compareTo(Variable.getCompareType(aCompareType), aValue);
    }

    /**
     * compares the current value with the given parameters.
     */
    public boolean compareTo(int aCompareType, double aValue) {
        // A NaN on either side, including an empty or unparsable value, makes every comparison
        // false.
        if (Double.isNaN(aValue)) {
            return false;
        }
        double val = getValueAsDouble(Double.NaN);
        if (Double.isNaN(val)) {
            return false;
        }

        // Differences within 1e-9 count as equal, so a value of 2.0000000001 equals 2.
        double cmpval = val - aValue;
        int cmp = 0;
        if (cmpval > 1e-9) {
            cmp = +1;
        }
        if (cmpval < -1e-9) {
            cmp = -1;
        }
        switch (aCompareType) {
            case Variable.CMP_EQUAL:
                return cmp == 0;
            case Variable.CMP_NOT_EQUAL:
                return cmp != 0;
            case CMP_LESS:
                return cmp < 0;
            case Variable.CMP_GREATER:
                return cmp > 0;
            case Variable.CMP_LESS_EQUAL:
                return cmp <= 0;
            case Variable.CMP_GREATER_EQUAL:
                return cmp >= 0;
        }
        // CMP_STARTS, CMP_ENDS, CMP_CONTAINS, CMP_PARTOF and unknown codes are not numeric
        // comparisons and yield false.
        return false;
    }

    /**
     * compares the current value with the given parameters.
     */
    public boolean compareTo(int aCompareType, String aValue) {
        if (aValue == null) {
            return false;
        }
        try {
            switch (aCompareType) {
                case Variable.CMP_EQUAL:
                    // TEXT variables compare lexicographically by char code; other types parse
                    // aValue and use the numeric compare with its tolerance.
                    if (valueType == VALUETYPE_TEXT) {
                        return getValue().compareTo(aValue) == 0;
                    }
                    return compareTo(Variable.CMP_EQUAL, Uties.parseDouble(aValue, Double.NaN));
                case Variable.CMP_NOT_EQUAL:
                    if (valueType == VALUETYPE_TEXT) {
                        return getValue().compareTo(aValue) != 0;
                    }
                    return compareTo(Variable.CMP_NOT_EQUAL, Uties.parseDouble(aValue, Double.NaN));
                case Variable.CMP_LESS:
                    if (valueType == VALUETYPE_TEXT) {
                        return getValue().compareTo(aValue) < 0;
                    }
                    return compareTo(Variable.CMP_LESS, Uties.parseDouble(aValue, Double.NaN));
                case Variable.CMP_GREATER:
                    if (valueType == VALUETYPE_TEXT) {
                        return getValue().compareTo(aValue) > 0;
                    }
                    return compareTo(Variable.CMP_GREATER, Uties.parseDouble(aValue, Double.NaN));
                case Variable.CMP_LESS_EQUAL:
                    if (valueType == VALUETYPE_TEXT) {
                        return getValue().compareTo(aValue) <= 0;
                    }
                    return compareTo(Variable.CMP_LESS_EQUAL, Uties.parseDouble(aValue, Double.NaN));
                case Variable.CMP_GREATER_EQUAL:
                    if (valueType == VALUETYPE_TEXT) {
                        return getValue().compareTo(aValue) >= 0;
                    }
                    return compareTo(Variable.CMP_GREATER_EQUAL, Uties.parseDouble(aValue, Double.NaN));
                case Variable.CMP_STARTS:
                    // The substring tests always use the text form, whatever the valueType.
                    return getValue().startsWith(aValue);
                case Variable.CMP_ENDS:
                    return getValue().endsWith(aValue);
                case Variable.CMP_CONTAINS:
                    return getValue().indexOf(aValue) >= 0;
                case Variable.CMP_PARTOF:
                    // Reversed direction: true when this variable's value occurs inside aValue, so
                    // an empty value matches any aValue.
                    return aValue.indexOf(getValue()) >= 0;
            }
            return false;
        }
        catch (NumberFormatException nfe) {
            return false;
        }
    }
}
