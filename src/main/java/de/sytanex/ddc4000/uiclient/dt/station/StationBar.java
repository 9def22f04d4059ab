/*
 * Shows the states of up to 100 numbered stations as a scrolling row of buttons. While the bar is
 * deactivated, callers register state images, buttons and the two arrow images. setStationState
 * links a station number to the registered image whose state string matches. calcVisibleStations
 * collects every station that has an image, and checkStationNumberStart clamps the scroll window
 * and gives each button its station number. StationButton then calls back getStationString,
 * getStationImage and getStationCommand to draw itself and act on presses. The station with the
 * highest error level is scrolled into view, and arrow presses page the window by the button
 * count.
 */
package de.sytanex.ddc4000.uiclient.dt.station;

import de.tellara.kup.util.CapacityExceedsException;
import de.tellara.kup.util.QuickVector;
import de.sytanex.ddc4000.uiclient.dt.Center;
import de.sytanex.ddc4000.uiclient.dt.Component;
import de.sytanex.ddc4000.uiclient.dt.Dialog;
import de.sytanex.ddc4000.uiclient.dt.Screen;
import de.sytanex.ddc4000.uiclient.dt.image.Image;
import de.sytanex.ddc4000.uiclient.dt.text.DrawableString;

public class StationBar extends Component {
	private final StationHome home;
	
	/**
	 * Registered state images, one per state string, filled up to stationGroupImageCount; capacity
	 * 20, as for the buttons.
	 */
	protected StationGroupImage[] stationGroupImages;
	protected int stationGroupImageCount;
	protected Image upArrow;
	protected Image downArrow;
	protected StationButton[] stationButtons;
	protected int stationButtonCount;
	/**
	 * Index into visibleStations of the station shown on the first button, not a station number;
	 * -1 until the first clamp in checkStationNumberStart.
	 */
	protected int stationNumberStart;
	
	private boolean hasUpArrow;
	private boolean hasDownArrow;
	/**
	 * Shared "?" label built on first request for any station number outside 0..99.
	 */
	private DrawableString badStationNumber;
	private DrawableString[] stationNumbers;
	/**
	 * State image for each station number; null means the station has no state and is left out of
	 * visibleStations.
	 */
	private StationGroupImage[] stationStates;
	private String[] stationNames;
	private String[] stationCmds;
	/**
	 * The first visibleStationCount entries hold, in ascending order, the numbers of stations that
	 * have a state; the rest hold -1.
	 */
	private int[] visibleStations;
	private int visibleStationCount;
	/**
	 * Result of the last calcVisibleStations; setStationState compares a new state's level against
	 * it to decide whether to force that station into view.
	 */
	private int highestErrorLevel;
	/**
	 * Size shared by all state images and used as the button size; -1 until the first image is
	 * added.
	 */
	private int buttonWidth;
	private int buttonHeight;
	/**
	 * Alert and hand images are kept only as templates; the clone methods build copies bound to
	 * another parent.
	 */
	private Image[] alertImages;
	private int alertImageCount;
	private Image[] handImages;
	private int handImageCount;

	StationBar(Center aCenter, StationHome aStationHome, int aHeight) {
		super(aCenter, null);
		this.stationGroupImages = new StationGroupImage[20];
		this.stationButtons = new StationButton[20];
		this.stationNumberStart = -1;
		this.badStationNumber = null;
		this.stationNumbers = new DrawableString[100];
		this.stationStates = new StationGroupImage[100];
		this.stationNames = new String[100];
		this.stationCmds = new String[100];
		this.visibleStations = new int[100];
		this.buttonWidth = -1;
		this.alertImages = new Image[10];
		this.handImages = new Image[2];
		this.home = aStationHome;
		this.x = -1;
		this.y = 0;
		this.height = aHeight;
		this.setForbidden(10);
	}

	/**
	 * Buttons and state images are counted arrays, while the label and state caches are sparse
	 * over 0..99 and need a null check per slot.
	 */
	public void dispose() {
		super.dispose();
		int i;
		for (i = 0; i < this.stationButtonCount; i++) {
			this.stationButtons[i].dispose();
			this.stationButtons[i] = null;
		}
		this.stationButtons = null;
		this.stationButtonCount = 0;
		
		for (i = 0; i < this.stationGroupImageCount; i++) {
			this.stationGroupImages[i].dispose();
			this.stationGroupImages[i] = null;
		}
		this.stationGroupImages = null;
		this.stationGroupImageCount = 0;
		
		if (this.badStationNumber != null) {
			this.badStationNumber.dispose();
			this.badStationNumber = null;
		}
		
		int j;
		if (this.stationNumbers != null) {
			for (j = 0; j < 100; j++) {
				if (this.stationNumbers[j] != null) {
					this.stationNumbers[j].dispose();
					this.stationNumbers[j] = null;
				}
			}
			this.stationNumbers = null;
		}
		
		if (this.stationStates != null) {
			for (j = 0; j < 100; j++) {
				if (this.stationStates[j] != null) {
					this.stationStates[j] = null;
				}
			}
			this.stationStates = null;
		}
		this.visibleStations = null;
		
		for (j = 0; j < this.alertImageCount; j++) {
			if (this.alertImages[j] != null) {
				this.alertImages[j].dispose();
				this.alertImages[j] = null;
			}
		}
		this.alertImageCount = 0;
		
		for (j = 0; j < this.handImageCount; j++) {
			if (this.handImages[j] != null) {
				this.handImages[j].dispose();
				this.handImages[j] = null;
			}
		}
		this.handImageCount = 0;
	}

	/**
	 * The bar takes the dialog's height, or 0 without a dialog, and passes the dialog on so every
	 * child draws into the same one.
	 */
	public void setDialog(Dialog aDialog) {
		this.dialog = aDialog;
		if (aDialog != null)
			this.height = aDialog.getHeight();
		else
			this.height = 0;
		
		for (int i = 0; i < this.stationGroupImageCount; i++)
			this.stationGroupImages[i].setDialog(aDialog);
		for (int i = 0; i < this.stationButtonCount; i++)
			this.stationButtons[i].setDialog(aDialog);
		if (this.upArrow != null)
			this.upArrow.setDialog(aDialog);
		if (this.downArrow != null)
			this.downArrow.setDialog(aDialog);
	}

	public Image getDownArrow() {
		return this.downArrow;
	}

	public Image getUpArrow() {
		return this.upArrow;
	}

	/**
	 * Each arrow becomes a child of this bar, so it is drawn and hit-tested relative to the bar's
	 * position.
	 */
	public void setDownArrow(Image aDownArrow) {
		ensureDeactivated();
		this.downArrow = aDownArrow;
		aDownArrow.setDialog(this.dialog);
		aDownArrow.setParent(this);
	}

	public void setUpArrow(Image anUpArrow) {
		ensureDeactivated();
		this.upArrow = anUpArrow;
		anUpArrow.setDialog(this.dialog);
		anUpArrow.setParent(this);
	}

	/**
	 * Throws once 20 buttons are registered; the button gets the current dialog and this bar as
	 * its parent, which it needs for its callbacks.
	 */
	public void addStationButton(StationButton aStationButton) {
		ensureDeactivated();
		if (this.stationButtonCount >= this.stationButtons.length)
			throw new CapacityExceedsException("too many station buttons");
		this.stationButtons[this.stationButtonCount++] = aStationButton;
		aStationButton.setDialog(this.dialog);
		aStationButton.setParent(this);
	}

	/**
	 * All state images must share one size, which becomes the button size. The first image sets
	 * the size, and an image of any other size throws before it is stored. initUsage resets its
	 * count because no station refers to it yet.
	 */
	public void addStationGroupImage(StationGroupImage aStationGroupImage) {
		ensureDeactivated();
		if (this.stationGroupImageCount >= this.stationGroupImages.length)
			throw new CapacityExceedsException("too many station images");
		if (this.buttonWidth < 0) {
			this.buttonWidth = aStationGroupImage.getWidth();
			this.buttonHeight = aStationGroupImage.getHeight();
		} else {
			if (this.buttonWidth != aStationGroupImage.getWidth())
				throw new IllegalArgumentException("bad station image width");
			if (this.buttonHeight != aStationGroupImage.getHeight())
				throw new IllegalArgumentException("bad station image height");
		}
		this.stationGroupImages[this.stationGroupImageCount++] = aStationGroupImage;
		aStationGroupImage.initUsage();
		aStationGroupImage.setDialog(this.dialog);
		aStationGroupImage.setParent(this);
	}

	/**
	 * Scans all 100 slots. The strict comparison keeps the lowest-numbered station among equal
	 * highest levels. Example: station 3 at level 1 and stations 7 and 12 at level 2 give
	 * visibleStations [3,7,12,-1,...], highestErrorLevel 2 and helidx 7. Because the level starts
	 * at 0, stations at level 0 or below never trigger showStation.
	 */
	private void calcVisibleStations() {
		int stationidx = 0;
		this.visibleStationCount = 0;
		this.highestErrorLevel = 0;
		int helidx = -1;
		for (; stationidx < 100; stationidx++) {
			StationGroupImage sgi = this.stationStates[stationidx];
			if (sgi != null) {
				this.visibleStations[this.visibleStationCount++] = stationidx;
				int i = sgi.getErrorLevel();
				if (this.highestErrorLevel < i) {
					this.highestErrorLevel = i;
					helidx = stationidx;
				}
			}
		}
		// The -1 padding is what buttons beyond the last visible station receive, which leaves
		// them empty.
		int i = this.visibleStationCount;

		while (i < 100)
			this.visibleStations[i++] = -1;
		checkStationNumberStart();
		if (helidx >= 0)
			showStation(helidx);
	}

	/**
	 * Clamps the start index into 0..visibleStationCount-stationButtonCount and sets the arrow
	 * flags. Example with 12 visible stations and 5 buttons: the start can be at most 7, so 9
	 * becomes 7 with no down arrow, while 3 shows both arrows. With fewer stations than buttons,
	 * the start is 0 and the trailing buttons get -1. Returns whether the start moved.
	 */
	private boolean checkStationNumberStart() {
		int oldsns = this.stationNumberStart;
		if (this.stationNumberStart < 0)
			this.stationNumberStart = 0;
		if (this.stationNumberStart >= this.visibleStationCount - this.stationButtonCount) {
			this.stationNumberStart = this.visibleStationCount - this.stationButtonCount;
			if (this.stationNumberStart < 0)
				this.stationNumberStart = 0;
			this.hasDownArrow = false;
		} else {
			this.hasDownArrow = true;
		}
		this.hasUpArrow = this.stationNumberStart > 0;
		for (int i = 0; i < this.stationButtonCount; i++)
			this.stationButtons[i].setStationNumber(this.visibleStations[this.stationNumberStart + i]);
			
		if (oldsns != this.stationNumberStart)
			return true;
		return false;
	}

	/**
	 * Returns false without moving when a button already shows the number. Otherwise it sets the
	 * start to the station's index in visibleStations minus half the button count rounded up
	 * (index 20 with 5 buttons gives 17) and lets checkStationNumberStart clamp it.
	 */
	private boolean showStation(int aStationNumber) {
		int idx = 0;
		while ((idx < this.visibleStationCount) && (this.visibleStations[idx] != aStationNumber))
			idx++;
		if (this.stationNumberStart <= idx) {
			for (int i = 0; i < this.stationButtonCount; i++) {
				if (this.stationButtons[i].getStationNumber() == aStationNumber)
					return false;
			}
		}
		this.stationNumberStart = idx - (this.stationButtonCount + 1) / 2;
		checkStationNumberStart();
		return true;
	}

	/**
	 * The selection decides which of a state's two images is shown, so every button drops its
	 * cached image before the repaint.
	 */
	void selectionChanged() {
		for (int i = 0; i < this.stationButtonCount; i++)
			this.stationButtons[i].statusChanged();
		redraw();
	}

	/**
	 * Only the button currently showing this number drops its cached image; other stations fetch
	 * their image when they next reach a button.
	 */
	private void updateStationButton(int aStationNumber) {
		for (int i = 0; i < this.stationButtonCount; i++) {
			StationButton sb = this.stationButtons[i];
			if (sb.getStationNumber() == aStationNumber) {
				sb.statusChanged();
				return;
			}
		}
	}

	/**
	 * Called by a state image when it repaints; redraws only the buttons whose station currently
	 * uses that image.
	 */
	void redraw(StationGroupImage aStationGroupImage) {
		for (int i = 0; i < this.stationButtonCount; i++) {
			StationButton sb = this.stationButtons[i];
			int sn = sb.getStationNumber();
			if (sn >= 0) {
				if (aStationGroupImage == this.stationStates[sn])
					sb.redraw();
			}
		}
	}

	public void redraw() {
		super.redraw();
	}

	/**
	 * Scrolling and state changes move stations between buttons, so the whole dialog is redrawn
	 * rather than single buttons.
	 */
	void fullRedraw() {
		if (this.dialog != null)
			this.dialog.redraw();
	}

	public void draw(Screen aScreen, int aParentX, int aParentY) {
		// Children are drawn offset by the bar's position, and each arrow is drawn only while the
		// window can scroll that way.
		if ((this.activated) && (aScreen.isInClip(aParentX, aParentY, this))) {
			super.draw(aScreen, aParentX, aParentY);
			aParentX += this.x;
			aParentY += this.y;
			if (this.hasUpArrow)
				this.upArrow.draw(aScreen, aParentX, aParentY);
			if (this.hasDownArrow)
				this.downArrow.draw(aScreen, aParentX, aParentY);
			for (int i = 0; i < this.stationButtonCount; i++) {
				this.stationButtons[i].draw(aScreen, aParentX, aParentY);
			}
		}
	}

	/**
	 * Activation needs at least one state image and one button, and they are activated before
	 * calcVisibleStations hands out station numbers. If any step throws, control falls through to
	 * the deactivation path, which switches everything off and rethrows, so the bar is not left
	 * half active.
	 */
	public void setActivated(boolean anActivated) {
		if (this.activated == anActivated)
			return;
		RuntimeException runtimeException = null;
		if (anActivated) {
			if (this.stationGroupImageCount < 1)
				throw new IllegalStateException("no station images set");
			if (this.stationButtonCount < 1)
				throw new IllegalStateException("no station buttons set");
			if ((this.upArrow == null) || (this.downArrow == null))
				throw new IllegalStateException("no arrow images set");
			super.setActivated(true);
			int i = 0;
			try {
				for (; i < this.stationGroupImageCount; i++)
					this.stationGroupImages[i].setActivated(true);
				
				for (i = 0; i < this.stationButtonCount; i++)
					this.stationButtons[i].setActivated(true);				
				this.upArrow.setActivated(true);
				this.downArrow.setActivated(true);
				
				calcVisibleStations();
	
				return;
			} catch (RuntimeException re) {
				runtimeException = re;
			}
		}
		super.setActivated(false);
		this.upArrow.setActivated(false);
		this.downArrow.setActivated(false);

		int i;
		for (i = 0; i < this.stationButtonCount; i++)
			this.stationButtons[i].setActivated(false);
		for (i = 0; i < this.stationGroupImageCount; i++)
			this.stationGroupImages[i].setActivated(false);
		if (runtimeException != null)
			throw runtimeException;
	}

	/**
	 * The point is made relative to the bar, then tested against the up arrow, the down arrow and
	 * finally each button. An arrow pages by the button count: with 5 buttons, a start of 7 moves
	 * to 2 on up, and checkStationNumberStart clamps the result.
	 */
	public boolean onPressed(int aX, int aY) {
		aX -= this.x;
		aY -= this.y;
		if ((aX >= 0) && (aY >= 0) && (aX < this.width) && (aY < this.height)) {
			if (this.hasUpArrow) {
				int px = aX - this.upArrow.getX();
				int py = aY - this.upArrow.getY();
				if ((px >= 0) && (py >= 0) && (px < this.upArrow.getWidth()) && (py < this.upArrow.getHeight())) {
					this.stationNumberStart -= this.stationButtonCount;
					checkStationNumberStart();
					fullRedraw();
					return true;
				}
			}
			if (this.hasDownArrow) {
				int px = aX - this.downArrow.getX();
				int py = aY - this.downArrow.getY();
				if ((px >= 0) && (py >= 0) && (px < this.downArrow.getWidth()) && (py < this.downArrow.getHeight())) {
					this.stationNumberStart += this.stationButtonCount;
					checkStationNumberStart();
					fullRedraw();
					return true;
				}
			}
			for (int i = 0; i < this.stationButtonCount; i++) {
				if (this.stationButtons[i].onPressed(aX, aY))
					return true;
			}
			return false;
		}
		return false;
	}

	/**
	 * Each label is built once with the font in effect at first request and then cached by number.
	 */
	DrawableString getStationString(int aStationNumber) {
		if ((aStationNumber >= 0) && (aStationNumber < 100)) {
			if (this.stationNumbers[aStationNumber] == null) {
				String s = String.valueOf(aStationNumber);
				DrawableString ds = new DrawableString(this.center, getEffectiveFont(), s);
				this.stationNumbers[aStationNumber] = ds;
			}
			return this.stationNumbers[aStationNumber];
		}
		if (this.badStationNumber == null) {
			String s = "?";
			this.badStationNumber = new DrawableString(this.center, getEffectiveFont(), s);
		}
		return this.badStationNumber;
	}

	/**
	 * Picks the selected image when the number equals the home's active station; returns null for
	 * no state, and the button then draws nothing.
	 */
	Image getStationImage(int aStationNumber) {
		if ((aStationNumber >= 0) && (aStationNumber < 100)) {
			StationGroupImage sgi = this.stationStates[aStationNumber];
			if (sgi == null)
				return null;
			boolean issel = this.home.getActStationVariable().getStationNumber() == aStationNumber;
			return sgi.getImage(issel);
		}
		return null;
	}

	/**
	 * Clears every station's state, name and command. The visible set is recomputed only while
	 * active, because activation recomputes it anyway.
	 */
	public void resetStations() {
		for (int i = 0; i < 100; i++) {
			resetStation(i);
		}
		if (this.activated) {
			calcVisibleStations();
			fullRedraw();
		}
	}

	private void resetStation(int aStationNumber) {
		if ((aStationNumber < 0) && (aStationNumber >= 100))
			return;
		// removeUsage lets the image reset itself once its last station releases it.
		if (this.stationStates[aStationNumber] != null) {
			this.stationStates[aStationNumber].removeUsage();
			this.stationStates[aStationNumber] = null;
		}
		this.stationNames[aStationNumber] = null;
		this.stationCmds[aStationNumber] = null;
		updateStationButton(aStationNumber);
	}

	public String getStationState(int aStationNumber) {
		if ((aStationNumber < 0) || (aStationNumber >= 100))
			return null;
		StationGroupImage sgi = this.stationStates[aStationNumber];
		if (sgi == null)
			return null;
		return sgi.getState();
	}

	/**
	 * A null or unknown state string clears the station, because findStationGroupImage returns
	 * null. The usage count moves from the old image to the new one. A level above the current
	 * highest brings the station into view after the recomputation. While inactive, only the array
	 * is updated.
	 */
	public void setStationState(int aStationNumber, String aStationState) {
		if ((aStationNumber >= 0) && (aStationNumber < 100)) {
			StationGroupImage oldstate = this.stationStates[aStationNumber];
			StationGroupImage newstate = findStationGroupImage(aStationState);
			if (oldstate == newstate)
				return;
			if (oldstate != null)
				oldstate.removeUsage();
			boolean mustbevisable = false;
			if (newstate != null) {
				newstate.addUsage();
				mustbevisable = newstate.getErrorLevel() > this.highestErrorLevel;
			}
			this.stationStates[aStationNumber] = newstate;
			updateStationButton(aStationNumber);
			if (this.activated) {
				calcVisibleStations();
				if (mustbevisable)
					showStation(aStationNumber);
				fullRedraw();
			}
		}
	}

	public String getStationName(int aStationNumber) {
		if ((aStationNumber < 0) || (aStationNumber >= 100))
			return null;
		return this.stationNames[aStationNumber];
	}

	 public void setStationName(int aStationNumber, String aStationName) {
		 if ((aStationNumber >= 0) && (aStationNumber < 100))
			 this.stationNames[aStationNumber] = aStationName;
	}
	 
	public String getStationCommand(int aStationNumber) {
		if ((aStationNumber < 0) || (aStationNumber >= 100))
			return null;
		return this.stationCmds[aStationNumber];
	}
	 
	public void setStationCommand(int aStationNumber, String aStationCommand) {
		if ((aStationNumber >= 0) && (aStationNumber < 100))
			this.stationCmds[aStationNumber] = aStationCommand;
	}

	/**
	 * Linear search by exact state string; with duplicate strings the first registered image wins.
	 */
	public StationGroupImage findStationGroupImage(String aState) {
		if (aState == null)
			return null;
		for (int i = 0; i < this.stationGroupImageCount; i++) {
			StationGroupImage sgi = this.stationGroupImages[i];
			if (sgi.getState().equals(aState))
				return sgi;
		}
		return null;
	}

	int getButtonHeight() {
		return this.buttonHeight;
	}

	int getButtonWidth() {
		return this.buttonWidth;
	}
	
	/**
	 * Maps a button position to a station number through the current start index; returns -1 when
	 * the index is not below the visible count.
	 */
	public int getStationNumberByViewIndex(int anIndex) {
		if ((anIndex >= 0) && (anIndex < this.visibleStationCount))
			return this.visibleStations[this.stationNumberStart + anIndex];
		return -1;
	}

	/**
	 * Replaces aDest's contents with new Image copies of each template, bound to aParent's dialog
	 * and parent.
	 */
	void cloneAlertImages(QuickVector aDest, Component aParent) {
		Dialog dlg = aParent.getDialog();
		aDest.removeAllElements();
		for (int i = 0; i < this.alertImageCount; i++) {
			Image img = new Image(this.center, dlg, this.alertImages[i]);
			img.setParent(aParent);
			aDest.addElement(img);
		}
	}

	/**
	 * Holds at most 10 alert images; unlike buttons and arrows, adding one does not call
	 * ensureDeactivated.
	 */
	public void addAlertImage(Image anAlertImage) {
		if (this.alertImageCount >= this.alertImages.length)
			throw new CapacityExceedsException("too many alert images");
		this.alertImages[(this.alertImageCount++)] = anAlertImage;
	}

	void cloneHandImages(QuickVector aDest, Component aParent) {
		Dialog dlg = aParent.getDialog();
		aDest.removeAllElements();
		for (int i = 0; i < this.handImageCount; i++) {
			Image img = new Image(this.center, dlg, this.handImages[i]);
			img.setParent(aParent);
			aDest.addElement(img);
		}
	}

	/**
	 * Holds at most 2 hand images.
	 */
	public void addHandImage(Image aHandImage) {
		if (this.handImageCount >= this.handImages.length)
			throw new CapacityExceedsException("too many hand images");
		this.handImages[(this.handImageCount++)] = aHandImage;
	}
}
