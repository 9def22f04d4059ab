/*
 * Forwards to the Center's exit handling and always reports completion, so a following action in a
 * block still runs.
 */
package de.sytanex.ddc4000.uiclient.dt.action;

import de.sytanex.ddc4000.uiclient.dt.Center;
import de.sytanex.ddc4000.uiclient.dt.Dialog;

public final class ExitAction extends AbstractAction
{
	public ExitAction(Center center)
	{
		super(center);
	}
	public String toString()
	{
		return "Exit";
	}
	public boolean execute(Dialog aDialog)
	{
		center.handleExitAction();
		return true;
	}
}
