/*
 * Test stand-in for what DdcBrowser hands to the client core, joined as DdcBrowser joins it: a
 * Center with its Comm and Screen, and a DmlParser on it. The Browser is a proxy that serves a
 * tiny generated "dialog" BDF font and records errors and the ping version. This class is the
 * CommSpi (records what is sent), the ScreenSpi (records the glyphs drawn) and the ImageSpi
 * (in-memory images). deliver acts on a parsed message the way DdcBrowser.handleData does.
 */
package de.sytanex.ddc4000.uiclient.dml;

import de.sytanex.ddc4000.uiclient.browser.Browser;
import de.sytanex.ddc4000.uiclient.dt.Center;
import de.sytanex.ddc4000.uiclient.dt.CommSpi;
import de.sytanex.ddc4000.uiclient.dt.Dialog;
import de.sytanex.ddc4000.uiclient.dt.ImageSpi;
import de.sytanex.ddc4000.uiclient.dt.PopDialog;
import de.sytanex.ddc4000.uiclient.dt.ScreenImage;
import de.sytanex.ddc4000.uiclient.dt.ScreenSpi;

import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

public final class DmlHarness implements CommSpi, ScreenSpi, ImageSpi
{
	public static final String INIT = "<Init pingVersion=\"2\"><FontDefs><FontDef name=\"dialog\" src=\"dialog.bdf\"/></FontDefs>";

	public final List<String> sent = new CopyOnWriteArrayList<>();
	public final List<String> errors = new CopyOnWriteArrayList<>();
	/** Every glyph of the tiny font drawn so far, in drawing order. */
	public final StringBuffer glyphs = new StringBuffer();
	public volatile int pingVersion;
	public final Center center;
	final DmlParser parser;
	private CommSpi.Listener listener;

	public DmlHarness()
	{
		Properties props = new Properties();
		Browser browser = (Browser)Proxy.newProxyInstance(Browser.class.getClassLoader(), new Class<?>[] { Browser.class },
			(p, m, a) -> {
				switch (m.getName()) {
					case "getCenter": return getCenter();
					case "getNameProperties": return props;
					case "loadResource": return "dialog.bdf".equals(a[0]) ? tinyBdf() : null;
					case "showError": errors.add((String)a[0]); return null;
					case "setPingVersion": pingVersion = (Integer)a[0]; return null;
					default:
						Class<?> t = m.getReturnType();
						return t == boolean.class ? Boolean.FALSE : t == int.class ? Integer.valueOf(0) : null;
				}
			});
		center = new Center(browser, 800, 480, 133, this, this, this, null, props);
		parser = new DmlParser(browser);
	}

	private Center getCenter() { return center; }

	/** Parses one message and acts on it as DdcBrowser.handleData does. */
	public Object deliver(String dml) throws DmlException
	{
		Object obj = parser.parse(dml.getBytes(StandardCharsets.UTF_8));
		if (obj instanceof PopDialog) { center.setPopDialog((PopDialog)obj); }
		else if (obj instanceof Dialog) { center.setDialog((Dialog)obj); }
		else if (obj instanceof InitDataConsumingObject && ((InitDataConsumingObject)obj).dialogFontExists) {
			center.clearActDialogDef();
			center.start();
		}
		else if (obj instanceof ChannelDataConsumingObject) {
			ChannelDataConsumingObject cd = (ChannelDataConsumingObject)obj;
			for (int i = 0; i < cd.getChannelCount(); i++) { listener.channelData(cd.getChannelName(i), cd.getChannelValue(i)); }
			cd.reset();
		}
		return obj;
	}

	/** An Init with the dialog font, then the given root dialog; ends any test with stop(). */
	public static DmlHarness started(String initBody, String dialog) throws DmlException
	{
		DmlHarness h = new DmlHarness();
		h.deliver(INIT + initBody + "</Init>");
		if (dialog != null) { h.deliver(dialog); }
		return h;
	}

	/** Press at dialog coordinates of the active dialog (zoom and offset as Screen maps them). */
	public void press(int x, int y)
	{
		Dialog d = center.getActDialog();
		center.doPressed(d.getScreenXOffset() + x*d.getScreenZoomFactor(), d.getScreenYOffset() + y*d.getScreenZoomFactor());
	}

	/** One timer tick, which paints what is pending. */
	public void tick() { center.onTimer(100); }

	public void stop() { center.stop(); }

	/** A BDF font with the glyphs 0x20..0x7e, each a 3x5 box in a 4x6 cell. */
	static byte[] tinyBdf()
	{
		StringBuilder sb = new StringBuilder("STARTFONT 2.1\nFONT tiny\nSIZE 6 75 75\nFONTBOUNDINGBOX 4 6 0 -1\n"
			+ "STARTPROPERTIES 4\nCHARSET_REGISTRY \"ISO8859\"\nCHARSET_ENCODING \"1\"\nFONT_ASCENT 5\nFONT_DESCENT 1\n"
			+ "ENDPROPERTIES\nCHARS 95\n");
		for (int c = 0x20; c < 0x7f; c++) {
			sb.append("STARTCHAR c").append(c).append("\nENCODING ").append(c)
				.append("\nDWIDTH 4 0\nBBX 4 6 0 -1\nBITMAP\nE0\nA0\nA0\nA0\nE0\n00\nENDCHAR\n");
		}
		return sb.append("ENDFONT\n").toString().getBytes(StandardCharsets.US_ASCII);
	}

	// CommSpi
	public void setListener(CommSpi.Listener aListener) { listener = aListener; }
	public boolean send(byte[] data, int len) { sent.add(new String(data, 0, len, StandardCharsets.UTF_8)); return true; }

	// ScreenSpi
	public void drawImage(int azf, ScreenImage img, int sx, int sy, int w, int h, int dx, int dy, int clr) { glyphs.append((char)(sx/4 + 0x20)); }
	public void fillRect(int x, int y, int w, int h, int clr) {}
	public void changeRect(int x, int y, int w, int h, int from, int to) {}
	public void doRedraw(int x, int y, int w, int h) {}
	public void showBusyCursor() {}
	public void showNormalCursor() {}

	// ImageSpi
	public ScreenImage loadImage(String name, int zoom) { return null; }
	public ScreenImage createImage(int w, int h, byte[] data)
	{
		byte[] px = data.clone();
		return new ScreenImage(w, h) { public byte[] getPixelBytes() { return px; } };
	}
}
