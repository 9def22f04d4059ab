package de.sytanex.ddc4000.uiclient.dt.variable;

import de.sytanex.ddc4000.uiclient.dt.Center;
import de.sytanex.ddc4000.uiclient.dt.Dialog;

/**
 * An indirect variable. It has two parts:
 * <ul>
 * <li><i>ref</i></li>
 * <li><i>deref</i></li>
 * </ul>
 */
public final class IndirectVariable extends Variable implements Variable.ChangeListener {

  /** the internal state-variable */
  private Variable variable;

  //------------------------------------------------------------------------

  /**
   * Konstruktor.
   */
  IndirectVariable(Center center) {
    super(center, 0, 80);
  }

  //------------------------------------------------------------------------

  /**
   * Ob die Vriable ver&auml;dnerbar ist.
   */
  public boolean isEditable() {
    return true;
  }

  /**
   * Liest die referenzierte Variable ein, falls sich <code>activated</code> &auml;ndert.
   */
  public void setActivated(boolean activate) {
    if (isActivated() == activate)
      return;
    if (activate) {
      super.setActivated(true);

      String vname = getValue();
      Dialog d = center.getActDialog();
      if (d == null || vname == null || vname.length() <= 0)
        throw new IllegalStateException("bad variable-name");
      variable = d.getVariable(vname, true);
      variable.addChangeListener(this);
    } else {
      if (variable != null) {
        variable.removeChangeListener(this);
        variable = null;
      }
      super.setActivated(false);
    }
  }

  /**
   * Liefert die indirekt referenzierte Variable.
   */
  public Variable getIndirectVariable() {
    return variable;
  }

  /*************************************************************************
   * Zugriff auf den Standard-Teil <i>ref</i>
   *************************************************************************/

  /**
   * Standard-Teil <i>ref</i>.
   */
  public static final String PART_REF = "ref";

  /**
   * Standard-Teil <i>deref</i>.
   */
  public static final String PART_DEREF = "deref";

  /**
   * Liest den Wert <i>as is</i>.
   */
  public String getValue() {
    return getValuePart(PART_REF);
  }

  /**
   * Liest den Wert <i>as is</i>.
   */
  public long getValueAsLong(long aDfltValue) {
    return getValueAsLongPart(PART_REF, aDfltValue);
  }

  /**
   * Liest den Wert <i>as is</i>.
   */
  public double getValueAsDouble(double aDfltValue) {
    return getValueAsDoublePart(PART_REF, aDfltValue);
  }

  /**
   * Der C-Style-Variante von <code>isValidValue(aValue)</code>.
   */
  public boolean isValidValue(char[] chars, int offset, int count) {
    return isValidValuePart(PART_REF, chars, offset, count);
  }

  /**
   * The C-Style variant of <code>setValue(aValue)</code>.
   */
  public void setValue(char[] chars, int offset, int count) {
    setValuePart(PART_REF, chars, offset, count);
  }

  /*************************************************************************
   * Zugriff auf die Standard-Teile <i>ref</i> und <i>deref</i>.
   *************************************************************************/

  /**
   * Liefert das Editier-Flag dieses Teils.
   */
  public boolean isEditablePart(String aPart) {
    if (aPart.equals(PART_REF))
      return isEditable();
    if (aPart.equals(PART_DEREF))
      if (variable == null)
        return false;
      else
        return variable.isEditable();
    return super.isEditablePart(aPart);
  }

  /**
   * Liefert den Datentyp dieses Teils.
   */
  public int getValueTypePart(String aPart) {
    if (aPart.equals(PART_REF))
      return getValueType();
    if (aPart.equals(PART_DEREF))
      if (variable == null)
        return 0;
      else
        return variable.getValueType();
    return super.getValueTypePart(aPart);
  }

  /**
   * Liest den Wert <i>as is</i>.
   */
  public String getValuePart(String part) {
    if (part.equals(PART_REF))
      return super.getValue();
    if (part.equals(PART_DEREF))
      if (variable == null)
        return "";
      else
        return variable.getValue();
    return super.getValuePart(part);
  }

  /**
   * Liest den Wert <i>as is</i>.
   */
  public long getValueAsLongPart(String part, long aDfltValue) {
    if (part.equals(PART_REF))
      return super.getValueAsLong(aDfltValue);
    if (part.equals(PART_DEREF))
      if (variable == null)
        return aDfltValue;
      else
        return variable.getValueAsLong(aDfltValue);
    return super.getValueAsLongPart(part, aDfltValue);
  }

  /**
   * Liest den Wert <i>as is</i>.
   */
  public double getValueAsDoublePart(String part, double aDfltValue) {
    if (part.equals(PART_REF))
      return super.getValueAsDouble(aDfltValue);
    if (part.equals(PART_DEREF))
      if (variable == null)
        return aDfltValue;
      else
        return variable.getValueAsDouble(aDfltValue);
    return super.getValueAsDoublePart(part, aDfltValue);
  }

  /**
   * Der C-Style-Variante von <code>isValidValue(aValue)</code>.
   */
  public boolean isValidValuePart(String part, char[] chars, int offset, int count) {
    if (part.equals(PART_REF)) {
      if (chars == null || count <= 0)
        return false;
      if (isActivated()) {
        // the referenced variable must exist in the current dialog
        String vname = new String(chars, offset, count);
        Dialog d = center.getActDialog();
        if (d == null)
          return false;
        if (d.getVariable(vname, false) != null)
          return true;
        return false;
      } else
        return true;
    }
    if (part.equals(PART_DEREF))
      if (variable == null)
        return true;
      else
        return variable.isValidValue(chars, offset, count);
    return super.isValidValuePart(part, chars, offset, count);
  }

  /**
   * Der C-Style-Variante von <code>setValue(aValue)</code>.
   */
  public void setValuePart(String part, char[] chars, int offset, int count) {
    if (part.equals(PART_REF)) {
      longValueValid = false;
      doubleValueValid = false;
      _setValue(chars, offset, count);

      // check, ob die interne Variable neu gesetzt werden muss
      if (isActivated()) {
        if (variable != null) {
          variable.removeChangeListener(this);
          variable = null;
        }
        String val = super.getValue();
        if (val == null || val.length() <= 0)
          return;
        Dialog d = center.getActDialog();
        if (d == null)
          return;

        variable = d.getVariable(val, false);
        if (variable != null)
          variable.addChangeListener(this);
      }
    } else if (part.equals(PART_DEREF)) {
      if (variable == null)
        return;
      variable.setValue(chars, offset, count);
    } else {
      // evtl. ein Fehler
      super.setValuePart(part, chars, offset, count);
    }
  }

  /**
   * Setzt den Wert des Teils <i>deref</i>.
   */
  public void setValuePart(String part, long aValue) {
    if (part.equals(PART_DEREF)) {
      if (variable == null)
        return;
      variable.setValue(aValue);
    } else
      // evtl. ein Fehler
      super.setValuePart(part, aValue);
  }

  /**
   * Setzt den Wert des Teils <i>deref</i>.
   */
  public void setValuePart(String part, double aValue) {
    if (part.equals(PART_DEREF)) {
      if (variable == null)
        return;
      variable.setValue(aValue);
    } else
      // evtl. ein Fehler
      super.setValuePart(part, aValue);
  }

  //------------------------------------------------------------------------

  /**
   * From {@link Variable.ChangeListener}: <code>Variable-value</code> changed
   */
  public void valueChanged(Variable changed) {
    if (variable == changed)
      fireValueChanged();
  }

  //------------------------------------------------------------------------

}
