/*
 * Bundles the variable, image, pixmap, popup and enum registries that dialogs use. The root
 * constructor creates each one with a fixed capacity. The child constructor keeps a link to the
 * parent and derives each registry from the parent's matching one through createHome. The disposed
 * flag makes dispose run once, and dispose disposes all five registries.
 */
package de.sytanex.ddc4000.uiclient.dt;

import de.sytanex.ddc4000.uiclient.dt.enumeration.EnumDefHome;
import de.sytanex.ddc4000.uiclient.dt.image.ImageDefHome;
import de.sytanex.ddc4000.uiclient.dt.image.PixmapHome;
import de.sytanex.ddc4000.uiclient.dt.popup.PopupDefHome;
import de.sytanex.ddc4000.uiclient.dt.variable.VariableHome;

public class DialogHomes
{
	public final Center center;
	public final DialogHomes parent;
	public final VariableHome variableHome;
	public final ImageDefHome imageDefHome;
	public final PixmapHome pixmapHome;
	public final PopupDefHome popupDefHome;
	public final EnumDefHome enumDefHome;
	private boolean disposed;

	public DialogHomes(Center aCenter)
	{
		center = aCenter;
		parent = null;
		variableHome = new VariableHome(center, 100);
		imageDefHome = new ImageDefHome(center, 100);
		pixmapHome = new PixmapHome(center, 256);
		popupDefHome = new PopupDefHome(center, 10);
		enumDefHome = new EnumDefHome(center, 10);
	}

	public DialogHomes(Center aCenter, DialogHomes aParent)
	{
		center = aCenter;
		parent = aParent;
		// A null aParent fails here with a NullPointerException, before any registry is created.
		variableHome = aParent.variableHome.createHome(aCenter);
		imageDefHome = aParent.imageDefHome.createHome(aCenter);
		pixmapHome = aParent.pixmapHome.createHome(aCenter);
		popupDefHome = aParent.popupDefHome.createHome(aCenter);
		enumDefHome = aParent.enumDefHome.createHome(aCenter);
	}

	public void dispose()
	{
		if (disposed) { return; }
		disposed = true;

		variableHome.dispose();
		imageDefHome.dispose();
		pixmapHome.dispose();
		popupDefHome.dispose();
		enumDefHome.dispose();
	}
}
