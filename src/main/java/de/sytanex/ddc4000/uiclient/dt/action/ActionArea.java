/*
 * An invisible rectangular hot spot in a Container. A press inside it, or its action key, runs
 * its action block; a press also writes its relative position inside the area (0 at the left or
 * top edge, 1 at the right or bottom edge) into the x and y position variables, if set. The
 * action rectangle of the dialog is set to the area first, so popups can place themselves by it.
 * getKeyText and getKeyModifiersText build the key texts that action keys are compared with,
 * here and in ActionList.
 */
package de.sytanex.ddc4000.uiclient.dt.action;

import de.sytanex.ddc4000.uiclient.dt.Center;
import de.sytanex.ddc4000.uiclient.dt.Component;
import de.sytanex.ddc4000.uiclient.dt.Dialog;
import de.sytanex.ddc4000.uiclient.dt.variable.Variable;
import de.sytanex.ddc4000.uiclient.util.Logger;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

public class ActionArea extends Component
{
	private ActionBlock actions;
	private String actionKey;
	private Variable xposVariable;
	private Variable yposVariable;

	public ActionArea(Center center, Dialog dialog)
	{
		super(center, dialog);
		actions = new ActionBlock(center);
	}

	public void dispose()
	{
		super.dispose();
		actions = null;
		xposVariable = null;
		yposVariable = null;
	}

	public void addAction(Action anAction)
	{
		actions.addAction(anAction);
	}

	public void setActionKey(String anActionKey)
	{
		ensureDeactivated();
		actionKey = anActionKey;
	}

	public void setXposVariable(Variable aVariable)
	{
		ensureDeactivated();
		xposVariable = aVariable;
	}

	public void setYposVariable(Variable aVariable)
	{
		ensureDeactivated();
		yposVariable = aVariable;
	}

	public boolean onPressed(int pointX, int pointY)
	{
		pointX -= x;
		pointY -= y;
		if (!activated || pointX < 0 || pointY < 0 || pointX >= width || pointY >= height) { return false; }
		// Divided by width-1, so the last pixel gives 1; e.g. x 50 in an area 101 wide gives 0.5.
		if (xposVariable != null) { xposVariable.setRelativeValue(width > 1 ? pointX/(double)(width-1) : 0); }
		if (yposVariable != null) { yposVariable.setRelativeValue(height > 1 ? pointY/(double)(height-1) : 0); }
		exec();
		return true;
	}

	public boolean onKey(KeyEvent event)
	{
		if (!activated || actionKey == null || event.getID() != KeyEvent.KEY_PRESSED) { return false; }
		// The same key text as in ActionList: modifiers, '+', key name; or just the key name.
		String modtext = getKeyModifiersText(event.getModifiers());
		String keytext = getKeyText(event.getKeyCode());
		if (modtext != null) { keytext = modtext + "+" + keytext; }
		if (!keytext.equals(actionKey)) { return false; }
		exec();
		return true;
	}

	/**
	 * Text of the Shift, Ctrl, Alt and Meta bits in modifiers, e.g. "Ctrl+Shift"; null when none
	 * of them is set.
	 */
	public static String getKeyModifiersText(int modifiers)
	{
		modifiers &= InputEvent.SHIFT_MASK | InputEvent.CTRL_MASK | InputEvent.ALT_MASK | InputEvent.META_MASK;
		if (modifiers == 0) { return null; }
		return KeyEvent.getKeyModifiersText(modifiers);
	}

	/**
	 * Name of the key, e.g. "F1", "Enter" or "A".
	 */
	public static String getKeyText(int keyCode)
	{
		return KeyEvent.getKeyText(keyCode);
	}

	private void exec()
	{
		// Errors in the actions are logged and swallowed, so the press still counts as handled.
		try {
			dialog.setActionRect(getScreenX(), getScreenY(), width, height);
			// An unfinished block is handed to the dialog for resuming; a finished one clears any
			// pending resume actions. Closing a pop dialog may have disposed this area meanwhile.
			if (!actions.execute(dialog.getDialog())) {
				if (dialog != null) { dialog.setResumeActions(actions); }
			}
			else if (dialog != null) { dialog.setResumeActions(null); }
		}
		catch (RuntimeException e) {
			Logger.info("Error in executing area-action: " + e.getMessage());
		}
	}
}
