/*
 * One slot in a StationBar that shows whichever station the bar assigns to it. The label and state
 * image come from the parent bar. The image is cached in actImage and statusChanged drops it
 * whenever the state, the selection or the number changes, so the next draw fetches it again. A
 * press inside a button that shows a station sends that station's command through center.comm and
 * locks dialog input.
 */
package de.sytanex.ddc4000.uiclient.dt.station;

import de.sytanex.ddc4000.uiclient.dt.Center;
import de.sytanex.ddc4000.uiclient.dt.Component;
import de.sytanex.ddc4000.uiclient.dt.Dialog;
import de.sytanex.ddc4000.uiclient.dt.Screen;
import de.sytanex.ddc4000.uiclient.dt.image.Image;
import de.sytanex.ddc4000.uiclient.dt.text.Text;

public final class StationButton extends Component  {
	private int stationNumber;
	private Text stationText;

	private Image actImage;

	/**
	 * The text sits 1 pixel in from the left; setActivated later makes it 1 pixel narrower than
	 * the button to match.
	 */
	StationButton(Center center) {
		super(center, null);

		this.stationNumber = -1;
		this.stationText = new Text(center, this.dialog);
		this.stationText.setX(1);
		this.stationText.setHorAlignment(1);
		this.stationText.setVerAlignment(3);
		this.stationText.setParent(this);

		this.actImage = null;
	}

	public void dispose() {
		super.dispose();
		if (this.stationText != null) {
			this.stationText.dispose();
			this.stationText = null;
		}
		this.actImage = null;
	}

	public void setDialog(Dialog dialog) {
		super.setDialog(dialog);
		this.stationText.setDialog(dialog);
	}

	public int getStationNumber() {
		return this.stationNumber;
	}

	/**
	 * A negative number clears the button, and clearing an already empty button returns early. The
	 * label is still refreshed, which gives the "?" label, but draw skips empty buttons.
	 */
	public void setStationNumber(int stationNumber) {
		if (this.stationNumber == stationNumber)
			return;
		if (stationNumber >= 0)
			this.stationNumber = stationNumber;
		else {
			if (this.stationNumber < 0)
				return;
			this.stationNumber = -1;
		}
		this.stationText.setText(((StationBar)this.parent).getStationString(stationNumber));
		statusChanged();
	}

	void statusChanged() {
		this.actImage = null;
	}

	private Image getStationGroupImage() {
		if (this.actImage == null) {
			this.actImage = ((StationBar)this.parent).getStationImage(this.stationNumber);
		}
		return this.actImage;
	}

	/**
	 * A press on a button that shows a station is consumed even when that station has no command,
	 * so the bar stops testing other buttons. Empty or inactive buttons never consume presses.
	 */
	public boolean onPressed(int pointX, int pointY) {
		if ((this.activated) && (this.stationNumber >= 0)) {
			pointX -= this.x;
			pointY -= this.y;
			if ((pointX >= 0) && (pointY >= 0) && (pointX < this.width) && (pointY < this.height)) {
				String cmd = ((StationBar)this.parent).getStationCommand(this.stationNumber);
				if (cmd != null) {
					this.center.comm.send(cmd);
					this.center.lockDialogInput();
				}
				return true;
			}
			return false;
		}
		return false;
	}

	/**
	 * The label is drawn in the image's effective colour index, so the text colour follows the
	 * state; with no image, nothing is drawn.
	 */
	public void draw(Screen aScreen, int parentX, int parentY) {
		if ((this.activated) && (this.stationNumber >= 0)) {
			if (!aScreen.isInClip(parentX, parentY, this))
				return;
			super.draw(aScreen, parentX, parentY);
			parentX += this.x;
			parentY += this.y;
			Image img = getStationGroupImage();
			if (img != null) {
				img.draw(aScreen, parentX, parentY);
				this.stationText.draw(aScreen, parentX, parentY, img.getEffectiveColorIndex());
			}
		}
	}

	/**
	 * The parent check runs only when switching on with a parent set. The button size is copied
	 * from the bar on every activation, and the label is refreshed for the current number.
	 */
	public void setActivated(boolean activated) {
		if ((activated) && (!this.activated) && (this.parent != null) && !(this.parent instanceof StationBar)) {
			throw new IllegalStateException("parent not a StationBar");
		}
		StationBar sb = (StationBar)this.parent;
		if (activated) {
			this.width = sb.getButtonWidth();
			this.height = sb.getButtonHeight();
			this.stationText.setWidth(this.width - 1);
			this.stationText.setHeight(this.height);
			this.stationText.setText(((StationBar)this.parent).getStationString(this.stationNumber));
			statusChanged();
		}
		super.setActivated(activated);
		this.stationText.setActivated(activated);
	}
}
