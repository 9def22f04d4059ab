/*
 * A modal dialog that Screen pushes on top of the root dialog. Like DialogDef it is a named
 * Dialog whose name can change only until a PopDialogHome stores it. Pop dialogs read from the
 * Init are kept in the home and only deactivated when closed; a one-shot root PopDialog message
 * is disposed on close. It also sees the variables of the dialogs below it. closePopUp pops it
 * off the screen and then resumes or drops the actions the root dialog left pending.
 */
package de.sytanex.ddc4000.uiclient.dt;

import de.sytanex.ddc4000.uiclient.util.NamedObject;

public class PopDialog extends Dialog implements NamedObject
{
	private String name;
	private PopDialogHome home;
	/**
	 * True for the pop dialogs defined in the Init, which stay in the home and are reused.
	 */
	private final boolean asInitDialog;

	PopDialog(Center aCenter, DtFactory aDtFactory, DialogHomes aDialogHomes, boolean anAsInitDialog,
	          int aXPos, int aYPos, int aWidth, int aHeight)
	{
		super(aCenter, aDtFactory, aDialogHomes, aWidth, aHeight);
		asInitDialog = anAsInitDialog;
		// A negative position keeps the centring done by Dialog; a given one is in the dialog's
		// zoomed screen units, e.g. xpos 10 at zoom 2 starts 20 pixels from the left.
		if (aXPos >= 0) { screenXOffset = aXPos*screenZoomFactor; }
		if (aYPos >= 0) { screenYOffset = aYPos*screenZoomFactor; }
	}

	public void dispose()
	{
		home = null;
		super.dispose();
	}

	void setHome(PopDialogHome aHome) { home = aHome; }

	public String getName() { return name; }

	public void setName(String aName)
	{
		// PopDialogHome.add sets home, so the name is fixed once the dialog is stored under it.
		if (home != null) { throw new IllegalStateException("already stored"); }
		name = aName;
	}

	public boolean isPopUp() { return true; }

	/**
	 * Pop dialogs of the Init stay in the home for reuse, so closing only deactivates them.
	 */
	public boolean disposeOnClose() { return !asInitDialog; }

	/**
	 * Closes this pop dialog, which must be the active one, and then runs or drops the resume
	 * actions of the root dialog below it. The root is taken before popping, because popping may
	 * dispose this dialog.
	 */
	public void closePopUp(boolean execResumeActions)
	{
		if (center.getActDialog() != this) { throw new IllegalStateException("pop-dialog not active"); }
		Dialog root = center.screen.getRootDialog();
		center.popDialog();
		if (root != null && root != this) {
			if (execResumeActions) { root.resumeActions(); }
			else { root.setResumeActions(null); }
		}
	}
}
