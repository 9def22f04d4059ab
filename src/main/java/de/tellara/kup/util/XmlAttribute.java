/*
 * Collects the attribute names shared by the XML reading and writing code as string constants, so
 * that writers and readers spell each attribute the same way. The constant names are only labels;
 * the quoted values are what appears in documents.
 */
package de.tellara.kup.util;

public class XmlAttribute
{
  public static final String ID         = "id";
  public static final String X          = "x";
  public static final String Y          = "y";
  /**
   * Width and height are stored under the short names "w" and "h", and address, resolution and
   * compare type are shortened in the same way, so the value and the constant name differ.
   */
  public static final String WIDTH      = "w";
  public static final String HEIGHT     = "h";
  public static final String LABEL      = "label";
  public static final String ADDRESS    = "addr";
  public static final String ATTR       = "attr";
  public static final String EDITATTR    = "editAttr";
  public static final String VALUE      = "value";
  public static final String TITLE      = "title";
  public static final String NAME       = "name";
  public static final String JS_STATEMENT = "jsStatement";
  public static final String RESOLUTION = "res";
  public static final String COMPARE_TYPE = "cmp";
  public static final String DELAY = "delay";
  public static final String EDITABLE   = "editable";
  public static final String TYPE       = "type";
  public static final String FONT       = "font";
  public static final String HOR_ALIGN  = "hAlign";
  public static final String VER_ALIGN  = "vAlign";
  public static final String COLOR      = "color";
  public static final String IMAGE      = "image";
  public static final String DPI        = "dpi";
  public static final String SRC        = "src";
  public static final String HIDDEN     = "hidden";
  public static final String UNIT       = "unit";
  public static final String PLANT_HAND = "plantHand";
  public static final String UI_HAND    = "uiHand";
  public static final String LOG_LEVEL  = "logLevel";
  public static final String FIXVALUELIST_ID = "fixValueListId";

}
