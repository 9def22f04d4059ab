/*
 * Tests ActionArea through DmlHarness. A press inside the area writes its position relative to the
 * area into xposvar and yposvar, scaled to each variable's range, and runs the Send. An actionkey
 * runs the area from the keyboard, and the static helpers name keys and modifiers. start places
 * the area at 10,20 with size 101x11.
 */
package de.sytanex.ddc4000.uiclient.dt.action;

import static org.junit.jupiter.api.Assertions.*;

import de.sytanex.ddc4000.uiclient.dml.DmlHarness;
import de.sytanex.ddc4000.uiclient.dt.Dialog;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class ActionAreaTest
{
	private DmlHarness h;

	@AfterEach
	void stop() { if (h != null) { h.stop(); } }

	private void start(String areaAttrs) throws Exception
	{
		h = DmlHarness.started("", "<Dialog><IntegerVariable name=\"x\" minvalue=\"0\" maxvalue=\"100\" value=\"7\"/>"
			+ "<IntegerVariable name=\"y\" minvalue=\"0\" maxvalue=\"10\" value=\"7\"/><TimeVariable name=\"tm\" value=\"12:00\"/>"
			+ "<ActionArea xpos=\"10\" ypos=\"20\" width=\"101\" height=\"11\" " + areaAttrs + "><Send value=\"hit\"/></ActionArea></Dialog>");
	}

	@Test
	void pressWritesRelativePositionAndMissesOutside() throws Exception
	{
		start("xposvar=\"x\" yposvar=\"y\"");
		Dialog d = h.center.getActDialog();
		// The point (5,25) lies left of the area, so x keeps 7 and nothing is sent.
		h.press(5, 25);
		assertEquals("7", d.getVariableValue("x"));
		assertFalse(h.sent.contains("hit"));
		// 50 of 101 pixels across gives 50 on the 0..100 range of x, and 10 of 11 pixels down
		// gives 10 on the 0..10 range of y.
		h.press(10+50, 20+10);
		assertEquals("50", d.getVariableValue("x"));
		assertEquals("10", d.getVariableValue("y"));
		assertTrue(h.sent.contains("hit"));
	}

	@Test
	void pressAtTheRightEdgeGivesTheLastMinuteOfTheDay() throws Exception
	{
		start("xposvar=\"tm\"");
		// The last pixel, at offset 100 of width 101, gives the top of the day for a time
		// variable, 23:59.
		h.press(10+100, 25);
		assertEquals("23:59", h.center.getActDialog().getVariableValue("tm"));
	}

	@Test
	void actionKeyMatchesKeyTextWithModifiers() throws Exception
	{
		start("actionkey=\"Ctrl+F2\"");
		h.center.doKey(key(0, KeyEvent.VK_F2));
		assertFalse(h.sent.contains("hit"));
		h.center.doKey(key(InputEvent.CTRL_MASK, KeyEvent.VK_F2));
		assertTrue(h.sent.contains("hit"));
	}

	@Test
	void keyTexts()
	{
		assertNull(ActionArea.getKeyModifiersText(0));
		// A mouse-button bit alone gives null, as no modifier does. Ctrl is named before Shift.
		assertNull(ActionArea.getKeyModifiersText(InputEvent.BUTTON1_MASK));
		assertEquals("Ctrl+Shift", ActionArea.getKeyModifiersText(InputEvent.SHIFT_MASK | InputEvent.CTRL_MASK));
		assertEquals("F1", ActionArea.getKeyText(KeyEvent.VK_F1));
		assertEquals("Enter", ActionArea.getKeyText(KeyEvent.VK_ENTER));
	}

	private static KeyEvent key(int modifiers, int code)
	{
		return new KeyEvent(new java.awt.Container(), KeyEvent.KEY_PRESSED, 0L, modifiers, code, KeyEvent.CHAR_UNDEFINED);
	}
}
