/*
 * Confirms all edit fields of the dialog it is executed for, handing the work to
 * Dialog.confirmEditFields.
 */
package de.sytanex.ddc4000.uiclient.dt.variable;

import de.sytanex.ddc4000.uiclient.dt.Center;
import de.sytanex.ddc4000.uiclient.dt.Dialog;
import de.sytanex.ddc4000.uiclient.dt.action.AbstractAction;

//-----------------------------------------------------------------------------------------------------------
//NOTE: (hint) With this action the edit-fields of the active dialog are confirmed.
//-----------------------------------------------------------------------------------------------------------
public final class ConfirmEditAction extends AbstractAction {


	public ConfirmEditAction(final Center aCenter) {
		super(aCenter);
	}
	
	public final boolean execute(final Dialog aDialog) {
		// Running without a dialog is an error rather than a silent no-op; otherwise the action
		// always reports true.
		if(aDialog == null)
			throw new IllegalStateException("No active dialog for action found");
		aDialog.confirmEditFields();
		return true;
	}
	
	public final String toString() {
		return "ConfirmEdit";
	}
	
}
