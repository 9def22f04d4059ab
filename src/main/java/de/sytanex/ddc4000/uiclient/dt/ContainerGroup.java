/*
 * Shows exactly one of up to 16 GroupContainers, chosen by the current value of a dialog variable.
 * Activation resolves the variable by name, listens for its changes, gives every container the
 * group's size and registers a timer. recalcContainerIndex then activates the first container
 * whose matches check succeeds, or else the default container. Later value changes select again
 * and redraw. Drawing, timer ticks, presses, keys, name lookup and edit commits go only to the
 * selected container. The variable name, the default value and the container list must be set
 * while the group is deactivated.
 */
package de.sytanex.ddc4000.uiclient.dt;

import de.tellara.kup.util.CapacityExceedsException;
import de.sytanex.ddc4000.uiclient.dt.variable.Variable;
import de.sytanex.ddc4000.uiclient.util.Logger;

import java.awt.event.KeyEvent;

public final class ContainerGroup extends Component implements Variable.ChangeListener, Component.TimerListener
{
	private String variableName;
	private Variable variable;
	private GroupContainer[] containers = new GroupContainer[16];
	private int containerCount = 0;
	/**
	 * -1 means no container is shown; only recalcContainerIndex and deactivation change this.
	 */
	private int containerIndex = -1;
	private String dfltContainerValue = null;
	/**
	 * The container shown when none matches the variable. It is found either by a null var value
	 * or by being equal to dfltContainerValue.
	 */
	private int dfltContainerIndex = -1;

	ContainerGroup(Center aCenter, Dialog aDialog) { super(aCenter, aDialog); }

	public void dispose()
	{
		setActivated(false);
		for (int i = 0; i < containerCount; i++) { containers[i].dispose(); }
		containerCount = 0;
		containers = null;
		super.dispose();
	}

	public void addContainer(GroupContainer aContainer)
	{
		ensureDeactivated();
		if (containerCount >= containers.length) { throw new CapacityExceedsException("too many containers"); }

		// Two default rules apply. When a default value is set, every container needs a value, and
		// the one equal to it becomes the default. Otherwise the first container with a null value
		// is the default, and any later null-valued container is logged and not added.
		if (dfltContainerValue != null) {
			if (aContainer.getVarValue() == null) { throw new IllegalStateException("default container conflict"); }
			if (aContainer.getVarValue().equals(dfltContainerValue)) { dfltContainerIndex = containerCount; }
		}
		else if (aContainer.getVarValue() == null) {
			if (dfltContainerIndex >= 0) {
				Logger.info("multiple defined default images -> second skipped");
				return;
			}
			dfltContainerIndex = containerCount;
		}

		containers[containerCount++] = aContainer;
		aContainer.setParent(this);
	}

	public String getVariableName() { return variableName; }

	public void setVariableName(String aVariableName)
	{
		ensureDeactivated();
		variableName = aVariableName;
	}

	public String getDfltContainerValue() { return dfltContainerValue; }

	public void setDfltContainerValue(String aValue)
	{
		ensureDeactivated();
		dfltContainerValue = aValue;
	}

	public synchronized void setActivated(boolean activated)
	{
		if (this.activated == activated) { return; }

		RuntimeException exc = null;
		if (activated) {
			if (variableName == null) { throw new IllegalStateException("no variable set"); }

			variable = dialog.getVariable(variableName, true);
			variable.addChangeListener(this);

			// Scans again because the default value may have been set after the containers were
			// added. If nothing matches, the earlier index is kept.
			if (dfltContainerValue != null) {
				for (int i = 0; i < containerCount; i++) {
					if (dfltContainerValue.equals(containers[i].getVarValue())) {
						dfltContainerIndex = i;
						break;
					}
				}
			}
			for (int i = 0; i < containerCount; i++) {
				containers[i].width = width;
				containers[i].height = height;
			}

			// If activation fails, the exception is kept and control falls through to the teardown
			// below. That removes the timer and the listener before the exception is thrown again.
			try {
				super.setActivated(true);
				addTimerListener(this);
				recalcContainerIndex();
				return;
			}
			catch (RuntimeException re) { exc = re; }
		}

		removeTimerListener(this);
		super.setActivated(false);

		if (containerIndex >= 0) { containers[containerIndex].setActivated(false); }
		containerIndex = -1;

		if (variable != null) {
			variable.removeChangeListener(this);
			variable = null;
		}

		if (exc != null) { throw exc; }
	}

	/**
	 * Returns true only when the shown container changes, which tells valueChanged to redraw. The
	 * first match wins; for example, if containers 0 and 2 both match, 0 is shown. If the new
	 * container fails to activate, no container is shown.
	 */
	private synchronized boolean recalcContainerIndex()
	{
		if (!activated) { return false; }
		int ci = -1;
		for (int i = 0; i < containerCount; i++) {
			if (containers[i].matches(variable)) {
				ci = i;
				break;
			}
		}
		if (ci < 0) { ci = dfltContainerIndex >= 0 ? dfltContainerIndex : -1; }
		if (ci == containerIndex) { return false; }

		// The old container is deactivated before the new one is activated, so two containers are
		// never active together. The dialog then checks its focused edit field, because the set of
		// visible fields has changed.
		if (containerIndex >= 0) { containers[containerIndex].setActivated(false); }
		try {
			containerIndex = ci;
			if (containerIndex >= 0) { containers[containerIndex].setActivated(true); }
		}
		catch (RuntimeException re) { containerIndex = -1; }
		dialog.checkFocusedEditField();
		return true;
	}

	public synchronized void draw(Screen aScreen, int parentX, int parentY)
	{
		if (!activated || containerIndex < 0 || !aScreen.isInClip(parentX, parentY, this)) { return; }
		super.draw(aScreen, parentX, parentY);
		containers[containerIndex].draw(aScreen, parentX+x, parentY+y);
	}

	public void valueChanged(Variable var)
	{
		// Ignores notifications from any other variable and notifications that arrive while the
		// group is inactive.
		if (!activated || var != variable) { return; }
		if (recalcContainerIndex()) { redraw(); }
	}

	public int getDelay() { return 1; }

	/**
	 * Ticks reach only the selected container; hidden containers receive none.
	 */
	public void onTimer(long timeCount)
	{
		if (!activated || containerIndex < 0) { return; }
		containers[containerIndex].onTimer(timeCount);
	}

	public boolean onPressed(int pointX, int pointY)
	{
		// The bounds are checked in the group's local space, and the local point is handed to the
		// selected container.
		pointX -= x; pointY -= y;
		if (!activated || containerIndex < 0 || pointX < 0 || pointY < 0 || pointX >= width || pointY >= height) {
			return false;
		}
		return containers[containerIndex].onPressed(pointX, pointY);
	}

	public boolean onKey(KeyEvent event)
	{
		if (!activated || containerIndex < 0) { return false; }
		return containers[containerIndex].onKey(event);
	}

	public Component getComponentByName(String name)
	{
		if (containerIndex < 0) { return null; }
		return containers[containerIndex].getComponentByName(name);
	}

	public void confirmEditFields()
	{
		if (containerIndex < 0) { return; }
		containers[containerIndex].confirmEditFields();
	}

	public void undoEditFields()
	{
		if (containerIndex < 0) { return; }
		containers[containerIndex].undoEditFields();
	}
}
