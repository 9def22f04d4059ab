/*
 * Tests GroupContainer on a Center built without a browser or SPIs. It checks how a page compares
 * its varvalue with a variable under each compare type, and when timer ticks reach the page's
 * listeners. The page helper sets the optional compare type before the value.
 */
package de.sytanex.ddc4000.uiclient.dt;

import static org.junit.jupiter.api.Assertions.*;

import de.sytanex.ddc4000.uiclient.dt.variable.Variable;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class GroupContainerTest
{
	private final Center center = new Center(null, 800, 480, 133, null, null, 0, 0, null);

	private GroupContainer page(String compareType, String varValue)
	{
		GroupContainer gc = new GroupContainer(center, null);
		if (compareType != null) { gc.setCompareType(compareType); }
		gc.setVarValue(varValue);
		return gc;
	}

	@Test
	void compareTypes()
	{
		Variable num = center.variableHome.createIntegerVariable();
		num.setValue("10");
		Variable text = center.variableHome.createTextVariable();
		text.setValue("10");
		assertTrue(page(null, "10").matches(num));
		assertFalse(page(null, null).matches(num));
		// numeric for the integer, as text for the text variable ("10" < "9")
		assertTrue(page("gt", "9").matches(num));
		assertFalse(page("gt", "9").matches(text));
		// Setting the value before the compare type must give the same result as page, which sets
		// the type first.
		GroupContainer valueFirst = new GroupContainer(center, null);
		valueFirst.setVarValue("9");
		valueFirst.setCompareType("gt");
		assertTrue(valueFirst.matches(num));
		assertTrue(page("starts", "1").matches(text));
		// Building a page with the compare type "between" throws IllegalStateException.
		assertThrows(IllegalStateException.class, () -> page("between", "1"));
	}

	@Test
	void ticksReachChildrenOnlyWhileActivated()
	{
		List<Long> ticks = new ArrayList<>();
		GroupContainer gc = page(null, "1");
		gc.addTimerListener(new Component.TimerListener() {
			public int getDelay() { return 200; }
			public void onTimer(long t) { ticks.add(t); }
		});
		// This tick comes before the container has a parent or is activated. The expected list
		// also leaves out 300, so after activation only the tick at 400 reaches the listener with
		// delay 200.
		gc.onTimer(200);
		gc.setParent(center.createDialog(320, 240));
		gc.setActivated(true);
		gc.onTimer(300);
		gc.onTimer(400);
		assertEquals(List.of(400L), ticks);
	}
}
