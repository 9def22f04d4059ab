/*
 * A single glyph of a bitmap font: the character code, its advance width and height, and the
 * rectangle in a shared source Bitmap it is copied from. Drawing copies srcW by height pixels from
 * srcX, srcY, shifted right by offX, to a Screen or a WritablePixmap. The width is the advance
 * used by callers for layout and is kept apart from srcW.
 */
package de.sytanex.ddc4000.uiclient.dt.text;

import de.sytanex.ddc4000.uiclient.dt.Center;
import de.sytanex.ddc4000.uiclient.dt.Screen;
import de.sytanex.ddc4000.uiclient.dt.image.Bitmap;
import de.sytanex.ddc4000.uiclient.dt.image.WritablePixmap;

public final class DrawableCharacter
{
    private final Center center;
    private char character;
    private int width;
    private int height;

    private Bitmap srcBitmap;
    private int srcX, srcY, srcW;
    private int offX;

    /**
     * A glyph with no source bitmap and zero size.
     */
    public final static DrawableCharacter nullCharacter =
     new DrawableCharacter(null, (char) 0, 0, 0, null, 0, 0, 0, 0);

    protected DrawableCharacter(Center aCenter,
     char aCharacter, int aWidth, int aHeight,
     Bitmap aSrcBitmap, int aSrcX, int aSrcY, int aSrcW,
     int aOffX)
    {
        center = aCenter;
        character = aCharacter;
        width = aWidth;
        height = aHeight;

        srcBitmap = aSrcBitmap;
        srcX = aSrcX;
        srcY = aSrcY;
        srcW = aSrcW;
        offX = aOffX;
    }

    void drawAt(Screen aScreen, int x, int y, int colorIndex)
    {
        // Only the x coordinate is offset by offX; y is passed on unchanged.
        srcBitmap.draw(aScreen, srcX, srcY, srcW, height,
         x + offX, y, colorIndex);
    }

    void drawAt(WritablePixmap aWritablePixmap, int x, int y, int colorIndex)
    {
        srcBitmap.draw(aWritablePixmap, srcX, srcY, srcW, height,
         x + offX, y, colorIndex);
    }

    public int getHeight() { return height; }
    public int getWidth() { return width; }

    public char getCharacter() { return character; }
}
