/*
 * Keeps up to maxFonts fonts in insertion order in a fixed array and finds them by name with a
 * linear search. add detects the format from the first eight bytes, parses the data as PixmapFont
 * or BDF, and merges the glyphs into the font of that name or into a new one. getDefault returns
 * the first font added.
 */
package de.sytanex.ddc4000.uiclient.dt.text;

import de.sytanex.ddc4000.uiclient.dt.Center;
import de.sytanex.ddc4000.uiclient.font.BdfFont;
import de.sytanex.ddc4000.uiclient.font.PixmapFont;

/**
 * The FontHome manages all loaded Fonts.
 */
public class FontHome
{
    private final Center center;
    private Font[] fonts;
    private int fontCount;

    /**
     * Creates the font home with space for maxFonts fonts.
     *
     * @param maxFonts max. count of fonts that can be used
     */
    public FontHome(Center aCenter, int maxFonts)
    {
        center = aCenter;
        fonts = new Font[maxFonts];

        init();
    }

    public void init()
    {
        // Drops the references to loaded fonts. From the constructor this loop does nothing
        // because fontCount is still 0.
        for (int i = 0; i < fontCount; i++)
         fonts[i] = null;

        fontCount = 0;
    }

    /**
     * Returns a Font object that was loaded with a certain name.
     *
     * @param name name of the font
     * @return null if font was not found, otherwise the font object
     */
    public Font get(String name)
    {
        for (int i = 0; i < fontCount; i++)
        {
            Font f = fonts[i];
            // Returns the first font whose name is equal; names are unique because add reuses an
            // existing font.
            if (f.getName().equals(name))
             return f;
        }
        return null;
    }


    /**
     * Returns the first font that was added.
     *
     * @return font object
     */
    public Font getDefault()
    {
        if (fontCount > 0)
         return fonts[0];

        // Calling this before any font has been added throws IllegalStateException.
        throw new IllegalStateException("no fonsts defined");
    }

    /**
     * Adds a font to the font home.
     *
     * @param name the name of the font
     * @param data font data as a byte array
     * @param offs offset in bytes
     * @param len the length in bytes
     */
    public void add(String name, byte[] data, int offs, int len)
    {
        PixmapFont pf = null;

        // 1. check for known font
        int i;
        // The PixmapFont signature is tested first and the BDF signature only when it does not
        // match. The data must have at least eight bytes after offs.
        for (i = 0; i < 8; i++)
        {
            if (data[offs + i] != PixmapFont.magic[i])
             break;
        }

        if (i != 8)
        {
            for (i = 0; i < 8; i++)
            {
                if (data[offs + i] != BdfFont.magic[i])
                 break;
            }
            if (i != 8)
             throw new IllegalArgumentException("unsupported font format");

            try
            {
                pf = new BdfFont(data, offs, len);
            } catch (BdfFont.ParseException e)
            {
                // BDF parse errors are turned into IllegalArgumentException with the parser's
                // message.
                throw new IllegalArgumentException("parsing bdf: " + e.getMessage());
            }
        }
        else

        {
            pf = new PixmapFont(data, offs, len);

        }

        // 2. store font using pf
        Font f = get(name);
        // The capacity check applies only to new names. Adding data under an existing name merges
        // the glyphs into that font and resets its height and ascent.
        if (f == null)
        {
            if (fontCount >= fonts.length)
             throw new IllegalStateException("too many fonts");

            f = new Font(center, name);
            fonts[fontCount++] = f;
        }

        f.addFonData(pf);
    }
}
