/*
 * Runs the dialog features of the client end to end through DmlHarness, which parses each DML
 * message with DmlParser and hands the resulting dialog, init data or channel data to a Center.
 * Each test then drives that Center with presses, typed keys and timer ticks, and it reads back
 * the strings sent, the recorded errors, the glyphs drawn and the variable values. Every test
 * keeps its harness in h so that the AfterEach method can stop the Center's timer, even when an
 * assertion fails.
 */
package de.sytanex.ddc4000.uiclient.dml;

import static org.junit.jupiter.api.Assertions.*;

import de.sytanex.ddc4000.uiclient.dml.sax.SAXParseException;
import de.sytanex.ddc4000.uiclient.dt.Dialog;
import de.sytanex.ddc4000.uiclient.dt.Component;
import de.sytanex.ddc4000.uiclient.dt.PopDialog;
import de.sytanex.ddc4000.uiclient.dt.image.WritablePixmap;
import de.sytanex.ddc4000.uiclient.dt.variable.CounterVariable;

import java.awt.event.KeyEvent;

import java.util.TimeZone;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The dialog jobs, each through DmlParser on a Center with its Comm and Screen. */
class DmlDialogTest
{
	/**
	 * Positions are in dialog coordinates, and press maps them through the zoom and offset of the
	 * active dialog. So (50,60) lies in the ActionArea at y 40..80, and (10,105) lies in the
	 * 50-wide ListAction at y 100..110. "#{t}" and "#{s}" are filled in with the variable values,
	 * so the Text draws "T=21" and the list action sends "go ab".
	 */
	static final String DIALOG = "<Dialog>"
		+ "<IntegerVariable name=\"t\" value=\"21\" channelname=\"ch1\"/><TextVariable name=\"s\" value=\"ab\"/>"
		+ "<Text xpos=\"0\" ypos=\"0\" width=\"100\" height=\"10\">T=#{t}</Text>"
		+ "<EditField name=\"ef\" varname=\"s\" okcolor=\"1\" errcolor=\"2\" xpos=\"0\" ypos=\"10\" width=\"60\" height=\"10\"/>"
		+ "<ActionArea xpos=\"0\" ypos=\"40\" width=\"100\" height=\"40\"><Send value=\"area\"/></ActionArea>"
		+ "<ActionList pixmap=\"7\" xpos=\"0\" ypos=\"100\" width=\"200\" height=\"10\">"
		+ "<ListAction label=\"Go\" width=\"50\"><Send value=\"go #{s}\"/></ListAction></ActionList>"
		+ "</Dialog>";

	private DmlHarness h;

	@AfterEach
	void stop() { if (h != null) { h.stop(); } }

	@Test
	void initWithDialogFontIsAccepted() throws Exception
	{
		h = new DmlHarness();
		// An Init that is closed right away carries only the dialog font definition, and the
		// Browser proxy serves bytes for "dialog.bdf". So dialogFontExists holds, and deliver
		// starts the Center.
		InitDataConsumingObject init = (InitDataConsumingObject)h.deliver(DmlHarness.INIT + "</Init>");
		assertTrue(init.initWasOk);
		assertNotNull(h.center.fontHome.get("dialog"));
		// The ping version reaches the harness only through the proxy's setPingVersion case, so 2
		// shows that the Init attribute was passed on.
		assertEquals(2, h.pingVersion);
		assertEquals("[]", h.errors.toString());
	}

	@Test
	void dialogIsBuiltAndDrawn() throws Exception
	{
		h = DmlHarness.started("", DIALOG);
		assertEquals("[]", h.errors.toString());
		Dialog d = h.center.getActDialog();
		assertTrue(d.isActivated());
		assertEquals("ef", d.getFocusedEditField().getComponentName());
		// Nothing is painted until a timer tick. The harness turns each drawn glyph back into its
		// character, so glyphs reads as plain text.
		h.tick();
		String drawn = h.glyphs.toString();
		assertTrue(drawn.contains("T=21") && drawn.contains("ab") && drawn.contains("Go"), drawn);
	}

	@Test
	void channelDataUpdatesBoundVariable() throws Exception
	{
		h = DmlHarness.started("", DIALOG);
		// Building the dialog opens the bound channel ch1 before any channel data can reach
		// variable t.
		assertTrue(h.sent.contains("%OPENCHNL name=ch1 arg= addr="), h.sent.toString());
		// deliver passes each channel name and value to the listener that the Center registered on
		// the CommSpi.
		h.deliver("<ChannelData><Channel name=\"ch1\" value=\"42\"/></ChannelData>");
		assertEquals("42", h.center.getActDialog().getVariableValue("t"));
		h.tick();
		assertTrue(h.glyphs.toString().contains("T=42"), h.glyphs.toString());
	}

	@Test
	void sendActionReachesConnection() throws Exception
	{
		h = DmlHarness.started("", DIALOG);
		h.tick();
		// The first press hits the ActionArea and the second hits the ListAction. Only the last
		// two sent entries are checked, because the channel open was sent earlier.
		h.press(50, 60);
		h.press(10, 105);
		assertEquals("[area, go ab]", h.sent.subList(h.sent.size()-2, h.sent.size()).toString());
	}

	@Test
	void setIsRefusedOnAReadOnlyVariableAtEveryPress() throws Exception
	{
		h = DmlHarness.started("", "<Dialog><TextVariable name=\"r\" value=\"ab\" minchars=\"2\" maxchars=\"2\"/>"
			+ "<ActionArea xpos=\"0\" ypos=\"0\" width=\"50\" height=\"50\"><Set var=\"r\" value=\"cd\"/></ActionArea></Dialog>");
		// The second press checks that the Set stays refused when it runs again, not only the
		// first time.
		h.press(10, 10);
		h.press(10, 10);
		assertEquals("ab", h.center.getActDialog().getVariableValue("r"));
	}

	@Test
	void addToAClearedTimeStartsFromMidnight() throws Exception
	{
		h = DmlHarness.started("", "<Dialog><TimeVariable name=\"tm\" value=\"06:30\"/>"
			+ "<ActionArea xpos=\"0\" ypos=\"0\" width=\"50\" height=\"50\"><Set var=\"tm\" value=\"\"/><Add var=\"tm\" value=\"60\"/></ActionArea></Dialog>");
		// The empty Set clears tm, and the Add then counts from 00:00. The result "00:01" shows
		// that the value 60 counts as seconds.
		h.press(10, 10);
		assertEquals("00:01", h.center.getActDialog().getVariableValue("tm"));
	}

	@Test
	void popDialogOpensClosesAndRootResumes() throws Exception
	{
		// The pop dialog is defined inside the Init, so it is known as "ask" before the root opens
		// it. The Send that follows OpenPopDialog has to wait until the pop dialog closes with
		// type "resume".
		h = DmlHarness.started("<PopDialogs><PopDialog name=\"ask\"><ActionArea xpos=\"0\" ypos=\"0\" width=\"50\" height=\"50\">"
			+ "<ClosePopDialog type=\"resume\"/></ActionArea></PopDialog></PopDialogs>",
			"<Dialog><ActionArea xpos=\"0\" ypos=\"0\" width=\"50\" height=\"50\"><OpenPopDialog src=\"ask\"/><Send value=\"after\"/>"
			+ "</ActionArea></Dialog>");
		Dialog root = h.center.getActDialog();
		h.press(10, 10);
		PopDialog pd = (PopDialog)h.center.getActDialog();
		assertEquals("ask", pd.getName());
		assertFalse(h.sent.contains("after"));
		h.press(10, 10);
		// Closing gives back the same root Dialog object and deactivates the pop dialog.
		assertSame(root, h.center.getActDialog());
		assertFalse(pd.isActivated());
		assertTrue(h.sent.contains("after"));
	}

	@Test
	void containerGroupSwitchesWithVariable() throws Exception
	{
		// The group shows the GroupContainer whose varvalue equals mode, so setting mode to "1"
		// swaps PA for PB at the next paint.
		h = DmlHarness.started("", "<Dialog><IntegerVariable name=\"mode\" value=\"0\"/>"
			+ "<ContainerGroup varname=\"mode\" xpos=\"0\" ypos=\"0\" width=\"100\" height=\"50\">"
			+ "<GroupContainer varvalue=\"0\"><Text xpos=\"0\" ypos=\"0\" width=\"50\" height=\"10\">PA</Text></GroupContainer>"
			+ "<GroupContainer varvalue=\"1\"><Text xpos=\"0\" ypos=\"0\" width=\"50\" height=\"10\">PB</Text></GroupContainer>"
			+ "</ContainerGroup></Dialog>");
		h.tick();
		assertTrue(h.glyphs.toString().contains("PA") && !h.glyphs.toString().contains("PB"), h.glyphs.toString());
		h.center.getActDialog().getVariable("mode", true).setValue("1");
		// glyphs is never cleared, so this check asks only that PB now appears.
		h.tick();
		assertTrue(h.glyphs.toString().contains("PB"), h.glyphs.toString());
	}

	@Test
	void addToADateCountsWholeDaysInAnyTimeZone() throws Exception
	{
		h = DmlHarness.started("", "<Dialog><DateVariable name=\"d\" value=\"24.12.\"/>"
			+ "<ActionArea xpos=\"0\" ypos=\"0\" width=\"50\" height=\"50\"><Add var=\"d\" value=\"1\"/></ActionArea></Dialog>");
		// TimeZone.setDefault changes the default for the whole JVM, so the old zone is restored
		// in finally. Two zones far apart check that each Add of 1 moves the date by exactly one
		// day, 24.12. to 25.12. to 26.12., whatever the offset.
		TimeZone zone = TimeZone.getDefault();
		try {
			TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
			h.press(10, 10);
			assertEquals("25.12.", h.center.getActDialog().getVariableValue("d"));
			TimeZone.setDefault(TimeZone.getTimeZone("Pacific/Kiritimati"));
			h.press(10, 10);
			assertEquals("26.12.", h.center.getActDialog().getVariableValue("d"));
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	@Test
	void handLevelIsZeroBeforeTheFirstChange() throws Exception
	{
		h = DmlHarness.started("", "<Dialog></Dialog>");
		// Even an empty dialog has the variable "@hand", which reads "0" before anything changes
		// it.
		assertEquals("0", h.center.getActDialog().getVariableValue("@hand"));
	}

	@Test
	void malformedMessageGivesDmlExceptionWithLine() throws Exception
	{
		h = DmlHarness.started("", null);
		DmlException e = assertThrows(DmlException.class,
			() -> h.deliver("<ChannelData>\n<Channel name=\"a\" value=\"1\">\n</ChannelData>"));
		assertEquals(3, ((SAXParseException)e.getException()).getLineNumber());
		assertTrue(h.errors.contains("XML-Parser Error in Line: 3"), h.errors.toString());

		// the text of the broken message does not reach the next one
		assertThrows(DmlException.class,
			() -> h.deliver("<Dialog><Text xpos=\"0\" ypos=\"0\" width=\"100\" height=\"10\">old</Dialog>"));
		// The PointList must hold only its own text, "10,20". So character data gathered by the
		// failed Text "old" does not carry over into the next parse.
		h.deliver("<PointList pointlistid=\"p\">10,20</PointList>");
		assertEquals("10,20", h.parser.getPointListCO().data);
	}

	@Test
	void keysTypedIntoASimpleTimeFieldFillItsSeconds() throws Exception
	{
		// With seconds on and simple editing on, six typed digits fill hours, minutes and seconds
		// in turn, so "123456" becomes "12:34:56". No confirm key is sent, so autoconfirm has to
		// write the value into t.
		h = DmlHarness.started("", "<Dialog><TimeVariable name=\"t\" withseconds=\"on\"/>"
			+ "<EditField name=\"ef\" varname=\"t\" simpleedit=\"on\" autoconfirm=\"on\" okcolor=\"1\" errcolor=\"2\" xpos=\"0\" ypos=\"0\" width=\"60\" height=\"10\"/></Dialog>");
		for (char c : "123456".toCharArray()) {
			assertTrue(h.center.doKey(new KeyEvent(new java.awt.Container(), KeyEvent.KEY_TYPED, 0L, 0, KeyEvent.VK_UNDEFINED, c)));
		}
		assertEquals("12:34:56", h.center.getActDialog().getVariableValue("t"));
	}

	@Test
	void tomaxCounterStepsTowardItsMax() throws Exception
	{
		h = DmlHarness.started("", "<Dialog><CounterVariable name=\"c\" counttype=\"tomax\" value=\"100\" maxvalue=\"50\"/>"
			+ "<CounterVariable name=\"c5\" counttype=\"tomax\" value=\"100\" maxvalue=\"50\" increment=\"5\"/></Dialog>");
		for (String name : new String[] { "c", "c5" }) {
			CounterVariable c = (CounterVariable)h.center.getActDialog().getVariable(name, true);
			// Counting is switched on by hand and onTimer(0) is called directly, so exactly one
			// step is taken. c goes from 100 to 99 toward max 50, and c5 goes from 100 to 95 with
			// increment 5.
			c.setCountActive(true);
			c.onTimer(0);
		}
		assertEquals("99", h.center.getActDialog().getVariableValue("c"));
		assertEquals("95", h.center.getActDialog().getVariableValue("c5"));
	}

	@Test
	void narrowMultilineTextKeepsEveryCharacter() throws Exception
	{
		// Each harness glyph is 4 wide, so a width of 5 fits one glyph per line; wrapping must
		// still keep all three characters.
		h = DmlHarness.started("", "<Dialog><Text xpos=\"0\" ypos=\"0\" width=\"5\" height=\"30\" viewmode=\"multiline\">abc</Text></Dialog>");
		h.tick();
		assertEquals("abc", h.glyphs.toString());
	}

	@Test
	void calendarAxisLabelsMonthStartsWithTheMonthFormat() throws Exception
	{
		// 15.04.2024, 120 days wide
		h = DmlHarness.started("", "<Dialog><HorizontalCalendarAxis xpos=\"0\" ypos=\"0\" width=\"300\" height=\"14\""
			+ " centervalue=\"1713139200\" rangevalue=\"10368000\" dayformat=\"D%D\" monthformat=\"M%m\"/></Dialog>");
		// A rangevalue of 10368000 s is 120 days of 86400 s. A month start inside that span is
		// labelled with monthformat, so "M03" must appear among the glyphs.
		h.tick();
		assertTrue(h.glyphs.toString().contains("M03"), h.glyphs.toString());
	}

	@Test
	void timerGoesOnAfterAListenerThrows() throws Exception
	{
		h = DmlHarness.started("", "<Dialog/>");
		// The listener throws only on its first call. The counter must still grow between two
		// reads 500 ms apart, which shows the timer keeps running after the exception.
		h.center.addTimerListener(new Component.TimerListener() {
			boolean thrown;
			public int getDelay() { return 1; }
			public void onTimer(long millies) { if (!thrown) { thrown = true; throw new IllegalStateException("once"); } }
		});
		Thread.sleep(300);
		long count = h.center.getActTimeCounterMillis();
		Thread.sleep(500);
		assertTrue(h.center.getActTimeCounterMillis() > count);
	}

	@Test
	void pixmapFillAndCopyClipAtTheTopLeftEdge() throws Exception
	{
		h = DmlHarness.started("", null);
		// The 4x2 pixmap keeps one byte per pixel, row by row. fill(-1,-1,3,2,5) is clipped to row
		// 0, columns 0..1. The 2x2 copy placed at x -1 keeps only column 0, which puts 7 at bytes
		// 0 and 4.
		WritablePixmap wp = new WritablePixmap(h.center, 4, 2);
		wp.fill(0);
		wp.fill(-1, -1, 3, 2, 5);
		assertArrayEquals(new byte[] { 5, 5, 0, 0, 0, 0, 0, 0 }, wp.getPixmapBytes());
		WritablePixmap src = new WritablePixmap(h.center, 2, 2);
		src.fill(7);
		wp.set(-1, 0, 2, 2, src, 0, 0);
		assertArrayEquals(new byte[] { 7, 5, 0, 0, 7, 0, 0, 0 }, wp.getPixmapBytes());
	}
}
