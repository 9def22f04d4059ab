/*
 * Builds an image from a char array: each char is looked up in clut to get a color index byte, and
 * resetImage fills imageBuffer and passes it to center.createImage. Width, height, colors and
 * chars may only change while the pixmap is deactivated. getBitmap wraps this pixmap in a Bitmap
 * whose starting color is the first color assigned to any char.
 */
package de.sytanex.ddc4000.uiclient.dt.image;

import de.sytanex.ddc4000.uiclient.dt.Center;

/**
 * A pixmap generated with chars, each char mapped to a color index.
 */
public final class CharPixmap extends Pixmap
{
    /**
     * Indexed directly by char value. An entry of -1 means no color is defined for that char.
     */
    private short[] clut = new short[256];
    private char[] chars = null;
    private byte[] imageBuffer = null;
    private int firstCharColor;
    private Bitmap bitmap;

    CharPixmap(Center center, String name) {
        super(center, name);
        // Size stays -1 until setWidth and setHeight are called, and resetImage produces no image
        // until both are positive.
        impliciteSize = false;
        width  = -1;
        height = -1;
        for (int i=0; i<clut.length; i++)
            clut[i] = -1;
        firstCharColor = -1;
    }

    public void dispose() {
        deactivate();
        super.dispose();
        clut = null;
        chars = null;
        bitmap = null;
    }

    public boolean isCacheable() {
        return false;
    }

    public void setCharColorIndex(char c, int colorIndex) {
        ensureDeactivated();
        // Only chars up to 0xFE can be given a color, so clut[0xFF] always stays -1.
        if (c > 0xFE)
            throw new IllegalArgumentException();
        clut[c] = (short) colorIndex;
        // Only the first assignment is kept. getBitmap uses it as the color the bytes already
        // carry.
        if (firstCharColor < 0)
            firstCharColor = colorIndex;
    }

    /**
     * @param c
     * @return the color index or -1 if undefined
     */
    public int getCharColorIndex(char c) {
        if (c > 0xFE)
            throw new IllegalArgumentException();
        return clut[c];
    }

    public void setChars(char[] c) {
        ensureDeactivated();
        this.chars = c;
        resetImage();
    }

    public byte[] getPixmapBytes() {
        return imageBuffer;
    }

    public Bitmap getBitmap() {
        if (bitmap == null)
            bitmap = new Bitmap(center, this, firstCharColor);
        return bitmap;
    }

    protected void resetImage() {
        if ((width <= 0) || (height <= 0)) {
            setImage(null);
            return;
        }
        final int bufsize = width * height;
        // An existing buffer is reused when it is large enough, so changing the chars does not
        // allocate again.
        if ((imageBuffer == null) || (imageBuffer.length < bufsize))
            imageBuffer = new byte[bufsize];
        if (chars == null) {
            setImage(null);
            return;
        }
        final int len = chars.length;
        int bufIndex = 0;
        for (int i=0; i<len; i++) {
            char c = chars[i];
            // Whitespace and chars above 0xFF take no pixel. With width 3, height 1 and chars
            // "ab\nc", the buffer gets the colors of a, b and c.
            if (Character.isWhitespace(c) || (c > 0xff))
                continue;
            int colorIndex  = clut[c];
            // Any negative table value is stored as the byte -1.
            if (colorIndex < 0)
                colorIndex = -1;
            imageBuffer[bufIndex++] = (byte) colorIndex;
            // Extra chars beyond width*height are ignored. If there are fewer chars, the bytes
            // after the last one keep what the buffer held before.
            if (bufIndex >= bufsize)
                break;
        }
        setImage(center.createImage(width, height, imageBuffer));
    }

    public void setWidth(int w) {
        ensureDeactivated();
        if (w < 0)
            throw new IllegalArgumentException();
        width = w;
    }

    public void setHeight(int h){
        ensureDeactivated();
        if (h < 0)
            throw new IllegalArgumentException();
        height = h;
    }

    /*
     * @see de.sytanex.ddc4000.uiclient.dt.image.Pixmap#isValid(boolean)
     */
    public boolean isValid(boolean throwOnError) throws IllegalStateException {
        // Chars must be set before the checks in the superclass are run.
        if (chars == null) {
            if (!throwOnError)
                return false;
            throw new IllegalStateException("variable name and chars not set");
        }
        return super.isValid(throwOnError);
    }

}
