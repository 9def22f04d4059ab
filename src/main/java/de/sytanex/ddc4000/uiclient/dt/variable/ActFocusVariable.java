/*
 * Mirrors which edit field of one dialog has focus. Reading returns the focused field's component
 * name. Writing or clearing asks the dialog to move focus, and the text is stored only when the
 * dialog accepts. Without a dialog, either none given or after dispose, it acts as a plain stored
 * value.
 */
package de.sytanex.ddc4000.uiclient.dt.variable;

import de.sytanex.ddc4000.uiclient.dt.Center;
import de.sytanex.ddc4000.uiclient.dt.Component;
import de.sytanex.ddc4000.uiclient.dt.Dialog;

/**
 * Variable-Name: <b>@actfocused</b><ul>
 * <li>changing the variable changes also the focused edit-field in the dialog</li>
 * <li>getting the variable's value returns the component-name of the focused edit-field of the
 * 	   dialog</li>
 * </ul>
 */
public final class ActFocusVariable extends Variable {
	
	
	public static final String VAR_NAME = "@actfocused";
	
	
	private Dialog dialog;
	

	public ActFocusVariable(Center aCenter, Dialog aDialog) {
		super(aCenter, 0, 80);
		setName(VAR_NAME);
		dialog = aDialog;
	}
	
	
	/**
	 * The dialog is dropped first, so later reads fall back to the stored value.
	 */
	protected final void dispose() {
		dialog = null;
		super.dispose();
	}
	
	public final boolean isEditable() {
		return true;
	}

	public final String getValue() {
		if(dialog != null) {
			final EditField _editField = dialog.getFocusedEditField();
			final String _value;
			if(_editField != null)
				_value = _editField.getComponentName();
			else
				_value = null;
			// An empty string, never null, is returned when no field is focused or the field has
			// no name.
			return (_value == null? "" : _value);
		}
		return super.getValue();
	}
	
	public final void clearValue() {
		if(dialog != null) {
			// A refused focus change leaves the stored value untouched.
			if(!dialog.setFocusedEditField((String)null))
				return;
		}
		super.clearValue();
	}
	
	public final void setValue(final char[] aChars, final int anOffset, final int aLength) {
		final String _editField;
		// Null or zero-length text becomes null, which asks the dialog to clear focus, as
		// clearValue does.
		if(aChars != null && aLength > 0)
			_editField = new String(aChars, anOffset, aLength);
		else
			_editField = null;
		if(dialog != null) {
			if(!dialog.setFocusedEditField(_editField))
				return;
		}
		doubleValueValid = false; 
		longValueValid = false;		
		_setValue(aChars, anOffset, aLength);
	}
	
	public final void _setValue(final String aValue) {
		doubleValueValid = false; 
		longValueValid = false;		
		_setValue(aValue.toCharArray(), 0, aValue.length());
	}
	
	
	public final boolean isValidValue(final char[] aChars, final int anOffset, final int aLength) {
		if(dialog != null && aChars != null && aLength > 0) {
			final Component _component = dialog.getComponentByName(new String(aChars, anOffset, aLength));
			// Only a name resolving to an EditField of the dialog is valid; null or empty text or a
			// missing dialog always passes.
			if(_component == null || !(_component instanceof EditField))
				return false;
		}
		return true;
	}

}
