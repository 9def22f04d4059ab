/*
 * Holds up to 128 child components in the order they were added and passes drawing, presses, keys,
 * name lookup and edit commit or undo on to them. Children can be added only while the container
 * is deactivated. Activation walks the children in order and places each relative child after the
 * end of the previous activated one. Deactivation subtracts that same offset again, so stored
 * coordinates return to their relative form. Drawing and press handling move into the container's
 * own coordinate space, and nested Container and ContainerGroup children are searched and edited
 * recursively.
 */
package de.sytanex.ddc4000.uiclient.dt;

import de.tellara.kup.util.CapacityExceedsException;
import de.sytanex.ddc4000.uiclient.dt.variable.EditField;
import de.sytanex.ddc4000.uiclient.util.Logger;

import java.awt.event.KeyEvent;

public class Container extends Component
{
	/**
	 * Fixed capacity: the array never grows, and addChild throws CapacityExceedsException once all
	 * 128 slots are used.
	 */
	protected Component[] children = new Component[128];
	protected int childCount = 0;

	Container(Center aCenter, Dialog aDialog) { super(aCenter, aDialog); }

	public void dispose()
	{
		// Deactivating first stops the children and restores their relative coordinates before
		// they are disposed.
		setActivated(false);
		for (int i = 0; i < childCount; i++) { children[i].dispose(); }
		childCount = 0;
		children = null;
		super.dispose();
	}

	public void addChild(Component child)
	{
		ensureDeactivated();
		if (childCount >= children.length) { throw new CapacityExceedsException("too many children"); }
		children[childCount++] = child;
		child.setParent(this);
		// Edit fields are also registered with the owning dialog; this step is skipped when the
		// container has no dialog.
		if (child instanceof EditField && dialog != null) { dialog.addEditField((EditField)child); }
	}

	public void draw(Screen aScreen, int parentX, int parentY)
	{
		if (!activated || !aScreen.isInClip(parentX, parentY, this)) { return; }
		super.draw(aScreen, parentX, parentY);

		// Children are clipped to this container's rectangle, and the previous clip value returned
		// here is restored once they have drawn.
		long oldclip = aScreen.clipClip(parentX+x, parentY+y, width, height);
		// Children get this container's absolute origin; for example, x=10 inside a parent origin
		// of 100 passes 110.
		parentX += x; parentY += y;
		for (int i = 0; i < childCount; i++) { children[i].draw(aScreen, parentX, parentY); }
		aScreen.setClip(oldclip);
	}

	public void setActivated(boolean activated)
	{
		if (this.activated == activated) { return; }

		// relative coordinates are offset by the end of the previously activated child
		int nextx = 0, nexty = 0;
		if (activated) {
			super.setActivated(true);
			for (int i = 0; i < childCount; i++) {
				Component comp = children[i];
				comp.checkCoordinates();
				// Example: a relative child with x=5, following a child at x=0 with width 40,
				// moves to x=45.
				if (comp.isXRelative()) { comp.setX(comp.getX()+nextx); }
				if (comp.isYRelative()) { comp.setY(comp.getY()+nexty); }
				// On failure the offset is undone so the child keeps its relative value, and the
				// error is logged with the simple class name. nextx and nexty stay unchanged, so
				// the next child is placed after the last one that activated.
				try { comp.setActivated(true); }
				catch (RuntimeException re) {
					if (comp.isXRelative()) { comp.setX(comp.getX()-nextx); }
					if (comp.isYRelative()) { comp.setY(comp.getY()-nexty); }
					String comptype = comp.getClass().getName();
					int cti = comptype.lastIndexOf('.');
					if (cti >= 0) { comptype = comptype.substring(cti+1); }
					Logger.info("Error activating " + comptype + ": " + re.getMessage());
					continue;
				}
				nextx = comp.getX()+comp.getWidth();
				nexty = comp.getY()+comp.getHeight();
			}
			return;
		}

		super.setActivated(false);
		// Only children that are actually activated are walked, which mirrors the skip during
		// activation. cx and cy are read before the subtraction, so nextx and nexty follow the
		// same absolute chain that activation built.
		for (int i = 0; i < childCount; i++) {
			Component comp = children[i];
			if (!comp.isActivated()) { continue; }
			comp.setActivated(false);
			int cx = comp.getX(), cy = comp.getY();
			if (comp.isXRelative()) { comp.setX(cx-nextx); }
			if (comp.isYRelative()) { comp.setY(cy-nexty); }
			nextx = cx+comp.getWidth();
			nexty = cy+comp.getHeight();
		}
	}

	public boolean onPressed(int pointX, int pointY)
	{
		// The point arrives in parent coordinates and is made local before the bounds check. The
		// first child that returns true consumes the press, so earlier-added children take
		// precedence.
		pointX -= x; pointY -= y;
		if (!activated || pointX < 0 || pointY < 0 || pointX >= width || pointY >= height) { return false; }
		for (int i = 0; i < childCount; i++) {
			if (children[i].onPressed(pointX, pointY)) { return true; }
		}
		return false;
	}

	public boolean onKey(KeyEvent event)
	{
		if (!activated) { return false; }
		for (int i = 0; i < childCount; i++) {
			if (children[i].onKey(event)) { return true; }
		}
		return false;
	}

	/**
	 * Depth-first search: a direct name match wins, otherwise the search descends into nested
	 * containers. Inside a ContainerGroup only the currently shown container is searched.
	 */
	public Component getComponentByName(String name)
	{
		for (int i = 0; i < childCount; i++) {
			Component comp = children[i];
			String s = comp.getComponentName();
			if (s != null && s.equals(name)) { return comp; }
			if (comp instanceof Container) {
				comp = ((Container)comp).getComponentByName(name);
				if (comp != null) { return comp; }
			}
			if (comp instanceof ContainerGroup) {
				comp = ((ContainerGroup)comp).getComponentByName(name);
				if (comp != null) { return comp; }
			}
		}
		return null;
	}

	/**
	 * Commits every edit field in the subtree; under a ContainerGroup only the selected container
	 * is reached.
	 */
	public void confirmEditFields()
	{
		for (int i = 0; i < childCount; i++) {
			Component comp = children[i];
			if (comp instanceof EditField) { ((EditField)comp).confirmEdit(); }
			else if (comp instanceof Container) { ((Container)comp).confirmEditFields(); }
			else if (comp instanceof ContainerGroup) { ((ContainerGroup)comp).confirmEditFields(); }
		}
	}

	public void undoEditFields()
	{
		for (int i = 0; i < childCount; i++) {
			Component comp = children[i];
			if (comp instanceof EditField) { ((EditField)comp).undoEdit(); }
			else if (comp instanceof Container) { ((Container)comp).undoEditFields(); }
			else if (comp instanceof ContainerGroup) { ((ContainerGroup)comp).undoEditFields(); }
		}
	}
}
