/*
 * Maps lowercase color names to java.awt.Color values and back, using one static table.
 * getColorByName searches the table by name through indexOf, which works because compare accepts a
 * bare String key. getNameByColor walks every entry looking for an equal Color. The table is
 * filled once in its constructor and nothing here changes it afterwards, so both lookups read
 * shared state and need no setup call.
 */
package de.tellara.kup.util;

import java.awt.Color;
import java.util.Enumeration;

public class WebColors
{
  /**
   * The single shared table, created during class initialization, so the first call to either
   * lookup builds all entries before it runs.
   */
  static final WebColorList webColorList = new WebColorList();

  
  /**
   * Pairs one name with one Color; the fields are package-visible and are read directly by compare
   * and by both lookups.
   */
  static class WebColor
  {
    String name;
    Color color;
    
    /**
     * Leaves both fields null; the table is filled only through the two-argument constructor.
     */
    WebColor()
    {
      name = null;
      color = null;
    }

    WebColor(String aName, Color aColor)
    {
      name = aName;
      color = aColor;
    }
  }
  
  
  
  /**
   * The table type; its compare orders entries by name and also lets a plain String be compared
   * against an entry.
   */
  static class WebColorList extends SortedQuickVector
  {
    WebColorList()
    {
      super(142);
      // The 140 entries below are added in ascending name order and all in lowercase, because
      // compare uses case-sensitive String.compareTo.
      addElement(new WebColor("aliceblue", new Color(240, 248, 255)));
      addElement(new WebColor("antiquewhite", new Color(250, 235, 215)));
      // "aqua" and "cyan" share the RGB value (0,255,255), as do "fuchsia" and "magenta"
      // (255,0,255); getNameByColor returns whichever of each pair it enumerates first.
      addElement(new WebColor("aqua", new Color(0, 255, 255)));
      addElement(new WebColor("aquamarine", new Color(127, 255, 212)));
      addElement(new WebColor("azure", new Color(240, 255, 255)));
      addElement(new WebColor("beige", new Color(245, 245, 220)));
      addElement(new WebColor("bisque", new Color(255, 228, 196)));
      addElement(new WebColor("black", new Color(0, 0, 0)));
      addElement(new WebColor("blanchedalmond", new Color(255, 235, 205)));
      addElement(new WebColor("blue", new Color(0, 0, 255)));
      addElement(new WebColor("blueviolet", new Color(138, 43, 226)));
      addElement(new WebColor("brown", new Color(165, 42, 42)));
      addElement(new WebColor("burlywood", new Color(222, 184, 135)));
      addElement(new WebColor("cadetblue", new Color(95, 158, 160)));
      addElement(new WebColor("chartreuse", new Color(127, 255, 0)));
      addElement(new WebColor("chocolate", new Color(210, 105, 30)));
      addElement(new WebColor("coral", new Color(255, 127, 80)));
      addElement(new WebColor("cornflowerblue", new Color(100, 149, 237)));
      addElement(new WebColor("cornsilk", new Color(255, 248, 220)));
      addElement(new WebColor("crimson", new Color(220, 20, 60)));
      addElement(new WebColor("cyan", new Color(0, 255, 255)));
      addElement(new WebColor("darkblue", new Color(0, 0, 139)));
      addElement(new WebColor("darkcyan", new Color(0, 139, 139)));
      addElement(new WebColor("darkgoldenrod", new Color(184, 134, 11)));
      addElement(new WebColor("darkgray", new Color(169, 169, 169)));
      addElement(new WebColor("darkgreen", new Color(0, 100, 0)));
      addElement(new WebColor("darkkhaki", new Color(189, 183, 107)));
      addElement(new WebColor("darkmagenta", new Color(139, 0, 139)));
      addElement(new WebColor("darkolivegreen", new Color(85, 107, 47)));
      addElement(new WebColor("darkorange", new Color(255, 140, 0)));
      addElement(new WebColor("darkorchid", new Color(153, 50, 204)));
      addElement(new WebColor("darkred", new Color(139, 0, 0)));
      addElement(new WebColor("darksalmon", new Color(233, 150, 122)));
      addElement(new WebColor("darkseagreen", new Color(143, 188, 143)));
      addElement(new WebColor("darkslateblue", new Color(72, 61, 139)));
      addElement(new WebColor("darkslategray", new Color(47, 79, 79)));
      addElement(new WebColor("darkturquoise", new Color(0, 206, 209)));
      addElement(new WebColor("darkviolet", new Color(148, 0, 211)));
      addElement(new WebColor("deeppink", new Color(255, 20, 147)));
      addElement(new WebColor("deepskyblue", new Color(0, 191, 255)));
      addElement(new WebColor("dimgray", new Color(105, 105, 105)));
      addElement(new WebColor("dodgerblue", new Color(30, 144, 255)));
      addElement(new WebColor("firebrick", new Color(178, 34, 34)));
      addElement(new WebColor("floralwhite", new Color(255, 250, 240)));
      addElement(new WebColor("forestgreen", new Color(34, 139, 34)));
      addElement(new WebColor("fuchsia", new Color(255, 0, 255)));
      addElement(new WebColor("gainsboro", new Color(220, 220, 220)));
      addElement(new WebColor("ghostwhite", new Color(248, 248, 255)));
      addElement(new WebColor("gold", new Color(255, 215, 0)));
      addElement(new WebColor("goldenrod", new Color(218, 165, 32)));
      // Only the "gray" spelling exists, so getColorByName("grey") or "darkgrey" finds no entry
      // and returns null.
      addElement(new WebColor("gray", new Color(128, 128, 128)));
      addElement(new WebColor("green", new Color(0, 128, 0)));
      addElement(new WebColor("greenyellow", new Color(173, 255, 47)));
      addElement(new WebColor("honeydew", new Color(240, 255, 240)));
      addElement(new WebColor("hotpink", new Color(255, 105, 180)));
      addElement(new WebColor("indianred", new Color(205, 92, 92)));
      addElement(new WebColor("indigo", new Color(75, 0, 130)));
      addElement(new WebColor("ivory", new Color(255, 255, 240)));
      addElement(new WebColor("khaki", new Color(240, 230, 140)));
      addElement(new WebColor("lavender", new Color(230, 230, 250)));
      addElement(new WebColor("lavenderblush", new Color(255, 240, 245)));
      addElement(new WebColor("lawngreen", new Color(124, 252, 0)));
      addElement(new WebColor("lemonchiffon", new Color(255, 250, 205)));
      addElement(new WebColor("lightblue", new Color(173, 216, 230)));
      addElement(new WebColor("lightcoral", new Color(240, 128, 128)));
      addElement(new WebColor("lightcyan", new Color(224, 255, 255)));
      addElement(new WebColor("lightgoldenrodyellow", new Color(250, 250, 210)));
      addElement(new WebColor("lightgray", new Color(211, 211, 211)));
      addElement(new WebColor("lightgreen", new Color(144, 238, 144)));
      addElement(new WebColor("lightpink", new Color(255, 182, 193)));
      addElement(new WebColor("lightsalmon", new Color(255, 160, 122)));
      addElement(new WebColor("lightseagreen", new Color(32, 178, 170)));
      addElement(new WebColor("lightskyblue", new Color(135, 206, 250)));
      addElement(new WebColor("lightslategray", new Color(119, 136, 153)));
      addElement(new WebColor("lightsteelblue", new Color(176, 196, 222)));
      addElement(new WebColor("lightyellow", new Color(255, 255, 224)));
      addElement(new WebColor("lime", new Color(0, 255, 0)));
      addElement(new WebColor("limegreen", new Color(50, 205, 50)));
      addElement(new WebColor("linen", new Color(250, 240, 230)));
      addElement(new WebColor("magenta", new Color(255, 0, 255)));
      addElement(new WebColor("maroon", new Color(128, 0, 0)));
      addElement(new WebColor("mediumaquamarine", new Color(102, 205, 170)));
      addElement(new WebColor("mediumblue", new Color(0, 0, 205)));
      addElement(new WebColor("mediumorchid", new Color(186, 85, 211)));
      addElement(new WebColor("mediumpurple", new Color(147, 112, 219)));
      addElement(new WebColor("mediumseagreen", new Color(60, 179, 113)));
      addElement(new WebColor("mediumslateblue", new Color(123, 104, 238)));
      addElement(new WebColor("mediumspringgreen", new Color(0, 250, 154)));
      addElement(new WebColor("mediumturquoise", new Color(72, 209, 204)));
      addElement(new WebColor("mediumvioletred", new Color(199, 21, 133)));
      addElement(new WebColor("midnightblue", new Color(25, 25, 112)));
      addElement(new WebColor("mintcream", new Color(245, 255, 250)));
      addElement(new WebColor("mistyrose", new Color(255, 228, 225)));
      addElement(new WebColor("moccasin", new Color(255, 228, 181)));
      addElement(new WebColor("navajowhite", new Color(255, 222, 173)));
      addElement(new WebColor("navy", new Color(0, 0, 128)));
      addElement(new WebColor("oldlace", new Color(253, 245, 230)));
      addElement(new WebColor("olive", new Color(128, 128, 0)));
      addElement(new WebColor("olivedrab", new Color(107, 142, 35)));
      addElement(new WebColor("orange", new Color(255, 165, 0)));
      addElement(new WebColor("orangered", new Color(255, 69, 0)));
      addElement(new WebColor("orchid", new Color(218, 112, 214)));
      addElement(new WebColor("palegoldenrod", new Color(238, 232, 170)));
      addElement(new WebColor("palegreen", new Color(152, 251, 152)));
      addElement(new WebColor("paleturquoise", new Color(175, 238, 238)));
      addElement(new WebColor("palevioletred", new Color(219, 112, 147)));
      addElement(new WebColor("papayawhip", new Color(255, 239, 213)));
      addElement(new WebColor("peachpuff", new Color(255, 218, 185)));
      addElement(new WebColor("peru", new Color(205, 133, 63)));
      addElement(new WebColor("pink", new Color(255, 192, 203)));
      addElement(new WebColor("plum", new Color(221, 160, 221)));
      addElement(new WebColor("powderblue", new Color(176, 224, 230)));
      addElement(new WebColor("purple", new Color(128, 0, 128)));
      addElement(new WebColor("red", new Color(255, 0, 0)));
      addElement(new WebColor("rosybrown", new Color(188, 143, 143)));
      addElement(new WebColor("royalblue", new Color(65, 105, 225)));
      addElement(new WebColor("saddlebrown", new Color(139, 69, 19)));
      addElement(new WebColor("salmon", new Color(250, 128, 114)));
      addElement(new WebColor("sandybrown", new Color(244, 164, 96)));
      addElement(new WebColor("seagreen", new Color(46, 139, 87)));
      addElement(new WebColor("seashell", new Color(255, 245, 238)));
      addElement(new WebColor("sienna", new Color(160, 82, 45)));
      addElement(new WebColor("silver", new Color(192, 192, 192)));
      addElement(new WebColor("skyblue", new Color(135, 206, 235)));
      addElement(new WebColor("slateblue", new Color(106, 90, 205)));
      addElement(new WebColor("slategray", new Color(112, 128, 144)));
      addElement(new WebColor("snow", new Color(255, 250, 250)));
      addElement(new WebColor("springgreen", new Color(0, 255, 127)));
      addElement(new WebColor("steelblue", new Color(70, 130, 180)));
      addElement(new WebColor("tan", new Color(210, 180, 140)));
      addElement(new WebColor("teal", new Color(0, 128, 128)));
      addElement(new WebColor("thistle", new Color(216, 191, 216)));
      addElement(new WebColor("tomato", new Color(255, 99, 71)));
      addElement(new WebColor("turquoise", new Color(64, 224, 208)));
      addElement(new WebColor("violet", new Color(238, 130, 238)));
      addElement(new WebColor("wheat", new Color(245, 222, 179)));
      addElement(new WebColor("white", new Color(255, 255, 255)));
      addElement(new WebColor("whitesmoke", new Color(245, 245, 245)));
      addElement(new WebColor("yellow", new Color(255, 255, 0)));
      addElement(new WebColor("yellowgreen", new Color(154, 205, 50)));
    }

    /**
     * The first argument is always cast to WebColor, so anything else there throws
     * ClassCastException. The sign follows String.compareTo on the names: compare(entry "red",
     * "blue") is positive because "red" sorts after "blue".
     */
    public int compare(Object aFirst, Object aSecond)
    {
      // A String key is compared only with the entry's name, so the table can be searched with a
      // raw name without building a WebColor.
      if (aSecond instanceof String)
      {
        return ((WebColor) aFirst).name.compareTo((String) aSecond);
      }
      else
      {
        return ((WebColor) aFirst).name.compareTo(((WebColor) aSecond).name);
      }
    }
    
  }


  /**
   * Returns the Color for an exact, case-sensitive name, or null for a null or unknown name; for
   * example "navy" gives Color(0,0,128) while "Navy" gives null.
   */
  public static Color getColorByName(String aName)
  {
    // This check keeps null away from String.compareTo, which throws NullPointerException on a
    // null argument.
    if (aName == null) return null;
    int idx = webColorList.indexOf(aName);
    // A negative index means no entry matched; the method returns null rather than a default
    // color.
    if (idx < 0) return null;
    // The returned Color is the object stored in the table; Color has no setters, so a caller
    // cannot change the table through it.
    return ((WebColor) webColorList.elementAt(idx)).color;
  }
  
  
  /**
   * Does a linear scan over all entries using Color.equals, which compares the packed RGB value
   * including alpha. new Color(255,0,0) gives "red", but new Color(255,0,0,128) gives null because
   * every stored color is opaque.
   */
  public static String getNameByColor(Color aColor)
  {
    if (aColor == null) return null;
    
    WebColor wc;
    Enumeration e = webColorList.elements();
    while (e.hasMoreElements())
    {
      wc = (WebColor) e.nextElement();
      if (aColor.equals(wc.color))
      {
        return wc.name;
      }
    }
    // Reached when no entry is equal, for example for Color(1,2,3).
    return null;
  }

}
