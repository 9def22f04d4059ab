/*
 * Mirrors the valid and ready state of one dialog's edit fields as two parts that read "1" or "0".
 * editFieldsStateChanged queries the dialog only while the variable is activated, and fires a
 * change event only when either flag differs from the last one seen. Activation re-evaluates both
 * flags at once, so listeners see the current state. The value is always empty, and neither the
 * value nor any part can be set.
 */
package de.sytanex.ddc4000.uiclient.dt.variable;

import de.sytanex.ddc4000.uiclient.dt.Center;
import de.sytanex.ddc4000.uiclient.dt.Dialog;

/**
 * <p>
 * Implementation of the variable <i>editfields</i> that bind
 * an dialog with his edit-fields to an variable to get informed
 * about the state of the edit-fields.
 * The following parts are defined: 
 * <ul>
 *   <li><i>valid</i>: 
 *         true if all edit-fields contains valid values
 *   <li><i>ready</i>: 
 *         true if all edit-fields contains a value
 *         and all that values are valid.
 * </ul>
 * <br/>
 * The state of the edit-fields is only evaluated while
 * the variable is activated.
 * </p>
 */
public final class EditFieldsVariable extends Variable {

    public final static String VAR_NAME     = "@editfields";

    public final static String PART_VALID   = "valid";

    public final static String PART_READY   = "ready";

    /** The parent dialog */
    private Dialog dialog = null;
    
    /** The valid flag */
    private boolean validValue = false;
    
    /** The ready flag */
    private boolean readyValue = false;
    

    /**
     * <p>Constructor.
     * </p>
     * @param aCenter base data-center
	 * @param aDialog dialog owning the edit-fields
     */
    public EditFieldsVariable(Center aCenter, Dialog aDialog) {
        super(aCenter, 0, 80);
        // Always registered under the fixed name "@editfields".
        setName(VAR_NAME);
		dialog = aDialog;
    }

	/**
	 * This method should be called each time when the state
     * of an edit-field is changed.
	 */
	public void editFieldsStateChanged() {
        // While the variable is inactive, the flags keep their last values, which may be out of
        // date.
        if (!isActivated()) return;
        // The dialog from the constructor is called directly here, so it must be non-null.
        boolean validval = dialog.areEditFieldsValid();
        boolean readyval = dialog.areEditFieldsReady();
        // Unchanged flags return without an event, so repeated notifications do not reach
        // listeners.
        if (validval == validValue && readyval == readyValue) return;
        validValue = validval;
        readyValue = readyval;
        fireValueChanged();
    }

    /**
     * When activated, the current state of the edit-fields
     * is evaluated immediately.
     * @param activate <code>true</code> if the value is activated
     */
    public void setActivated(boolean activate) {
        if (isActivated() == activate) return;
        if (activate) {
            // The superclass is activated first so that the isActivated check in
            // editFieldsStateChanged passes and the flags are refreshed.
            super.setActivated(true);
            this.editFieldsStateChanged();
        } else {
            super.setActivated(false);
        }
    }

    /**
     * Get default-value.
     * @return The default value
     */ 
	public String getValue() {
        // The variable carries no value of its own. Its information is in the valid and ready
        // parts.
        return "";
    }

	/**
	 * This variable does not support the get- and set-methods.
	 */
	public void setValue(char[] chars, int offset, int count) {
	}

    /**
     * Evaluate the parts <i>valid</i> or <i>ready</i>
     * for the last query.
     */
    public String getValuePart(String part) {
        if (part.equals(PART_VALID)) {
            return validValue ? "1" : "0";
        }
        if (part.equals(PART_READY)) {
            return readyValue ? "1" : "0";
        }
        return super.getValuePart(part);
    }
    
	/**
	 * This variable does not support the get- and set-part-methods.
     * @see Variable#isEditablePart(String)
	 */
    public boolean isValidValuePart(String part, char[] chars, int offset, int count) {
        // Always false, so no part of this variable accepts input.
        return false;
    }

	/**
	 * This variable does not support the get- and set-part-methods.
     * @see Variable#setValuePart(String, char[], int, int)
	 */
    public void setValuePart(String part, char[] chars, int offset, int count) {
    }

    /**
     * Add a change-listener to the editfields-variable. 
     * @param aCl the listener to add
     */
    public void addChangeListener(ChangeListener aCl) {
        // Delegates directly to the superclass.
        super.addChangeListener(aCl);
    }
    
    
}
