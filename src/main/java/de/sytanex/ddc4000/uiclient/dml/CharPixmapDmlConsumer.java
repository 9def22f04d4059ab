/*
 * Fills a CharPixmap from a CharPixmapDef element. init sets the size and any edge cuts from the
 * attributes. For each ColorChar child, startElement maps one character to a color index. A
 * CharData child switches valuemode so that the next text passed to setValue is stored as the
 * pixmap's characters. valuemode is the only state kept between calls, and it links startElement
 * to the setValue call that follows it.
 */
package de.sytanex.ddc4000.uiclient.dml;

import de.sytanex.ddc4000.uiclient.dml.sax.AttributeList;
import de.sytanex.ddc4000.uiclient.dt.image.CharPixmap;
import de.sytanex.ddc4000.uiclient.dt.image.Pixmap;
import de.sytanex.ddc4000.uiclient.util.Uties;

/**
 * DML consumer for the data of character bitmaps.
 *
 */
final class CharPixmapDmlConsumer extends DmlConsumer
{
  /**
   * -1 means no text is expected and 0 means the next text is CharData; setValue always sets it
   * back to -1.
   */
  private int valuemode;

  /**
   * Make a new instance.
   * @param aDmlParser the DML parser to use.
   */
  public CharPixmapDmlConsumer(DmlParser aDmlParser)
  {
    super(aDmlParser);
  }


  /**
   * Liest Groesse und Randbeschnitt aus den Attributen und setzt sie im CharPixmap.
   * @param aCharPixmap the CharPixmap instance for this tag
   * @param aTag the tag
   * @param anAttrs the attributes
  */
  public void init(Object aCharPixmap, String aTag, AttributeList anAttrs)
    throws DmlException
  {
    // Cleared first, so a consumer reused for a new definition does not inherit a pending CharData
    // mode.
    valuemode = -1;
    checkTagName(aTag, "CharPixmapDef");

    // Width and height are required: a missing attribute gives the default -1 and fails the check,
    // and so does an explicit negative value.
    final int w = DmlUties.getAttrValueAsInt(anAttrs, "width", -1);
    if (w < 0)
      throw new DmlException("No width attribute found for: " + aTag);

    final int h = DmlUties.getAttrValueAsInt(anAttrs, "height", -1);
    if (h < 0)
      throw new DmlException("No height attribute found for: " + aTag);

    // Each cut is optional; a missing or negative cut leaves the Pixmap's current cut unchanged.
    int cut = DmlUties.getAttrValueAsInt(anAttrs, "lcut", -1);
    if (cut >= 0)
      ((Pixmap) aCharPixmap).setLeftCut(cut);
    
    cut = DmlUties.getAttrValueAsInt(anAttrs, "rcut", -1);
    if (cut >= 0)
      ((Pixmap) aCharPixmap).setRightCut(cut);

    cut = DmlUties.getAttrValueAsInt(anAttrs, "tcut", -1);
    if (cut >= 0)
      ((Pixmap) aCharPixmap).setTopCut(cut);

    cut = DmlUties.getAttrValueAsInt(anAttrs, "bcut", -1);
    if (cut >= 0)
      ((Pixmap) aCharPixmap).setBottomCut(cut);
     
    ((Pixmap) aCharPixmap).setWidth(w);
    ((Pixmap) aCharPixmap).setHeight(h);
  }


  /**
   * Pruefft die Tags ColorChar oder CharData.
   * @param aCharPixmap  the CharPixmap instance for this tag
   * @param aTag the tag
   * @param anAttrs the attributes
   * @return null => Unused.
  */
  public Object startElement(Object aCharPixmap, String aTag, AttributeList anAttrs)
    throws DmlException
  {
    if (aTag.equals("ColorChar"))
    {
      final String colchar = DmlUties.getAttrValue(dmlParser, anAttrs, "char");
      // The attribute must be exactly one character long, because only charAt(0) is used as the
      // key.
      if (colchar == null || colchar.length() != 1)
        throw new DmlException("char attribute for ColorChar is missing or has a bad format!");

      final String col = DmlUties.getAttrValue(dmlParser, anAttrs, "color");
      if (col == null || col.length() <= 0)
        throw new DmlException("No color attribute found for: " + aTag);

      ((CharPixmap) aCharPixmap).setCharColorIndex(colchar.charAt(0), Uties.parseColor(col));
    }
    else if (aTag.equals("CharData"))
      valuemode = 0;
    else
      throw new DmlException("Unknown Tag in PixmapDef found: " + aTag);

    return null;
  }


  /**
   * Element ends. In the case of <code>CharpixmapDef</code> it returns true.
   * See {@link de.sytanex.ddc4000.uiclient.dml.DmlConsumer#endElement endElement} of base class.
   * @param aCharPixmap  the CharPixmap instance for this tag
   * @param aTag the tag
   * @return true if <code>CharPixmapDef</code> ends, else false  
  */
  public boolean endElement(Object aCharPixmap, String aTag)
    throws DmlException
  {
    if (aTag.equals("CharPixmapDef"))
      return true;
    return false;
  }


  /**
   * Setzt die uebergebenen Daten in das CharPixmap je nach valuemode.
   * @param aCharPixmap 
   * @param data
  */
  public void setValue(Object aCharPixmap, String data)
    throws DmlException
  {
    // Text that arrives while no CharData element is pending is ignored.
    if (valuemode == 0) // Char-Data
    {
      ((CharPixmap) aCharPixmap).setChars(data.toCharArray());
    }

    // Resetting after every call means only the first text passed after CharData starts is stored
    // as the characters.
    valuemode = -1;
  }
};
