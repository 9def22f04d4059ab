package de.sytanex.ddc4000.uiclient.dt.variable;

import de.sytanex.ddc4000.uiclient.dt.Center;
import de.sytanex.ddc4000.uiclient.util.Logger;
import de.sytanex.ddc4000.uiclient.util.Uties;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

/**
 * A number variable.
 */
public class NumberVariable extends Variable {

  /** the min. value */
  private double minValue = Double.NEGATIVE_INFINITY;

  /** the max. value */
  private double maxValue = Double.POSITIVE_INFINITY;

  /** die Aufl&ouml;sung, auf die gesetzte Werte gerundet werden */
  private double precision = 0.01;

  /** die Nachkommastellen in der externen Darstellung */
  private int fracLen = 2;

  /** die Anzahl der f&uuml;hrenden Nullen */
  private int leadingZeros;

  /** ob der Wert bei Neuberechnung als ganzzahlig interpretiert werden soll */
  protected boolean asInteger = false;

  //------------------------------------------------------------------------

  /** Format zur Pr&auml;sentation der internen Werte nach Aussen */
  private DecimalFormat outFormat;

  //------------------------------------------------------------------------

  /**
   * Konstruktor.
   */
  NumberVariable(Center center) {
    super(center, 3, 20);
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
    return asInteger ? 1 : 3;
  }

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
   * Liefert die Aufl&ouml;sung, auf die gerundet wird.
   */
  public double getPrecision() {
    return precision;
  }

  /**
   * Definiert den maxmal zul&auml;ssigen Wert.
   */
  public void setMaxValue(double maxValue) {
    this.maxValue = maxValue;
  }

  /**
   * Definiert den minimal zul&auml;ssigen Wert.
   */
  public void setMinValue(double minValue) {
    this.minValue = minValue;
  }

  /**
   * Definiert die Aufl&ouml;sung, auf die gerundet wird.
   * @param precision
   *            the precision (&gt;0)
   * @param aFracLen
   *            die Anzahl der Nachkommastellen
   * @throws IllegalArgumentException
   *             precision&le;0
   */
  public void setPrecision(double precision, int aFracLen) {
    if (Double.isInfinite(precision))
      // a signal
      asInteger = false;
    else if (precision <= 0)
      throw new IllegalArgumentException("bad precision : " + precision);
    else
      asInteger = Math.floor(precision) == precision;
    this.precision = precision;
    fracLen = aFracLen;
    outFormat = null;
  }

  /**
   * Ob der Wert als Zahl mit Nachkommastellen definiert ist.
   */
  public boolean hasFrac() {
    return !asInteger;
  }

  //-------------------------------------------------------------------------

  /**
   * Liefert die Anzahl der <i>LeadingZeros</i>.
   */
  public int getLeadingZeros() {
    return leadingZeros;
  }

  //-------------------------------------------------------------------------

  /**
   * Definiert die Anzahl der <i>LeadingZeros</i>, begrenzt auf 0..10.
   */
  public void setLeadingZeros(int aLeadingZeros) {
    if (aLeadingZeros == leadingZeros)
      return;
    if (aLeadingZeros > 10)
      aLeadingZeros = 10;
    else if (aLeadingZeros < 0)
      aLeadingZeros = 0;
    leadingZeros = aLeadingZeros;
    // flush format
    outFormat = null;
  }

  public double getRelativeValue() {
    if (maxValue <= minValue)
      return 0;
    double diff = maxValue - minValue;
    double rel = doubleValue - minValue;
    return rel / diff;
  }

  //------------------------------------------------------------------------

  /**
   * Liefert den double-Wert; der Defaultwert wird nicht verwendet.
   */
  public double getValueAsDouble(double aDfltValue) {
    return doubleValue;
  }

  //-------------------------------------------------------------------------

  /**
   * Liefert den gerundeten double-Wert als long; der Defaultwert wird nicht verwendet.
   */
  public long getValueAsLong(long aDfltValue) {
    return Math.round(doubleValue);
  }

  //-------------------------------------------------------------------------

  /**
   * L&ouml;scht die Benutzerdeklaration eines Variablenwertes.
   */
  public void clearValue() {
    doubleValue = Double.NaN;
    super.clearValue();
  }

  //------------------------------------------------------------------------

  /**
   * Der C-Style-Variante von <code>setValue(aValue)</code>.
   */
  public void setValue(char[] chars, int offset, int count) {
    if (chars == null || count == 0) {
      clearValue();
      return;
    }
    String value = new String(chars, offset, count);
    double parsed = Uties.parseDouble(value, Double.NaN);
    if (Double.isNaN(parsed)) {
      Logger.info("Format-Error setting number-variable '" + getName() + "' to value '" + value + "'");
    } else
      setValue(parsed);
  }

  //-------------------------------------------------------------------------

  /**
   * Setzt das Value als <code>long</code>.
   * Darf erst aufgrufen werden, wenn die Variable
   * <code>min</code> und <code>value</code> gesetzt sind.
   */
  public void setValue(long value) {
    setValue((double) value);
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
    } else if (value < minValue || value > maxValue) {
      Logger.info("Range-Error setting number-variable '" + getName() + "' to value '" + value + "'");
      return;
    }

    value = Uties.roundDouble(value, precision);

    // get the string-value from value
    doubleValueValid = true;
    doubleValue = value;
    longValueValid = true;
    longValue = Math.round(value);
    if (asInteger || fracLen <= 0) {
      // as number without frac-part
      char[] chars = getNumBuffer();
      int i = printLong(longValue, getLeadingZeros(), chars, 0, 40);
      _setValue(chars, 0, i);
    } else {
      if (outFormat == null) {
        // define a suitable decimal-format
        StringBuffer sb = new StringBuffer(20);
        if (leadingZeros > 0)
          for (int i = 0; i < leadingZeros; i++)
            sb.append("0");
        else
          sb.append("#####0");
        if (fracLen > 0) {
          sb.append('.');
          for (int i = 0; i < fracLen; i++)
            sb.append('0');
        }
        DecimalFormatSymbols dfs = new DecimalFormatSymbols();
        dfs.setDecimalSeparator('.');
        outFormat = new DecimalFormat(sb.toString(), dfs);
      }
      String formatted = outFormat.format(value);
      _setValue(formatted.toCharArray(), 0, formatted.length());
    }
  }

  //-------------------------------------------------------------------------

  /**
   * Der C-Style-Variante von <code>isValidValue(aValue)</code>.
   */
  public boolean isValidValue(char[] chars, int offset, int count) {
    try {
      String value = new String(chars, offset, count);
      return isValidValue(Double.valueOf(value).doubleValue());
    } catch (NumberFormatException e) {
      return false;
    }
  }

  //-------------------------------------------------------------------------

  /**
   * Ob der Wert auf diese Variable passt.
   */
  private boolean isValidValue(double value) {
    if (!isEditable() || Double.isNaN(value))
      return true;
    if (value < minValue || value > maxValue)
      return false;
    return true;
  }

  //------------------------------------------------------------------------

}
