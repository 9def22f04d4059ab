/*
 * Defines a dialog page type made of a background pixmap, an optional station bar and the Dialog
 * content it inherits. The page is either screen-sized or has a fixed size. Its name can change
 * only until a DialogDefHome stores it. Activation needs a Dialog parent and a background; it then
 * fetches a station bar for its height, binds it to the parent dialog, and unbinds it again on
 * deactivation. Drawing paints the background, then the inherited content, then the station bar,
 * all clipped to the dialog's size.
 */
package de.sytanex.ddc4000.uiclient.dt;

import de.sytanex.ddc4000.uiclient.dt.image.Pixmap;
import de.sytanex.ddc4000.uiclient.dt.station.StationBar;
import de.sytanex.ddc4000.uiclient.util.Logger;
import de.sytanex.ddc4000.uiclient.util.NamedObject;

public class DialogDef extends Dialog implements NamedObject
{
	private String name;
	private Pixmap background;
	private boolean useStationBar;
	private StationBar stationBar;
	private DialogDefHome home;
	/**
	 * True only for the constructor that takes its size from the screen dimensions.
	 */
	public final boolean unsized;

	DialogDef(Center aCenter, boolean aUseStationBar)
	{
		super(aCenter, null, null, aCenter.screenWidth, aCenter.screenHeight);
		isDialogDef = true;
		useStationBar = aUseStationBar;
		unsized = true;
		parent = null;
	}

	DialogDef(Center aCenter, boolean aUseStationBar, int aWidth, int aHeight)
	{
		super(aCenter, null, null, aWidth, aHeight);
		isDialogDef = true;
		useStationBar = aUseStationBar;
		unsized = false;
		parent = null;
	}

	public void dispose()
	{
		home = null;
		stationBar = null;
		background = null;
		super.dispose();
	}

	void setHome(DialogDefHome aHome) { home = aHome; }

	public String getName() { return name; }

	public void setName(String aName)
	{
		// DialogDefHome.add sets home, so the name is fixed once the def is stored under it.
		if (home != null) { throw new IllegalStateException("already stored"); }
		name = aName;
	}

	public void setBackground(Pixmap aBackground)
	{
		ensureDeactivated();
		background = aBackground;
	}

	public void onTimer() { throw new IllegalStateException("not supported"); }

	void checkValid() throws IllegalStateException
	{
		if (background == null) { throw new IllegalStateException("background pixmap not set"); }
	}

	public void setActivated(boolean activated)
	{
		if (this.activated == activated) { return; }

		if (activated) {
			if (parent == null || !(parent instanceof Dialog)) { throw new IllegalStateException("dialog not set"); }
			checkValid();
			super.setActivated(true);
			if (useStationBar) {
				stationBar = center.stationHome.getStationBar(height);
				if (stationBar != null) {
					// A station bar that fails to activate is logged and detached, and the dialog
					// stays activated without it.
					try {
						stationBar.setDialog((Dialog)parent);
						stationBar.setParent(this);
						stationBar.setActivated(true);
					}
					catch (RuntimeException re) {
						re.printStackTrace();
						Logger.info("can't activate station bar: " + re.getMessage());
						stationBar.setParent(null);
						stationBar.setDialog(null);
						stationBar = null;
					}
				}
			}
			return;
		}

		if (stationBar != null) {
			stationBar.setActivated(false);
			stationBar.setParent(null);
			stationBar.setDialog(null);
			stationBar = null;
		}
		super.setActivated(false);
	}

	public DialogDef getRefDialog() { return null; }

	public boolean usesStationBar() { return useStationBar; }

	/**
	 * Returns null unless the def is activated and the station bar is enabled.
	 */
	public StationBar getStationBar() { return activated && useStationBar ? stationBar : null; }

	public void setUseStationBar(boolean aUseStationBar)
	{
		ensureDeactivated();
		useStationBar = aUseStationBar;
	}

	public void draw()
	{
		// The clip is limited to the owning dialog's size and restored after the station bar has
		// drawn.
		long oldclip = center.screen.clipClip(0, 0, dialog.width, dialog.height);
		if (background != null) { background.draw(center.screen, 0, 0); }
		super.draw();
		if (stationBar != null) { stationBar.draw(center.screen, 0, 0); }
		center.screen.setClip(oldclip);
	}

	public boolean onPressed(int pointX, int pointY)
	{
		if (!activated) { return false; }
		// The station bar is drawn last, on top, and so gets the first chance to take a press.
		if (stationBar != null && stationBar.onPressed(pointX, pointY)) { return true; }
		return super.onPressed(pointX, pointY);
	}
}
