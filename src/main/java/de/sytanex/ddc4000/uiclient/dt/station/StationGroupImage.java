/*
 * Represents one station state: a state string, an error level, and normal and selected images
 * built from pixmaps of one shared size. StationBar counts how many stations use each state.
 * Images are activated lazily by getImage and switched off again once the count falls back to
 * zero. Repaint requests are forwarded to the bar only while this object is active and in use.
 */
package de.sytanex.ddc4000.uiclient.dt.station;

import de.sytanex.ddc4000.uiclient.dt.Center;
import de.sytanex.ddc4000.uiclient.dt.Component;
import de.sytanex.ddc4000.uiclient.dt.Dialog;
import de.sytanex.ddc4000.uiclient.dt.image.Image;
import de.sytanex.ddc4000.uiclient.dt.image.Pixmap;

public final class StationGroupImage extends Component  {
	private Image nrmImage;
	private Image selImage;
	private String state;
	private int usageCount;
	private int errorLevel;
	/**
	 * The methods here read this flag, not the one Component keeps.
	 */
	private boolean activated;

	StationGroupImage(Center center) {
		super(center, null);
		this.nrmImage = new Image(center, null);
		this.nrmImage.setParent(this);
		this.selImage = new Image(center, null);
		this.selImage.setParent(this);
	}

	public void setDialog(Dialog dialog) {
		super.setDialog(dialog);
		this.nrmImage.setDialog(dialog);
		this.selImage.setDialog(dialog);
	}

	/**
	 * Activating only sets the flag, and the images stay inactive until getImage asks for them.
	 * Deactivating switches both images off.
	 */
	public void setActivated(boolean activated) {
		if (this.activated == activated)
			return;
		RuntimeException re = null;
		if (activated) {
			try {
				if (this.selImage == null)
					throw new IllegalStateException("selected image not set");
				if (this.nrmImage == null)
					throw new IllegalStateException("normal image not set");
				this.activated = true;
				return;
			} catch (RuntimeException e) {
				re = e;
			}
		}
		this.activated = false;
		this.selImage.setActivated(false);
		this.nrmImage.setActivated(false);
		if (re != null)
			throw re;
	}

	/**
	 * Activates the requested image on first use while this state is active. A failure leaves that
	 * image inactive but still returns it.
	 */
	Image getImage(boolean selected) {
		Image img = selected ? this.selImage : this.nrmImage;
		if ((this.activated) && (!img.isActivated())) {
			try {
				img.setActivated(true);
			} catch (RuntimeException e) {
				// image stays inactive; it is still returned
			}
		}
		return img;
	}

	/**
	 * A count of zero means no station shows this state, so both images are switched off.
	 */
	void initUsage() {
		this.usageCount = 0;
		this.selImage.setActivated(false);
		this.nrmImage.setActivated(false);
	}

	void addUsage() {
		this.usageCount += 1;
	}

	/**
	 * The last removal resets the count and deactivates the images; a count already at zero stays
	 * zero.
	 */
	void removeUsage() {
		if (this.usageCount > 1)
			this.usageCount -= 1;
		else if (this.usageCount == 1)
			initUsage();
	}

	public void dispose() {
		super.dispose();
		if (this.nrmImage != null) {
			this.nrmImage.dispose();
			this.nrmImage = null;
		}
		if (this.selImage != null) {
			this.selImage.dispose();
			this.selImage = null;
		}
	}

	public String getState() {
		return this.state;
	}

	public void setState(String aState) {
		this.state = aState;
	}

	public int getErrorLevel() {
		return this.errorLevel;
	}

	public void setErrorLevel(int aErrorLevel) {
		this.errorLevel = aErrorLevel;
	}

	public void addNormalPixmap(Pixmap pixmap) {
		checkDimensions(pixmap);
		this.nrmImage.addPixmap(pixmap);
	}

	public void setNormalDelay(int delay) {
		this.nrmImage.setDelay(delay);
	}

	public void addSelectedPixmap(Pixmap pixmap) {
		checkDimensions(pixmap);
		this.selImage.addPixmap(pixmap);
	}

	/**
	 * The first pixmap sets the size when width is negative, and later pixmaps must match it or
	 * the call throws with the pixmap's name. Normal and selected pixmaps share this size, and
	 * StationBar then requires it of every state image.
	 */
	private void checkDimensions(Pixmap pixmap) {
		if (this.width < 0) {
			this.width = pixmap.getWidth();
			this.height = pixmap.getHeight();
		} else {
			if (this.width != pixmap.getWidth())
				throw new IllegalArgumentException("bad width in station-pixmap: " + pixmap.getName());
			if (this.height != pixmap.getHeight())
				throw new IllegalArgumentException("bad height in station-pixmap: " + pixmap.getName());
		}
	}

	public void setSelectedDelay(int delay) {
		this.selImage.setDelay(delay);
	}

	/**
	 * Passes an image's repaint request to the bar, which redraws only the buttons currently
	 * showing this state.
	 */
	protected void redraw(int aX, int aY, int w, int h) {
		if ((this.activated) && (this.usageCount > 0)) {
			((StationBar)this.parent).redraw(this);
		}
	}
}
