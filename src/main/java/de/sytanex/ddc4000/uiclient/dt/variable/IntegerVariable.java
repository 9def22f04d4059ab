package de.sytanex.ddc4000.uiclient.dt.variable;

import de.sytanex.ddc4000.uiclient.dt.Center;
import de.sytanex.ddc4000.uiclient.util.Logger;

/**
 * An integer variable.
 */
public final class IntegerVariable extends NumberVariable {

  /** the min. value */
  private int minValue = Integer.MIN_VALUE;

  /** the max. value */
  private int maxValue = Integer.MAX_VALUE;

  /** ob Werte ausserhalb des Wertebereichs in diesen zur&uuml;ckgerollt werden */
  private boolean rollMode;

  //------------------------------------------------------------------------

  /**
   * Konstruktor.
   */
  IntegerVariable(Center center) {
    super(center);
    asInteger = true;
  }

  //------------------------------------------------------------------------

  /**
   * Ob die Vriable ver&auml;dnerbar ist.
   */
  public boolean isEditable() {
    return true;
  }

  /**
   * Gibt an, welchen internen Datentyp diese Variable hat.
   */
  public int getValueType() {
    return minValue >= 0 ? 2 : 1;
  }

  //-------------------------------------------------------------------------

  /**
   * Liefert den maximal zul&auml;ssigen Wert.
   */
  public double getMaxValue() {
    return maxValue;
  }

  /**
   * Liefert den minimal zul&auml;ssigen Wert.
   */
  public double getMinValue() {
    return minValue;
  }

  /**
   * Definiert den maxmal zul&auml;ssigen Wert.
   */
  public void setMaxValue(double value) {
    setMaxValue((int) Math.round(value));
  }

  /**
   * Definiert den maxmal zul&auml;ssigen Wert.
   */
  public void setMaxValue(int max) {
    if (max <= minValue)
      throw new IllegalArgumentException("min greater max");
    maxValue = max;
  }

  /**
   * Definiert den minimal zul&auml;ssigen Wert.
   */
  public void setMinValue(double value) {
    setMinValue((int) Math.round(value));
  }

  /**
   * Definiert den minimal zul&auml;ssigen Wert.
   */
  public void setMinValue(int min) {
    if (maxValue <= min)
      throw new IllegalArgumentException("min greater max");
    minValue = min;
  }

  /**
   * Liefert den ROLL-MODE, d.h. ob Werte ausserhalb des Wertebereichs in diesen zur&uuml;ckgerollt werden.
   */
  public boolean isRollMode() {
    return rollMode;
  }

  /**
   * Definiert den ROLL-MODE.
   */
  public void setRollMode(boolean b) {
    rollMode = b;
  }

  /**
   * Liefert den interne Wert, relativ zum Wertebereich zwischen <code>min und max</code>.
   * Ist <i>max&le;min</i>, so ist das Ergebnis 0.
   */
  public double getRelativeValue() {
    if (maxValue <= minValue)
      return 0;
    double diff = (double) maxValue - minValue;
    double rel = longValue - minValue;
    return rel / diff;
  }

  /**
   * Definiert den externen(!) Wert, normiert auf den Wertebereich zwischen <code>min und max</code>.
   * Der Wert wird auf 0..1 begrenzt. Ist <i>max&le;min</i>, so geschieht nichts.
   */
  public void setRelativeValue(double relative) {
    if (maxValue <= minValue)
      return;
    if (relative < 0)
      relative = 0;
    else if (relative >= 1)
      relative = 1;
    double diff = (double) maxValue - minValue;
    setValue(minValue + (long) (relative * diff));
  }

  //------------------------------------------------------------------------

  /**
   * Der C-Style-Variante von <code>setValue(aValue)</code>.
   */
  public void setValue(char[] chars, int offset, int count) {
    if ((chars == null) || (count == 0)) {
      clearValue();
      return;
    }
    String value = new String(chars, offset, count);
    try {
      setValue(Integer.parseInt(value));
    } catch (NumberFormatException e) {
      Logger.info("Format-Error setting integer-variable '" + getName() + "' to value '" + value + "'");
      return;
    }
  }

  //-------------------------------------------------------------------------

  /**
   * Setzt das Value als <code>long</code>.
   * Darf erst aufgrufen werden, wenn die Variable
   * <code>min</code> und <code>value</code> gesetzt sind.
   */
  public void setValue(long value) {
    if (rollMode && minValue >= 0) {
      long diff = (long) maxValue - minValue + 1;
      while (value < minValue)
        value += diff;
      value = (value - minValue) % diff + minValue;
    } else if (value < minValue || value > maxValue) {
      Logger.info("Range-Error setting integer-variable '" + getName() + "' to value '" + value + "'");
      return;
    }
    // get the string-value from value
    longValueValid = true;
    longValue = value;
    doubleValueValid = true;
    doubleValue = value;
    char[] chars = getNumBuffer();
    int i = printLong(value, getLeadingZeros(), chars, 0, 40);
    _setValue(chars, 0, i);
  }

  //-------------------------------------------------------------------------

  /**
   * Setzt das Value als <code>double</code>.
   * Darf erst aufgrufen werden, wenn die Variable
   * <code>min</code> und <code>value</code> gesetzt sind.
   */
  public void setValue(double value) {
    if (Double.isNaN(value)) {
      clearValue();
      return;
    }
    setValue(Math.round(value));
  }

  //-------------------------------------------------------------------------

  /**
   * Der C-Style-Variante von <code>isValidValue(aValue)</code>.
   */
  public boolean isValidValue(char[] chars, int offset, int count) {
    try {
      String value = new String(chars, offset, count);
      return isValidValue(Integer.parseInt(value));
    } catch (NumberFormatException e) {
      // OK, no number
      return false;
    }
  }

  //-------------------------------------------------------------------------

  /**
   * Ob der Wert auf diese Variable passt.
   */
  private boolean isValidValue(int value) {
    if (rollMode && minValue >= 0)
      return true;
    if (value < minValue || value > maxValue)
      return false;
    return true;
  }

  //-------------------------------------------------------------------------

}
