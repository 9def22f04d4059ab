/*
 * Immutable pair of a display title and its stored value. Either may be null, and EnumDef compares
 * both with equals.
 */
package de.sytanex.ddc4000.uiclient.dt.enumeration;

/**
 * Eintrag einer Aufzählungsdefinition.
 */

public class EnumEntry
{
  private String title;
  private String value;

  public EnumEntry(String aTitle, String aValue)
  {
    title = aTitle;
    value = aValue;
  }

  public String getTitle()
  {
    return title;
  }

  public String getValue()
  {
    return value;
  }

}
