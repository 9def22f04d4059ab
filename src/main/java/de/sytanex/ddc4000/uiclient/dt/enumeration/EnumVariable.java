/*
 * Variable whose text value is tied to an EnumDef and exposed as two extra parts, "title" and
 * "value". While activated it caches the current value and its resolved title; setActivated and
 * setValue fill the cache, and deactivation or a null value clears it. Title resolution falls back
 * to the default title, then to the raw value. setEnumDef must be called before activation,
 * because activation and the active-state checks dereference the definition.
 */
package de.sytanex.ddc4000.uiclient.dt.enumeration;

import de.sytanex.ddc4000.uiclient.dt.Center;
import de.sytanex.ddc4000.uiclient.dt.variable.Variable;
import de.sytanex.ddc4000.uiclient.util.Logger;

/**
 * Aufzählungsvariable.
 */

public final class EnumVariable extends Variable
{
  public static final String PART_TITLE = "title";
  public static final String PART_VALUE = "value";

  private EnumDef enumDef;
  private String defaultTitle;
  private String actEntryTitle;
  private String actEntryValue;

  /**
   * Konstruktor.
   *
   * @param center Leitstelle des Objekts
   */

  public EnumVariable(Center center)
  {
    super(center, 0, 256);
  }

  public boolean isEditable()
  {
    return true;
  }

  /**
   * Aufzählungsdefinition der Variablen.
   *
   * @return Aufzählungsdefinition
   */

  public EnumDef getEnumDef()
  {
    return enumDef;
  }

  /**
   * Setzt die Aufzählungsdefinition der Variablen.
   *
   * @param anEnumDef Aufzählungsdefinition
   */

  public void setEnumDef(EnumDef anEnumDef)
  {
    enumDef = anEnumDef;
  }

  /**
   * Standard-Titel für Aufzählungswert.
   *
   * @return Anzuzeigender Titel, oder <code>null</code>
   */

  public String getDefaultTitle()
  {
    return defaultTitle;
  }

  /**
   * Setzt den Standard-Titel für Aufzählungswert.
   *
   * @param aTitle Anzuzeigender Titel
   */

  public void setDefaultTitle(String aTitle)
  {
    defaultTitle = aTitle;
  }

  /**
   * Setzt, ob die Variable aktiviert ist.
   *
   * @param activate Aktivieren
   * @see #isActivated
   */

  public void setActivated(boolean activate)
  {
    // Calls with the current state return at once, so the cache is rebuilt only on a real change.
    if (activate == isActivated())
      return;

    if (activate)
    {
      if (enumDef == null)
        throw new IllegalStateException("enum-definition not set");

      // Snapshot of the superclass value, from which the title is resolved. Example: value "1"
      // with entry ("On","1") gives "On"; value "7" not in the definition gives defaultTitle if
      // set, otherwise "7".
      actEntryValue = super.getValue();
      if (actEntryValue != null)
      {
        actEntryTitle = enumDef.findTitleByValue(actEntryValue);
        if (actEntryTitle == null)
        {
          if (defaultTitle != null)
            actEntryTitle = defaultTitle;
          else
            actEntryTitle = actEntryValue;
        }
      }
      else
        actEntryTitle = null;
    }
    else
    {
      actEntryTitle = null;
      actEntryValue = null;
    }
    // The superclass state changes only after the cache matches the new state.
    super.setActivated(activate);
  }

  /**
   * Ermittelt den Aufzählungswert.
   *
   * @return Aufzählungswert
   * @see #setValue
   */

  public String getValue()
  {
    // While activated the cached value wins over the superclass value; after deactivation the
    // cache is null and the superclass value is returned.
    if (actEntryValue != null)
      return actEntryValue;
    return super.getValue();
  }

  /**
   * Prüft den Wert auf Gültigkeit.
   *
   * @param ca     Neuer Wert, oder <code>null</code>
   * @param offset Zeiger auf erstes gültiges Zeichen
   * @param count  Anzahl gültiger Zeichen
   */

  public boolean isValidValue(char[] ca, int offset, int count)
  {
    // Non-editable or inactive variables accept any value; a null array is rejected only while
    // active.
    if ((!isEditable()) || (!isActivated()))
      return true;
    if (ca == null)
      return false;
    return enumDef.isValidValue(new String(ca, offset, count));
  }

  /**
   * Setzt einen neuen Wert für die Variable.
   *
   * @param ca     Neuer Wert, oder <code>null</code>
   * @param offset Zeiger auf erstes gültiges Zeichen
   * @param count  Anzahl gültiger Zeichen
   */

  public void setValue(char[] ca, int offset, int count)
  {
    // A null array clears both cached parts and the superclass value instead of storing text.
    if (ca == null)
    {
      actEntryTitle = null;
      actEntryValue = null;
      super.clearValue();
      return;
    }
    // The cache is refreshed only while activated; otherwise only the superclass value changes.
    if (isActivated())
    {
      actEntryValue = new String(ca, offset, count);
      if (actEntryValue != null)
      {
        actEntryTitle = enumDef.findTitleByValue(actEntryValue);
        if (actEntryTitle == null)
        {
          if (defaultTitle != null)
            actEntryTitle = defaultTitle;
          else
            actEntryTitle = actEntryValue;
        }

      }
      else
        actEntryTitle = null;
    }
    super.setValue(ca, offset, count);
  }

  public boolean isEditablePart(String aPart)
  {
    // aPart must not be null, since equals is called on it.
    if ((aPart.equals(PART_TITLE)) || (aPart.equals(PART_VALUE)))
      return true;
    return super.isEditablePart(aPart);
  }

  /**
   * Liefert ein Teil des Aufzählungswerts.
   *
   * @param part Teil des Variablenwerts
   */

  public String getValuePart(String part)
  {
    if (part.equals(PART_TITLE))
    {
      // A missing part reads as an empty string, never as null.
      if (actEntryTitle == null)
        return "";
      return actEntryTitle;
    }
    else if (part.equals(PART_VALUE))
    {
      if (actEntryValue == null)
        return "";
      return actEntryValue;
    }
    else
      return super.getValuePart(part);
  }

  /**
   * Prüft einen Teil des Aufzählungswerts auf Gültigkeit.
   *
   * @param part   Variablenteil
   * @param ca     Zeichenarray für neuen Wert oder <code>null</code>
   * @param offset Position des ersten Zeichens im Array
   * @param count  Anzahl der Zeichen im Array
   */

  public boolean isValidValuePart(String part, char[] ca, int offset, int count)
  {
    // Validation is skipped entirely while inactive. Title text is checked against titles and
    // ranges, value text against values and ranges.
    if (!isActivated())
      return true;
    if (ca == null)
      return false;
    if (part.equals(PART_TITLE))
      return enumDef.isValidTitle(new String(ca, offset, count));
    else if (part.equals(PART_VALUE))
      return enumDef.isValidValue(new String(ca, offset, count));
    else
      return super.isValidValuePart(part, ca, offset, count);
  }

  /**
   * Setzt einen Teil des Aufzählungswerts.
   *
   * @param part   Variablenteil
   * @param ca     Zeichenarray für neuen Wert oder <code>null</code>
   * @param offset Position des ersten Zeichens im Array
   * @param count  Anzahl der Zeichen im Array
   */

  public void setValuePart(String part, char[] ca, int offset, int count)
  {
    if (ca == null)
      return;

    // Title input is translated to its value; an unknown title is only logged and leaves the
    // variable unchanged.
    if (part.equals(PART_TITLE))
    {
      String tit = new String(ca, offset, count);
      String val = enumDef.findValueByTitle(tit);
      if (val == null)
      {
        Logger.info("Validation-error setting variable '" + getName() + ".title' to '" + tit + "'");
        return;
      }
      if (isActivated())
      {
        actEntryTitle = tit;
        actEntryValue = val;
      }
      setValue(val);
    }
    else if (part.equals(PART_VALUE))
    {
      // Clears the inherited longValueValid and doubleValueValid flags, then stores the text
      // through setValue, which also refreshes the title cache when active.
      longValueValid = false;
      doubleValueValid = false;
      setValue(ca, offset, count);
    }
    else
      super.setValuePart(part, ca, offset, count);
  }

}
