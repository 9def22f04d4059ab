/*
 * One page of a ContainerGroup: a Container that stands for one variable value and is shown only
 * while matches holds for the group's variable. As in GroupImage, the comparison is numeric when
 * the compare type is 0 to 5, the value parses as a number and the variable's value type is not
 * 0; otherwise the string is compared. The timer listeners of its children are kept here, so
 * they get ticks only through onTimer, which the group calls for the shown page alone.
 */
package de.sytanex.ddc4000.uiclient.dt;

import de.tellara.kup.util.CapacityExceedsException;
import de.sytanex.ddc4000.uiclient.dt.variable.Variable;
import de.sytanex.ddc4000.uiclient.util.Uties;

public final class GroupContainer extends Container
{
	private String varValue = null;
	/**
	 * Stays NaN until a numeric compare type and a value are both set, or when the value does not
	 * parse.
	 */
	private double varValueAsDouble = Double.NaN;
	private int compareType = 0;
	private boolean isNumCompare = false;
	private TimerListener[] timerListeners = new TimerListener[64];
	private int timerListenerCount = 0;

	GroupContainer(Center aCenter, Dialog aDialog)
	{
		super(aCenter, aDialog);
		// The group places its pages at its own origin.
		setForbidden(ALLOW_SET_POSITION);
	}

	public String getVarValue() { return varValue; }

	public void setVarValue(String aVarValue)
	{
		ensureDeactivated();
		varValue = aVarValue;
		// Parses only when a numeric compare type is already set; setCompareType parses in the
		// other order.
		if (isNumCompare && aVarValue != null) { varValueAsDouble = Uties.parseDouble(aVarValue, Double.NaN); }
	}

	public void setCompareType(String aCompareType)
	{
		ensureDeactivated();
		int t = Variable.getCompareType(aCompareType);
		if (t < 0) { throw new IllegalStateException("bad compare type"); }
		compareType = t;
		// compare types 0 to 5 compare numerically
		isNumCompare = t <= 5;
		if (isNumCompare && varValue != null) { varValueAsDouble = Uties.parseDouble(varValue, Double.NaN); }
	}

	public boolean matches(Variable aVariable)
	{
		if (aVariable == null || varValue == null) { return false; }
		if (isNumCompare && !Double.isNaN(varValueAsDouble) && aVariable.getValueType() != 0) {
			return aVariable.compareTo(compareType, varValueAsDouble);
		}
		return aVariable.compareTo(compareType, varValue);
	}

	protected synchronized void addTimerListener(TimerListener tl)
	{
		if (timerListenerCount >= timerListeners.length) { throw new CapacityExceedsException("too many timer listeners"); }
		timerListeners[timerListenerCount++] = tl;
	}

	protected synchronized void removeTimerListener(TimerListener tl)
	{
		for (int i = 0; i < timerListenerCount; i++) {
			if (timerListeners[i] == tl) {
				System.arraycopy(timerListeners, i+1, timerListeners, i, timerListenerCount-i-1);
				timerListeners[--timerListenerCount] = null;
				return;
			}
		}
	}

	/**
	 * Dispatches like Dialog.onTimer, on a 100 ms grid. A snapshot is taken first, because a
	 * variable change may switch pages from another thread.
	 */
	public void onTimer(long timeCount)
	{
		if (!activated) { return; }
		TimerListener[] tls;
		synchronized (this) {
			tls = new TimerListener[timerListenerCount];
			System.arraycopy(timerListeners, 0, tls, 0, timerListenerCount);
		}
		long tc = timeCount/100;
		for (int i = 0; i < tls.length; i++) {
			int delay = tls[i].getDelay();
			if (delay <= 0) { continue; }
			delay = (delay+50)/100;
			if (delay > 1 && tc%delay != 0) { continue; }
			tls[i].onTimer(timeCount);
		}
	}
}
