/*
 * Tests how pop dialogs close, through DmlHarness. A pop dialog defined in the Init is kept and
 * reused, while one delivered as its own message is disposed. Closing with "abort" drops the Send
 * queued after OpenPopDialog. CLOSE_AREA gets its close type from String.format.
 */
package de.sytanex.ddc4000.uiclient.dt;

import static org.junit.jupiter.api.Assertions.*;

import de.sytanex.ddc4000.uiclient.dml.DmlHarness;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class PopDialogTest
{
	private static final String CLOSE_AREA = "<ActionArea xpos=\"0\" ypos=\"0\" width=\"50\" height=\"50\"><ClosePopDialog type=\"%s\"/></ActionArea>";
	private static final String ROOT = "<Dialog><ActionArea xpos=\"0\" ypos=\"0\" width=\"50\" height=\"50\"><OpenPopDialog src=\"ask\"/>"
		+ "<Send value=\"after\"/></ActionArea></Dialog>";

	private DmlHarness h;

	@AfterEach
	void stop() { if (h != null) { h.stop(); } }

	@Test
	void initPopDialogSurvivesCloseAndAbortDropsPendingActions() throws Exception
	{
		h = DmlHarness.started("<PopDialogs><PopDialog name=\"ask\">" + String.format(CLOSE_AREA, "abort") + "</PopDialog></PopDialogs>", ROOT);
		PopDialog pd = h.center.popDialogHome.get("ask", true);
		// Closing the pop dialog before it was ever opened throws IllegalStateException.
		assertThrows(IllegalStateException.class, () -> pd.closePopUp(true));
		// The pop dialog is opened and aborted twice. Each time the same object comes back and
		// keeps its DtFactory, and "after" is never sent.
		for (int i = 0; i < 2; i++) {
			h.press(10, 10);
			assertSame(pd, h.center.getActDialog());
			h.press(10, 10);
			assertFalse(pd.isActivated());
			assertNotNull(pd.getDtFactory());
		}
		assertFalse(h.sent.contains("after"));
	}

	@Test
	void rootPopDialogIsDisposedOnClose() throws Exception
	{
		h = DmlHarness.started("", "<Dialog/>");
		Dialog root = h.center.getActDialog();
		h.deliver("<PopDialog>" + String.format(CLOSE_AREA, "resume") + "</PopDialog>");
		PopDialog pd = (PopDialog)h.center.getActDialog();
		h.press(10, 10);
		assertSame(root, h.center.getActDialog());
		// After closing, the pop dialog from the message has no DtFactory.
		assertNull(pd.getDtFactory());
	}
}
