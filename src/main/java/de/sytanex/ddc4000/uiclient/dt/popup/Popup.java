/*
 * Shows a menu of entries over a dialog, lets the user pick one by touch, and writes the chosen
 * value into an associated variable or runs the entry's action. Activation is the main path. It
 * fills an empty menu from an EnumDef, and renderPopup then builds one Text per entry and fixes
 * the popup's width and height. Next the entry matching the variable's value is found, and
 * calcPosition places the popup on the screen from those sizes. draw and onPressed share
 * firstVisibleEntryIndex, visibleEntryCount and the fixed entry positions to scroll through lists
 * that are longer than the layout shows. The layout, the entries or an EnumDef, and the variable
 * must all be set before setActivated(true).
 */
package de.sytanex.ddc4000.uiclient.dt.popup;

import de.tellara.kup.util.CapacityExceedsException;
import de.sytanex.ddc4000.uiclient.dt.Center;
import de.sytanex.ddc4000.uiclient.dt.Component;
import de.sytanex.ddc4000.uiclient.dt.Dialog;
import de.sytanex.ddc4000.uiclient.dt.Screen;
import de.sytanex.ddc4000.uiclient.dt.enumeration.EnumDef;
import de.sytanex.ddc4000.uiclient.dt.enumeration.EnumEntry;
import de.sytanex.ddc4000.uiclient.dt.enumeration.EnumVariable;
import de.sytanex.ddc4000.uiclient.dt.image.Pixmap;
import de.sytanex.ddc4000.uiclient.dt.text.DrawableString;
import de.sytanex.ddc4000.uiclient.dt.text.Text;
import de.sytanex.ddc4000.uiclient.dt.variable.Variable;
import de.sytanex.ddc4000.uiclient.util.Logger;
import de.sytanex.ddc4000.uiclient.util.NamedObject;

/**
 * Popup-menu
 */
public class Popup extends Component implements NamedObject {

	// --- predefined horizontal positions ---
	public static final int LEFT    = 0;
	public static final int CENTER  = 1;
	public static final int RIGHT   = 2;

	// --- predefined actions horizontal positioning ---
	public static final int ACT_LEFT_IN   = 100;
	public static final int ACT_LEFT_OUT  = 101;
	public static final int ACT_RIGHT_IN  = 102;
	public static final int ACT_RIGHT_OUT = 103;
	public static final int ACT_CENTER    = 104;

	// --- predefined vertical positions ---
	public static final int TOP             = 0;
	public static final int MIDDLE          = 3;
	public static final int BOTTOM          = 6;

	// --- predefined actions vertical positioning ---
	public static final int ACT_TOP_IN     = 200;
	public static final int ACT_TOP_OUT    = 201;
	public static final int ACT_BOTTOM_IN  = 202;
	public static final int ACT_BOTTOM_OUT = 203;
	public static final int ACT_MIDDLE     = 204;
	public static final int ACT_VALUE      = 205;

	private String       name;                        // name of the popup
	private PopupLayout  layout;                      // layout of the popup
	/**
	 * Negative means that getTimeout returns its built-in defaults.
	 */
	private long         timeout;                     // timeout in ms for auto deletion
	private int          horPosition = CENTER;        // horizontal position
	private int          verPosition = MIDDLE;        // vertical position
	/**
	 * Holds the component's x at activation; calcPosition adds it to the computed position, and
	 * deactivation restores x from it.
	 */
	private int          xOffset;                     // horizontal origin-offset after positionning
	private int          yOffset;                     // vertical origin-offset after positionning
	/**
	 * Integer.MIN_VALUE means unset, so the layout value is used; Integer.MAX_VALUE means the
	 * dialog's action-rect width.
	 */
	private int          minWidth = Integer.MIN_VALUE;  // minimum width of popup
	/**
	 * Integer.MIN_VALUE means the layout's offset is added instead.
	 */
	private int          minWidthOffset = Integer.MIN_VALUE; // override minimum width offset from layout
	private int          maxWidth = Integer.MIN_VALUE;  // maximum width of popup
	private int          maxWidthOffset = Integer.MIN_VALUE; // override maximum width offset from layout
	/**
	 * Together with lastDialogId, lets renderPopup skip rebuilding texts for the same dialog; it
	 * starts false, so the first activation always renders.
	 */
	private boolean      popupRendered;               // all popup-texts are rendered flag
	/**
	 * Kept between 0 and entryCount - visibleEntryCount by the scrolling code.
	 */
	private int          firstVisibleEntryIndex;      // first visible entry index
	private int          visibleEntryCount;           // number of visible entries
	private int          arrowUpX;                    // horizontal position of arrow pixmap for scrolling up
	private int          arrowUpY;                    // vertical position of arrow pixmap for scrolling up
	private int          arrowDownX;                  // horizontal position of arrow pixmap for scrolling down
	private int          arrowDownY;                  // vertical position of arrow pixmap for scrolling down
	private int          lastDialogId;                // last drawn dialog-id
	private Variable     variable;                    // associated variable-object
	private EnumDef      enumDef;                     // associated enumdef-object
	private boolean      executeMode;                 // popup is in execute-mode
	/**
	 * Stays -1 when no entry matches the variable's value; then no entry is highlighted and
	 * ACT_VALUE positioning falls back to ACT_MIDDLE.
	 */
	private int          actIndex;                    // index of current selection

	private int          entryCount = 0;              // count of entries in this popup
	/**
	 * Fixed capacity of 64, matched by the entryTexts array and enforced in addEntry.
	 */
	private PopupEntry[] entries    = new PopupEntry[64];
	private Text[]   entryTexts = new Text  [64];

	/**
	 * PopupMenu-constructor.
	 */
	public Popup(Center aCenter, Dialog aDialog, String aName) {
		super(aCenter, aDialog);
		name = aName;
		// Negative, so getTimeout falls back to its defaults until setTimeout is called.
		timeout = -1;
		lastDialogId = 0x00FFFFFF;
	}

	/**
	 * Returns the name of this popup.
	 * @return the name of the popup.
	 */
	public String getName() {
		return name;
	}

	/**
	 * Returns the horizontal position of the popup.
	 * @return integer-value of the horizontal position (see #LEFT, #CENTER,
	 *         #RIGHT)
	 */
	public int getHorPosition() {
		return horPosition;
	}

	/**
	 * Sets the new horizontal position of the popup.
	 * @param aHorPosition integer-value of the horizontal position (see #LEFT,
	 *        #CENTER, #RIGHT)
	 */
	public void setHorPosition(int aHorPosition) {
		horPosition = aHorPosition;
	}

	/**
	 * Returns the vertical position of the popup
	 * @return integer-value of the vertical position (see #TOP, #MIDDLE,
	 *         #BOTTOM)
	 */
	public int getVerPosition() {
		return verPosition;
	}

	/**
	 * Sets the vertical position of the popup
	 * @param aVerPosition integer-value of the vertical position (see #TOP,
	 *        #MIDDLE, #BOTTOM)
	 */
	public void setVerPosition(int aVerPosition) {
		verPosition = aVerPosition;
	}

	/**
	 * Returns the maximum width of this popup if set.
	 * See also Integer#MAX_VALUE.
	 * @return the maximum width in pixels or action-rect width when set to
	 *         Integer#MAX_VALUE.
	 */
	public int getMaxWidth() {
		return maxWidth;
	}

	/**
	 * Sets the maximum width of this popup.
	 * @param aMaxWidth the maximum width in pixels or Integer#MAX_VALUE for
	 *        action-rect width.
	 */
	public void setMaxWidth(int aMaxWidth) {
		maxWidth = aMaxWidth;
	}

	/**
	 * Returns the maximum width offset relative to the width of the
	 * action-rect. If not defined using default in layout.
	 * @return the maximum width offset relative to the width of the action-rect
	 */
	public int getMaxWidthOffset() {
		return maxWidthOffset;
	}

	/**
	 * Sets the maximum width offset relative to the width of the action-rect.
	 * @param aMaxWidthOffset the maximum width offset relative to action-rect
	 *        width.
	 */
	public void setMaxWidthOffset(int aMaxWidthOffset) {
		maxWidthOffset = aMaxWidthOffset;
	}

	/**
	 * Returns the minimum width of this popup if set.
	 * See also Integer#MAX_VALUE.
	 * @return the minimum width in pixels or action-rect width when set to
	 *         Integer#MAX_VALUE.
	 */
	public int getMinWidth() {
		return minWidth;
	}

	/**
	 * Sets the minimum width of this popup.
	 * @param aMinWidth the minimum width in pixels or Integer#MAX_VALUE for
	 *        action-rect width.
	 */
	public void setMinWidth(int aMinWidth) {
		minWidth = aMinWidth;
	}

	/**
	 * Returns the minimum width offset relative to the width of the
	 * action-rect. If not defined using default in layout.
	 * @return the minimum width offset relative to the width of the action-rect
	 */
	public int getMinWidthOffset() {
		return minWidthOffset;
	}

	/**
	 * Sets the minimum width offset relative to the width of the action-rect.
	 * @param aMinWidthOffset the minimum width offset relative to action-rect
	 *        width.
	 */
	public void setMinWidthOffset(int aMinWidthOffset) {
		minWidthOffset = aMinWidthOffset;
	}

	/**
	 * sets the execute-modes of the popup.
	 * In execute-modes the actions of the entries will be executed
	 * when selected.
	 * @param aExecuteMode true to enable the execute-mode
	 */
	public void setExecuteMode(boolean aExecuteMode) {
		executeMode = aExecuteMode;
	}

	/**
	 * Returns true if popup is in execute-mode.
	 * @return true if in execute-mode.
	 */
	public boolean isExecuting() {
		return executeMode;
	}

	/**
	 * Assigns a layout to this popup-menu.
	 * @param aLayout the new PopupLayout for the popup-menu
	 */
	public void setLayout(PopupLayout aLayout) {
		layout = aLayout;
	}

	/**
	 * Adds a new entry to the popup.
	 * @param aEntry the new entry to add to the popup
	 */
	public void addEntry(PopupEntry aEntry) {
		// Null entries are ignored; the 65th entry throws CapacityExceedsException.
		if (aEntry == null)
			return;
		if (entryCount >= 64) {
			throw new CapacityExceedsException("too many entries in popup");
		}
		entries[entryCount++] = aEntry;
	}

	/**
	 * Sets the timeout-value to a new value.
	 * Negative values use the default timeout-value.
	 * @param aTimeout the new timeout-value in milliseconds.
	 */
	public void setTimeout(long aTimeout) {
		timeout = aTimeout;
	}

	/**
	 * Returns the timeout-value. Users normally don't need to call this method.
	 */
	public long getTimeout() {
		// For example, with no timeout set, execute mode gives 30000 ms and otherwise 3000 ms; an
		// explicit 0 is returned as is.
		return timeout >= 0 ? timeout : executeMode ? 30000 : 3000;
	}

	/**
	 * Sets a new associated variable.
	 * Selecting an entry sets the value of the associated variable.
	 * @param aVariable the new associated variable object or null.
	 */
	public void setVariable(Variable aVariable) {
		variable = aVariable;
	}

	/**
	 * Returns the associated variable or null.
	 * @return the accociated variable or null.
	 */
	public Variable getVariable() {
		return variable;
	}

	/**
	 * Sets a new associated EnumDef.
	 * If not set, the EnumDef of an associated EnumVariable is used.
	 * @param aEnumDef the new associated EnumDef object or null.
	 */
	public void setEnumDef(EnumDef aEnumDef) {
		enumDef = aEnumDef;
	}

	/**
	 * Returns the associated EnumDef or null.
	 * @return the accociated EnumDef or null.
	 */
	public EnumDef getEnumDef() {
		return enumDef;
	}

	/**
	 * Returns the entry count of the popup.
	 * @return the entry count of the popup.
	 */
	public int getEntryCount() {
		return entryCount;
	}

	/**
	 * Executes the action for the specified entry-index of this popup.
	 * @param anEntryIndex the index of the entry to execute
	 */
	public void executeEntry(int anEntryIndex) {
		if (anEntryIndex < 0 || anEntryIndex >= entryCount) {
			return;
		}
		entries[anEntryIndex].execute(dialog.getDialog());
	}

	/**
	 * (De-)Activates the popup.
	 * This method calls the #renderPopup-method to render the entry-texts.
	 * If a variable is associated the corresponding entry will be highlighted.
	 * By deactivation the entry-texts will be deactivated.
	 */
	public void setActivated(boolean activate) {
		// Repeated calls with the current state do nothing, so activation work is never done
		// twice.
		if (activate == activated) {
			return; // already at requested state
		}
		if (activate) {
			if (layout == null) {
				throw new IllegalStateException("Layout not set for popup");
			}
			Pixmap backgroundPixmap = layout.getBackgroundPixmap();
			// draw stretches this pixmap to the computed popup width and height, so it must be
			// flexible.
			if (backgroundPixmap == null || !backgroundPixmap.isFlexible()) {
				throw new IllegalStateException("wrong pixmap in layout");
			}
			// Entries are generated from the EnumDef only when none were added; deactivation does
			// not remove them, so later activations reuse them.
			if (entryCount == 0) {
				if (enumDef == null && variable != null && variable
						instanceof EnumVariable) {
					enumDef = ((EnumVariable) variable).getEnumDef();
				}
				if (enumDef != null) {
					int cnt = enumDef.getEntryCount();
					for (int i = 0; i < cnt; i++) {
						EnumEntry enumEntry = enumDef.getEntry(i);
						addEntry(new PopupEntry(center, enumEntry.getTitle(),
								enumEntry.getValue()));
					}
				}
			}
			if (entryCount <= 0) {
				throw new IllegalStateException("popup is empty");
			}
			// Must run before calcPosition, because positioning uses the width and height that
			// renderPopup sets.
			renderPopup();
			super.setActivated(true);
			// The pre-activation position becomes an offset for calcPosition; the else branch
			// restores it, so offsets do not add up across activations.
			xOffset = x;
			yOffset = y;
			actIndex = -1;
			// The first entry whose isValue accepts the variable's current value becomes the
			// highlighted selection.
			if (variable != null) {
				String val = variable.getValue();
				for (int i = 0; i < entryCount; i++) {
					if (entries[i].isValue(val)) {
						actIndex = i;
						break;
					}
				}
			}
			calcPosition();
			for (int i = 0; i < entryCount; i++) {
				// A failure on one entry is logged with a 1-based number, and the remaining
				// entries are still activated.
				try {
					entryTexts[i].setActivated(true);
				} catch (RuntimeException exc) {
					Logger.info("Can't activate popup-entry #" + (i + 1) + ": "
							+ exc.getMessage());
				}
			}
		} else {
			for (int i = 0; i < entryCount; i++) {
				entryTexts[i].setActivated(false);
			}
			// The variable is cleared on every deactivation, so it must be set again before the
			// next activation for highlighting and selection to reach it.
			variable = null;
			x = xOffset; // restore old position
			y = yOffset;
			super.setActivated(false);
		}
	}

	/**
	 * Redraws this component if active.
	 * For the Popup-component there are differences for arrows and backarea if
	 * not all entries fit into the popup. Redraw this area too in this case.
	 */
	public void redraw() {
		if (!activated || parent == null || entryCount <= 0) {
			return;
		}
		// When scrolling, the arrows lie outside the component, so a band one arrow height tall is
		// redrawn above and below, for example height 100 and ah 12 give y -12 and height 124.
		if (visibleEntryCount < entryCount) {
			int ah = layout.getArrowHeight();
			redraw(0, -ah, width, height + 2 * ah);
		} else {
			super.redraw();
		}
		return;
	}

	/**
	 * Draws this component.
	 * @param aScreen the screen to draw into
	 * @param parentX horizontal position of parent component
	 * @param parentY vertical position of parent component
	 */
	public void draw(Screen aScreen, int parentX, int parentY) {
		if (!activated || parent == null || entryCount <= 0) {
			return;
		}
		super.draw(aScreen, parentX, parentY);
		parentX += x;
		parentY += y;
		int ah = visibleEntryCount < entryCount ? layout.getArrowHeight() : 0;
		// The clip covers the popup plus both arrow bands; the previous clip is returned as a long
		// and restored at the end.
		long oldclip = aScreen.clipClip(parentX, parentY - ah, width, height + 2 * ah);
		// Entry texts keep the positions set in renderPopup, so the list is shifted to put the
		// first visible entry where entry 0 sits; with y values 10, 40, 70 and first index 2 the
		// offset is -60, which draws entry 2 at 10.
		int scrolloffset = firstVisibleEntryIndex <= 0 ? 0
					: entryTexts[0].getY() - entryTexts[firstVisibleEntryIndex].getY(); // scrollings handled by this
		layout.getBackgroundPixmap().draw(aScreen, width, height, 0, 0, width, height, parentX, parentY);
		Pixmap epm = layout.getEntryPixmap();
		Pixmap sepm = layout.getEntrySelPixmap();
		int ci = layout.getTextColorIndex();
		int sci = layout.getTextSelColorIndex();
		int lm = layout.getLeftMargin();
		int tm = layout.getTopMargin();
		// Total horizontal and vertical margins; each entry pixmap covers the text plus its
		// margins and starts lm left of and tm above the text.
		int mw = lm + layout.getRightMargin();
		int mh = tm + layout.getBottomMargin();
		for (int i = 0; i < visibleEntryCount; i++) {
			Text t = entryTexts[firstVisibleEntryIndex + i];
			if (firstVisibleEntryIndex + i != actIndex) {
				if (epm != null) {
					epm.draw(aScreen, t.getWidth() + mw,
						t.getHeight() + mh, 0, 0,
						t.getWidth() + mw,
						t.getHeight() + mh,
						parentX + t.getX() - lm,
						parentY + scrolloffset + t.getY() - tm);
				}
				t.draw(aScreen, parentX, parentY + scrolloffset, ci);
			}
			else {
				if (sepm != null) {
					sepm.draw(aScreen, t.getWidth() + mw,
						t.getHeight() + mh, 0, 0,
						t.getWidth() + mw,
						t.getHeight() + mh,
						parentX + t.getX() - lm,
						parentY + scrolloffset + t.getY() - tm);
				}
				t.draw(aScreen, parentX, parentY + scrolloffset, sci);
			}
		}
		if (visibleEntryCount < entryCount) {
			// The up arrow appears only when entries are hidden above, and the down arrow only
			// when entries remain below; arrow coordinates come from calcPosition.
			if (firstVisibleEntryIndex > 0) {
				if (layout.getArrowBackgroundPixmap() != null) {
					layout.getArrowBackgroundPixmap().draw(aScreen, width, ah, 0, 0, width, ah, parentX, parentY - ah);
				}
				layout.getArrowUpPixmap().draw(aScreen, arrowUpX, arrowUpY);
			}
			if (firstVisibleEntryIndex < entryCount - visibleEntryCount) {
				if (layout.getArrowBackgroundPixmap() != null) {
					layout.getArrowBackgroundPixmap().draw(aScreen, width, ah, 0, 0, width, ah, parentX, parentY + height);
				}
				layout.getArrowDownPixmap().draw(aScreen, arrowDownX, arrowDownY);
			}
		}
		aScreen.setClip(oldclip); // restore old clipping
	}

	/**
	 * Touchscreen handler.
	 * @param pointX horizontal position of touch event on global screen in
	 *        pixels
	 * @param pointY vertical position of touch event on global screen in pixels
	 * @return true if the popup is active. All touch events are then handled
	 *         by popup-component.
	 */
	@Override
	public boolean onPressed(int pointX, int pointY) {
		if (!activated) {
			return false;
		}
		if (entryCount <= 0) {
			return true;
		}
		boolean resumeactions = false;
		// Converts the touch point to popup-relative coordinates; the arrow bands have negative y
		// or y at or beyond height.
		pointX -= x;
		pointY -= y;
		if (pointX >= 0 && pointX < width) { // abs. left-, rightborder and entrytexts handled by popup
			if (visibleEntryCount < entryCount) { // scrolling test for popup
				int ah = layout.getArrowHeight();
				if (pointY >= -ah && pointY < 0) { // touch above entries
					if (firstVisibleEntryIndex > 0) { // scroll up allowed
						// Scrolls by the layout step and clamps, for example first index 2 with
						// step 3 gives -1, which is clamped to 0.
						firstVisibleEntryIndex -= layout.getScrollStepSize();
						if (firstVisibleEntryIndex < 0) {
							firstVisibleEntryIndex = 0;
						}
						redraw();
						return true;
					}
				} else if (pointY >= height && pointY < height + ah) { // touch below entries
					// The largest first index that still fills the visible window.
					int lastidx = entryCount - visibleEntryCount;
					if (firstVisibleEntryIndex < lastidx) { // scroll down allowed
						firstVisibleEntryIndex += layout.getScrollStepSize();
						if (firstVisibleEntryIndex > lastidx) {
							firstVisibleEntryIndex = lastidx;
						}
						redraw();
						return true;
					}
				}
			}
			if (pointX >= 0 && pointY >= 0 && pointX < width && pointY < height) {
				for (int idx = 0; idx < entryCount; idx++) {
					Text t = entryTexts[idx];
					if (pointY >= t.getY() && pointY < t.getY() + t.getHeight()) {
						// The variable is updated before the action runs in execute mode.
						if (variable != null) {
							variable.setValue(entries[firstVisibleEntryIndex + idx].getValue());
						}
						if (executeMode) {
							entries[firstVisibleEntryIndex + idx].execute(dialog.getDialog());
							resumeactions = true;
						}
						break;
					}
				}
			}
		}
		// Every touch that does not scroll closes the popup, including touches outside it and in
		// an arrow band where no scrolling is possible. resumeactions is true only when an entry
		// action ran.
		dialog.closeActivePopup(resumeactions); // any touch not used for scrolling closes the popup
		return true;
	}

	/**
	 * Renders the visible entrytexts of the popup and calculates the size of
	 * the popup-component
	 */
	private void renderPopup() {
		// Rendering is skipped only when it already happened for the same dialog id.
		if (lastDialogId == dialog.getDialogId() && popupRendered) {
			return; // popup already rendered for current dialog
		}
		popupRendered = true;
		lastDialogId = dialog.getDialogId();
		if (entryCount == 0) {
			return; // empty popup
		}
		int i;
		for (i = 0; i < entryCount; i++) {
			// Old texts are dropped so that every entry is rebuilt with the current layout.
			entryTexts[i] = null;
		}
		Pixmap bgpixmap = layout.getBackgroundPixmap();
		// The background's cut sizes act as the frame; the first text starts inside the left and
		// top cuts plus the margins.
		int th = bgpixmap.getTopCut();
		int bh = bgpixmap.getBottomCut();
		int ex = bgpixmap.getLeftCut() + layout.getLeftMargin();
		int ey = th + layout.getTopMargin();
		int ew = 0; // widest entry found up to now
		int eh = layout.getTextFont().getHeight();
		// Vertical step between entries, for example font height 14, spacing 2 and margins 3 and 3
		// give 22.
		int einc = eh + layout.getBetweenHeight() + layout.getTopMargin() + layout.getBottomMargin();
		for (i = 0; i < entryCount; i++) {
			PopupEntry entry = entries[i];
			Text t = dialog.getDtFactory().createText();
			t.setDialog(dialog);
			t.setParent(this);
			layout.copyAttributes(t);
			t.setX(ex);
			t.setY(ey);
			t.setHeight(eh);
			ey += einc;
			t.setText(new DrawableString(center, entry.getTitle()));
			// Measured with the text's font after copyAttributes, so the widest title sets the
			// shared text width.
			int actw = t.getFont().getWidth(entry.getTitle());
			if (actw > ew) {
				ew = actw;
			}
			entryTexts[i] = t;
		}
		// Full popup width: left cut and margin, widest text, right cut and margin.
		int popw = ex + ew + bgpixmap.getRightCut() + layout.getRightMargin(); // including margins
		// --- enfore minimum width ---
		int minw = minWidth;
		// Resolves the minimum, for example minWidth MAX_VALUE, action rect 120 and offset -10
		// give 110, so popw 80 grows to 110 and ew grows by 30.
		if (minw == Integer.MIN_VALUE) {
			minw = layout.getMinWidth();
		}
		if (minw == Integer.MAX_VALUE) {
			minw = dialog.getActionRectWidth();
		}
		if (minWidthOffset == Integer.MIN_VALUE) {
			minw += layout.getMinWidthOffset();
		}
		else {
			minw += minWidthOffset;
		}
		if (popw < minw) { // minimum bigger than actual width
			ew += minw - popw;
			popw = minw;
		} else {
			// --- enforce maxiumum width ---
			int maxw = maxWidth;
			if (maxw == Integer.MIN_VALUE) {
				maxw = layout.getMaxWidth();
			}
			if (maxw == Integer.MAX_VALUE) {
				maxw = dialog.getActionRectWidth();
			}
			if (maxWidthOffset == Integer.MIN_VALUE) {
				maxw += layout.getMaxWidthOffset();
			} else {
				maxw += maxWidthOffset;
			}
			// The maximum is checked only when no minimum was enforced, and only when it is not
			// below the minimum, so a conflicting maximum never shrinks the popup under its
			// minimum.
			if (minw <= maxw && popw > maxw) { // maximum smaller than actual width
				ew -= popw - maxw;
				popw = maxw;
			}
		}
		// --- set widths of texts matching calculated width ---
		for (i = 0; i < entryCount; i++) {
			// Every text gets the same width, so all entry pixmaps line up in one column.
			entryTexts[i].setWidth(ew);
		}
		// --- check if all entries fit into screen ---
		if (layout.isScrollable() && entryCount > layout.getMaxVisibleEntries()) {
			visibleEntryCount = layout.getMaxVisibleEntries(); // not all entries fit into screen
		}
		else {
			firstVisibleEntryIndex = 0;
			visibleEntryCount = entryCount; // all entries fit into screen
		}
		setWidth(popw);
		// Height of the visible entries plus the frame, for example cuts 5 and 5, 3 visible, font
		// 14, margins 3 and 3, spacing 2 give 5 + 60 + 4 + 5 = 74.
		setHeight(th + visibleEntryCount * (eh + layout.getTopMargin() + layout.getBottomMargin())
						+ (visibleEntryCount - 1) * layout.getBetweenHeight() + bh);
	}

	/**
	 * Calculates the position of the popup-window at the screen.
	 * Valid data of entry-widths required.
	 */
	private void calcPosition() {
		if (entryCount <= 0) {
			return; // empty popup
		}
		// --- horizontal positioning ---
		int scrw = center.screenWidth;
		int scrh = center.screenHeight;
		Dialog dlg = center.getActDialog();
		if (dlg != null) {
			// Dividing by the zoom factor keeps the position in the dialog's own coordinates.
			int zf = dlg.getScreenZoomFactor();
			if (zf > 1) {
				scrw /= zf;
				scrh /= zf;
			}
		}
		switch (horPosition) {
		case CENTER:
			x = (scrw - width) / 2;
			break;
		case RIGHT:
			x = scrw - width;
			break;
		case ACT_LEFT_IN:
			x = dialog.getActionRectX();
			break;
		case ACT_LEFT_OUT:
			x = dialog.getActionRectX() - width;
			break;
		case ACT_RIGHT_IN:
			x = dialog.getActionRectX() + dialog.getActionRectWidth() - width;
			break;
		case ACT_RIGHT_OUT:
			x = dialog.getActionRectX() + dialog.getActionRectWidth();
			break;
		case ACT_CENTER:
			x = dialog.getActionRectX() + (dialog.getActionRectWidth() - width) / 2;
			break;
		// LEFT, value 0, is not a case here, so it ends up at x 0 through this default.
		default:
			x = 0;
			break;
		}
		x += xOffset;
		// The right edge is clamped first and the left edge second, so a popup wider than the
		// screen sits at x 0.
		if (x + width > scrw) {
			x = scrw - width;
		}
		if (x < 0)
			x = 0;
		// --- vertical positioning ---
		firstVisibleEntryIndex = 0;
		switch (verPosition) {
		case MIDDLE:
			y = (scrh - height) / 2;
			break;
		case BOTTOM:
			y = scrh - height;
			break;
		case ACT_TOP_IN:
			y = dialog.getActionRectY();
			break;
		case ACT_TOP_OUT:
			y = dialog.getActionRectY() - height;
			break;
		case ACT_BOTTOM_IN:
			y = dialog.getActionRectY() + dialog.getActionRectHeight() - height;
			break;
		case ACT_BOTTOM_OUT:
			y = dialog.getActionRectY() + dialog.getActionRectHeight();
			break;
		case ACT_VALUE:
			if (actIndex >= 0) {
				// Scrolls so the selection sits near the middle of the window, for example 10
				// entries, 4 visible, mididx 2 and actIndex 5 give first index 3, while actIndex 9
				// (at least 8) gives the last start, 6.
				int mididx = visibleEntryCount / 2;
				if (visibleEntryCount < entryCount && actIndex > mididx) {
					if (actIndex >= entryCount - mididx) {
						firstVisibleEntryIndex = entryCount - visibleEntryCount;
					}
					else {
						firstVisibleEntryIndex = actIndex - mididx;
					}
				}
				// Puts the selected entry's drawn top exactly at the action rect's top, since draw
				// adds getFirstVisibleYOffset to each text y.
				y = dialog.getActionRectY() - entryTexts[actIndex].getY() - getFirstVisibleYOffset();
				break;
			}
			// no current value: centered at the action-rect
		case ACT_MIDDLE:
			y = dialog.getActionRectY() + (dialog.getActionRectHeight() - height) / 2;
			break;
		case TOP:
		default:
			y = 0;
			break;
		}
		y += yOffset;
		// While scrolling, one arrow height is kept free above and below for the arrow bands, and
		// each arrow is centered in its band.
		if (visibleEntryCount < entryCount) { // arrows visible
			int ah = layout.getArrowHeight();
			if (y + height + ah > scrh) {
				y = scrh - height - ah;
			}
			if (y < ah) {
				y = ah;
			}
			arrowUpX = x + (width - layout.getArrowUpPixmap().getWidth()) / 2;
			arrowUpY = y - ah + (ah - layout.getArrowUpPixmap().getHeight()) / 2;
			arrowDownX = x + (width - layout.getArrowDownPixmap().getWidth()) / 2;
			arrowDownY = y + height + (ah - layout.getArrowDownPixmap().getHeight()) / 2;
		}
		else {
			if (y + height > scrh) {
				y = scrh - height;
			}
			if (y < 0) {
				y = 0;
			}
		}
	}

	/**
	 * Returns the y-offset of first visible entry if scrolling.
	 * Normally firstVisibleEntryIndex = 0.
	 */
	private int getFirstVisibleYOffset() {
		if (firstVisibleEntryIndex <= 0) {
			return 0; // normal situation
		}
		// Same value as scrolloffset in draw, and negative when scrolled, for example entry y
		// values 10 and 70 give -60.
		return entryTexts[0].getY() - entryTexts[firstVisibleEntryIndex].getY(); // scrolling case
	}

}
