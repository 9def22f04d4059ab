package de.sytanex.ddc4000.uiclient.dt.variable;

import de.tellara.kup.util.UTF8;
import de.tellara.kup.util.crypt.Ddc4000Encryption;
import de.sytanex.ddc4000.uiclient.dt.Center;
import de.sytanex.ddc4000.uiclient.util.Logger;

import java.util.zip.CRC32;

/**
 * A password-variable.
 */
public final class PasswordVariable extends Variable {

  public static final int MAX_PASSWORD_CHARS = 32;
  public final static char HIDDEN_CHAR = '*';

  /** std. part: CRC32 */
  public final static String PART_CRC32 = "crc32";

  /** std. part: RSA */
  public final static String PART_RSA = "rsa";

  //------------------------------------------------------------------------

  /** optionaler Prefix f&uuml;r Security-Berechnungen */
  private String prefix;

  /** optionaler Suffix f&uuml;r Security-Berechnungen */
  private String suffix;

  /** die Benutzereingabe in Plaintext */
  private char[] passwordChars = new char[MAX_PASSWORD_CHARS];

  //------------------------------------------------------------------------

  /**
   * Konstruktor.
   */
  PasswordVariable(Center center) {
    super(center, 0, 32);
  }

  //-------------------------------------------------------------------------

  /**
   * Definiert einen optionalen Prefix f&uuml;r  Security-Berechnungen.
   */
  public void setPrefix(String aPrefix) {
    if (aPrefix == null || aPrefix.length() <= 0)
      prefix = null;
    prefix = aPrefix;
  }

  /**
   * Definiert einen optionalen Suffix f&uuml;r Security-Berechnungen.
   */
  public void setSuffix(String aSuffix) {
    if (aSuffix == null || aSuffix.length() <= 0)
      suffix = null;
    suffix = aSuffix;
  }

  //------------------------------------------------------------------------

  /**
   * Ob der Inhalt der Variablen ver&auml;dnerbar ist.
   */
  public boolean isEditable() {
    return true;
  }

  /**
   * Ob der Inhalt der Variablen versteckt wiedergegeben wird.
   *
   * @return true
   */
  public boolean isHidden() {
    return true;
  }

  //-------------------------------------------------------------------------

  /**
   * Der C-Style-Variante von <code>aValue.setValue()</code>:
   * L&ouml;scht den bisherigen Wert und liest den neuen ein.
   */
  public void setValue(char[] chars, int offset, int count) {
    if (chars == null || count <= 0) {
      clearValue();
      return;
    }
    if (count > MAX_PASSWORD_CHARS) {
      Logger.info("Length-Error setting password-variable '" + getName() + "' to value-length " + count);
      return;
    }

    // first, convert the new value
    System.arraycopy(chars, offset, passwordChars, 0, count);
    valueLen = count;

    // now, convert the hidden value
    for (int i = 0; i < valueLen; i++)
      valueChars[i] = HIDDEN_CHAR;

    updateDrawableStrings();

    // invalidate the cached string value
    valueString = null;
    fireValueChanged();
  }

  //-------------------------------------------------------------------------

  /**
   * Liefert den internen Wert im Klartext.
   */
  public String getValue() {
    return new String(passwordChars, 0, valueLen);
  }

  //-------------------------------------------------------------------------

  /**
   * Kopiert den Klartext-Wert in <code>outBuffer</code> und liefert die Anzahl der kopierten Zeichen.
   */
  public int getValueChars(char[] outBuffer) {
    int len = valueLen;
    if (len > outBuffer.length)
      len = outBuffer.length;
    System.arraycopy(passwordChars, 0, outBuffer, 0, len);
    return len;
  }

  //-------------------------------------------------------------------------

  /**
   * Ob der Wert nur druckbare ASCII-Zeichen enth&auml;lt und nicht zu lang ist.
   */
  public boolean isValidValue(char[] chars, int offset, int count) {
    for (int i = 0; i < count; i++)
      if (chars[offset + i] < ' ' || chars[offset + i] > '~')
        return false;
    if (count <= MAX_PASSWORD_CHARS)
      return true;
    return false;
  }

  //------------------------------------------------------------------------

  /*************************************************************************
   * Zugriff auf die Standard-Teile <i>crc32</i> (Long) und <i>rsa</i> (Text).
   *************************************************************************/

  /**
   * Liest den Wert <i>as is</i>.
   */
  public String getValuePart(String part) {
    if (part.equals(PART_CRC32)) {
      // create the crc32 from packed value
      long crc = getValueAsLongPart(PART_CRC32, -1);
      if (crc < 0)
        return "";
      return String.valueOf(crc);
    } else if (part.equals(PART_RSA)) {
      // create the plain value in a StringBuffer
      StringBuffer sb = new StringBuffer();
      if (prefix != null)
        sb.append(prefix);
      sb.append(passwordChars, 0, valueLen);
      if (suffix != null)
        sb.append(suffix);

      try {
        return Ddc4000Encryption.encrypt(sb.toString());
      } catch (Exception exc) {
        exc.printStackTrace();
        return "";
      }
    }
    return super.getValuePart(part);
  }

  /**
   * Special for <i>crc32</i>
   *
   * @return the standardpart
   */
  public long getValueAsLongPart(String part, long aDfltValue) {
    if (part.equals(PART_CRC32)) {
      // create the plain value in a StringBuffer
      StringBuffer sb = new StringBuffer();
      if (prefix != null)
        sb.append(prefix);
      sb.append(passwordChars, 0, valueLen);
      if (suffix != null)
        sb.append(suffix);

      CRC32 crc = new CRC32();
      crc.update(UTF8.toUTF8(sb));
      return crc.getValue();
    } else if (part.equals((PART_RSA))) {
      return aDfltValue;
    }
    return super.getValueAsLongPart(part, aDfltValue);
  }

  /**
   * Special for <i>crc32</i>.
   */
  public double getValueAsDoublePart(String part, double aDfltValue) {
    if (part.equals(PART_CRC32)) {
      long crc = getValueAsLongPart(PART_CRC32, -1);
      if (crc < 0)
        return aDfltValue;
      return (double) crc;
    } else if (part.equals(PART_RSA))
      return aDfltValue;
    return super.getValueAsDoublePart(part, aDfltValue);
  }

  /**
   * Ob der Wert auf den Teil der Variablen passt.
   */
  public boolean isValidValuePart(String part, char[] chars, int offset, int count) {
    if (part.equals(PART_CRC32))
      return false;
    if (part.equals(PART_RSA))
      return false;
    return super.isValidValuePart(part, chars, offset, count);
  }

  /**
   * Definiert den Wert eines Teils.
   */
  public void setValuePart(String part, char[] chars, int offset, int count) {
    if (chars == null || count <= 0)
      return;
    if (part.equals(PART_CRC32))
      // read-only part
      return;
    if (part.equals(PART_RSA))
      // read-only part
      return;
    // default
    super.setValuePart(part, chars, offset, count);
    return;
  }

  //------------------------------------------------------------------------

}
