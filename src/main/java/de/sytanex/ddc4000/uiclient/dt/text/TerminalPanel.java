/*
 * Shows a fixed grid of character cells whose content, styles and cursor position are parsed from
 * the string value of a dialog variable. Activation resolves the fonts, splits the component's
 * width and height into column widths and row heights, and looks up the variable. It then
 * registers as the variable's change listener and as a timer listener, and parses the current
 * value into the cells. Each value change re-parses and redraws. Each timer tick flips a blink
 * phase in which blinking cells and the cursor show alternately. Drawing fills the background and
 * paints the cells row by row, honouring the bold, inverse and blink styles.
 */
package de.sytanex.ddc4000.uiclient.dt.text;

import de.sytanex.ddc4000.uiclient.dt.Center;
import de.sytanex.ddc4000.uiclient.dt.Component;
import de.sytanex.ddc4000.uiclient.dt.Dialog;
import de.sytanex.ddc4000.uiclient.dt.Screen;
import de.sytanex.ddc4000.uiclient.dt.variable.Variable;

public class TerminalPanel extends Component
		implements Variable.ChangeListener, Component.TimerListener {

	// Constants
	/** Style codes within virtual terminal */
	public static final int BOLD = 0x01;
	public static final int BLINK = 0x02;
	public static final int INVERS = 0x04;
	/** Standard delay for blinking cells and cursor */
	public static final int DEFAULT_BLINK_DELAY = 500;

	/**
	 * Height of the cursor - actually, it is not a "real" cursor. Doesn't have a
	 * position, not static height and has no character behind it as a foot point.
	 * Just a dash below the character that is seen as "current".
	 */
	public static final int CURSOR_HEIGHT = 2;

	// Cell - attributes of a character
	class Cell {

		// the character
		DrawableCharacter dc; // corresponds to style
		/**
		 * The glyph is cached for this char and style pair; set only fetches it again when either
		 * changes.
		 */
		char c; // character this info is built upon

		// style info, see BOLD,BLINK,INVERS
		byte style;

		// positioning within cell
		byte xOffset;
		/**
		 * Pixel offsets that centre the glyph in its cell, computed by set.
		 */
		byte yOffset;

		// clear all attributes and set invalid
		void clear() {
			// Only glyph, char and style are reset; a cleared cell draws nothing, and because c is
			// 0 the next set always fetches a glyph.
			dc = null;
			c = 0;
			style = 0;
		}

		// set an actual char from feed into our own cells
		void set(char aC, byte aStyle, int aWidth, int aHeight) {

			// may not be set into being unusable?
			if (aC == 0 || aWidth <= 0) {
				// A zero char or a zero-width column leaves nothing to draw; c and style keep
				// their previous values. Widths are zero until layout has run.
				dc = null;
				return;
			}

			// anything to do?
			if (c == aC && style == aStyle) {
				return;
			}

			// take styles over
			c = aC;
			style = aStyle;

			// get characters for set style
			if ((style & BOLD) == 0) {
				// Bold cells take glyphs from boldFont, others from the panel's font; setActivated
				// makes sure both are set before any cell is filled.
				dc = font.getCharacter(aC);
			} else {
				dc = boldFont.getCharacter(aC);
			}

			// now find center
			xOffset = 0;
			yOffset = 0;
			if (dc != null) {
				int dcw = dc.getWidth();
				if (dcw < aWidth) {
					xOffset = (byte) ((aWidth - dcw) / 2);
				}
				int dch = dc.getHeight();
				if (dch < aHeight) {
					yOffset = (byte) ((aHeight - dch) / 2);
				}
			}

		}

		// is bold style set?
		boolean isBold() {
			if ((style & BOLD) != 0) {
				return true;
			} else {
				return false;
			}
		}

		// is blink style set?
		boolean isBlinking() {
			if ((style & BLINK) != 0) {
				return true;
			} else {
				return false;
			}
		}

		// is inversion style set?
		boolean isInvers() {
			if ((style & INVERS) != 0) {
				return true;
			} else {
				return false;
			}
		}

		// draw into parent
		void drawAt(Screen aScreen, int aX, int aY, int aColorIndex) {

			// unusable? may not occur but safety first
			if (dc == null) {
				return;
			}

			// draw into parent
			dc.drawAt(aScreen, aX + xOffset, aY + yOffset, aColorIndex);
		}
	}

	// cells - matrix of characters plus attributes
	private Cell[] cells;

	// cell positioning
	int columnCount;
	int rowCount;
	/**
	 * Filled in setActivated, and only when the component has a positive width and height; until
	 * then they stay zero.
	 */
	private int[] columnWidths;
	private int[] rowHeights;

	// fonts we use; note that it is assumed all bold chars fit within
	// surrounding
	Font boldFont;

	// variable holding the complete data
	private Variable var;
	private String varName;
	private int backgroundColorIndex = -1;

	// cursor position
	int cursorX = -1;
	int cursorY = -1;
	private boolean cursorBlinks = true;
	/**
	 * True when any parsed style had the blink bit. It keeps onTimer toggling, and it lets draw
	 * hide blinking cells in the off phase.
	 */
	private boolean hasBlinkingCells = false;
	private int blinkDelay = DEFAULT_BLINK_DELAY;
	/**
	 * Blink phase, flipped by onTimer.
	 */
	private boolean blinkOn = false;

	// reader results
	private static final int TR_EOF = -1000;
	/**
	 * All negative, so they cannot clash with character codes 0..0xffff; -1000 is also what
	 * hex2Val yields for a non-hex digit.
	 */
	private static final int TR_STYLE = -1;
	private static final int TR_SKIP = -2;

	/**
	 * Constructor.
	 * 
	 * @param aCenter Factory like
	 * @param aDialog Container the terminalpanel is part of
	 * @param aColumns Maximum number of columns
	 * @param aRows Maximum number of rows
	 */

	public TerminalPanel(Center aCenter, Dialog aDialog, int aColumns,
			int aRows) {
		super(aCenter, aDialog);

		// set layout, store stuff that is relevant for look
		if (aColumns <= 0 || aColumns > 80) {
			throw new IllegalArgumentException("bad columns count");
		}
		if (aRows <= 0 || aRows > 50) {
			throw new IllegalArgumentException("bad row count");
		}
		columnCount = aColumns;
		rowCount = aRows;
		columnWidths = new int[aColumns];
		rowHeights = new int[aRows];
		int len = aRows * aColumns;
		cells = new Cell[len];
		while (len-- > 0) {
			cells[len] = new Cell(); // all empty
		}
	}

	/**
	 * Objekt ins Vergessen entlassen. Alle gespeicherten Daten sind danach ungültig.
	 * Alle Bilddaten sind freigegeben.
	 */

	public void dispose() {
		super.dispose();

		// forget stuff
		cells = null;
	}

	/**
	 * Hole des Bolt Schriftart.
	 * 
	 * @return Bold font
	 */

	public Font getBoldFont() {
		return boldFont;
	}

	/**
	 * Setze Bold Schriftart.
	 * 
	 * @param aFont Die Bold Schriftart
	 */

	public void setBoldFont(Font aFont) {
		ensureDeactivated();
		boldFont = aFont;
	}

	/**
	 * Ermittle Hintergrundfarbe
	 * 
	 * @return Hintergrundfarbe
	 */

	public int getBackgroundColorIndex() {
		return backgroundColorIndex;
	}

	/**
	 * Setze Hintergrundfarbe
	 * 
	 * @param aColorIndex Neue Hintergrundfarbe
	 */

	public void setBackgroundColorIndex(int aColorIndex) {
		ensureDeactivatedAndAllowed(32);

		// validate
		if (aColorIndex < 0 || aColorIndex >= 255) {
			// Out-of-range indexes become 0 here rather than -1.
			aColorIndex = 0;
		}

		// set
		backgroundColorIndex = aColorIndex;
	}

	/**
	 * Hole Blinkzeit
	 * 
	 * @return Blinkzeit
	 */

	public int getBlinkDelay() {
		return blinkDelay;
	}

	/**
	 * Setze blinkzeit
	 * 
	 * @param aDelay Neue Blinkzeit, muss > 0
	 */

	public void setBlinkDelay(int aDelay) {
		ensureDeactivated();
		if (aDelay <= 0) {
			throw new IllegalArgumentException("bad blink delay");
		}
		blinkDelay = aDelay;
	}

	/**
	 * Hole den Variablennamen dieses Textfeldes. Der Variablenname darf Leerzeichen
	 * enthalten.
	 * 
	 * @return Name der Variablen
	 */

	public String getVariableName() {
		return varName;
	}

	/**
	 * Setze den Namen der Variablen. Der Variablenname darf Leerzeichen enthalten.
	 * 
	 * @param aName Name der Variablen
	 */

	public void setVariableName(String aName) {
		// Read only by setActivated, so a change while active takes effect on the next activation.
		varName = aName;
	}

	/**
	 * Ermittle ob der Cursor blinkt.
	 * 
	 * @return Ob der Cursor blinkt
	 */

	public boolean isCursorBlinking() {
		return cursorBlinks;
	}

	/**
	 * Setze, ob der Cursor blinkt
	 * 
	 * @param aBlinks Cursor blinkt, wenn true
	 */

	public void setCursorBlinking(boolean aBlinks) {
		cursorBlinks = aBlinks;
	}

	/**
	 * Simple Reader that does hex conversion.
	 */

	private static class TerminalReader {

		private String sourceString;
		private int actIndex;
		/**
		 * Set to 0 on a malformed escape so every later read reports end of data.
		 */
		private int lastIndex; // plus one; string ends can also be reached using
								// lastIndex <= 0 check

		// construct for string to read
		TerminalReader(String aString) {
			sourceString = aString;
			actIndex = 0;
			lastIndex = (aString != null ? aString.length() : 0);
		}

		// at the end of data?
		boolean atEOF() {
			if (actIndex >= lastIndex) {
				return true;
			} else {
				return false;
			}
		}

		// hex to num
		private static int hex2Val(char aHex) {
			if (aHex >= '0' && aHex <= '9') {
				return aHex - '0';
			}
			if (aHex >= 'A' && aHex <= 'F') {
				return (aHex - 'A') + 10;
			}
			if (aHex >= 'a' && aHex <= 'f') {
				return (aHex - 'a') + 10;
			}
			return TR_EOF;
		}

		// read a character
		int readChar() {

			// end of stream reached?
			if (actIndex >= lastIndex) {
				return TR_EOF;
			}

			// get character, eventually decode % puffer
			char c = sourceString.charAt(actIndex++);
			if (c == '%') {
				int i;
				// '%' needs two more characters; otherwise reading ends for good.
				if (actIndex + 1 >= lastIndex) {
					lastIndex = 0;
					return TR_EOF;
				}

				// first byte
				i = hex2Val(sourceString.charAt(actIndex++)) << 4;

				// second byte
				i += hex2Val(sourceString.charAt(actIndex++));

				// check eventually stopped early
				if (i < 0) {
					lastIndex = 0;
					return TR_EOF;
				}
				return i;
			}

			// style command?
			if (c == '#') {
				return TR_STYLE;
			}

			// skip command
			if (c == '+') {
				return TR_SKIP;
			}

			// return raw char
			return c;
		}

		// read a value for an ASCII character
		int readValue() {

			// get char; between '/' and 0x7f
			int c = readChar();
			// Maps a code to its offset from '0': '0' gives 0, '9' gives 9, '/' gives -1, 'A'
			// gives 17. Codes outside '/'..0x7f, including the negative command results, become
			// TR_EOF without ending the reader.
			if (c >= '/' && c <= 0x7f) {
				return c - '0';
			} else {
				return TR_EOF;
			}
		}
	}

	/**
	 * Read out DTT and feed the cell structure.
	 */

	private void recalcText() {

		// reset stuff
		hasBlinkingCells = false;

		// get source to iterate att
		String src = null;
		if (var != null) {
			src = var.getValue();
		}
		// Fewer than two characters cannot hold the cursor coordinates, so the grid is just
		// blanked.
		if (src == null || src.length() < 2) {
			for (int i = 0; i < cells.length; i++) {
				cells[i].clear();
			}
			cursorX = -1;
			cursorY = -1;
			return;
		}

		// read out variables
		TerminalReader tr = new TerminalReader(src);

		// cursor position
		this.cursorX = tr.readValue();
		if (cursorX < 0 || cursorX >= columnCount) {
			this.cursorX = -1; // no display
		}
		this.cursorY = tr.readValue();
		if (cursorY < 0 || cursorY >= rowCount) {
			this.cursorY = -1; // no display
		}

		// first char
		int celli = 0;
		Cell cell = cells[celli];

		// get elements and fill into cells
		byte actstyle = 0;
		// After the cursor, each item is a style switch, a skip run, or a character for the next
		// cell, filled in row-major order until the grid is full.
		loop: while (!tr.atEOF()) {

			// get next character, style or skip
			int c = tr.readChar();
			if (c == TR_EOF) {
				break loop;
			}

			// take action for character
			switch (c) {
			case TR_STYLE: {

				// get style for upcoming characters
				c = tr.readValue();
				// An unreadable style value keeps the current style; a valid one applies to all
				// following characters until the next '#'.
				if (c != TR_EOF) {
					actstyle = (byte) c;

					// get if blinking is used
					if ((actstyle & BLINK) != 0) {
						hasBlinkingCells = true;
					}
				}
			}
				break;
			case TR_SKIP: {

				// get skip length
				c = tr.readValue();

				// pass empty cell in, (pointer twice)
				while (c-- > 0) {
					cell.clear();
					if (++celli >= cells.length) {
						break loop;
					}
					cell = cells[celli];
				}
			}
				break;
			default:
				// Character code 0 is ignored without advancing to the next cell.
				if (c > 0 && c <= 0xffff) {

					// set character to cell
					cell.set((char) c, actstyle, columnWidths[celli % columnCount],
							rowHeights[celli / columnCount]);

					// get next cell
					if (++celli >= cells.length) {
						break loop;
					}
					cell = cells[celli];
				}
				break;
			}
		}

		// fill up rest of cells
		while (celli < cells.length) {
			cells[celli++].clear();
		}
	}

	/**
	 * Set up stuff;
	 */

	public void setActivated(boolean aActivated) {
		if (activated == aActivated) {
			return;
		}

		// if not activating, release some stuff
		int i;
		if (!aActivated) {
			// Deactivation unregisters from the variable and the timer and drops the variable
			// reference.
			if (var != null) {
				var.removeChangeListener(this);
				var = null;
			}
			removeTimerListener(this);
			var = null;
			super.setActivated(false);
			return;
		}

		// validate stuff near color
		if (backgroundColorIndex < 0 || backgroundColorIndex == getEffectiveColorIndex()) {
			throw new IllegalStateException("bad background color");
		}

		// set av no set
		if (font == null) {
			// Font falls back to the effective font, and the bold font falls back to the normal
			// one.
			font = getEffectiveFont();
		}
		if (font == null) {
			throw new IllegalStateException("no font set");
		}
		if (boldFont == null) {
			boldFont = font;
		}

		// validate variable
		if (varName == null) {
			throw new IllegalStateException("variable name not set");
		}
		var = dialog.getVariable(varName, true);

		// get column widths
		if (width > 0 && height > 0) {

			// round to get equal distribution of column widths
			int act = 0;
			// Example: width 100 with 3 columns gives boundaries 33, 66, 100 and widths 33, 33,
			// 34, so widths differ by at most one and add up to the width.
			for (i = 0; i < columnCount; i++) {
				int next = ((i + 1) * width) / columnCount;
				columnWidths[i] = next - act;
				act = next;
			}

			// same with rows
			act = 0;
			for (i = 0; i < rowCount; i++) {
				int next = ((i + 1) * height) / rowCount;
				rowHeights[i] = next - act;
				act = next;
			}
		}

		// activate
		try {
			// Listeners are registered only after the base class activated. On failure the
			// variable reference is dropped, the base class is deactivated and the exception
			// rethrown. The first parse fills the cells only once both listeners are in place.
			super.setActivated(true);
		} catch (RuntimeException re) {

			// wenn Fehler, abmontieren
			var = null;
			super.setActivated(false);
			throw re;
		}

		// install listeners
		var.addChangeListener(this);
		addTimerListener(this);

		// read out DTT into terminal panel structure
		recalcText();
	}

	/**
	 * Komponente auf Bildschirm zeichnen. Sie muss moeglicherweise aktiviert sein.
	 * 
	 * @param aScreen Bildschirm, auf den gezeichnet werden soll
	 * @param parentX X-Position des Parent bezogen auf das Ziel
	 * @param parentY Y-Position des Parent bezogen auf das Ziel
	 */

	public void draw(Screen aScreen, int parentX, int parentY) {

		// if not existing, no display
		if (!activated) {
			return;
		}

		// draw by with effectives
		draw(aScreen, parentX, parentY, getEffectiveColorIndex(), backgroundColorIndex);
	}

	/**
	 * Panel mit gegebener Vordergrundfarbe zeichnen.
	 * 
	 * @param aScreen Bildschirm auf dem gezeichnet werden soll
	 * @param parentX X-Position innerhalb der Pixmap
	 * @param parentY Y-Position innerhalb der Pixmap
	 * @param aColorIndex Vordergrundfarbe
	 */

	public void draw(Screen aScreen, int parentX, int parentY, int aColorIndex) {
		// Draws with a caller-chosen foreground and the stored background color.
		draw(aScreen, parentX, parentY, aColorIndex, backgroundColorIndex);
	}

	// generic draw with colors set
	synchronized void draw(Screen aScreen, int parentX, int parentY,
			int aColorIndex, int aBackgroundColorIndex) {

		// if not existing, no display
		if (!activated) {
			// Synchronized like valueChanged, so a paint never sees the cells half re-parsed.
			return;
		}

		// get visibility into clipping area
		if (!aScreen.isInClip(parentX, parentY, this)) {
			return;
		}

		// draw foreground
		super.draw(aScreen, parentX, parentY);

		// get work area size and depths
		long oldclip = aScreen.clipClip(parentX + x, parentY + y, width, height);

		// get offset to visible area
		parentX += this.x;
		parentY += this.y;

		// get offset to actual character
		int actx = parentX;
		// actx and y2 track the top-left of the current cell. The cursor is drawn afterwards as a
		// CURSOR_HEIGHT bar at the bottom of its row, at x = cursorX*width/columnCount, which
		// matches the column starts. Example: width 100, 3 columns, cursorX 2 gives 66.
		int y2 = parentY;

		// draw all characters
		int actcolumn = 0;
		int actrow = 0;
		// The whole area is filled first, so cleared cells need no drawing of their own.
		aScreen.fillRect(parentX, parentY, width, height, aBackgroundColorIndex);
		for (int i = 0; i < cells.length; i++) {
			Cell c = cells[i];

			// get cell width
			int cellw = columnWidths[actcolumn];
			int cellh = rowHeights[actrow];

			// get actual color
			int col;
			// Inverse cells get a foreground-colored block and their glyph in the background
			// color.
			if (c.isInvers()) {
				col = aBackgroundColorIndex;
				aScreen.fillRect(actx, y2, cellw, cellh, aColorIndex); // large
																		// enough
																		// rect
			} else {
				col = aColorIndex;
			}

			// actually draw
			if (!hasBlinkingCells || blinkOn || !c.isBlinking()) {
				c.drawAt(aScreen, actx, y2, col);
			}

			// next char
			actcolumn++;
			// After the last column, x returns to the left edge and y moves down by the row
			// height.
			if (actcolumn >= columnCount) {
				actcolumn = 0;
				actx = parentX;
				y2 += cellh;
				actrow++;
			} else {
				actx += cellw;
			}
		}

		// cursor eventually included
		if ((!cursorBlinks || !blinkOn) && cursorX >= 0 && cursorY >= 0) {

			// draw simple line
			aScreen.changeRect(parentX + (cursorX * width) / columnCount,
					parentY + ((cursorY + 1) * height) / rowCount - CURSOR_HEIGHT,
					columnWidths[cursorX], CURSOR_HEIGHT, aColorIndex,
					aBackgroundColorIndex);
		}

		// con clip
		aScreen.setClip(oldclip);
	}

	// variable listener
	public synchronized void valueChanged(Variable aVar) {
		// recalc text and redraw
		if (activated) {
			// Re-parses the new value and repaints; changes arriving while inactive are ignored
			// because activation parses anyway.
			recalcText();
			redraw();
		}
	}

	// register at timer to get blinking
	public int getDelay() {
		// Reports blinkDelay as the period of this timer listener.
		return blinkDelay;
	}

	/**
	 * A tick does nothing unless blinking cells exist or a cursor is visible. Otherwise the phase
	 * flips and a redraw shows blinking cells in the on phase and a blinking cursor in the off
	 * phase.
	 */
	public void onTimer(long aTimeCount) {

		// need to do anything?
		if (!activated || (!hasBlinkingCells && (this.cursorX < 0 || this.cursorY < 0))) {
			return;
		}

		// simply toggle blinking state
		blinkOn = !blinkOn;

		// simply redraw if cursor or blinking on
		redraw();
	}
}
