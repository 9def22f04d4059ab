/*
 * Static helpers turn configuration strings into numbers, round doubles and escape text for a
 * command buffer. Colour parsing is the main path: parseColor accepts a decimal index, a "#rrggbb"
 * string or a web colour name, and always ends in an index on a 6x6x6 colour cube or a
 * caller-supplied default. Names are resolved through the sorted WEB_COLORS table, whose entries
 * compute their index with getColorIdx when the class loads. Every lookup reuses the single
 * SEARCH_COLOR probe, overwriting its name. The numeric parsers never throw on bad input and
 * return the default instead, which parseColor relies on to try one format after another.
 */
package de.sytanex.ddc4000.uiclient.util;

import de.tellara.kup.util.SortedQuickVector;

/**
 * A basic utility class providing various static functions.
 */
public final class Uties {

    /**
     * Built once when the class loads; every entry's index is fixed at that point, so the table
     * never changes afterwards.
     */
    static final WebColors WEB_COLORS = new WebColors();
    /**
     * Reusable search key for name lookups: parseColor writes the upper-cased input into colorName
     * before each indexOf call, and idx stays -1.
     */
    static final WebColor  SEARCH_COLOR = new WebColor();

    /**
     * One name-to-index pair in the table. The name is upper-cased on construction so it can be
     * matched against upper-cased input, and idx stays -1 unless a constructor sets it.
     */
    static class WebColor {
        String  colorName;
        int     idx = -1;
        /**
         * Leaves the name null; used only for SEARCH_COLOR, whose name parseColor sets before each
         * search.
         */
        WebColor() { this.colorName = null; }
        WebColor(String aColorName) { this.colorName = aColorName.toUpperCase(); }
        /**
         * Reduces the RGB triple to a cube index at once, so only the index is kept and the RGB
         * values are discarded.
         */
        WebColor(String aColorName, int r, int g, int b) {
            this.colorName = aColorName.toUpperCase();
            this.idx = getColorIdx(r,g,b);
        }

        /**
         * Takes the index as given rather than from RGB, so it can hold values outside the cube's
         * 0 to 215 range, as the last two table entries do.
         */
        WebColor(int anIdx, String aColorName) {
            this.colorName = aColorName.toUpperCase();
            this.idx = anIdx;
        }
    }

    /**
     * Name-ordered table of all known colours; compare keys it on the upper-cased name only, so
     * two names with the same RGB (aqua and cyan) stay separate entries with equal indexes.
     */
    static class WebColors extends SortedQuickVector {
        WebColors() {
            // The 142 passed here matches the number of addElement calls that follow.
            super(142);
            addElement(new WebColor("aliceblue",240,248,255));
            addElement(new WebColor("antiquewhite",250,235,215));
            addElement(new WebColor("aqua",0,255,255));
            addElement(new WebColor("aquamarine",127,255,212));
            addElement(new WebColor("azure",240,255,255));
            addElement(new WebColor("beige",245,245,220));
            addElement(new WebColor("bisque",255,228,196));
            addElement(new WebColor("black",0,0,0));
            addElement(new WebColor("blanchedalmond",255,235,205));
            addElement(new WebColor("blue",0,0,255));
            addElement(new WebColor("blueviolet",138,43,226));
            addElement(new WebColor("brown",165,42,42));
            addElement(new WebColor("burlywood",222,184,135));
            addElement(new WebColor("cadetblue",95,158,160));
            addElement(new WebColor("chartreuse",127,255,0));
            addElement(new WebColor("chocolate",210,105,30));
            addElement(new WebColor("coral",255,127,80));
            addElement(new WebColor("cornflowerblue",100,149,237));
            addElement(new WebColor("cornsilk",255,248,220));
            addElement(new WebColor("crimson",220,20,60));
            addElement(new WebColor("cyan",0,255,255));
            addElement(new WebColor("darkblue",0,0,139));
            addElement(new WebColor("darkcyan",0,139,139));
            addElement(new WebColor("darkgoldenrod",184,134,11));
            addElement(new WebColor("darkgray",169,169,169));
            addElement(new WebColor("darkgreen",0,100,0));
            addElement(new WebColor("darkkhaki",189,183,107));
            addElement(new WebColor("darkmagenta",139,0,139));
            addElement(new WebColor("darkolivegreen",85,107,47));
            addElement(new WebColor("darkorange",255,140,0));
            addElement(new WebColor("darkorchid",153,50,204));
            addElement(new WebColor("darkred",139,0,0));
            addElement(new WebColor("darksalmon",233,150,122));
            addElement(new WebColor("darkseagreen",143,188,143));
            addElement(new WebColor("darkslateblue",72,61,139));
            addElement(new WebColor("darkslategray",47,79,79));
            addElement(new WebColor("darkturquoise",0,206,209));
            addElement(new WebColor("darkviolet",148,0,211));
            addElement(new WebColor("deeppink",255,20,147));
            addElement(new WebColor("deepskyblue",0,191,255));
            addElement(new WebColor("dimgray",105,105,105));
            addElement(new WebColor("dodgerblue",30,144,255));
            addElement(new WebColor("firebrick",178,34,34));
            addElement(new WebColor("floralwhite",255,250,240));
            addElement(new WebColor("forestgreen",34,139,34));
            addElement(new WebColor("fuchsia",255,0,255));
            addElement(new WebColor("gainsboro",220,220,220));
            addElement(new WebColor("ghostwhite",248,248,255));
            addElement(new WebColor("gold",255,215,0));
            addElement(new WebColor("goldenrod",218,165,32));
            addElement(new WebColor("gray",128,128,128));
            addElement(new WebColor("green",0,128,0));
            addElement(new WebColor("greenyellow",173,255,47));
            addElement(new WebColor("honeydew",240,255,240));
            addElement(new WebColor("hotpink",255,105,180));
            addElement(new WebColor("indianred",205,92,92));
            addElement(new WebColor("indigo",75,0,130));
            addElement(new WebColor("ivory",255,255,240));
            addElement(new WebColor("khaki",240,230,140));
            addElement(new WebColor("lavender",230,230,250));
            addElement(new WebColor("lavenderblush",255,240,245));
            addElement(new WebColor("lawngreen",124,252,0));
            addElement(new WebColor("lemonchiffon",255,250,205));
            addElement(new WebColor("lightblue",173,216,230));
            addElement(new WebColor("lightcoral",240,128,128));
            addElement(new WebColor("lightcyan",224,255,255));
            addElement(new WebColor("lightgoldenrodyellow",250,250,210));
            addElement(new WebColor("lightgray",211,211,211));
            addElement(new WebColor("lightgreen",144,238,144));
            addElement(new WebColor("lightpink",255,182,193));
            addElement(new WebColor("lightsalmon",255,160,122));
            addElement(new WebColor("lightseagreen",32,178,170));
            addElement(new WebColor("lightskyblue",135,206,250));
            addElement(new WebColor("lightslategray",119,136,153));
            addElement(new WebColor("lightsteelblue",176,196,222));
            addElement(new WebColor("lightyellow",255,255,224));
            addElement(new WebColor("lime",0,255,0));
            addElement(new WebColor("limegreen",50,205,50));
            addElement(new WebColor("linen",250,240,230));
            addElement(new WebColor("magenta",255,0,255));
            addElement(new WebColor("maroon",128,0,0));
            addElement(new WebColor("mediumaquamarine",102,205,170));
            addElement(new WebColor("mediumblue",0,0,205));
            addElement(new WebColor("mediumorchid",186,85,211));
            addElement(new WebColor("mediumpurple",147,112,219));
            addElement(new WebColor("mediumseagreen",60,179,113));
            addElement(new WebColor("mediumslateblue",123,104,238));
            addElement(new WebColor("mediumspringgreen",0,250,154));
            addElement(new WebColor("mediumturquoise",72,209,204));
            addElement(new WebColor("mediumvioletred",199,21,133));
            addElement(new WebColor("midnightblue",25,25,112));
            addElement(new WebColor("mintcream",245,255,250));
            addElement(new WebColor("mistyrose",255,228,225));
            addElement(new WebColor("moccasin",255,228,181));
            addElement(new WebColor("navajowhite",255,222,173));
            addElement(new WebColor("navy",0,0,128));
            addElement(new WebColor("oldlace",253,245,230));
            addElement(new WebColor("olive",128,128,0));
            addElement(new WebColor("olivedrab",107,142,35));
            addElement(new WebColor("orange",255,165,0));
            addElement(new WebColor("orangered",255,69,0));
            addElement(new WebColor("orchid",218,112,214));
            addElement(new WebColor("palegoldenrod",238,232,170));
            addElement(new WebColor("palegreen",152,251,152));
            addElement(new WebColor("paleturquoise",175,238,238));
            addElement(new WebColor("palevioletred",219,112,147));
            addElement(new WebColor("papayawhip",255,239,213));
            addElement(new WebColor("peachpuff",255,218,185));
            addElement(new WebColor("peru",205,133,63));
            addElement(new WebColor("pink",255,192,203));
            addElement(new WebColor("plum",221,160,221));
            addElement(new WebColor("powderblue",176,224,230));
            addElement(new WebColor("purple",128,0,128));
            addElement(new WebColor("red",255,0,0));
            addElement(new WebColor("rosybrown",188,143,143));
            addElement(new WebColor("royalblue",65,105,225));
            addElement(new WebColor("saddlebrown",139,69,19));
            addElement(new WebColor("salmon",250,128,114));
            addElement(new WebColor("sandybrown",244,164,96));
            addElement(new WebColor("seagreen",46,139,87));
            addElement(new WebColor("seashell",255,245,238));
            addElement(new WebColor("sienna",160,82,45));
            addElement(new WebColor("silver",192,192,192));
            addElement(new WebColor("skyblue",135,206,235));
            addElement(new WebColor("slateblue",106,90,205));
            addElement(new WebColor("slategray",112,128,144));
            addElement(new WebColor("snow",255,250,250));
            addElement(new WebColor("springgreen",0,255,127));
            addElement(new WebColor("steelblue",70,130,180));
            addElement(new WebColor("tan",210,180,140));
            addElement(new WebColor("teal",0,128,128));
            addElement(new WebColor("thistle",216,191,216));
            addElement(new WebColor("tomato",255,99,71));
            addElement(new WebColor("turquoise",64,224,208));
            addElement(new WebColor("violet",238,130,238));
            addElement(new WebColor("wheat",245,222,179));
            addElement(new WebColor("white",255,255,255));
            addElement(new WebColor("whitesmoke",245,245,245));
            addElement(new WebColor("yellow",255,255,0));
            addElement(new WebColor("yellowgreen",154,205,50));
            // These two entries take fixed indexes of 254 and 255 rather than RGB values, which
            // puts them above the largest cube index of 215.
            addElement(new WebColor(254,"invers"));
            addElement(new WebColor(255,"transparent"));
        }

        /**
         * Orders entries by upper-cased colorName alone and ignores idx, so a search with
         * SEARCH_COLOR matches on the name only.
         */
        public int compare(Object o1, Object o2) {
           return ((WebColor)o1).colorName.compareTo(((WebColor)o2).colorName);
        }
    }

    /**
     * This method parses colors from a string. Following formats are supported:<br/>
     * <code>#rrggbb</code> -> HTML style rgb<br/>
     * <code>white,black,...</code> -> web color names<br/>
     *
     * @param  aColor the string representation of the color.
     * @return the index into the DDC colors or -1 if there is no match
     */
    public static int parseColor(String aColor) {
        // Passes -1 as the default, so "no match" and an explicit "-1" input both return -1.
        return parseColor(aColor, -1);
    }

    /**
     * This method parses colors from a string. Following formats are supported:<br/>
     * <code>#rrggbb</code> -> HTML style rgb<br/>
     * <code>white,black,...</code> -> web color names<br/>
     *
     * @param  aColor   the string representation of the color.
     * @param  dflt     the default if there is no match.
     * @return the index into the DDC colors
     */
    public static int parseColor(String aColor, int dflt) {
        // Null or empty input returns the default before any parsing is tried.
        if (aColor == null || aColor.length() <= 0) { return dflt; }
        // Uses -2 as the "not a number" marker rather than -1, so the input "-1" still counts as a
        // valid integer; "-1" or "300" are returned unchanged, while "-5" falls through to the
        // later checks.
        int cidx = Uties.parseInt(aColor, -2);
        if (cidx > -2) { return cidx; }
        // Only exactly seven characters take this branch, e.g. "#808080" gives r = g = b = 128 and
        // index 129; a "#" string of any other length goes on to the name lookup and normally ends
        // in the default.
        if (aColor.charAt(0) == '#' && aColor.length()==7) {
            int r = Uties.parseHexInt(aColor.substring(1, 3), -1);
            int g = Uties.parseHexInt(aColor.substring(3, 5), -1);
            int b = Uties.parseHexInt(aColor.substring(5, 7), -1);
            // parseHexInt returns -1 for a pair it cannot read, so a single bad pair makes the
            // whole value fall back to the default instead of yielding a partial colour.
            if (r >= 0 && g >= 0 && b >= 0) { return getColorIdx(r, g, b); }
            return dflt;
        }
        // Upper-casing the input matches the upper-cased table names, so "Red", "RED" and "red"
        // all find the same entry.
        SEARCH_COLOR.colorName = aColor.toUpperCase();
        cidx = WEB_COLORS.indexOf(SEARCH_COLOR);
        // A found name gives its stored index, e.g. "red" (255,0,0) maps to 5*36 = 180.
        return (cidx < 0) ? dflt : ((WebColor) WEB_COLORS.elementAt(cidx)).idx;
    }

    // Maps an RGB triple onto an index of a 6x6x6 color cube.
    static int getColorIdx(int r, int g, int b) {
        // The added 3 shifts the bucket edges. Example: 255 gives 1533/256 = 5, 128 gives 771/256
        // = 3 and 0 gives 0, so gray (128,128,128) becomes 3*36 + 3*6 + 3 = 129 and aliceblue
        // (240,248,255) becomes 5,5,5 = 215.
        r = ((r * 6) + 3) / 256;
        g = ((g * 6) + 3) / 256;
        b = ((b * 6) + 3) / 256;
        return (((r * 36) + (g * 6) + b));
    }

    /**
     * Parses a String into an integer.
     *
     * @param   s           the string to be parsed
     * @param   dfltvalue   the default value if the string can't be parsed
     * @return  the integer value of the string, the default value if it couldn't be parsed.
     */
    public static int parseInt(String s, int dfltvalue) {
        // Integer.parseInt would already report null as a NumberFormatException; the check only
        // returns the default sooner.
        if (s == null) { return dfltvalue; }
        // Only plain decimal text with an optional sign is accepted; surrounding spaces or values
        // outside the int range give the default.
        try { return Integer.parseInt(s); }
        catch(NumberFormatException e) { }
        return dfltvalue;
    }

    /**
     * Parses a String into a long.
     *
     * @param   s           the string to be parsed
     * @param   dfltvalue   the default value if the string can't be parsed
     * @return  the long value of the string, the default value if it couldn't be parsed.
     */
    public static long parseLong(String s, long dfltvalue) {
        // Same rules as parseInt, applied to the long range.
        if (s == null) { return dfltvalue; }
        try { return Long.parseLong(s); }
        catch(NumberFormatException e) { }
        return dfltvalue;
    }

    /**
     * Parses a String into a double.
     *
     * @param   s           the string to be parsed
     * @param   dfltvalue   the default value if the string can't be parsed
     * @return  the double value of the string, the default value if it couldn't be parsed.
     */
    public static double parseDouble(String s, double dfltvalue) {
        // Here the null check is required: Double.valueOf throws NullPointerException for null,
        // which the catch below would not handle.
        if (s == null) { return dfltvalue; }
        // Double.valueOf trims surrounding whitespace and also accepts forms such as "NaN",
        // "Infinity" and exponents, so those parse instead of giving the default.
        try { return Double.valueOf(s).doubleValue(); }
        catch(NumberFormatException e) { }
        return dfltvalue;
    }

    /**
     * Parses a hex String into an integer.
     *
     * @param   s           the string to be parsed
     * @param   dfltvalue   the default value if the string can't be parsed
     * @return  the integer value of the string, the default value if it couldn't be parsed.
     */
    public static int parseHexInt(String s, int dfltvalue) {
        if (s == null) { return dfltvalue; }
        // Radix 16 accepts upper- and lower-case digits and an optional sign, so "-1" yields -1;
        // parseColor's >= 0 test turns that into its default.
        try { return Integer.parseInt(s,16); }
        catch(NumberFormatException e) { }
        return dfltvalue;
    }

    /**
     * Rounds a double to the given precision.
     *
     * @param  aDouble     the double to be rounded
     * @param  aPrecision  the precision 0.1,0.01,...
     * @return  the rounded double
     */
    public static double roundDouble(double aDouble, double aPrecision) {
        // Zero or negative precision returns the input unchanged, which also avoids dividing by
        // zero.
        if (aPrecision <= 0.0d) { return aDouble; }
        // Negative values are mirrored because Math.round rounds halves toward positive infinity;
        // mirroring makes halves round away from zero, e.g. -2.5 at precision 1 gives -3 instead
        // of -2.
        if (aDouble < 0.0d) {
            return -(Math.round(-aDouble / aPrecision) * aPrecision);
        } else {
            // Multiplying the rounded count back by the precision happens in binary floating
            // point, so a result such as 3 * 0.1 comes out as 0.30000000000000004 rather than
            // exactly 0.3.
            return Math.round(aDouble / aPrecision) * aPrecision;
        }
    }

    /**
     * Escapes a String and appends it to the given StringBuffer.
     *
     * @param  aStringBuffer  where to append the escaped String
     * @param  aString        the String to be escaped and appended
     * @return  the StringBuffer (the same as aStringBuffer)
     */
    public static StringBuffer appendCmd(StringBuffer aStringBuffer, String aString) {
        // A null buffer is returned as null, and a null or empty string leaves the buffer
        // untouched, so callers can chain on the result either way.
        if (aStringBuffer == null || aString == null || aString.length() <= 0) { return aStringBuffer; }
        int cnt= aString.length();
        for (int i=0;i<cnt;i++) {
            char c = aString.charAt(i);
            // Space, '=' and backslash each get a backslash in front, and every other character is
            // copied unchanged, e.g. "a b=c" is appended as "a\ b\=c". Escaping the backslash
            // itself lets the escapes be read back unambiguously.
            if (c==' ' || c=='=' || c=='\\') { aStringBuffer.append('\\'); }
            aStringBuffer.append(c);
        }
        return aStringBuffer;
    }

}
