/*
 * Holds a bitmap font as one image strip plus a table of glyph records, each keyed by its
 * character. The image is kept as a pixmap with one byte per pixel, where -1 marks an unset pixel
 * and any other value is the foreground color index. For storage it is packed into a bitmap with
 * one bit per pixel. readFont parses the binary stream (magic, fixed-width names, metrics, bitmap,
 * glyph records) and unpacks the bitmap; writeTo packs the pixmap and writes the same layout back.
 * The protected constructor, createPixmap, initPixmap and addFontChar let subclasses fill a font
 * directly, and Java serialization carries the transient glyph table explicitly.
 */
package de.sytanex.ddc4000.uiclient.font;

import de.tellara.kup.util.SortedQuickVector;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OptionalDataException;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;

/** a pixmap font
 *
*/
public class PixmapFont implements Serializable {

    /**
     * Eight bytes that readFont requires at the start of a stream and that writeTo writes first;
     * any mismatch stops reading with "bad magic".
     */
    public static final byte[] magic = {'d','m','l','f','o','n','t','1'};

    private String faceName;
    private String copyright;
    /**
     * Unicode value of the fallback glyph, or -1 for none; readFont maps the stored value 0xffff
     * to -1.
     */
    protected int defaultChar = -1;
    private int ascent = -1;
    /**
     * Number of pixmap rows that packPixmap and unpackBitmap process; -1 means unset, which lets
     * initSize adopt the pixmap height.
     */
    private int height = -1;
    /**
     * Largest glyph width passed to addFontChar; it only ever grows.
     */
    private int maxCharWidth = -1;

    // bitmap info
    private int bmheight = -1;
    private int bmwidth = -1;
    /**
     * Number of leading columns of each pixmap row that packPixmap stores; sizing sets it to
     * bmwidth and setBitmapPackWidth can only lower it.
     */
    private int bmPackWidth = -1;

    /** bitmap (packed bits) */
    private byte[] bitmap;

    /** the pixmap (unpacked) */
    private byte[] pixmap;

    /** index of the grey value used as the foreground color
     * int the font pixmap
     * the intern default value is 0
    */
    private int foregroundColorIndex = 0;

    /** the default char (the unicode char <code>defaultChar</code>) */
    private transient FontChar defaultFontChar;

    /**
     * Maps Character keys to FontChar values; being transient, it is written and read as an extra
     * object by writeObject and readObject.
     */
    protected transient Hashtable charTable = new Hashtable(256);


    /** class to store the mapping between a unicode char
     * and the position and size of the glyph in pixmap
     */
    public static final class FontChar implements Serializable {
        char unicode;
        int mapX, mapY, mapW;
        short xoffs, width;

        public FontChar (char unicode, int mapX, int mapY, int mapWidth, int offset, int width) {
            this.unicode = unicode;
            this.mapX = mapX;
            this.mapY = mapY;
            this.mapW = mapWidth;
            // Offset and width are narrowed to short, so values outside -32768..32767 wrap;
            // readFont and writeTo also use shorts for both.
            this.xoffs = (short) offset;
            this.width = (short) width;
        }

        public char getUnicode() {
            return unicode;
        }

        public int getMapX() {
            return mapX;
        }

        public int getMapY() {
            return mapY;
        }

        public int getMapW() {
            return mapW;
        }

        public short getXOffset() {
            return xoffs;
        }

        public short getWidth() {
            return width;
        }
    }

    protected PixmapFont () {
    }

    /**
     * The glyph table is transient, so it is written after the default fields; defaultFontChar is
     * not written and getDefaultFontChar finds it again on demand.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
        out.writeObject(charTable);
    }

    private void readObject(ObjectInputStream in)
        throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        try {
            // OptionalDataException means the next item is primitive data or the end of this
            // object's data rather than an object, so the font continues with an empty table
            // instead of failing.
            charTable = (Hashtable) in.readObject();
        } catch (OptionalDataException e) {
            charTable = new Hashtable(256);
        }
    }

    /**
     * Create a new font object that is read from <code>buffer</code>.
     *
     * @param buffer the buffer that contains the font data (serialized)
     * @param offs the offset of the first byte of the buffer
     * @param len the number of bytes in the buffer
     * @exception IllegalArgumentException if the data is not a valid font,
     *    the end of the buffer is reached or another read error occurs
     */
    public PixmapFont (byte[] buffer, int offs, int len)
        throws IllegalArgumentException {
        this();
        try {
            // EOFException is a subclass of IOException and is caught first to give its own
            // message; an IllegalArgumentException from readFont passes through unchanged.
            readFont(new ByteArrayInputStream(buffer, offs, len));
        } catch (EOFException e) {
            throw new IllegalArgumentException("end of buffer reached");
        } catch (IOException ioe) {
            throw new IllegalArgumentException(ioe.toString());
        }
    }

    public PixmapFont (InputStream in)
        throws IllegalArgumentException, IOException {
        this();
        // Unlike the buffer constructor, read errors surface as IOException, including
        // EOFException on a truncated stream.
        readFont(in);
    }

    /** look up the FontChar with the unicode <code>unicode</code>
     * return null if the font havn't a glyph for unicode
    */
    public final FontChar getFontChar(char unicode) {
        // Keys are boxed Character values, as addFontChar stores them, so lookup relies on
        // Character equality.
        return (FontChar) charTable.get(new Character(unicode));
    }

    protected final boolean addFontChar(FontChar fontChar) {
        // maxCharWidth counts every glyph passed in, including a duplicate that is then refused.
        if (fontChar.width > maxCharWidth)
            maxCharWidth = fontChar.width;
        Character c = new Character(fontChar.unicode);
        // A glyph for a character already present is refused with false and the first entry stays.
        if (charTable.containsKey(c)) {
            return false;
        }
        // Caching here means getDefaultFontChar finds the default glyph without a lookup.
        if (fontChar.unicode == defaultChar) {
            defaultFontChar = fontChar;
        }
        charTable.put(new Character(fontChar.unicode), fontChar);
        return true;
    }

    public final FontChar getDefaultFontChar() {
        // After deserialization the transient cache is null, so the glyph is looked up here; the
        // result stays null while the table has no glyph for the character.
        if (defaultFontChar == null && defaultChar >= 0) {
            defaultFontChar = getFontChar((char) defaultChar);
        }
        return defaultFontChar;
    }

    /** return -1 if no default char has set
    */
    public final int getDefaultChar() {
        return defaultChar;
    }

    /** reset the default char
    */
    protected final void unsetDefaultChar() {
        defaultChar = -1;
        defaultFontChar = null;
    }

    /** set the default char to unicode character <code>unicode</code>
    */
    public final void setDefaultChar(char unicode) {
        // defaultChar is an int and a char is never negative, so the -1 "none" value never
        // matches; setting the same character again keeps the cached glyph.
        if (unicode == this.defaultChar)
            return;
        this.defaultChar = unicode;
        // Null when no glyph for the character exists yet; addFontChar fills the cache once that
        // glyph is added.
        this.defaultFontChar = getFontChar(unicode);
    }

    /**
     * Set the pixmap size; the font height is taken from
     * <code>aHeight</code> if it is not yet set and must not be
     * smaller than <code>aHeight</code> otherwise.
     *
     * @param aWidth the pixmap width, in pixels
     * @param aHeight the pixmap height, in pixels
     */
    private final void initSize(int aWidth, int aHeight) {

        if (aWidth <= 0) {
            throw new IllegalArgumentException("bad width ("+aWidth+")");
        }
        if (aHeight <= 0) {
            throw new IllegalArgumentException("bad height ("+aHeight+")");
        }

        // An unset height adopts the pixmap height; a set height must be at least aHeight, e.g.
        // height 12 with aHeight 16 throws.
        if (height < 0)
            height = aHeight;
        else if (height < aHeight)
            throw new IllegalArgumentException("bad height ("+aHeight+")");

        bmwidth = aWidth;
        // Sizing resets the pack width to the full width, discarding any earlier
        // setBitmapPackWidth.
        bmPackWidth = bmwidth;
        bmheight = aHeight;
    }

    /**
     * Takes the caller's array itself as the pixmap and clears it; its length must be exactly
     * aWidth * aHeight, e.g. 200 for a 20 by 10 pixmap.
     */
    protected final void initPixmap(int aWidth, int aHeight,
                                    byte[] aPixmap) {

        initSize(aWidth, aHeight);

        if (aPixmap.length != aWidth * aHeight) {
            throw new IllegalArgumentException("bad bitmap size");
        }

        pixmap = aPixmap;

        int tmpI = aWidth * aHeight;
        for (int i = 0; i < tmpI; i++) {
            // -1 marks an unset pixel; packPixmap sets a bit for every other value.
            pixmap[i] = (byte)-1;
        }
    }

    /**
     * Like initPixmap, but allocates a new array of aWidth * aHeight bytes, all set to -1.
     */
    protected final void createPixmap(int aWidth, int aHeight) {

        initSize(aWidth, aHeight);

        int tmpI = aWidth * aHeight;
        pixmap = new byte[tmpI];
        for (int i = 0; i < tmpI; i++) {
            pixmap[i] = (byte)-1;
        }
    }

    public final int getAscent() { return ascent; }

    /** return the pixmap of this font */
    public final byte[] getPixmapBytes() {
        return pixmap;
    }

    /** return the bitmap of this font */
    public final byte[] getBitmapBytes() {
        // The bitmap is built on first request and afterwards returned as is; writeTo repacks
        // itself before writing.
        if (bitmap == null) {
            packPixmap();
        }
        return bitmap;
    }

    public final int getBitmapWidth() {
        return bmwidth;
    }

    public final void setHeight (int h) {
        // The height must be positive and, once a pixmap height is known, not exceed it; before
        // sizing bmheight is -1, so any positive value passes.
        if (h <= 0 || (bmheight > 0 && bmheight < h))
            throw new IllegalArgumentException("bad height");
        height = h;
    }

    public final int getBitmapPackWidth() {
        return bmPackWidth;
    }

    /** set the bitmap pack width to <code>aWidth</code>.
    */
    public final void setBitmapPackWidth (int aWidth) {
        // The pack width may only be lowered; e.g. on a 100 pixel wide pixmap a pack width of 90
        // gives 12-byte rows and leaves out the last 10 columns.
        if (bmPackWidth < aWidth)
            throw new IllegalArgumentException("bad pack width");
        bmPackWidth = aWidth;
    }

    /** return an enumaration of the <code>FontChar</code>s
    */
    public final Enumeration getChars() {
        // The order follows the Hashtable, not the Unicode value; writeTo sorts the glyphs before
        // writing.
        return charTable.elements();
    }

    /** return the copyright of this font
    */
    public final String getCopyright() {
        return copyright;
    }

    public final String getFaceName() {
        return faceName;
    }

    public final int getHeight() {
        return height;
    }

    /** set the <code>ascent</code>
    */
    public final void setAscent(int value) {
        ascent = value;
    }

    /** set the <code>copyright</code>
    */
    public final void setCopyright(String value) {
        copyright = value;
    }

    /** set the <code>facename</code>
    */
    public final void setFaceName(String value) {
        faceName = value;
    }

    public final int getForegroundColorIndex() {
        return foregroundColorIndex;
    }

    public final void setForegroundColorIndex(int value) {
        foregroundColorIndex = value;
    }

    /** change the foreground color index to
     * <code>newColorIndex</code>
    */
    public final void changeForegroundColorIndex(int newColorIndex) {

        if (foregroundColorIndex == newColorIndex)
            return;

        // 255 is excluded because (byte) 255 equals -1, the unset marker, so such pixels could not
        // be told apart from background.
        if (newColorIndex >= 0 && newColorIndex <= 254)  {

            final int len = pixmap.length;
            for (int i = 0; i < len; i++) {
                // Every set pixel gets the new index whatever it held, so several grey values
                // collapse into one.
                if (pixmap[i] != -1)
                    pixmap[i] = (byte) newColorIndex;
            }
            foregroundColorIndex = newColorIndex;

        } else {
            throw new IllegalArgumentException("bad color index ("+newColorIndex+")");
        }
    }

    /**
     * Pack the pixmap into the bitmap, one bit per pixel, most
     * significant bit first; every non-transparent pixel sets its bit.
     */
    private void packPixmap() {
        // Bytes per packed row, rounded up, e.g. pack width 10 gives 2; the bitmap holds height
        // such rows, and an existing bitmap of that size is reused.
        final int scan = (bmPackWidth + 7) / 8;
        final int bmsize = scan * height;
        if (bitmap != null && bitmap.length != bmsize) {
            bitmap = null;
        }
        if (bitmap == null)
            bitmap = new byte[bmsize];

        int pixindex = 0;
        int bitindex = 0;
        for (int h = 0; h < height; h++) {
            // Each row starts at h * bmwidth in the pixmap, so columns past a smaller pack width
            // are skipped.
            pixindex = h * bmwidth;
            int w;
            for (w = bmPackWidth; w > 7; ) {
                w -= 8;
                byte b = 0;
                if (pixmap[pixindex++] != -1) b |= 0x80;
                if (pixmap[pixindex++] != -1) b |= 0x40;
                if (pixmap[pixindex++] != -1) b |= 0x20;
                if (pixmap[pixindex++] != -1) b |= 0x10;
                if (pixmap[pixindex++] != -1) b |= 0x08;
                if (pixmap[pixindex++] != -1) b |= 0x04;
                if (pixmap[pixindex++] != -1) b |= 0x02;
                if (pixmap[pixindex++] != -1) b |= 0x01;
                bitmap[bitindex++] = b;
            }
            // The remaining 1 to 7 pixels fill the high bits of one last byte and the rest stay 0;
            // with pack width 10 this byte holds only 0x80 and 0x40, and no 0x01 case is needed.
            if (w > 0) {
                byte b = 0;
                if (w > 0 && pixmap[pixindex++] != -1) b |= 0x80;
                if (w > 1 && pixmap[pixindex++] != -1) b |= 0x40;
                if (w > 2 && pixmap[pixindex++] != -1) b |= 0x20;
                if (w > 3 && pixmap[pixindex++] != -1) b |= 0x10;
                if (w > 4 && pixmap[pixindex++] != -1) b |= 0x08;
                if (w > 5 && pixmap[pixindex++] != -1) b |= 0x04;
                if (w > 6 && pixmap[pixindex++] != -1) b |= 0x02;
                bitmap[bitindex++] = b;
            }
        }
    }

    private void unpackBitmap() {
        // The pixmap needs bmwidth * height bytes; an existing pixmap of that size is reused and
        // overwritten.
        final int pmsize = bmwidth * height;
        if (pixmap != null && pixmap.length != pmsize)
            pixmap = null;
        if (pixmap == null)
            pixmap = new byte[pmsize];

        int pixindex = 0;
        int bitindex = 0;
        // The row stride is recovered as bitmap.length / height, which gives the stored scan since
        // readFont allocates height * scan bytes; with height 0 no row is processed.
        final int scan = height > 0 ? bitmap.length / height : 0;
        int rowStart = 0;
        int w, b;
        for (int h = height; h-- > 0;) {
            bitindex = rowStart;
            // rowStart moves by the full stride, so padding bytes past ceil(bmwidth / 8) are
            // skipped.
            rowStart += scan;
            int w2 = bmwidth;
            // Set bits become the foreground index if it lies in 0..254, otherwise 0; clear bits
            // become -1.
            byte fgci = foregroundColorIndex >= 0 && foregroundColorIndex < 255
                    ? (byte) foregroundColorIndex : 0;
            for (w = w2; w > 7; ) {
                w -= 8;
                b = bitmap[bitindex++];
                pixmap[pixindex++] = (b & 0x80) != 0 ? fgci : (byte) -1;
                pixmap[pixindex++] = (b & 0x40) != 0 ? fgci : (byte) -1;
                pixmap[pixindex++] = (b & 0x20) != 0 ? fgci : (byte) -1;
                pixmap[pixindex++] = (b & 0x10) != 0 ? fgci : (byte) -1;
                pixmap[pixindex++] = (b & 0x08) != 0 ? fgci : (byte) -1;
                pixmap[pixindex++] = (b & 0x04) != 0 ? fgci : (byte) -1;
                pixmap[pixindex++] = (b & 0x02) != 0 ? fgci : (byte) -1;
                pixmap[pixindex++] = (b & 0x01) != 0 ? fgci : (byte) -1;
            }
            if (w > 0) {
                b = bitmap[bitindex++];
                if (w > 0) pixmap[pixindex++] = (b & 0x80) != 0 ? fgci : (byte) -1;
                if (w > 1) pixmap[pixindex++] = (b & 0x40) != 0 ? fgci : (byte) -1;
                if (w > 2) pixmap[pixindex++] = (b & 0x20) != 0 ? fgci : (byte) -1;
                if (w > 3) pixmap[pixindex++] = (b & 0x10) != 0 ? fgci : (byte) -1;
                if (w > 4) pixmap[pixindex++] = (b & 0x08) != 0 ? fgci : (byte) -1;
                if (w > 5) pixmap[pixindex++] = (b & 0x04) != 0 ? fgci : (byte) -1;
                if (w > 6) pixmap[pixindex++] = (b & 0x02) != 0 ? fgci : (byte) -1;
            }
        }
    }

    private void readFont(InputStream in)
        throws IllegalArgumentException, IOException {

        int i;
        // The magic is checked on the raw stream; a short stream returns -1 from read and fails as
        // "bad magic".
        for (i = 0; i < 8; i++) {
            if (in.read() != magic[i])
                throw new IllegalArgumentException("bad magic");
        }

        DataInputStream dis = in instanceof DataInputStream ?
            (DataInputStream) in : new DataInputStream(in);

        faceName = readString (dis, 64);
        copyright = readString (dis, 256);

        // readChar yields 0..65535, where 0xffff stands for no default character.
        defaultChar = dis.readChar();
        if (defaultChar == 0xffff)
            defaultChar = -1;
        ascent = dis.readUnsignedShort();
        height = dis.readUnsignedShort();

        // The stored bitmap height must be at least the font height; it is not kept, and only
        // height rows are read.
        final int bmh = dis.readUnsignedShort();
        if (bmh < height)
            throw new IllegalArgumentException("bitmap height smaller than font height");
        bmwidth = dis.readInt();
        bmPackWidth = bmwidth;
        final int scan = dis.readInt();
        // scan must hold at least ceil(bmwidth / 8) bytes, e.g. width 13 needs scan 2; the long
        // cast keeps bmwidth + 7 from overflowing.
        if (bmwidth < 0 || scan < 0 || scan < ((long) bmwidth + 7) / 8)
            throw new IllegalArgumentException("bad bitmap width ("+bmwidth+") or scan ("+scan+")");
        // Both products are checked in long so that the bitmap of height * scan bytes and the
        // pixmap of height * bmwidth bytes fit an int array size.
        if ((long) height * scan > Integer.MAX_VALUE
            || (long) height * bmwidth > Integer.MAX_VALUE)
            throw new IllegalArgumentException("bad bitmap size");

        final int charCount = dis.readUnsignedShort();

        bitmap = new byte[height*scan];
        dis.readFully(bitmap);

        int mx, mw, xo, w;
        char c;
        for (i = 0; i < charCount; i++) {
            c = dis.readChar();
            mx = dis.readInt();
            // Every glyph record must have y 0, so all glyphs lie in one strip and are stored with
            // mapY 0.
            if (dis.readInt() != 0)
                throw new IllegalArgumentException("y of character not 0");
            mw = dis.readShort();
            xo = dis.readShort();
            w = dis.readShort();
            // Duplicate characters in the stream are dropped by addFontChar, which keeps the first
            // record.
            addFontChar(new FontChar(c, mx, 0, mw, xo, w));
        }

        // The stream holds no color index, so set pixels take the current foregroundColorIndex, 0
        // for a newly constructed font.
        unpackBitmap();
    }

    public void writeTo(OutputStream out)
        throws IOException {

        DataOutputStream dos = out instanceof DataOutputStream
            ? (DataOutputStream) out : new DataOutputStream(out);

        // Packing first makes the bitmap match the current pixmap and pack width.
        packPixmap();
        byte[] bb = bitmap;

        dos.write(magic);
        writeString(dos, faceName, 64);
        writeString(dos, copyright, 256);

        // A defaultChar of -1 is written by writeChar as 0xffff, which readFont maps back to -1.
        dos.writeChar(defaultChar);
        dos.writeShort(ascent);
        dos.writeShort(height);
        // The font height also fills the bitmap height slot, matching the height rows that
        // packPixmap produced.
        dos.writeShort(height);
        // The pack width fills the width slot and the scan is derived from it, so a reader unpacks
        // exactly the packed columns.
        dos.writeInt(bmPackWidth);
        dos.writeInt((bmPackWidth + 7) / 8);
        dos.writeShort(charTable.size());

        dos.write(bb);

        // Glyph records are sorted by Unicode value so that the output order does not depend on
        // the Hashtable.
        SortedQuickVector chars =
            new SortedQuickVector(charTable.size()) {
                public int compare(Object o1, Object o2) {
                    int c1 = ((FontChar)o1).unicode;
                    int c2 = ((FontChar)o2).unicode;
                    if (c1 < c2) return -1;
                    else if (c1 > c2) return 1;
                    else return 0;
                }
            };

        for (Enumeration en = getChars(); en.hasMoreElements();)
            chars.addElement(en.nextElement());

        for (Enumeration en = chars.elements(); en.hasMoreElements();) {
            FontChar fc = (FontChar) en.nextElement();
            dos.writeChar(fc.unicode);
            dos.writeInt(fc.mapX);
            dos.writeInt(fc.mapY);
            dos.writeShort(fc.mapW);
            dos.writeShort(fc.xoffs);
            dos.writeShort(fc.width);
        }
    }

    /**
     * Writes exactly maxlen bytes: the low 8 bits of each character up to maxlen, then spaces;
     * null becomes all spaces, e.g. "Sans" with maxlen 64 gives 4 bytes and 60 spaces.
     */
    private final static void writeString (OutputStream out, String s, int maxlen)
        throws IOException {
        int len;
        if (s != null)
            len = maxlen < s.length() ? maxlen : s.length();
        else
            len = 0;
        int i = 0;
        while (i < len)
            out.write((int) s.charAt(i++) & 0xff);
        while (i++ < maxlen)
            out.write(32);
    }

    /**
     * Reads len bytes as characters 0..255 and strips trailing spaces; at end of stream read
     * returns -1, which becomes character 0xff rather than an exception.
     */
    private final static String readString (InputStream in, int len)
        throws IOException {
        StringBuffer sb = new StringBuffer(len);
        for (int i = 0; i < len; i++)
            sb.append ((char) (in.read() & 0xff));
        // The pre-decrement leaves len at the last non-space index; for "ab  " with len 4 it steps
        // 3, 2, 1 and stops at 'b' with len 1.
        while (len > 0 && sb.charAt(--len) == ' ') {
        }
        // An empty string results when len was 0 or every byte was a space, so len reached 0 with
        // a space at index 0.
        if (sb.length() == 0 || sb.charAt(len) == ' ')
            return "";
        sb.setLength (len + 1);
        return sb.toString();
    }
}
