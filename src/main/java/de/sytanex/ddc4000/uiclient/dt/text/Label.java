/*
 * Renders one line of text as a prebuilt pixmap inside the component's bounds. While the label is
 * deactivated, the setters store the text, font, alignment, rotation, colors and cut settings, and
 * most of them mark the layout stale. setActivated runs recalcTextPosition. That method measures
 * the text and shortens it with a cut text when it is too wide. It then draws the glyphs into a
 * pixmap, rotates the pixmap and computes where the text sits. draw blits that pixmap at the
 * computed offset. redraw repaints the whole component once after each recalculation, and only the
 * text rectangle on later calls.
 */
package de.sytanex.ddc4000.uiclient.dt.text;

import de.sytanex.ddc4000.uiclient.dt.Center;
import de.sytanex.ddc4000.uiclient.dt.Component;
import de.sytanex.ddc4000.uiclient.dt.Dialog;
import de.sytanex.ddc4000.uiclient.dt.Screen;
import de.sytanex.ddc4000.uiclient.dt.image.Pixmap;
import de.sytanex.ddc4000.uiclient.dt.image.WritablePixmap;

import java.util.Arrays;

public class Label extends Component {

	// Constants
	public static final String DEFAULT_CUT_TEXT = "...";

	// Components
	private int horAlignment = 0;
	private int verAlignment = 0;
	private int textX;
	private int textY;
	private int textWidth;
	private int textHeight;
	private Pixmap textPixmap = null;
	private DrawableString drawableString = null;
	private DrawableCharacter[] drawableChars = null;
	private int drawableCharsLen = 0;
	/**
	 * -1 means no background fill; draw paints the text rectangle only when this is 0 or more.
	 */
	private int backgroundColorIndex = -1;
	/**
	 * Always one of 0, 90, 180 or 270, enforced by setRotation; 90 and 270 swap the roles of width
	 * and height during layout.
	 */
	private int rotation = 0;
	/**
	 * Set by every recalcTextPosition so the next redraw repaints the whole component instead of
	 * only the text rectangle.
	 */
	private boolean nextRedrawIsFull = false;

	// cut
	private String cutText = DEFAULT_CUT_TEXT;
	private DrawableString cutDrawableString;
	/**
	 * 1 keeps the leading characters and appends the cut text; 2 puts the cut text first and keeps
	 * the trailing characters; any other value copies the whole text without shortening.
	 */
	private int cutMode = 0;
	private int cutStartIndex = 0;

	// hyphening
	private DrawableCharacter hyphenChar = null;

	public Label(Center aCenter, Dialog aDialog) {
		super(aCenter, aDialog);
	}

	public void dispose() {
		super.dispose();

		// release data
		setText(null);
		if (drawableString != null) {
			drawableString.dispose();
			drawableString = null;
		}
		if (cutDrawableString != null) {
			cutDrawableString.dispose();
			cutDrawableString = null;
		}
		if (textPixmap != null) {
			textPixmap.dispose();
			textPixmap = null;
		}
		drawableChars = null;
		hyphenChar = null;
	}

	/**
	 * Text zurückgeben.
	 * 
	 * @return Text
	 */

	public DrawableString getText() {
		return drawableString;
	}

	/**
	 * Text setzen.
	 * 
	 * @param aDrawableString
	 *            Neuer Text
	 */

	public void setText(DrawableString aDrawableString) {
		// The label takes ownership of the given string: the previous one is disposed here and the
		// current one on dispose. Its font is cleared so that recalcTextPosition assigns the
		// effective font on activation.
		ensureDeactivated();

		// store
		if (drawableString != null) {
			drawableString.dispose();
		}
		drawableString = aDrawableString;

		// TBD: von außen nicht wirklich erkennbar, daß wir die Fonts verändern
		// korrigieren
		if (drawableString != null) {
			drawableString.setFont(null);
		}

		// invalidate
		textWidth = -1;
	}

	public void setColorIndex(int aColorIndex) {
		ensureDeactivatedAndAllowed(32);
		if (colorIndex == aColorIndex) {
			return;
		}
		colorIndex = aColorIndex;
	}

	public void setFont(Font aFont) {
		ensureDeactivated();
		// An identical font is a no-op; otherwise the width becomes -1, which keeps draw from
		// painting until the next activation recomputes the layout.
		if (font == aFont) {
			return;
		}
		super.setFont(aFont);

		// invalidate
		textWidth = -1;
	}

	/**
	 * Ermittle Darstellungsrichtung
	 * 
	 * @return Darstellungsrichtung
	 */

	public int getRotation() {
		return rotation;
	}

	/**
	 * Setze Darstellungsrichtung
	 * 
	 * @param aRotation
	 *            Richtung
	 */

	public void setRotation(int aRotation) {
		// An unchanged value returns before validation; any other angle than the four right angles
		// is rejected with IllegalArgumentException.
		ensureDeactivated();
		if (rotation == aRotation) {
			return;
		}

		// validate
		if (aRotation != 0 && aRotation != 90 && aRotation != 180
				&& aRotation != 270) {
			throw new IllegalArgumentException();
		}

		// set
		rotation = aRotation;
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
	 * @param aColorIndex
	 *            Farbe
	 */

	public void setBackgroundColorIndex(int aColorIndex) {
		// Any index outside 0..254 is stored as -1, so for example 255 or -5 turns the background
		// fill off.
		ensureDeactivatedAndAllowed(32);

		// validate
		if (aColorIndex < 0 || aColorIndex >= 255) {
			aColorIndex = -1;
		}

		// set
		if (backgroundColorIndex == aColorIndex) {
			return;
		}
		backgroundColorIndex = aColorIndex;
	}

	/**
	 * Horizontales Alignment des Labels zurückgeben.
	 * 
	 * @return Alignment
	 */

	public int getHorAlignment() {
		return horAlignment;
	}

	/**
	 * Vertikales Alignment des Labels zurückgeben.
	 * 
	 * @return Alignment
	 */

	public int getVerAlignment() {
		return verAlignment;
	}

	/**
	 * Horizontales Alignment des Labels setzen.
	 * 
	 * @param aAlignment
	 *            Alignment
	 */

	public void setHorAlignment(int aAlignment) {
		ensureDeactivated();
		if (horAlignment == aAlignment) {
			return;
		}
		horAlignment = aAlignment;

		// invalidate components
		textWidth = -1;
	}

	/**
	 * Vertikales Alignment des Labels setzen.
	 * 
	 * @param aAlignment
	 *            Alignment
	 */

	public void setVerAlignment(int aAlignment) {
		ensureDeactivated();
		if (verAlignment == aAlignment) {
			return;
		}
		verAlignment = aAlignment;

		// invalidate components
		textWidth = -1;
	}

	/**
	 * Ermittle Art des Schneidens eines Textes.
	 * 
	 * @return Schneideart
	 */

	public int getCutMode() {
		return cutMode;
	}

	/**
	 * Ermittle Ersatztext für das Schneiden von Texten.
	 * 
	 * @return Schneidetext
	 */

	public String getCutText() {
		return cutText;
	}

	/**
	 * Ermittle Ersatztext für das Schneiden von Texten.
	 * 
	 * @return Schneidetext
	 */

	private DrawableString getCutDrawableString() {
		// Built lazily from cutText and cached until setCutText or dispose discards it;
		// recalcTextPosition sets its font before each use.
		if (cutDrawableString == null) {
			cutDrawableString = new DrawableString(center, cutText);
		}
		return cutDrawableString;
	}

	/**
	 * Art des Schneidens eines Textes setzen.
	 * 
	 * @param aCutMode
	 *            Modus
	 */

	public void setCutMode(int aCutMode) {
		ensureDeactivated();
		cutMode = aCutMode;
	}

	/**
	 * Setze Ersatztext für das Schneiden von Texten. Standard
	 * {@link #DEFAULT_CUT_TEXT}.
	 * 
	 * @param aCutText
	 *            Text zum Einsetzen von Texten.
	 */

	public void setCutText(String aCutText) {
		ensureDeactivated();
		// Null or texts longer than 10 characters are rejected; the cached drawable is dropped so
		// the next layout rebuilds it from the new text.
		if (aCutText == null || aCutText.length() > 10) {
			throw new IllegalArgumentException();
		}
		cutText = aCutText;
		if (cutDrawableString != null) {
			cutDrawableString.dispose();
			cutDrawableString = null;
		}
	}

	/**
	 * Text, Position und Laenge neu berechnen. Font muss gesetzt sein. Wenn die
	 * Ausrichtung nicht standard ist, muss Laenge und Hoehe schon gesetzt sein
	 *
	 */

	private void recalcTextPosition() {

		// get buffers if not done yet
		if (drawableChars == null) {
			// Fixed buffer of 256 glyph slots reused across recalculations; the cut modes stop
			// filling when it is full. Later calls clear it instead of reallocating.
			drawableChars = new DrawableCharacter[256];
		} else {
			Arrays.fill(drawableChars, null);
		}

		// del pixmap, will be regenerated lateron
		if (textPixmap != null) {
			// The previous pixmap is always released here; it is recreated below only when the
			// text has a positive width and height.
			textPixmap.dispose();
			textPixmap = null;
		}

		// no text?
		if (drawableString == null) {
			// With no text everything is zero so draw skips painting, but a full redraw is still
			// requested so the old text is erased.
			textWidth = 0;
			textHeight = 0;
			drawableCharsLen = 0;
			textX = 0;
			textY = 0;
			nextRedrawIsFull = true;
			return;
		}

		// want to display anything?
		Font effectiveFont = getEffectiveFont();
		textWidth = 0;
		textHeight = effectiveFont.getHeight();
		drawableString.setFont(effectiveFont);
		// A positive measured width is reduced by one pixel, e.g. 60 becomes 59; the cut branch
		// below replaces it with the plain sum of the kept glyph widths.
		textWidth = drawableString.getWidth();
		if (textWidth > 0) {
			textWidth--; // correction: one pixel less
		}

		// get size to be filled by text
		int maxtextwidth = (rotation == 0 || rotation == 180 ? width : height);
		int maxtextheight = (rotation == 0 || rotation == 180 ? height : width);

		// text so large that it must be cut?
		if (textWidth > maxtextwidth) {
			int i;

			// take copy
			textX = 0;
			cutStartIndex = 0;
			if (cutMode == 2) {

				// prepare "..."
				DrawableString cutstring = getCutDrawableString();
				cutstring.setFont(effectiveFont);
				// The cut text fills the start of the buffer and drawableCharsLen becomes its
				// glyph count, so the kept tail is appended after it.
				drawableCharsLen = cutstring.copyChars(drawableChars, 0);
				int freew = maxtextwidth - cutstring.getWidth();

				// find out right side
				int idx1;
				// Walks back from the last character, subtracting widths while they still fit.
				// Example: 50 available minus a 12-pixel cut text leaves 38. With 8-pixel glyphs
				// four fit (32). The fifth needs 8 against 6 left, so idx1 stops there and the
				// last four characters follow the cut text.
				for (idx1 = drawableString.getLength() - 1; idx1 >= 0; idx1--) {
					DrawableCharacter dc = drawableString.getDrawableCharacter(idx1);
					if (dc == null) {
						break; // sub string has end
					}
					if (dc.getWidth() > freew) {
						break;
					}
					freew -= dc.getWidth();
				}

				// set rest of string chars in
				for (i = idx1 + 1; i < drawableString.getLength(); i++) {
					if (drawableCharsLen >= drawableChars.length) {
						break;
					}
					drawableChars[drawableCharsLen++] = drawableString.getDrawableCharacter(i);
				}
			} else if (cutMode == 1) {

				// prepare "..."
				DrawableString cutstring = getCutDrawableString();
				cutstring.setFont(effectiveFont);
				drawableCharsLen = 0;
				int freew = maxtextwidth - cutstring.getWidth();

				// first, find out visible string
				for (i = 0; i < drawableString.getLength(); i++) {
					if (drawableCharsLen >= drawableChars.length) {
						break;
					}
					DrawableCharacter dc = drawableString.getDrawableCharacter(i);
					if (dc == null) {
						break; // sub string has end
					}
					if (dc.getWidth() > freew) {
						break;
					}
					drawableChars[drawableCharsLen++] = dc;
					freew -= dc.getWidth();
				}

				// then set "..." in.
				drawableCharsLen = cutstring.copyChars(drawableChars, drawableCharsLen);
			} else {
				// Without a cut mode the whole text is copied; the pixmap is then wider than the
				// space and the clip in draw hides the overflow.
				drawableCharsLen = drawableString.copyChars(drawableChars, 0);
			}

			// pre-calc
			textWidth = 0;
			// The width is recomputed from the glyphs actually kept, cut text included, without
			// the one-pixel correction.
			for (i = 0; i < drawableCharsLen; i++) {
				textWidth += drawableChars[i].getWidth();
			}
		} else // if text not too large, horizontal alignment may be set
		{

			// how much is too much?
			int toomuch = maxtextwidth - textWidth;

			// horizontal alignment
			switch (horAlignment) {
			case 2:
				textX = toomuch;
				break;
			case 1:
				textX = textWidth < 0 ? 0 : toomuch / 2;
				break;
			default:
				textX = 0;
				break;
			}

			// take copy
			drawableCharsLen = drawableString.copyChars(drawableChars, 0);
		}

		// generate string
		if (textWidth > 0 && textHeight > 0) {

			// get pixmap
			WritablePixmap wp;
			// The pixmap holds exactly the kept glyph run, drawn left to right from the top row in
			// the effective foreground color.
			wp = new WritablePixmap(center, textWidth, textHeight);
			textPixmap = wp;

			// draw chars into pixmap
			int cx = 0;
			int ci = getEffectiveColorIndex();
			for (int i = 0; i < drawableCharsLen; i++) {
				DrawableCharacter dc = drawableChars[i];
				dc.drawAt(wp, cx, 0, ci);
				cx += dc.getWidth();
			}

			// rotate pixmap if needed
			if (rotation != 0) {
				// If the pixmap home returns a new pixmap the unrotated one is disposed; if it
				// returns the same object that one is kept.
				Pixmap p = dialog.getPixmapHome().rotatePixmap(textPixmap, rotation);
				if (p != textPixmap) {
					textPixmap.dispose();
					textPixmap = p;
				}
			}
		}

		// re-calc vertical alignment
		int toomuch = maxtextheight - textHeight;
		if (toomuch < 0) {
			textY = 0;
		} else {
			switch (verAlignment) {
			default:
			case 0:
				textY = 0;
				break;
			case 1:
				if (toomuch <= 0) {
					textY = 0;
				} else {
					textY = 1;
				}
				break;
			case 2:
				if (toomuch <= 1) {
					textY = 0;
				} else {
					textY = toomuch / 2 - 1; // put upper one
				}
				break;
			case 3:
				textY = toomuch / 2;
				break;
			case 4:
				if (toomuch <= 1) {
					textY = toomuch;
				} else {
					textY = toomuch / 2 + 1;
				}
				break;
			case 5:
				textY = (toomuch <= 0 ? 0 : toomuch - 1); // leave one pixel
															// space
				break;
			case 6:
				textY = toomuch;
				break;
			}
		}

		// re-rotate if bloody rotated
		if (rotation == 90 || rotation == 270) {
			// The pixmap was rotated, so the offset computed along the text becomes the vertical
			// one and vice versa.
			int temp = textY;
			textY = textX;
			textX = temp;
		}

		// operation beendet, draw non-inverted
		nextRedrawIsFull = true;
	}

	public void setActivated(boolean aActivated) {
		if (activated == aActivated) {
			return;
		}

		// Layout runs before the base class activates. On a RuntimeException the text font is
		// cleared, the pixmap is released and the base class is deactivated. The stack trace is
		// printed and the exception rethrown, so a failed activation leaves the label inactive.
		if (aActivated) {
			try {

				// get some facts
				recalcTextPosition();
				super.setActivated(true);
			} catch (RuntimeException re) {

				// back out
				if (drawableString != null) {
					drawableString.setFont(null);
				}
				if (textPixmap != null) {
					textPixmap.dispose();
					textPixmap = null;
				}
				super.setActivated(false);
				re.printStackTrace();
				throw re;
			}
		} else {

			// release some facts
			if (textPixmap != null) {
				textPixmap.dispose();
				textPixmap = null;
			}
			if (drawableString != null) {
				drawableString.setFont(null);
			}
			super.setActivated(false);
		}
	}

	public void draw(Screen aScreen, int parentX, int parentY) {

		// nothing to do?
		if (!activated || textWidth <= 0) {
			return;
		}

		// off clip?
		if (!aScreen.isInClip(parentX, parentY, this)) {
			return;
		}

		// draw frame
		super.draw(aScreen, parentX, parentY);

		// get work area size and depths
		long oldclip = aScreen.clipClip(parentX + x, parentY + y, width, height);

		// get offset to visible area
		parentX += this.textX + this.x;
		parentY += this.textY + this.y;

		// draw bgcolor
		if (backgroundColorIndex >= 0) {
			// For 90 and 270 the rotated text rectangle is textHeight wide and textWidth tall.
			if (rotation == 0 || rotation == 180) {
				aScreen.fillRect(parentX, parentY, textWidth, textHeight, backgroundColorIndex);
			} else {
				aScreen.fillRect(parentX, parentY, textHeight, textWidth, backgroundColorIndex);
			}
		}

		// draw text pixmap
		if (textPixmap != null) {
			textPixmap.draw(aScreen, parentX, parentY);
		}

		// restore clip rectangle
		aScreen.setClip(oldclip);
	}

	public void redraw() {

		// validate
		if (!activated) {
			return;
		}

		// changed first time?
		if (nextRedrawIsFull) {
			nextRedrawIsFull = false;
			super.redraw();
		}

		// selective redraw
		else {
			if (rotation == 90 || rotation == 270) {
				redraw(textX, textY, textHeight, textWidth);
			} else {
				redraw(textX, textY, textWidth, textHeight);
			}
		}
	}
}
