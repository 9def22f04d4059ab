/*
 * Holds the text of a string beside an array of glyphs resolved from a Font, plus their summed
 * width. initCharacters rebuilds the glyphs and the width whenever the font, the length or the
 * hidden character changes. Strings built from a String or a single char are read-only. Capacity
 * strings are edited by writing into getChars and then calling setLength, which re-resolves the
 * glyphs.
 */
package de.sytanex.ddc4000.uiclient.dt.text;

import de.sytanex.ddc4000.uiclient.dt.Center;
import de.sytanex.ddc4000.uiclient.dt.Screen;
import de.sytanex.ddc4000.uiclient.dt.image.WritablePixmap;

/**
 * A DrawableString can be drawn to a specified destination or e.g. written to a WritablePixmap.
 * It consists of DrawableCharacters and provides the ability to manipulate the string.
 */
public class DrawableString
{
    private Center center;
    private Font font = null;
    /**
     * Slot i holds the glyph for chars[i] for every i below len while a font is set; slots at len
     * and beyond are null.
     */
    private DrawableCharacter[] characters;
    private char[] chars;
    private int len;
    /**
     * Cached sum of the glyph widths, recomputed only by initCharacters.
     */
    private int width = 0;
    private boolean readOnly;

    /**
     * A nonzero value makes every position use the glyph of this character, while chars keeps the
     * real text.
     */
    private char hiddenChar = 0;

    /**
     * A DrawableString that is created with this constructor can be modified.
     * The length is set to 0. To add characters to the string, setLength must be called.
     * It takes at maximum the number of characters that have been requested with maxLen.
     *
     * @param center the owner
     * @param maxLen maximum length of characters allowed
     */
    public DrawableString(Center center, int maxLen)
    {
        if (maxLen < 0) throw new IllegalArgumentException("bad length");
        this.center = center;
        characters = new DrawableCharacter[maxLen];
        chars = new char[maxLen];
        len = 0;
    }

    /**
     * The caller's array becomes the backing buffer without a copy, and the string stays writable.
     * No glyphs exist until a font is set.
     */
    public DrawableString(Center center, char[] ca, int len)
    {
        this.center = center;
        this.len = len;
        chars = ca;
        characters = new DrawableCharacter[ca.length];
    }

    /**
     * A DrawableString that is created with this constructor can't be modified.
     *
     * @param center the owner
     * @param s      all characters that are used within the DrawableString
     */
    public DrawableString(Center center, String s)
    {
        this.center = center;
        len = s.length();
        chars = s.toCharArray();
        characters = new DrawableCharacter[len];
        readOnly = true;
    }

    public DrawableString(Center center, char c)
    {
        this.center = center;
        len = 1;
        chars = new char[]{c};
        characters = new DrawableCharacter[1];
        readOnly = true;
    }

    public DrawableString(Center center, Font font, String s)
    {
        this(center, s);
        setFont(font);
    }

    public DrawableString(Center center, Font font, char[] ca, int len)
    {
        this(center, ca, len);
        setFont(font);
    }

    public void dispose()
    {
        // The glyphs are cleared before the array is dropped, so the width is also reset to 0.
        len = 0;
        font = null;
        initCharacters();
        characters = null;
    }

    public Font getFont()
    {
        return font;
    }

    public void setFont(Font font)
    {
        // Setting the font that is already in use skips rebuilding the glyphs.
        if (this.font == font) return;
        this.font = font;

        initCharacters();
    }

    public String getString()
    {
        return new String(chars, 0, len);
    }

    public boolean isReadOnly()
    {
        return readOnly;
    }

    public char[] getChars()
    {
        // Returns the backing buffer itself; changes written to it show in drawing only after
        // setLength.
        return chars;
    }

    /**
     * Returns the actual length, not the capacity.
     *
     * @return length
     */

    public int getLength()
    {
        return len;
    }

    /**
     * Sets the new length to be used. If a string was created with capacity,
     * "unused" characters then can be replaced. The length is limited to the capacity.
     *
     * @param len new length of the DrawableString
     */
    public void setLength(int len)
    {
        if (readOnly)
        {
            throw new IllegalStateException("read only");
        }
        // The length is clamped to the capacity. Example: with capacity 80, setLength(100) gives
        // 80 and setLength(-5) gives 0.
        if (len < 0) len = 0;
        if (len > this.chars.length) len = this.chars.length;

        this.len = len;
        initCharacters();
    }

    /**
     * Returns the DrawableCharacter at the given index.
     *
     * @param anIndex in characters
     * @return DrawableCharacter
     */
    public DrawableCharacter getDrawableCharacter(int anIndex)
    {
        if (anIndex >= 0 && anIndex < len)
          return characters[anIndex];

        return null;
    }

    /**
     * Initializes the DrawableCharacters of the string.
     */
    public void initCharacters()
    {
        // Without a font no glyph is resolved, the width stays 0 and all slots are cleared.
        width = 0;
        int i = 0;

        if (font != null)
        {
            if (hiddenChar != 0)
            {
                DrawableCharacter c = font.getCharacter(hiddenChar);
                while (i < len && i < characters.length)
                {
                    characters[i++] = c;
                    width += c.getWidth();
                }
            }
            else

            {
                while (i < len && i < characters.length)
                {
                    DrawableCharacter c = font.getCharacter(chars[i]);
                    characters[i++] = c;
                    width += c.getWidth();
                }
            }
        }

        // Clears leftover slots until the first null one is reached. Example: shrinking from 5 to
        // 3 nulls slots 3 and 4.
        while (i < characters.length && characters[i] != null)
         characters[i++] = null;
    }


    /**
     * Returns the drawable width of the string.
     *
     * @return width
     */
    public int getWidth()
    {
        return width;
    }

    /**
     * Returns the drawable height of the string.
     *
     * @return height
     */
    public int getHeight()
    {
        return font == null ? 0 : font.getHeight();
    }

    public void drawAt(Screen aScreen, int x, int y, int colorIndex)
    {
        // Without a font nothing is drawn, because no glyphs are resolved.
        if (font == null) return;

        int clipLeft = aScreen.getClipLeft();
        int clipRight = aScreen.getClipRight();

        for (int i = 0; i < len; i++)
        {
            // Drawing stops once the pen passes the right clip edge. A glyph whose right end lies
            // left of clipLeft is skipped but still advances x. Example: clipLeft 10, a glyph at x
            // 0 with width 8 ends at 8 and is not drawn.
            if (x > clipRight) break;

            DrawableCharacter c = characters[i];
            int x2 = x + c.getWidth();

            if (x2 >= clipLeft) // optimization for clipping
             c.drawAt(aScreen, x, y, colorIndex);

            x = x2;
        }
    }

    /**
     * Returns a newly created WritablePixmap of which the pixels already contain the drawn DrawableString.
     */
    public WritablePixmap getPixmap(int colorIndex)
    {
        // Returns null when there is no font height or the total glyph width is 0. Otherwise the
        // glyphs are laid out from x 0 into a pixmap of exactly that width.
        int h = getHeight();
        if (h <= 0) return null;

        int w = 0;
        for (int i = 0; i < len; i++)
         w += characters[i].getWidth();
        if (w <= 0) return null;

        WritablePixmap wp = new WritablePixmap(center, w, h);
        DrawableCharacter c;
        for (int i = 0, x = 0; i < len; i++)
        {
            c = characters[i];
            c.drawAt(wp, x, 0, colorIndex);
            x += c.getWidth();
        }

        return wp;
    }

    public char getHiddenChar()
    { return hiddenChar; }

    public void setHiddenChar(char c)
    {
        // Changing the hidden character rebuilds the glyphs, and so the width.
        if (hiddenChar == c) return;
        hiddenChar = c;
        initCharacters();
    }

    public int copyChars(DrawableCharacter[] dca, int offset)
    {
        // Returns the next free offset and stops at the end of dca. Example: len 3, offset 8, dca
        // length 10 copies two glyphs and returns 10.
        for (int i = 0; i < len && offset < dca.length; i++)
        {
            dca[offset++] = characters[i];
        }
        return offset;
    }
}
