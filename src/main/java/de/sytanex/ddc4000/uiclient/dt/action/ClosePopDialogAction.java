/*
 * Closes the current pop-up dialog and passes on whether its resume actions should run. Any other
 * dialog, or no dialog at all, causes an IllegalStateException.
 */
package de.sytanex.ddc4000.uiclient.dt.action;

import de.sytanex.ddc4000.uiclient.dt.Center;
import de.sytanex.ddc4000.uiclient.dt.Dialog;
import de.sytanex.ddc4000.uiclient.dt.PopDialog;

public final class ClosePopDialogAction extends AbstractAction
{
	private boolean resumeActions = false;

	public ClosePopDialogAction(Center center)
	{
		super(center);
	}
	public void setResumeActions(boolean aResumeActions)
	{
		resumeActions = aResumeActions;
	}
	public boolean execute(Dialog aDialog)
	{
		if (aDialog == null)
		{
			throw new IllegalStateException("No active dialog for action found");
		}
		if (aDialog instanceof PopDialog)
		{
			((PopDialog)aDialog).closePopUp(resumeActions);
		} else
		{
			throw new IllegalStateException("Active dialog is no popup-dialog");
		}
		// Returning false marks the action as unfinished, so an enclosing ActionBlock stops after
		// it.
		return false;
	}
	public String toString()
	{
		return "ClosePopDialog";
	}
}
