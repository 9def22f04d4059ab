/*
 * Action that tells the active dialog to undo the edits in its fields and reports success. It
 * throws IllegalStateException when there is no active dialog.
 */
package de.sytanex.ddc4000.uiclient.dt.variable;

import de.sytanex.ddc4000.uiclient.dt.Center;
import de.sytanex.ddc4000.uiclient.dt.Dialog;
import de.sytanex.ddc4000.uiclient.dt.action.AbstractAction;

/**
 * The {@link UndoEditAction} call dialog method to undo text editing.
 *
 */
public final class UndoEditAction extends AbstractAction {

    public UndoEditAction(Center owner) {
        super(owner);
    }

    @Override
    public boolean execute(Dialog activeDialog) {
        if (activeDialog == null) {
            throw new IllegalStateException("No active dialog for action found");
        }
        activeDialog.undoEditFields();
        return true;
    }

    @Override
    public String toString(){
        // Fixed name used when this action is shown as text.
        return "UndoEdit";
    }
}
