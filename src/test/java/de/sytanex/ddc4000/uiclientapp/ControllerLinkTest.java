package de.sytanex.ddc4000.uiclientapp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.sytanex.ddc4000.uiclient.dt.Center;
import de.sytanex.ddc4000.uiclient.dt.Dialog;
import de.sytanex.ddc4000.uiclient.dt.PopDialog;

import java.awt.EventQueue;
import java.awt.FileDialog;
import java.awt.Graphics;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

import stub.ControllerStandIn;

/**
 * The client's jobs on the wire (B1-B7, C4, C9-C12, A12), run by the client's own main in this JVM
 * (needs a display: xvfb-run) against the controller stand-in of stubs/ as the host.
 */
class ControllerLinkTest {

	@TempDir
	Path dir;
	private ControllerStandIn host;
	private DdcBrowser browser;

	/** starts the stand-in and the client's main on it and waits for the main dialog */
	private void start(boolean http, boolean deny) throws Exception {
		host = new ControllerStandIn(Path.of("stubs"), 0, deny);
		startClient(host.getPort(), http, 20);
		if (!deny)
			awaitDialog("main");
	}

	/** starts the client's main on a controller at 127.0.0.1:port */
	private void startClient(int port, boolean http, int maxServerDelaySeconds) throws Exception {
		Path cfg = Files.writeString(dir.resolve("c.cfg"), "DdcIp=127.0.0.1\nDdcPort=" + port + "\nUseHttpDml=" + http
				+ "\nSaveWinDimension=false\nMaxServerDelaySeconds=" + maxServerDelaySeconds + "\n");
		DdcBrowser.theBrowser = null;
		new Thread(() -> DdcBrowser.main(new String[] { "-c" + cfg, "-q" })).start();
		await(() -> DdcBrowser.theBrowser != null);
		browser = DdcBrowser.theBrowser;
	}

	@AfterEach
	void stop() throws Exception {
		if (browser != null)
			browser.stopConnection();
		if (DdcBrowser.theBrowserFrame != null)
			DdcBrowser.theBrowserFrame.dispose();
		if (host != null)
			host.close();
	}

	private interface Condition {
		boolean holds() throws Exception;
	}

	private static void await(Condition c) throws Exception {
		for (int i = 0; i < 300 && !c.holds(); i++)
			Thread.sleep(50);
		assertTrue(c.holds());
	}

	private Center center() {
		return browser.getCenter();
	}

	private void awaitDialog(String helpId) throws Exception {
		await(() -> browser.getConnectionState() == 8 && center().getActDialog() != null
				&& helpId.equals(center().getActDialog().getHelpId()));
		Thread.sleep(300); // an ActionList takes presses only within what it drew last (100 ms redraw timer)
	}

	private void open(String dialog) throws Exception {
		center().comm.send("DLG " + dialog);
		awaitDialog(dialog);
	}

	private String value(String variable) {
		return center().getActDialog().getVariable(variable, true).getValue();
	}

	private static int zoom() {
		return Math.max(1, Math.min(DdcBrowser.drawArea.getWidth() / 800, DdcBrowser.drawArea.getHeight() / 480));
	}

	/** a mouse press on the draw area at a point of the 320x240 dialog, which is drawn x2 at x 80 */
	private static void press(int x, int y) throws Exception {
		int z = zoom();
		EventQueue.invokeAndWait(() -> DdcBrowser.drawArea.dispatchEvent(new MouseEvent(DdcBrowser.drawArea,
				MouseEvent.MOUSE_PRESSED, 0, 0, (80 + 2 * x) * z, 2 * y * z, 1, false, MouseEvent.BUTTON1)));
	}

	/** the rows of the pixels of a colour that the draw area shows inside the trend's graph, top first */
	private static List<Integer> rowsInGraph(int rgb) throws Exception {
		int z = zoom();
		BufferedImage img = new BufferedImage(800 * z, 480 * z, BufferedImage.TYPE_INT_RGB);
		EventQueue.invokeAndWait(() -> {
			Graphics g = img.getGraphics();
			DdcBrowser.drawArea.paint(g);
			g.dispose();
		});
		List<Integer> rows = new ArrayList<>();
		for (int y = 44 * z; y < 300 * z; y++)
			for (int x = 144 * z; x < 632 * z; x++)
				if ((img.getRGB(x, y) & 0xFFFFFF) == rgb)
					rows.add(y / z);
		return rows;
	}

	@ParameterizedTest
	@ValueSource(booleans = { true, false })
	void connectsOverEitherTransportAndShowsTheMainDialog(boolean http) throws Exception {
		start(http, false);
		assertEquals(browser.getSessionId(), center().variableHome.get("sessionId").getValue());
		assertTrue(browser.getSessionId().startsWith("S"));
	}

	@Test
	void reconnectsAfterClose() throws Exception {
		start(true, false);
		center().comm.send("CLOSE bye");
		await(() -> browser.getConnectionState() == 7 && "bye".equals(browser.getConnectionStateLabel()));
		awaitDialog("main");
	}

	@Test
	void deniedClientStaysDenied() throws Exception {
		start(false, true);
		await(() -> browser.getConnectionState() == 6);
		Thread.sleep(2500);
		assertEquals(6, browser.getConnectionState());
		assertEquals("stand-in refuses clients (-deny)", browser.getConnectionStateLabel());
	}

	@Test
	void channelValuesReachTheVariables() throws Exception {
		start(false, false);
		await(() -> "12.3".equals(value("outTemp")));
		center().comm.send("SET AT1=7.5");
		await(() -> "7.5".equals(value("outTemp")));
	}

	@Test
	void editedValueIsSentAndComesBack() throws Exception {
		start(true, false);
		open("numbers");
		await(() -> "21.5".equals(value("sp")));
		for (int i = 0; i < 3; i++)
			press(90, 180); // Del: "21.5" becomes "2"
		press(70, 159); // 3
		press(100, 230); // Save: confirm, Send "SET SP1=#{sp} FAN=#{fan}"
		await(() -> "23.0".equals(host.value("SP1")));
		press(20, 230); // Back: main shows the stored value
		awaitDialog("main");
		await(() -> "23.0".equals(value("sp")));
	}

	@Test
	void loginWithTheRightPasswordOpensTheNextDialog() throws Exception {
		start(false, false);
		open("login");
		press(120, 58); // password field
		for (int x : new int[] { 94, 175, 13, 13 }) // 4 7 1 1
			press(x, 159);
		press(120, 230);
		awaitDialog("service");
	}

	@Test
	void trendGraphGetsThePointsOfEachNewValue() throws Exception {
		start(true, false);
		open("trend");
		Thread.sleep(1100); // the stand-in records one sample a second
		center().comm.send("SET AT1=15");
		await(() -> rowsInGraph(0xFF0000).size() > 0);
		int before = rowsInGraph(0xFF0000).size();
		Thread.sleep(1100);
		center().comm.send("SET AT1=25");
		await(() -> rowsInGraph(0xFF0000).size() > before + 10);
		Thread.sleep(300);
		// y centre 15, range -30 over the graph's 130 rows from y 20 (drawn x2): 25 lies at row
		// 2 * (85 - 43.3), where the graph area's point mark (6 rows) covers the line's end
		double row25 = 2 * (20 + 65 - 43.3);
		assertEquals(row25, rowsInGraph(0x000099).get(0) + 3, 2);
		assertEquals(row25, rowsInGraph(0xFF0000).get(0), 6);
	}

	@Test
	void stationButtonSendsTheStationsCommand() throws Exception {
		start(false, false);
		press(300, 40); // station 1: "DLG numbers"
		awaitDialog("numbers");
	}

	@Test
	void stationTileSendsItsStationsCommand() throws Exception {
		start(false, false);
		open("stations");
		press(150, 58); // tile of station 5: "DLG alarms"
		awaitDialog("alarms");
	}

	@Test
	void pingTimeoutLeavesTheClosedLabel() throws Exception {
		try (ServerSocket silent = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
			startClient(silent.getLocalPort(), false, 6); // a controller that takes the link and never answers
			await(() -> browser.getConnectionState() == 7);
			Thread.sleep(1000);
			assertEquals(7, browser.getConnectionState());
		}
	}

	@Test
	void messageBoxFromTheControllerShowsItsText() throws Exception {
		start(true, false);
		center().comm.send("MSG Filter due");
		await(() -> center().getActDialog() instanceof PopDialog);
		Dialog box = center().getActDialog();
		assertEquals("msg", ((PopDialog) box).getName());
		assertEquals("Filter due", box.getVariable("msgtext", true).getValue());
	}

	@Test
	void downloadSavesTheResourceToTheChosenFile() throws Exception {
		start(false, false);
		open("download");
		press(40, 38); // LoadResource oid="report.txt"
		FileDialog[] fd = new FileDialog[1];
		await(() -> {
			for (Window w : Window.getWindows())
				if (w instanceof FileDialog && w.isShowing())
					fd[0] = (FileDialog) w;
			return fd[0] != null;
		});
		assertEquals("report.txt", fd[0].getFile());
		EventQueue.invokeAndWait(() -> {
			fd[0].setDirectory(dir.toString() + File.separator);
			fd[0].setVisible(false);
		});
		// the file is saved where the dialog points (AWT's own dialog may keep its own folder)
		Path saved = Path.of(fd[0].getDirectory() + fd[0].getFile());
		try {
			await(() -> Files.exists(saved));
			assertEquals(Files.readString(Path.of("stubs/res/report.txt")), Files.readString(saved));
		} finally {
			Files.deleteIfExists(saved);
		}
	}

	@Test
	void channelValueEqualToTheLastOneIsNotDeliveredAgain() throws Exception {
		start(true, false);
		await(() -> "12.3".equals(value("outTemp")));
		center().getActDialog().getVariable("outTemp", true).setValue("1");
		center().comm.send("SET AT1=12.3");
		center().comm.send("SET SP1=22.0"); // a later message that does arrive
		await(() -> "22.0".equals(value("sp")));
		assertEquals("1.0", value("outTemp"));
		center().comm.send("SET AT1=12.4");
		await(() -> "12.4".equals(value("outTemp")));
	}

	@Test
	void invalidEditIsNotConfirmedSoTheOldValueIsSent() throws Exception {
		start(false, false);
		open("numbers");
		press(120, 180); // Clear
		press(70, 159); // 3
		press(70, 159); // 3: 33 is above maxvalue 30
		press(100, 230); // Save
		Thread.sleep(1000);
		assertEquals("21.5", value("sp"));
		assertEquals("21.5", host.value("SP1"));
	}

	@Test
	void errorAfterTheFirstDialogKeepsTheLink() throws Exception {
		start(true, false);
		String sid = browser.getSessionId();
		open("login");
		press(120, 58);
		press(13, 159); // password "1"
		press(120, 230); // LOGIN: the stand-in answers with an Error
		Thread.sleep(1500);
		assertEquals("login", center().getActDialog().getHelpId());
		assertEquals(8, browser.getConnectionState());
		assertEquals(sid, browser.getSessionId());
	}
}
