/*
 * Presents one named part of another Variable as a Variable of its own, forwarding reads, writes,
 * validation, activation and visibility queries to the parent with the part name as key. Change
 * notification is chained lazily: the first listener added makes this object listen on the parent,
 * and every parent change is re-fired to this object's own listeners. Renaming, activating or
 * addressing a sub-part of this object throws IllegalStateException, so parts cannot be nested.
 */
package de.sytanex.ddc4000.uiclient.dt.variable;

import de.sytanex.ddc4000.uiclient.dt.text.DrawableString;
import de.sytanex.ddc4000.uiclient.dt.text.Font;

public class VariablePart extends Variable implements Variable.ChangeListener {
    
    protected Variable variable;
    
    protected String part;
    
    private boolean isListening;
    
    public VariablePart(Variable aVariable, String aPart) {
	// Takes the parent's center and value-buffer length, and the value type the parent reports for
	// this part; the name becomes parent name, a dot and the part, e.g. "Boiler.setpoint".
	super (aVariable.center, aVariable.getValueTypePart(aPart), aVariable.valueChars.length);
	variable = aVariable;
	part = aPart;
	name = variable.name + '.' + aPart;
	variable.getValuePart(aPart);
    }
    
    @Override
    public void addChangeListener(Variable.ChangeListener cl) {
        // Subscribes to the parent only once, however many listeners are added, so each parent
        // change is forwarded exactly once.
        if(!isListening)
        {
            variable.addChangeListener(this);
            isListening=true;
        }
        super.addChangeListener(cl);
    }

    @Override
    public boolean isEditable() {
	return variable.isEditablePart(part);
    }

    @Override
    public int getValueType() {
	return variable.getValueTypePart(part);
    }

    @Override
    public String getValue() {
	return variable.getValuePart(part);
    }

    @Override
    public long getValueAsLong(long aDfltValue) {
	return variable.getValueAsLongPart(part, aDfltValue);
    }

    @Override
    public double getValueAsDouble(double aDfltValue) {
	return variable.getValueAsDoublePart(part, aDfltValue);
    }

    @Override
    public DrawableString getValueAsDrawableString(Font font) {
	return new DrawableString(center, font, getValue());
    }

    @Override
    public int getValueChars(char[] outBuffer) {
	// Copies at most outBuffer.length characters and returns how many were copied: a value "21.5"
	// into a 3-char buffer yields "21." and 3, and a null value yields 0.
	String val = getValue();
	if (val == null)
	    return 0;
	int len = val.length();
	if (len > outBuffer.length)
	    len = outBuffer.length;
	val.getChars(0, len, outBuffer, 0);
	return len;
    }

    @Override
    public int getValueLength() {
	String val = getValue();
	if (val == null)
	    return 0;
	return val.length();
    }

    @Override
    public boolean isValidValue(char[] ca, int offset, int count) {
	return variable.isValidValuePart(part, ca, offset, count);
    }
    
    @Override
    public boolean isValidValuePart(String aPart, char[] ca, int offset, int count) {
	throw new IllegalStateException();
    }

    @Override
    public boolean isActivated() {
	return variable.isActivated();
    }

    @Override
    public void removeAllChangeListeners() {
        super.removeAllChangeListeners();
        if(isListening) {
            variable.removeChangeListener(this);
            isListening=false;
        }
    }



    @Override
    public void removeChangeListener(Variable.ChangeListener cl) {
        super.removeChangeListener(cl);
        // Once the last listener is gone, this object stops listening on the parent.
        if(listeners.isEmpty()) {
            variable.removeChangeListener(this);
            isListening=false;
        }
    }

    @Override
    public void setActivated(boolean activated) {
	throw new IllegalStateException("setActivated() in VariablePart");
    }

    @Override
    public void setName(String name) {
	throw new IllegalStateException();
    }

    @Override
    public void setValue(char[] ca, int offset, int count) {
	variable.setValuePart(part, ca, offset, count);
    }
    
    @Override
    public void setValue(long aValue) {
	variable.setValuePart(part, aValue);
    }

    @Override
    public void setValue(double aValue) {
	variable.setValuePart(part, aValue);
    }

    @Override
    public void setValuePart(String part, char[] ca, int offset, int count) {
	throw new IllegalStateException();
    }
    
    
    @Override
    public void valueChanged(Variable var) {
	// Fires on every change of the parent, whichever of its parts changed.
	fireValueChanged();
    }

    @Override
    public boolean isHidden() {
	return variable.isHidden();
    }
}
