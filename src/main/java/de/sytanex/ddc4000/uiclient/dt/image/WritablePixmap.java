/*
 * Keeps an in-memory grid of palette color indices, one byte per pixel in row-major order, that
 * callers paint with fill and set and that is turned into a screen image and a bitmap only on
 * first request. Every painting method first calls ensureDeactivated and then clips its rectangle
 * to the buffer before writing. set also clears the cached image with setImage(null), so the next
 * getImage call rebuilds it from the current bytes. A byte of -1 is the transparent color: the
 * buffer starts filled with it, and set never copies it from a source.
 */
package de.sytanex.ddc4000.uiclient.dt.image;

import de.sytanex.ddc4000.uiclient.dt.Center;
import de.sytanex.ddc4000.uiclient.dt.ScreenImage;

import java.util.Arrays;

public final class WritablePixmap extends Pixmap {

	/**
	 * The pixel at (x, y) is at index x + width * y, and the length is width * height. The field
	 * is null after dispose.
	 */
	private byte[] imageBuffer = null;
	/**
	 * Built on the first getBitmap call and then reused until dispose.
	 */
	private Bitmap bitmap;

	/**
	 * Creates a writable pixmap of the given width and height
	 * initialized with the transparent color #FF (= -1)
	 */
	public WritablePixmap(Center center, int aWidth, int aHeight) {
		super(center, "WritablePixmap");
		// Zero width or height is accepted and gives an empty buffer; only negative sizes are
		// rejected.
		if (aWidth < 0 || aHeight < 0) {
			throw new IllegalArgumentException();
		}
		impliciteSize = false;
		width = aWidth;
		height = aHeight;
		imageBuffer = new byte[width * height];
		Arrays.fill(imageBuffer, (byte) -1);
		return;
	}

	/**
	 * Disposes this pixmap and releases the accociated resources.
	 */
	public void dispose() {
		deactivate();
		super.dispose();
		bitmap = null;
		imageBuffer = null;
	}

	/**
	 * Tests wether this pixmap is cacheable.
	 * @return true if this pixmap is cacheable
	 */
	public boolean isCacheable() {
		return false;
	}

	/**
	 * Returns the raw pixel bytes of the pixmap.
	 * @return a 1-dimensional array of bytes containing the pixels of the pixmap
	 */
	public byte[] getPixmapBytes() {
		// Returns the live buffer, not a copy, so writes by the caller change this pixmap
		// directly.
		return imageBuffer;
	}

	/**
	 * Fills the pixmap with the given color index.
	 * @param aColorIndex the color index of the new content from 0..255
	 */
	public void fill(int aColorIndex) {
		ensureDeactivated();
		// Indexes outside 0..255 are ignored without error; 255 becomes the byte -1, so fill(255)
		// makes the whole pixmap transparent.
		if (aColorIndex < 0 || aColorIndex > 255) {
			return;
		}
		Arrays.fill(imageBuffer, (byte) aColorIndex);
		return;
	}

	/**
	 * Fills the given rectangle with the given color index.
	 * @param aX the horizontal start position of the rectangle
	 * @param aY the vertical start position of the rectangle
	 * @param aWidth the width of the rectangle
	 * @param aHeight the height of the rectangle
	 * @param aColorIndex the color index of the new content from 0..255
	 */
	public void fill(int aX, int aY, int aWidth, int aHeight, int aColorIndex) {
		ensureDeactivated();
		if (aColorIndex < 0 || aColorIndex > 255 || aX >= width || aY >= height
				|| aWidth <= 0 || aHeight <= 0) {
			return;
		}
		if (aX < 0) {
			aWidth += aX;
			aX = 0;
		}
		if (aY < 0) {
			aHeight += aY;
			aY = 0;
		}
		// Clips to the right edge, for example width 10, aX 8, aWidth 5 gives aWidth 2.
		if (aX + aWidth > width) {
			aWidth = width - aX;
		}
		if (aWidth <= 0)
			return;
		if (aY + aHeight > height) {
			aHeight = height - aY;
		}
		if (aHeight <= 0)
			return;
		byte color = (byte) aColorIndex;
		for (int y = 0; y < aHeight; y++) {
			// Start of the destination row; each row is width bytes long.
			int destOffset = aX + width * (aY + y);
			for (int x = 0; x < aWidth; x++) {
				imageBuffer[destOffset + x] = color;
			}
		}
		return;
	}

	/**
	 * Sets a given rectangle in this pixmap to the given pixmap. The source
	 * pixmap can contain transparent color. Rectangles not completely within
	 * this pixmap will be clipped. This method can only be called when the
	 * pixmap is inactive.
	 * @param aX horizontal start position in this pixmap
	 * @param aY vertical start position in this pixmap
	 * @param aWidth width of the area to copy. When not positive nothing will
	 *        be copied.
	 * @param aHeight height of the area to copy. When not positive nothing
	 *        will be copied.
	 * @param aSourcePixmap the source pixmap data
	 * @param aSourceX horizontal start position in the source-pixmap
	 * @param aSourceY vertical start position in the source-pixmap
	 */
	public void set(int aX, int aY, int aWidth, int aHeight,
			Pixmap aSourcePixmap, int aSourceX, int aSourceY) {
		ensureDeactivated();
		if (aSourcePixmap == null || aX >= width || aY >= height || aWidth <= 0
				|| aHeight <= 0) {
			return;
		}
		// A PseudoPixmap is a single color, so it is painted with the clipping fill method; index
		// 255, the transparent byte, paints nothing.
		if (aSourcePixmap instanceof PseudoPixmap) {
			int ci = ((PseudoPixmap) aSourcePixmap).getColorIndex();
			if (ci >= 0 && ci < 255) { // transparent colors ignored
				fill(aX, aY, aWidth, aHeight, ci);
			}
			return;
		}
		// --- is standard pixmap ---
		int pmw = aSourcePixmap.getWidth();
		int pmh = aSourcePixmap.getHeight();
		if (pmw <= 0 || pmh <= 0) {
			return;
		}
		// A source start outside the source pixmap copies nothing.
		if (aSourceX >= pmw || aSourceY >= pmh) {
			return;
		}
		// A start left of or above either buffer moves both starts in by the larger overhang.
		int overhang = Math.min(aX, aSourceX);
		if (overhang < 0) {
			aWidth += overhang;
			aX -= overhang;
			aSourceX -= overhang;
		}
		overhang = Math.min(aY, aSourceY);
		if (overhang < 0) {
			aHeight += overhang;
			aY -= overhang;
			aSourceY -= overhang;
		}
		// Clips against both buffers in turn, for example width 20, aX 15, aWidth 10 gives 5, and
		// then pmw 8, aSourceX 5 shrinks it to 3.
		if (aX + aWidth > width) {
			aWidth = width - aX;
		}
		if (aSourceX + aWidth > pmw) {
			aWidth = pmw - aSourceX;
		}
		if (aWidth <= 0)
			return;
		if (aY + aHeight > height) {
			aHeight = height - aY;
		}
		if (aSourceY + aHeight > pmh) {
			aHeight = pmh - aSourceY;
		}
		if (aHeight <= 0)
			return;
		// Runs before the source data check below, so the cached image is dropped even if nothing
		// ends up being copied.
		setImage(null);
		byte[] pmdata = aSourcePixmap.getPixmapBytes();
		// The row offsets assume exactly pmw * pmh source bytes; any other length copies nothing.
		if (pmdata == null || pmdata.length != pmw * pmh)
			return;
		for (int y = 0; y < aHeight; y++) {
			int destOffset = aX + width * (aY + y);
			int srcOffset = aSourceX + pmw * (aSourceY + y);
			for (int x = 0; x < aWidth; x++) {
				byte b = pmdata[srcOffset + x];
				if (b != -1) { // transparent means keep the unchanged color
					imageBuffer[destOffset + x] = b;
				}
			}
		}
		return;
	}

	/**
	 * Retrieves a ScreenImage representing this pixmap.
	 * @return the ScreenImage of this pixmap
	 */
	ScreenImage getImage(int aWidth) {
		// The aWidth argument is not used; the image is built from the buffer at its own width and
		// height and kept until set clears it.
		if (getImage() == null) {
			setImage(center.createImage(width, height, imageBuffer));
		}
		return getImage();
	}

	/**
	 * Creates a Bitmap from this pixmap if not already exists.
	 * @return a Bitmap from this pixmap
	 */
	public Bitmap getBitmap() {
		if (bitmap == null) {
			bitmap = new Bitmap(center, this, -1);
		}
		return bitmap;
	}

}
