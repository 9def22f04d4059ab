/*
 * Publishes the current server time in whole seconds, taken from the local clock plus the center's
 * offset; writes are ignored.
 */
package de.sytanex.ddc4000.uiclient.dt.variable;

import de.sytanex.ddc4000.uiclient.dt.Center;

/**
 * Variable-Name: <b>@time</b><ul>
 * <li>getting the variable's value returns the actual time (internal server-time)</li>
 * </ul>
 */
public final class ActTimeVariable extends Variable {
	
	public static final String VAR_NAME = "@time";

	public ActTimeVariable(Center aCenter) {
		super(aCenter, 2, 20);
		setName(VAR_NAME);
	}
	
	public final void updateTime() {
		final long time = System.currentTimeMillis() / 1000
				+ center.getServerTimeDiffSeconds();
		// Equal seconds skip _setValue, so an update happens at most once per second.
		if(time == longValue)
			return;		//No change
		_setValue(time);
	}
	
	public final void setValue(char[] aChars, int anOffset, int aLength) { }

}
