/*
 * Holds one block of image bytes with its width and height, and hands out a Pixmap for each color
 * index. A Pixmap is built the first time its index is asked for: every byte in imageData that is
 * not -1 is rewritten in place to that index, and the buffer is passed to
 * center.pixmapHome.createPixmap. actDataColorIndex records which color the buffer holds now, so
 * asking for that color again skips the rewrite. Both draw methods go through getPixmap, so the
 * first draw in a color pays for the rewrite and later draws reuse the cached pixmap.
 */
package de.sytanex.ddc4000.uiclient.dt.image;

import de.sytanex.ddc4000.uiclient.dt.Center;
import de.sytanex.ddc4000.uiclient.dt.Screen;
import de.sytanex.ddc4000.uiclient.font.PixmapFont;

/**
 * Wraps image data which can be drawn in different colors.
 * The image is accessed using an independent Pixmap-object per color,
 * which is created on demand.
 * A Bitmap doesn't have state (activated).
 */
public final class Bitmap
{
    /**
     * Used only to reach pixmapHome when a pixmap for a new color has to be created.
     */
    private Center center;
    /** The pixmaps per color index, created on demand */
    private Pixmap[] pixmaps = new Pixmap[255];

    /** The height of the bitmap */
    private int height;
    /** The width of the bitmap */
    private int width;

    /** The image data */
    private byte[] imageData;
    /** the current color index of imageData */
    private int actDataColorIndex;

    /**
     * Both public constructors chain here first, so center is set before any pixmap can be built.
     */
    private Bitmap(Center center) {
        this.center = center;
    }

    /**
     * Constructor to wrap an pixmap font as generating pixmaps with different colors.
     */
    public Bitmap(Center center, PixmapFont pixmapFont) {
        this(center);
        this.width     = pixmapFont.getBitmapWidth();
        this.height    = pixmapFont.getHeight();
        this.imageData = pixmapFont.getPixmapBytes();
        // Records the font's foreground index as the color the bytes already carry, so the first
        // request for that index creates a pixmap without the recolor loop.
        this.actDataColorIndex  = pixmapFont.getForegroundColorIndex();
    }

    /**
     * The class is constructed with image data and a forground color. Using
     * other colors means change every byte in the imageDate in memory with
     * big performance impact.
     *
     * @param center pointer to the center
     * @param aPixmap the pixmap used as image
     * @param foregroundColorIndex the color index of the pixmap for faster creation of the first pixmap
     * @throws IllegalArgumentException if the pixmap has no image data
     */
    public Bitmap(Center center, Pixmap aPixmap, int foregroundColorIndex) {
        this(center);
        this.width =  aPixmap.getWidth();
        this.height = aPixmap.getHeight();
        this.imageData = aPixmap.getPixmapBytes();
        if (imageData == null)
            throw new IllegalArgumentException();
        this.actDataColorIndex = foregroundColorIndex;
        // Puts the given pixmap in the cache for indexes 0 to 254, so its own color never needs a
        // rewrite; any other index leaves the cache empty.
        if ((foregroundColorIndex >= 0) && (foregroundColorIndex <= 254))
            pixmaps[foregroundColorIndex] = aPixmap;
    }

    /**
     * Returns the pixmap in the specified color.
     * The colorIndex must not be less than zero and must be less than 254.
     *
     * @param colorIndex
     * @return the pixmap or null if the color index is outside the range 0..253
     */
    public Pixmap getPixmap(int colorIndex) {
        // Indexes outside 0..253 give null, and both draw methods then draw nothing.
        if ( (colorIndex < 0) || (colorIndex >= 254) )
            return null;
        Pixmap pixmap = pixmaps[colorIndex];
        // The first read takes no lock. The check is repeated under the lock on the pixmaps array,
        // so a thread that waited while another built the same index takes the cached pixmap
        // instead of rewriting the buffer again.
        if (pixmap == null) {
            synchronized (pixmaps) {
                if (pixmaps[colorIndex] == null) {
                    if (colorIndex != actDataColorIndex) {
                        final int len = imageData.length;
                        for (int i=0; i<len; i++) {
                            // Bytes equal to -1 are kept, and all others take the new index. With
                            // colorIndex 7, the bytes {3, -1, 3} become {7, -1, 7}.
                            if (imageData[i] != -1)
                                imageData[i] = (byte) colorIndex;
                        }
                        // Stored after the loop, so a later request for this same index finds the
                        // bytes already in place.
                        actDataColorIndex = colorIndex;
                    }
                    // The same imageData array is passed for every color, after it has been
                    // rewritten to this index.
                    pixmap = center.pixmapHome.createPixmap("tmp", width, height, imageData);
                    pixmaps[colorIndex] = pixmap;
                }
                else
                    pixmap = pixmaps[colorIndex];
            }
        }
        return pixmap;
    }

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }

    /**
     * Draw the src-rectangle to aScreen at screenX,screenY.
     * @param aScreen the destination screen
     * @param srcX
     * @param srcY
     * @param srcW
     * @param srcH
     * @param screenX
     * @param screenY
     * @param colorIndex the color of the image
     */
    public final void draw(Screen aScreen, int srcX, int srcY, int srcW, int srcH, int screenX, int screenY, int colorIndex)
    {
        // Returns without drawing when the index is out of range.
        final Pixmap p = getPixmap(colorIndex);
        if (p == null)
            return;
        // Passes the full bitmap size along with the source rectangle, so the pixmap can locate
        // the rectangle inside its data.
        p.draw(aScreen, width, height, srcX, srcY, srcW, srcH, screenX, screenY);
    }

    /**
     * Draw the src-rectangle to aWritablePixmap at destX,destY.
     *
     * @param aWritablePixmap the destination pixmap
     * @param srcX
     * @param srcY
     * @param srcW
     * @param srcH
     * @param destX
     * @param destY
     * @param colorIndex the color of the image
     */
    public final void draw(WritablePixmap aWritablePixmap, int srcX, int srcY, int srcW, int srcH,
                           int destX, int destY, int colorIndex)
    {
        // A null destination is ignored, and so is a color index out of range.
        if (aWritablePixmap == null)
            return;
        final Pixmap p = getPixmap(colorIndex);
        if (p == null)
            return;
        // Copies the srcW by srcH area starting at srcX,srcY of the colored pixmap to destX,destY.
        aWritablePixmap.set(destX, destY, srcW, srcH, p, srcX, srcY);
    }

}
