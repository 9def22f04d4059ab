/*
 * Runs an edit command against the dialog passed in. "confirm" and "cancel" act on all of the
 * dialog's edit fields. Any other command type goes to the focused edit field together with
 * commandChar. setCommandType normalises the type through EditField.evalEditCommandType and
 * rejects unknown types. With no focused field, or with a null type, the action does nothing and
 * still reports success.
 */
package de.sytanex.ddc4000.uiclient.dt.variable;

import de.sytanex.ddc4000.uiclient.dt.Center;
import de.sytanex.ddc4000.uiclient.dt.Dialog;
import de.sytanex.ddc4000.uiclient.dt.action.AbstractAction;

/**
 * <p>
 * Implementation of an action, that calls <i>doEditCommand</i> with 
 * the predefined wmml-types from the data-component for the last focused
 * edit-field of an active dialog.<br/>
 * If the action should be used as a action for an input-key
 * the dialog have to be defined with the attribute <i>explicitmode</i>
 * set to <i>true</i> because the mode will not usable 
 * and the focus of the test-page will be on the input-field.
 * </p>
 */
public final class EditAction extends AbstractAction {

    /** value of the command-type predefined wmml-types */
    String commandType = "key";
    
    /** The char to use for key-command (a decimal, hex- or octal number) */
    String commandChar;
    
 
    /**
     * <p>Default constructor.
     * </p>
     */
    public EditAction(Center center) {
        super(center);
    }

    /**
     * Execute the action for the last focused edit-field of 
     * the active dialog in the data-center.
     * @see de.sytanex.ddc4000.uiclient.dt.action.AbstractAction#execute(Dialog)
     */
    public boolean execute(Dialog aDialog) {
        // A null type, for example one left behind by a rejected setCommandType, makes the action
        // a successful no-op.
        if (commandType == null) return true;
        if (aDialog == null) {
            throw new IllegalStateException("No active dialog for action found");
        }
        // The comparison is by reference. It matches only when commandType is the same String
        // instance as the literal, as with the default "key" or a literal returned by
        // evalEditCommandType.
        if (commandType == "confirm") {
            aDialog.confirmEditFields();
        } else if (commandType == "cancel") {
            aDialog.undoEditFields();
        } else {
            EditField ef = aDialog.getFocusedEditField();
            // Without a focused edit field, nothing is done and the action still reports success.
            if (ef == null) return true;
            ef.doEditCommand(commandType,commandChar);
        }
        return true;
    }

    /**
     * Get the edit command type
     * @return The command type
     */
    public String getCommandType() {
        return this.commandType;
    }

    /**
     * Set the edit command type.
     * @param ect the new command type
     */
    public void setCommandType(String ect) {
        // The type is stored before the null check, so after an unknown type is rejected,
        // commandType is null and execute does nothing.
        commandType = EditField.evalEditCommandType(ect);
        if (commandType == null) {
            throw new IllegalArgumentException("unknown edit command");
        }
    }

    /**
     * Get the key-command, a decimal, hex- or octal number.
     * @return The key number
     */
    public String getCommandChar() {
        return this.commandChar;
    }

    /**
     * Set the command char
     * @param s the new command char
     */
    public void setCommandChar(String s) {
        // The key number is stored as text and handed unchanged to doEditCommand.
        this.commandChar = s;
    }
   
    /**
     * Test-Method.
     */
    public String toString() {
        return "EditCmd";
    }
}
