/*
 * Holds a named enumeration in two fixed-size tables: title/value entries (at most 132) and
 * inclusive integer ranges (at most 6). Every lookup uses the same order. It first scans the
 * entries in insertion order for an exact, case-sensitive match. If that fails and the text parses
 * as an int, it checks the ranges, where a number inside a range serves as its own title and
 * value. Entries and ranges are only appended, never removed.
 */
package de.sytanex.ddc4000.uiclient.dt.enumeration;

import de.tellara.kup.util.CapacityExceedsException;
import de.sytanex.ddc4000.uiclient.util.NamedObject;

/**
 * Aufzählungsdefinition.
 */

public class EnumDef implements NamedObject
{

  private String name;
  private int entryCount = 0;
  /**
   * Fixed capacity: addEntry refuses the 133rd entry, and slots at or past entryCount stay null.
   */
  private EnumEntry[] entries = new EnumEntry[132];

  // Bereichsdefinitionen
  private int rangeCount = 0;
  /**
   * Inclusive min/max ranges, filled from index 0 up to rangeCount.
   */
  private EnumRange[] ranges = new EnumRange[6];


  /**
   * Konstruktor.
   *
   * @param aName Name der Aufzählungsdefinition
   */

  public EnumDef(String aName)
  {
    name = aName;
  }

  /**
   * Holt den Namen der Aufzählungsdefinition.
   *
   * @return Aufzählungsdefinitionsname
   */

  public String getName()
  {
    return name;
  }

  /**
   * Fügt der Aufzählungsdefinition einen Eintrag hinzu.
   *
   * @param ee Aufzählungsdefinitionseintrag
   */

  public void addEntry(EnumEntry ee)
  {
    // A null entry is dropped silently and not counted, so the scans below never meet a null in
    // the filled part of the array.
    if (ee == null)
      return;
    if (entryCount >= 132)
      throw new CapacityExceedsException("too many entries in enum-definition");
    // The post-increment stores at the old count and then advances it, so entryCount always equals
    // the number of filled slots.
    entries[entryCount++] = ee;
  }

  /**
   * Holt einen Eintrag der Aufzählungsdefinition.
   *
   * @param index Index des Eintrags
   * @return Aufzählungsdefinitionseintrag
   */

  public EnumEntry getEntry(int index)
  {
    // Only filled slots are reachable; an index equal to entryCount already throws.
    if ((index < 0) || (index >= entryCount))
      throw new IndexOutOfBoundsException();
    return entries[index];
  }

  /**
   * Prüft, ob ein Titel in der Aufzählungsdefinition vorkommt.
   *
   * @param aTitle Anzuzeigender Titel
   * @return True, wenn der Titel vorkommt oder als Zahl in einem Bereich liegt
   */

  public boolean isValidTitle(String aTitle)
  {
    if (aTitle == null)
      return false;

    // The first match wins, so if two entries share a title the earlier one decides; an entry
    // whose title is null makes equals throw here.
    for (int i = 0; i < entryCount; i++)
    {
      if (entries[i].getTitle().equals(aTitle))
        return true;
    }

    // Text that is not an int, such as "On" or "1.5", makes parseInt throw; the exception is
    // swallowed and the method answers false.
    try
    {
      if (isInRange(Integer.parseInt(aTitle)))
        return true;
    }
    catch (NumberFormatException e)
    {
    }

    return false;
  }

  /**
   * Prüft, ob ein Wert in der Aufzählungsdefinition vorkommt.
   *
   * @param aValue Zu prüfender Wert
   * @return True, wenn der Wert vorkommt
   */

  public boolean isValidValue(String aValue)
  {
    if (aValue == null)
      return false;

    for (int i = 0; i < entryCount; i++)
    {
      if (entries[i].getValue().equals(aValue))
        return true;
    }

    try
    {
      if (isInRange(Integer.parseInt(aValue)))
        return true;
    }
    catch (NumberFormatException e)
    {
    }

    return false;
  }

  /**
   * Findet einen Wert in der Aufzählungsdefinition anhand des Titels.
   *
   * @param aTitle Anzuzeigender Titel
   * @return Aufzählungswert oder null, wenn dieser nicht exitstiert
   */

  public String findValueByTitle(String aTitle)
  {
    if (aTitle == null)
      return null;

    // Example with entry ("Off","0") and range 10..20: "Off" gives "0", "15" gives "15" (a range
    // hit returns the text unchanged), and "25" or "x" gives null.
    for (int i = 0; i < entryCount; i++)
    {
      if (entries[i].getTitle().equals(aTitle))
        return entries[i].getValue();
    }

    try
    {
      if (isInRange(Integer.parseInt(aTitle)))
        return aTitle;
    }
    catch (NumberFormatException e)
    {
    }

    return null;
  }

  /**
   * Findet einen Titel in der Aufzählungsdefinition anhand des Werts.
   *
   * @param aValue Aufzählungswert
   * @return Anzuzeigender Titel
   */

  public String findTitleByValue(String aValue)
  {
    if (aValue == null)
      return null;

    // This is the reverse of findValueByTitle: values are matched first, then a numeric value
    // inside a range is returned as its own title.
    for (int i = 0; i < entryCount; i++)
    {
      if (entries[i].getValue().equals(aValue))
        return entries[i].getTitle();
    }

    try
    {
      if (isInRange(Integer.parseInt(aValue)))
        return aValue;
    }
    catch (NumberFormatException e)
    {
    }

    return null;
  }

  /**
   * Anzahl der Einträge der Aufzählungsdefinition.
   *
   * @return Anzahl
   */

  public int getEntryCount()
  {
    return entryCount;
  }

  /**
   * Fügt der Aufzählungsdefinition einen Bereich hinzu.
   *
   * @param er Aufzählungsbereich
   */

  public void addRange(EnumRange er)
  {
    if (er == null)
      return;
    // Mirrors the capacity check in addEntry: the seventh range throws CapacityExceedsException.
    if (rangeCount >= 6)
      throw new CapacityExceedsException("too many ranges in enum-definition");
    ranges[rangeCount++] = er;
  }

  /**
   * Holt einen Bereich der Aufzählungsdefinition.
   *
   * @param index Index des Bereichs
   * @return Aufzählungsbereich
   */

  EnumRange getRange(int index)
  {
    if ((index < 0) || (index >= rangeCount))
      throw new IndexOutOfBoundsException();
    return ranges[index];
  }

  /**
   * Prüft, ob ein Werte in einem Bereich liegt.
   *
   * @param aValue Zu prüfender Wert
   * @return True, wenn der Wert innerhalb wenigstens eines Bereichs liegt
   */

  private boolean isInRange(int aValue)
  {
    // Bounds are inclusive at both ends and ranges may overlap; with no ranges the loop is skipped
    // and every number is rejected.
    for (int i = 0; i < rangeCount; i++)
    {
      EnumRange er = ranges[i];
      if ((er.getMinValue() <= aValue) && (er.getMaxValue() >= aValue))
        return true;
    }
    return false;
  }

  /**
   * Anzahl der Bereiche.
   *
   * @return Bereichsanzahl
   */

  int getRangeCount()
  {
    return rangeCount;
  }

}
