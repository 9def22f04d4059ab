/*
 * A pixmap with no image that fills its drawn area with one color index, sized to the center's
 * screen. PixmapHome.find creates it for color names; it is always valid, never cached and reports
 * itself as flexible.
 */
package de.sytanex.ddc4000.uiclient.dt.image;

import de.sytanex.ddc4000.uiclient.dt.Center;
import de.sytanex.ddc4000.uiclient.dt.Screen;

public final class PseudoPixmap extends Pixmap {
	
	private int colorIndex;

	PseudoPixmap(Center center, String name, int aColorIndex) {
		super(center, name);

		// Indices outside 0 to 254, including 255, are stored as -1, so the pixmap draws nothing.
		if (aColorIndex >= 0 && aColorIndex <= 254)
			this.colorIndex = aColorIndex;
		else
			this.colorIndex = -1;

		this.width = center.screenWidth;
		this.height = center.screenHeight;
	}

    @Override
	public boolean isValid(boolean throwOnError) throws IllegalStateException {
		return true;
	}

    @Override
	public boolean isCacheable() {
		return false;
	}

    @Override
	public boolean isFlexible() {
		return true;
	}

    @Override
	public byte[] getPixmapBytes() {
		return null;
	}

	public int getColorIndex() {
		return this.colorIndex;
	}

	public void setColorIndex(int index) {
		this.colorIndex = index;
	}

    /**
     * Fills the rectangle that draw has already clipped; the target size is ignored, so no tiling
     * takes place.
     */
    @Override
	protected void _draw(Screen aScreen, int imageW, int imageH, int srcX, int srcY, int srcW, int srcH, int screenX, int screenY) {
		if (this.colorIndex >= 0 && this.colorIndex < 255) {
			aScreen.fillRect(screenX, screenY, srcW, srcH, colorIndex);
		}
	}
}
