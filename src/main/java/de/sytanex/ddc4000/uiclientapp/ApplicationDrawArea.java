/*
 * Acts as the browser's screen and image provider, drawing into an off-screen RGB buffer the size
 * of the logical screen. paint copies that buffer to the window scaled by the largest whole-number
 * factor that fits, then overlays the connection-state label. Mouse presses are divided back by
 * the same factor before going to the browser center. Key input arrives through a hidden text
 * field that keeps focus and also carries clipboard pastes into the browser's paste buffer. The
 * buffer is created only in addNotify, and drawing locks on it.
 */
package de.sytanex.ddc4000.uiclientapp;

import de.tellara.kup.util.DdcColors;
import de.tellara.kup.util.ImageUtils;
import de.sytanex.ddc4000.uiclient.browser.Browser;
import de.sytanex.ddc4000.uiclient.dt.ImageSpi;
import de.sytanex.ddc4000.uiclient.dt.ScreenImage;
import de.sytanex.ddc4000.uiclient.dt.ScreenSpi;

import java.awt.Color;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.TextField;
import java.awt.Toolkit;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;
import java.awt.image.BufferedImage;
import java.awt.image.MemoryImageSource;
import java.io.IOException;
import java.io.InputStream;
import java.util.StringTokenizer;

public final class ApplicationDrawArea extends Container implements
										    ScreenSpi,
											ImageSpi {
	
	/** Font for the connection state label */
	private static final Font NOCONN_FNT = new Font("Dialog", Font.BOLD, 20);
	
	private Image offScreen;
	private Graphics offScreenGraphics;
	
	private Browser browser;
	private boolean inPaste = false;
	TextField clipboardField;

	/**
	 * Starts at the logical screen size; a parent layout may enlarge it, which is what makes zoom
	 * factors above 1 possible.
	 */
	ApplicationDrawArea(Browser aBrowser) {
		browser = aBrowser;
		
		this.setSize(DdcBrowser.getScreenWidth(), DdcBrowser.getScreenHeight());
		
		this.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				if (!ApplicationDrawArea.this.isVisible())
					return;

				Dimension dim = ApplicationDrawArea.this.getSize();

				// Uses the same integer factor as paint, so clicks map onto the drawn image. For
				// example, a 1600x900 area over an 800x480 screen gives xf 2 and yf 1; both become
				// 1, so a click at (700, 300) is passed on unchanged.
				int xf = dim.width / DdcBrowser.getScreenWidth();
				if (xf < 1)
					xf = 1;
				
				int yf = dim.height / DdcBrowser.getScreenHeight();
				if (yf < 1)
					yf = 1;
				
				if (xf > yf)
					xf = yf;
				
				if (yf > xf)
					yf = xf;
				
				DdcBrowser.theBrowser.getCenter().doPressed(e.getX() / xf, e.getY() / yf);
			}
		});
		
		
		// Focus is kept on this field by the focus listener and the first paint, so all key events
		// reach the browser through its listeners.
		clipboardField = new TextField();
		clipboardField.setEditable(true);
		this.add(clipboardField);
		clipboardField.setBounds(5000, 5000, 100, 20); // off-screen, only receives keyboard and clipboard input
		clipboardField.addTextListener(new TextListener() {
			public void textValueChanged(TextEvent aE) {
				// A text change counts as a paste only while keyPressed has set inPaste, and the
				// flag is cleared first. The text then goes into pasteBuffer, and a synthetic key
				// press with CTRL_MASK and VK_V is sent to the center, so the center sees the key
				// only after the buffer is filled.
				if (inPaste) {
					inPaste = false;
					DdcBrowser.theBrowser.pasteBuffer = ApplicationDrawArea.this.clipboardField.getText();
					KeyEvent ke = new KeyEvent(
							ApplicationDrawArea.this.clipboardField,
							KeyEvent.KEY_PRESSED,
							System.currentTimeMillis(),
							KeyEvent.CTRL_MASK,
							KeyEvent.VK_V,
							(char) 0x16
					);
					DdcBrowser.theBrowser.getCenter().doKey(ke);
				}
			}
			
		});
	
		clipboardField.
		addKeyListener(
		new KeyAdapter() {

		// Holds the char of the last keyPressed that the center accepted, so the following
		// keyTyped for the same char is not forwarded a second time; every keyTyped resets it, so
		// only the typed event directly after is suppressed.
		char lastPressedkey = 0;

		public void keyTyped(KeyEvent e) {				
			if (isVisible()) {
				if (lastPressedkey != e.getKeyChar()) {								
					DdcBrowser.theBrowser.getCenter().doKey(e);
				}
			}
			lastPressedkey = 0;
		}

		public void keyPressed(KeyEvent e) {
			lastPressedkey = 0;
			if (isVisible()) {
				// The char that is paired with VK_V above is not forwarded here; instead the field
				// gets placeholder text, fully selected, so that the field's own paste replaces
				// the selection, changes the text and triggers the text listener.
				if (e.getKeyChar() == 0x16) {

					ApplicationDrawArea.this.clipboardField.setText("?????");
					ApplicationDrawArea.this.clipboardField.selectAll();
					ApplicationDrawArea.this.inPaste = true;
				}
				else {
					// This char is replaced by a fresh KEY_PRESSED event with CTRL_MASK and VK_C
					// sourced from the field, and any pending paste is cancelled.
					if (e.getKeyChar() == 0x3) {
						e = new KeyEvent(
								ApplicationDrawArea.this.clipboardField,
								KeyEvent.KEY_PRESSED,
								System.currentTimeMillis(),
								KeyEvent.CTRL_MASK,
								KeyEvent.VK_C,
								(char) 0x3
						);
						ApplicationDrawArea.this.inPaste = false;
					}
					// The result of doKey decides suppression: true records the char so that the
					// matching keyTyped is dropped.
					if (DdcBrowser.theBrowser.getCenter().doKey(e)) {
						lastPressedkey = e.getKeyChar();
					}
				
				}

			}
		}

		});

		FocusListener fl = new FocusListener() {
			public void focusGained(FocusEvent e) {
				// Focus that reaches the container is handed on to the hidden field; the field's
				// own focus events are ignored, so requests do not loop.
				if (e.getSource() == ApplicationDrawArea.this) {
					ApplicationDrawArea.this.clipboardField.requestFocus();
				}
			}
			
			public void focusLost(FocusEvent e) {
				
			}
		};
		this.addFocusListener(fl);
		clipboardField.addFocusListener(fl);
	}
	
	public Browser getBrowser()
	{
		return browser;
	}

	public void addNotify() {
		super.addNotify();
		
		// Created once, when the component first becomes displayable, at the logical screen size;
		// the drawing methods all draw into and lock on offScreen, so they rely on this having
		// run.
		if (offScreen == null) {
			offScreen = new BufferedImage(
										DdcBrowser.getScreenWidth(),
										DdcBrowser.getScreenHeight(),
										BufferedImage.TYPE_INT_RGB
			);
			offScreenGraphics = offScreen.getGraphics();
		}
	}
	
	
	/**
	 * paint draws the whole buffer over the area, so update simply delegates to it.
	 */
	public void update(Graphics g)
	{
		paint(g);
	}
	
	private boolean firstPaint = true;
	public synchronized void paint(Graphics g)
	{
		// Focus is requested once, on first paint, so key input reaches the hidden field from the
		// start.
		if (firstPaint) {
			clipboardField.requestFocus();
			firstPaint = false;
		}
		int sw = DdcBrowser.getScreenWidth();
		int sh = DdcBrowser.getScreenHeight();
		
		Dimension d = this.getSize();

		int xf = d.width / sw;
		if (xf < 1)
			xf = 1;
		
		int yf = d.height / sh;
		if (yf < 1)
			yf = 1;

		// The smaller of the two factors, each at least 1, keeps the aspect ratio: 1700x1000 over
		// an 800x480 screen gives xf 2 and yf 2, so the buffer is drawn at 1600x960.
		int zoomFactor;
		if (xf > yf)
			zoomFactor = yf;
		else
			zoomFactor = xf;
		
		synchronized(offScreen) {
			offScreen.flush();
			
			if (zoomFactor != 1)
				g.drawImage(
						offScreen,
						0, 0,
						sw * zoomFactor, sh * zoomFactor,
						0, 0,
						sw, sh,
						this
				);
			else
				g.drawImage(offScreen, 0, 0, this);
		}
		
		// A non-null connection-state label is drawn on top of the image at the same zoom.
		String label = browser.getConnectionStateLabel();
		
		if (label != null)
			paintLabel(g, zoomFactor, zoomFactor, label);
	}
	
	private void paintLabel(Graphics g, int aXFactor, int aYFactor, String aLabel)
	{
		if (aLabel == null || aLabel.length() <= 0)
			return;
		
		Font oldfont = g.getFont();
		Color oldcolor = g.getColor();
		g.setFont(NOCONN_FNT);
		g.setColor(Color.black);
		FontMetrics fm = g.getFontMetrics();
		// StringTokenizer treats each '#' as a delimiter, so a run of '#' separates lines. Lines
		// stack upward from the bottom: with 3 lines yoffs starts at 60, giving baselines at
		// scaled height minus 60, 40 and 20. Each line is centered, or starts at 0 when wider than
		// the scaled screen.
		StringTokenizer st = new StringTokenizer(aLabel, "##");
		int yoffs = 20 * st.countTokens();
		while (st.hasMoreTokens()) {
			String line = st.nextToken();
			int tw = fm.stringWidth(line);
			int xpos;
			if (tw >= DdcBrowser.getScreenWidth() * aXFactor)
				xpos = 0;
			else
				xpos = DdcBrowser.getScreenWidth() * aXFactor / 2 - tw / 2;
			
			g.drawString(line, xpos, DdcBrowser.getScreenHeight() * aYFactor - yoffs);
			
			yoffs -= 20;
		}
		g.setColor(oldcolor);
		g.setFont(oldfont);
	}
	
	/** ImageSpi method */
	public ScreenImage.AwtScreenImage loadImage(String anImageName, int aZoomFactor)
	{
		InputStream is = null;
		Image img = null;
		boolean dontusesid = false;
		
		// A leading '!' is removed and sets dontusesid, which is passed on to the server request.
		if (anImageName.charAt(0) == '!') {
			anImageName = anImageName.substring(1);
			dontusesid = true;
		}
		
		try {
			// Lookup order: a name without a leading slash is first tried from the classpath root,
			// then relative to this class's package, and finally from the server with a 2000
			// timeout; null is returned when all of them fail.
			if (anImageName.charAt(0) != '/') // try from classpath root first
				is = this.getClass().getResourceAsStream('/' + anImageName);
			
			if (is == null) { // try UI path next
				is = this.getClass().getResourceAsStream(anImageName);
				if (is == null) {// finally try from server
					is = DdcBrowser.theBrowser.getHttpInputStream(anImageName, true, dontusesid, 2000);
					if (is == null) {
						System.out.println("Resource not found: " + anImageName);
						return null;
					}
				}
			}
			
			// hack: convert stream to array so we can createImage
			int maxSize = 65536;
			// Reads the stream byte by byte into a buffer that doubles when full (65536, then
			// 131072, and so on), then copies exactly i bytes out, because the toolkit decodes the
			// image from one complete array.
			int i = 0;
			byte[] tempbuf = new byte[maxSize];
			int b;
			while ((b = is.read()) >= 0) {
				if (i >= maxSize) {
					maxSize *= 2;
					byte[] newbuf = new byte[maxSize];
					for (int j = 0; j < tempbuf.length; j++)
						newbuf[j] = tempbuf[j];
					tempbuf = newbuf;
				}
				tempbuf[i++] = (byte)b;
			}
			
			byte[] retbuf = new byte[i];
			for (i = 0; i < retbuf.length; i++)
				retbuf[i] = tempbuf[i];
			tempbuf = null;
			
			// A null image or a failed prepareAndWait makes the whole load return null.
			img = Toolkit.getDefaultToolkit().createImage(retbuf);
			if (img == null || !ImageUtils.prepareAndWait(img))
				return null;
			
			// Only a factor of 2 triggers scaling; any other value keeps the original size.
			if (aZoomFactor == 2) {
				try {
					img = ImageUtils.zoomImage(img, aZoomFactor);
				}
				catch (Exception exc) {
					exc.printStackTrace();
					return null;
				}
			}
			
			return new ScreenImage.AwtScreenImage(ImageUtils.ensureDdcImage(img));
		}
		catch (IOException ioe) {
			ioe.printStackTrace();
			return null;
		}
		finally {
			try {
				if (is != null)
					is.close();
			}
			catch (IOException ioe2) {}
		}
	}
	
	
	public ScreenImage.AwtScreenImage createImage(int width, int height, byte[] data)
	{
		// data must hold at least width*height bytes, one color index per pixel read through
		// DDC_COLOR_MODEL; the copy keeps the image apart from later changes to data.
		int len = width * height;
		byte[] imgbytes = new byte[len];
		System.arraycopy(data, 0, imgbytes, 0, len);
		MemoryImageSource mis = new MemoryImageSource(width, height, DdcColors.DDC_COLOR_MODEL, imgbytes, 0, width);
		Image img = this.createImage(mis);
		if (img == null)
			return null;
		return new ScreenImage.AwtScreenImage(ImageUtils.ensureDdcImage(img));
	}
	
	public synchronized void drawImage(
			int aZoomFactor,
			ScreenImage anImage,
			int aSrcX, int aSrcY, int aSrcWidth, int aSrcHeight,
			int aScreenX, int aScreenY,
			int aColorIndex
	)
	{
		if (!(anImage instanceof ScreenImage.AwtScreenImage))
			return;
		
		// Nothing is drawn when the source is empty or the target origin lies right of or below
		// the screen.
		if (aSrcWidth <= 0 || aSrcHeight <= 0 || aScreenX >= DdcBrowser.getScreenWidth() || aScreenY >= DdcBrowser.getScreenHeight())
			return;
		
		synchronized(offScreen) {
			
			// A valid color index first fills the whole requested target area, before clipping, so
			// that area is covered even where the image turns out smaller.
			Color color = DdcColors.getDdcColorByIndex(aColorIndex);
			if (color != null) {
				offScreenGraphics.setColor(color);
				offScreenGraphics.fillRect(
										aScreenX, aScreenY,
										aZoomFactor * aSrcWidth,
										aZoomFactor * aSrcHeight
				);
			}
	
			if (anImage.width <= 0 || anImage.height <= 0 || aSrcX >= anImage.width || aSrcY >= anImage.height)
				return;
			
			// Clips the source to the image: image width 100, aSrcX 80 and width 50 give sx2 100
			// and width 20, so the target is 20*zoom wide rather than 50*zoom.
			int sx2 = aSrcX + aSrcWidth;
			if (sx2 > anImage.width) {
				sx2 = anImage.width;
				aSrcWidth = anImage.width - aSrcX;
			}
			int sy2 = aSrcY + aSrcHeight;
			if (sy2 > anImage.height) {
				sy2 = anImage.height;
				aSrcHeight = anImage.height - aSrcY;
			}
			if (aSrcWidth <= 0 || aSrcHeight <= 0)
				return;
					
			// Copies the source rectangle (aSrcX, aSrcY)-(sx2, sy2) to a target that is
			// aZoomFactor times its size, scaling while drawing.
			offScreenGraphics.drawImage(
									((ScreenImage.AwtScreenImage)anImage).image,
									aScreenX, aScreenY,
									aScreenX + aZoomFactor * aSrcWidth,
									aScreenY + aZoomFactor * aSrcHeight,
									aSrcX, aSrcY, sx2, sy2,
									this
			);
		}
	}
	
	

	public void fillRect(int x, int y, int width, int height, int colorIndex)
	{
		// Index 0xfe is not filled directly; it is turned into changeRect with indices 0x00 and
		// 0xd7.
		if (colorIndex == 0xfe) {
			changeRect(x, y, width, height, 0x00, 0xd7);
			return;
		}

		Color color = DdcColors.getDdcColorByIndex(colorIndex);
		if (color == null)
			return;
		
		synchronized(offScreen) {
			offScreenGraphics.setColor(color);
			offScreenGraphics.fillRect(x, y, width, height);
		}
	}


	public void changeRect(
					int x, int y,
					int width, int height,
					int color1Index, int color2Index
	)
	{
		// XOR fill: pixels of color1 become color2 and the reverse, so the same call twice
		// restores the area. Paint mode is restored afterwards so that later fills draw normally.
		Color color1 = DdcColors.getDdcColorByIndex(color1Index);
		Color color2 = DdcColors.getDdcColorByIndex(color2Index);
		
		if (color1 == null || color2 == null)
			return;
		
		synchronized(offScreen) {
			offScreenGraphics.setColor(color1);
			offScreenGraphics.setXORMode(color2);
			offScreenGraphics.fillRect(x, y, width, height);
			offScreenGraphics.setPaintMode();
		}
	}




	public void doRedraw(int x, int y, int width, int height)
	{
		// Only emptiness is checked; the whole component is repainted, not just the given
		// rectangle.
		if (width <= 0 || height <= 0)
			return;
		
		this.repaint();
	}
	
	
	
	public void showBusyCursor()
	{
		this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
	}
	
	public void showNormalCursor()
	{
		this.setCursor(Cursor.getDefaultCursor());
	}
		
}
