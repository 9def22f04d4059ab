package de.sytanex.ddc4000.uiclient.dt.variable;

import de.sytanex.ddc4000.uiclient.dt.Center;
import de.sytanex.ddc4000.uiclient.util.Logger;
import de.sytanex.ddc4000.uiclient.util.Uties;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

/**
 * A text-variable.
 */
public final class TextVariable extends Variable {

  private int minLen = 0;
  private int maxLen = 256;
  private int fracLen = -1;

  //------------------------------------------------------------------------

  private static final DecimalFormat[] fracFormats = new DecimalFormat[7];

  static {
    // init decimal formats
    StringBuffer sb = new StringBuffer(20);
    sb.append("#####0");
    DecimalFormatSymbols dfs = new DecimalFormatSymbols();
    // force to 'dot'
    dfs.setDecimalSeparator('.');
    fracFormats[0] = new DecimalFormat(sb.toString(), dfs);
    sb.append('.');
    for (int i = 1; i < fracFormats.length; i++) {
      sb.append('0');
      fracFormats[i] = new DecimalFormat(sb.toString(), dfs);
    }
  }

  //------------------------------------------------------------------------

  /**
   * Konstruktor.
   */
  TextVariable(Center center) {
    super(center, 0, 256);
  }

  //------------------------------------------------------------------------

  /**
   * Ob eine Vriable ver&auml;dnerbar ist.
   */
  public boolean isEditable() {
    if (maxLen > 0 && minLen < maxLen)
      return true;
    return false;
  }

  //-------------------------------------------------------------------------

  /**
   * Der C-Style-Variante von <code>aValue.setValue()</code>:
   * L&ouml;scht den bisherigen Wert und liest den neuen ein.
   */
  public void setValue(char[] chars, int offset, int count) {
    if (chars == null || count == 0) {
      clearValue();
      return;
    }
    if (!isValidValue(chars, offset, count)) {
      Logger.info("Validation-error while setting variable '" + getName() + "' to '" + new String(chars, offset, count) + "'");
      return;
    }
    longValueValid = false;
    doubleValueValid = false;

    if (fracLen >= 0) {
      // check, ob der übergebene wert double konvertiert werden kann
      String value = new String(chars, offset, count);
      double parsed = Uties.parseDouble(value, Double.NaN);
      if (!Double.isNaN(parsed)) {
        // the new value has specification as double
        String formatted = fracFormats[fracLen].format(parsed);
        _setValue(formatted.toCharArray(), 0, formatted.length());
        return;
      }
    }
    // an other text as a number
    _setValue(chars, offset, count);
  }

  //-------------------------------------------------------------------------

  /**
   * Liefert die maximale L&auml;nge der Variablen.
   */
  public int getMaxLen() {
    return maxLen;
  }

  /**
   * Liefert die minimale L&auml;nge der Variablen.
   */
  public int getMinLen() {
    return minLen;
  }

  /**
   * Liefert die Anzahl der Nachkommastellen.
   */
  public int getFracLen() {
    return fracLen;
  }

  /**
   * Definiert die maximale L&auml;nge.
    * @throws IllegalArgumentException wenn die L&auml;nge 0 oder &gt;256 ist.
    */
  public void setMaxLen(int i) {
    if (i == 0 || i > 256)
      throw new IllegalArgumentException("bad max. length");
    maxLen = i < 0 ? -1 : i;
  }

  /**
   * Definiert die minimale L&auml;nge.
    * @throws IllegalArgumentException wenn die L&auml;nge &lt;0 oder &gt;256 ist.
    */
  public void setMinLen(int i) {
    if (i < 0 || i > 256)
      throw new IllegalArgumentException("bad min. length");
    minLen = i;
  }

  public void setFracLen(int i) {
    if (i < 0)
      i = -1;
    else if (i > 6)
      i = 6;
    fracLen = i;
  }

  //-------------------------------------------------------------------------

  /**
   * Der C-Style-Variante von <code>isValidValue(aValue)</code>.
   */
  public boolean isValidValue(char[] chars, int offset, int count) {
    if (!isEditable())
      return true;
    if (count < minLen || (maxLen > 0 && count > maxLen))
      return false;
    return true;
  }

  //------------------------------------------------------------------------

}
