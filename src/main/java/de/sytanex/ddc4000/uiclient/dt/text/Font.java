/*
 * A named bitmap font that maps characters to glyphs. Codes below 128 sit in a direct array and
 * all others sit in a vector sorted by character. Glyphs come from PixmapFont data (addFonData) or
 * one at a time (addChar); addFonData also sets the height and ascent. A lookup miss falls back to
 * a default character, and when none is set it is derived once through '?', then ' ', then the
 * first glyph present, and then stored for later misses.
 */
package de.sytanex.ddc4000.uiclient.dt.text;

import de.tellara.kup.util.CapacityExceedsException;
import de.tellara.kup.util.SortedQuickVector;
import de.sytanex.ddc4000.uiclient.dt.Center;
import de.sytanex.ddc4000.uiclient.dt.image.Bitmap;
import de.sytanex.ddc4000.uiclient.dt.image.CharPixmap;
import de.sytanex.ddc4000.uiclient.font.PixmapFont;
import de.sytanex.ddc4000.uiclient.util.Logger;

import java.util.Enumeration;

/**
 * A Font stores different DrawableCharacters.
 */
public class Font
{
    private final Center center;

    /**
     * Codes 0 to 127 are indexed directly in mainCharacters; all others go to restCharacters.
     */
    final static int CharCacheCount = 128;

    String name;
    int height;
    int ascent;

    DrawableCharacter defaultCharacter = null;
    DrawableCharacter[] mainCharacters = new DrawableCharacter[CharCacheCount];
    SortedQuickVector restCharacters = new SortedQuickVector(1024)
    {
        // The second argument may be a Character key, so indexOf can search by character code
        // without building a glyph.
        public int compare(Object o1, Object o2)
        {
            char c1 = ((DrawableCharacter) o1).getCharacter();
            char c2;
            if (o2 instanceof Character)
             c2 = ((Character) o2).charValue();
            else
             c2 = ((DrawableCharacter) o2).getCharacter();

            if (c1 < c2) return -1;
            if (c1 > c2) return 1;
            return 0;
        }

        protected void ensureSize(int aNewSize)
        {
            // Growth is refused past 0xFFFF elements and otherwise grows in steps of 1024.
            // Example: length 1024 and aNewSize 1025 gives 2048.
            if (aNewSize > 0xFFFF) throw new CapacityExceedsException();
            if (aNewSize > super.elementData.length)
            {
                int ns = super.elementData.length;
                while (ns < aNewSize) ns += 1024;
                Object[] nb = new Object[ns];
                System.arraycopy(super.elementData, 0, nb, 0, super.elementData.length);
                super.elementData = nb;
            }
        }
    };

    Font(Center aCenter, String aName)
    {
        center = aCenter;
        name = aName;
        // Height and ascent stay -1 until addFonData supplies them.
        height = -1;
        ascent = -1;
    }

    public void dispose()
    {
    }

    public String getName()
    {
        return name;
    }

    /**
     * Returns the DrawableCharacter that belongs to the given unicode character.
     */
    public DrawableCharacter getCharacter(char c)
    {
        DrawableCharacter dc = null;

        // Low codes are an array lookup; other codes are searched in the sorted vector.
        if (c < CharCacheCount)
        {
            dc = mainCharacters[c];
            if (dc != null) return dc;
        }
        else
        {
            int idx = restCharacters.indexOf(new Character(c));
            if (idx >= 0) return (DrawableCharacter) restCharacters.elementAt(idx);
        }

        //--------------------------------------------
        // Character not found
        // if font has a default character, return it
        // otherwise try again to get question-mark (as stubstitution for missing character)

        if (defaultCharacter != null) return defaultCharacter;

        // When '?' itself is missing, the fallback tries ' '. Example: a font without the
        // requested character and without '?' but with ' ' ends with ' ' stored as the default by
        // both the inner and the outer call.
        if (c == '?')
        {
            // problem: font doesn't have default character and for character '?'
            // no character is found. Let's try space as default character, but only once
            Logger.info("font '" + getName() + "' - error setting default to '?' - second try with ' '");
            defaultCharacter = getCharacter(' ');
        }
        else if (c == ' ')
        {
            // not even space character was found, use first character of font
            Logger.info("font '" + getName() + "' - error setting default to ' ' - taking first character");

            // When even ' ' is missing, the lowest code present below 128 becomes the default; if
            // none is present, the first element of the sorted vector is used.
            for (int i = 0; i < CharCacheCount; i++)
            {
                if (mainCharacters[i] != null)
                {
                    defaultCharacter = mainCharacters[i];
                    return defaultCharacter;
                }
            }

            defaultCharacter = (DrawableCharacter) restCharacters.elementAt(0);
        }
        else
        {
            Logger.info("font '" + getName() + "' - can't find '\\u" +
             Integer.toHexString((int) c) + "' and no default character set - trying '?'");
            // For any other missing character the search restarts with '?', and its outcome is
            // stored as the default.
            defaultCharacter = getCharacter('?');
        }
        return defaultCharacter;
    }

    void setCharacter(DrawableCharacter c)
    {
        char unicode = c.getCharacter();
        // A second glyph for the same code below 128 replaces the first one.
        if (unicode < CharCacheCount)
            mainCharacters[unicode] = c;
        else
            restCharacters.setElementUnique(c);
    }

    void setDefaultCharacter(DrawableCharacter c)
    {
        defaultCharacter = c;
    }

    boolean hasDefaultCharacter()
    {
        if (defaultCharacter != null) return true;
        return false;
    }

    public int getHeight()
    {
        return height;
    }

    public int getAscent()
    {
        return ascent;
    }

    public int getWidth(char c)
    {
        return getCharacter(c).getWidth();
    }

    public int getWidth(String s)
    {
        if (s == null) return 0;

        int width = 0;
        int len = s.length();
        for (int i = 0; i < len; i++)
         width += getWidth(s.charAt(i));

        return width;
    }

    public int getWidth(char[] ca, int offset, int len)
    {
        // A null array has width 0. Otherwise len characters are read starting at offset, without
        // bounds checks.
        if (ca == null) return 0;

        int width = 0;
        for (int i = 0; i < len; i++)
         width += getWidth(ca[offset++]);

        return width;
    }

    void addFonData(PixmapFont pixmapFont)
    {
        // Each call overwrites the height and ascent, and glyphs created here take the height as
        // it stands after that.
        height = pixmapFont.getHeight();
        ascent = pixmapFont.getAscent();

        // A default character from the data is used only when none is set yet; -1 disables the
        // match below.
        int dfltc = hasDefaultCharacter() ? -1 : pixmapFont.getDefaultChar();

        // All glyphs from one call share a single Bitmap built from that data.
        Bitmap bitmap = new Bitmap(center, pixmapFont);

        Enumeration en = pixmapFont.getChars();
        while (en.hasMoreElements())
        {
            PixmapFont.FontChar fc = (PixmapFont.FontChar) en.nextElement();

            char actchar = fc.getUnicode();
            DrawableCharacter dc = new DrawableCharacter(
             center,
             actchar,
             fc.getWidth(),
             height,
             bitmap,
             fc.getMapX(), fc.getMapY(), fc.getMapW(),
             fc.getXOffset()
            );

            setCharacter(dc);
            if (dfltc >= 0 && actchar == dfltc)
             setDefaultCharacter(dc);
        }
    }

    /**
     * Adds a new character to this font.
     *
     * @param c         unicode
     * @param charWidth determines the width of the character
     * @param xOffset   offset in pixel used to draw the core part of the character
     * @param pixmap    the CharPixmap of the character
     * @param srcX      offset in pixel to draw the character data
     * @param srcY      offset in pixel to draw the character data
     * @param srcW      maximum width to draw the drawable character
     * @param srcH      maximum height to draw the drawable character
     * @param asDefault if the character shall be used as default
     */
    public void addChar(char c, int charWidth, int xOffset,  CharPixmap pixmap,
                        int srcX, int srcY, int srcW, int srcH, boolean asDefault)
    {
        // The glyph takes the given source height srcH.
        DrawableCharacter dc = new DrawableCharacter(
                center,
                c,
                charWidth,
                srcH,
                pixmap.getBitmap(),
                srcX,
                srcY,
                srcW,
                xOffset);

        setCharacter(dc);
        if (asDefault)
         setDefaultCharacter(dc);
    }
}
