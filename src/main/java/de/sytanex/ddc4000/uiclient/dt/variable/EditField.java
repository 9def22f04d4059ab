/*
 * Text-entry field bound to an editable Variable: it shows the variable's value in a character
 * buffer, lets the user edit it and writes it back on confirm. setActivated resolves the variable
 * by name and registers for value changes and timer ticks, and deactivation undoes both. Key
 * events and named edit commands go to the ec* methods, which change buffer, length, cursor and
 * pixel width and end in updateEditText for revalidation, scrolling and redraw. In simple mode,
 * typed characters drive state machines for time, date and numbers that insert delimiters and can
 * move focus on; otherwise insert/replace editing, cursor keys and clipboard apply.
 */
package de.sytanex.ddc4000.uiclient.dt.variable;

import de.sytanex.ddc4000.uiclient.dt.Center;
import de.sytanex.ddc4000.uiclient.dt.Component;
import de.sytanex.ddc4000.uiclient.dt.Dialog;
import de.sytanex.ddc4000.uiclient.dt.Screen;
import de.sytanex.ddc4000.uiclient.dt.text.DrawableString;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

public final class EditField extends Component
  implements Component.TimerListener, Variable.ChangeListener
{
  /**
   * In the shown code the delay is only tested for being greater than zero in onTimer; zero or a
   * negative value stops the blinking, and the cursor then stays as last toggled.
   */
  public static final int DEFAULT_CURSOR_DELAY = 1000; // ms

  // Wert-Arten
  public static final int EDIT_AS_STRING   = 0;               // String
  /**
   * editType takes one of these values from destVariable.getValueType() when the variable is
   * resolved; INTEGER and NUMBER let '-' toggle the sign, and all three numeric kinds select the
   * digit filter and the number state machine.
   */
  public static final int EDIT_AS_INTEGER  = 1;               // Integer
  public static final int EDIT_AS_NATURAL  = 2;               // natürliche Zahl (Integer >= 0)
  public static final int EDIT_AS_NUMBER   = 3;               // Zahl (long integer oder Fließkomma)

  // Edit-Zeichenmengen
  public static final String VALIDCHARS_ALL    = "all";       // Beliebige Zeichen
  /**
   * setValidChars stores exactly these instances so ecChar can compare them with ==; the ASCII set
   * keeps 0x20 through 0x7e, the digit set keeps '0' to '9' and '.', so a '-' never passes that
   * filter.
   */
  public static final String VALIDCHARS_ASCII  = "ascii";     // nur Standard-Ascii-Zeichen ($20 .. $7e)
  public static final String VALIDCHARS_DIGITS = "digits";    // nur numerische Zeichen und '.' (z.B. für Dezimalzahlen)

  /**
   * Only the name survives deactivation; setActivated looks the variable up again from it each
   * time destVariable is null.
   */
  private String destVariableName;                 // Variablenname für Ziel-Variable
  /**
   * Set by setActivated after resolving an IndirectVariable one level and checking isEditable, and
   * cleared on deactivation and by setVariableName.
   */
  private Variable destVariable;                   // Referenz auf gebundene Variable
  /**
   * draw uses this colour while the edit text is invalid; the -1 default makes it fall back to
   * colorIndex, and the setter only accepts 0 to 255.
   */
  private int invalidColorIndex = -1;              // Farbe für ungültige Daten (-1 = colorIndex verwenden)

  private char hiddenChar = '*';                   // für versteckte Eingaben
  /**
   * Set only during activation of a hidden variable; calcWidth and the cursor position then treat
   * every character as this fixed width.
   */
  private int hiddenCharWidth;                     // Breite des Ersatzzeichens für versteckte Eingaben
  private boolean editIsHidden;                    // primär für Password-Variable

  private int editType;                            // Wert-Art (EDIT_AS...)
  private String validChars = null;                // gültige Zeichen
  /**
   * Capacity is fixed at 256 characters; only the first editCharCount entries are content, and
   * editText.setLength keeps the drawn length in step with that count.
   */
  private char[] editChars = new char[256];        // Feld mit Text zur Bearbeitung
  private int editCharCount;                       // aktive Anzahl Zeichen (<= #editChars)
  /**
   * Kept incrementally by the insert, delete and sign edits and recomputed by calcWidth after bulk
   * changes; updateEditCursor compares it with the field width to decide whether to scroll.
   */
  private int editWidth;                           // aktuelle Breite des zu editierenden Textes
  private boolean editIsValid;                     // aktueller Edit-Wert ist gültig
  /**
   * Set the first time a simple-mode entry completes or maxEditChars is reached in ecChar, and
   * cleared by backspace, delete, clear and activation, each change being reported to the dialog.
   */
  private boolean editIsReady;                     // aktueller Edit-Wert ist "fertig"
  private DrawableString editText;                 // darzustellender Edit-Text
  /**
   * Kept at zero or below by updateEditCursor; draw shifts the text by it so the cursor stays
   * inside the visible area.
   */
  private int editTextXOffset;                     // negativ, wenn Text links herausgeschoben wird
  /**
   * Enforced by ecInsertChar and ecSimpleChar, and reaching it in ecChar also completes the field
   * and moves focus on.
   */
  private int maxEditChars = 0;                    // max. Anzahl Eingabezeichen (0=keine Beschränkung)
  /**
   * When set, an empty buffer is invalid in checkValidity without asking the variable.
   */
  private boolean valueRequired = false;           // ob Wert-Eingabe erforderlich ist

  private boolean insertMode = true;               // ob im Insert-Modus  (hat nur Bedeutung i. Zus. m. !simpleEdit)
  /**
   * In simple mode cursorIdx 0 with text present means the next typed character clears the whole
   * value first, so focusing and typing replaces the old value instead of appending.
   */
  private boolean simpleEdit = true;               // einfacher Modus (nur Cursor links/rechts, alles löschen)
  private boolean hasFocus;                        // EditField hat den Fokus im Dialog
  private boolean autoConfirm;                     // Soll Value bei Verlassen des Edit-Feldes sofort gecommittet werden?
  /**
   * Clamped to 0..editCharCount by updateEditCursor after every move.
   */
  private int cursorIdx;                           // aktuelle Cursor-Position (Index, d.h. 0 .. #editCharCount)
  private boolean cursorVisible;                   // ob der Cursor gerade 'an' ist
  /**
   * Measured from the start of the text, not the field; draw adds editTextXOffset to place it on
   * screen.
   */
  private int cursorX;                             // X-Position des Cursors, wenn in diesem Edit-Feld
  private int cursorDelay = DEFAULT_CURSOR_DELAY;  // Dauer in ms, nach denen der Cursor blinkt
  /**
   * Example: with width 100 and both margins 10, the text scrolls once the cursor would land left
   * of pixel 10 or at pixel 90 or beyond.
   */
  private int editCursorLeftMargin = 10;           // Minimaler Abstand vom Cursor zum linken Rand, bevor Text verschoben wird (s. editTextXOffset)
  private int editCursorRightMargin = 10;          // Minimaler Abstand vom Cursor zum rechten Rand, bevor Text verschoben wird (s. editTextXOffset)

  public EditField(Center center, Dialog dialog)
  {
    super(center, dialog);
    this.editText = new DrawableString(center, editChars, 0);
  }

  /**
   * Calls the superclass disposal first, then drops the variable, the drawable text and the
   * buffer; any later call that reaches editChars or editText would throw a NullPointerException,
   * so nothing may run on the field afterwards.
   */
  public void dispose()
  {
    super.dispose();
    destVariable = null;
    editText.dispose();
    editText = null;
    editChars = null;
  }

  //----- Component-Overrides

  public boolean isFocusable()
  {
    // Deactivated fields are never offered focus, so focus traversal skips them.
    return activated;
  }

  //----- EditField-Methoden
  // Wert wird in Variable geschrieben
  //
  public void confirmEdit()
  {
    // Nothing is written while the text is invalid, so an auto-confirm on focus loss silently
    // leaves the variable unchanged.
    if (!activated || !editIsValid) {
      return;
    }

    // While focused, a partial simple-mode entry is padded first (for example a single hour digit
    // becomes a full time) so the variable receives a complete value, and the cursor and width
    // follow the longer text.
    if (hasFocus) {
      if (beautifyField()) {
        cursorIdx = editCharCount;
        editWidth = calcWidth();
        updateEditText();
      }
    }
    destVariable.setValue(editChars, 0, editCharCount);
    // Reloading right after writing makes the field show what the variable now holds and resets
    // cursor and mask the same way as on activation.
    updateEditValue();
    redraw();
  }

  // schreibt Wert der Variable in Edit-Field
  //
  public void undoEdit()
  {
    if (!activated) return;
    // Dropping the edit is just reloading the variable's current value into the buffer.
    updateEditValue();
    redraw();
  }

  //----- get-/set-Methoden

  public String getVariableName()
  {
    return destVariableName;
  }
  public void setVariableName(String varName)
  {
    // The variable is bound only during activation, so the name may only change while inactive;
    // clearing destVariable forces the next activation to resolve the new name.
    ensureDeactivated();
    this.destVariableName = varName;
    this.destVariable = null;
  }

  public int getInvalidColorIndex()
  {
    return invalidColorIndex;
  }
  public void setInvalidColorIndex(int aColor)
  {
    ensureDeactivated();
    // Only 0 to 255 are accepted, so once set, the -1 fallback to colorIndex cannot be restored
    // through this setter.
    if (aColor < 0 || aColor > 255) {
      throw new IllegalArgumentException("bad invalid color");
    }
    this.invalidColorIndex = aColor;
  }

  public int  getDelay()
  {
    return cursorDelay;
  }
  public void setCursorDelay(int delay)
  {
    ensureDeactivated();
    this.cursorDelay = delay;
  }

  public boolean  hasFocus()
  {
    return hasFocus;
  }
  public void setFocus(boolean b)
  {
    // Returns early when unchanged so focus changes that repeat do not reformat or re-confirm the
    // text.
    if (hasFocus == b) return;
    this.hasFocus = b;
    if (b) {
      // Gaining focus shows the cursor at once, and in simple mode puts it at 0 so the first typed
      // character replaces the old value.
      cursorVisible = true;
      if (simpleEdit) {
        cursorIdx = 0;  // unterschiedliche Semantik von Cursor
      }
      updateEditCursor();
    }
    else {
      // Losing focus pads a partial simple-mode entry before the optional confirm, so confirmEdit
      // sees the completed text.
      if (beautifyField()) {
        cursorIdx = editCharCount;
        editWidth = calcWidth();
        updateEditText();  // redraws
      }
      if (autoConfirm) {
        confirmEdit();
      }
    }
    redraw();
  }
  
  public boolean isAutoConfirm()
  {
    return autoConfirm;
  }
  public void setAutoConfirm(boolean b)
  {
    this.autoConfirm = b;
  }

  public boolean isSimpleEdit()
  {
    return simpleEdit;
  }
  /**
   * Changes neither the cursor nor any mask already shown; those follow the new mode on the next
   * updateEditValue or focus change.
   */
  public void setSimpleEdit(boolean aSimpleEdit)
  {
    this.simpleEdit = aSimpleEdit;
  }
   
  public boolean isInsertMode()
  {
    return insertMode;
  }
  public void setInsertMode(boolean b)
  {
    // Only takes effect when simpleEdit is off, where ecChar picks ecInsertChar or ecReplaceChar
    // from it; the redraw happens only on an actual change.
    if (insertMode == b) return;
    this.insertMode = b;
    redraw();
  }

  public int getEditCursorLeftMargin()
  {
    return editCursorLeftMargin;
  }
  public int getEditCursorRightMargin()
  {
    return editCursorRightMargin;
  }
  /**
   * Both margins are read by updateEditCursor only when the text is wider than the field.
   */
  public void setEditCursorLeftMargin(int i)
  {
    editCursorLeftMargin = i;
  }
  public void setEditCursorRightMargin(int i)
  {
    editCursorRightMargin = i;
  }
  
  public int getMaxEditChars()
  {
    return maxEditChars;
  }
  public boolean isValueRequired()
  {
    return valueRequired;
  }
  public void setMaxEditChars(int i)
  {
    maxEditChars = i;
  }
  public void setValueRequired(boolean b)
  {
    valueRequired = b;
  }

  public String getValidChars()
  {
    return validChars;
  }
  /**
   * A name matching one of the constants is stored as that constant, null restores the default
   * chosen in getEffectiveValidChars, and any other string leaves the current setting as it is.
   */
  public void setValidChars(String aValidChars)
  {
    // interne Konstanten speichern, damit später per == verglichen werden kann
    if (aValidChars == null) this.validChars = null;
    else if (aValidChars.equals(VALIDCHARS_ALL)) this.validChars = VALIDCHARS_ALL;
    else if (aValidChars.equals(VALIDCHARS_ASCII)) this.validChars = VALIDCHARS_ASCII;
    else if (aValidChars.equals(VALIDCHARS_DIGITS)) this.validChars = VALIDCHARS_DIGITS;
  }


  //----- Component-Overrides

  public void setActivated(boolean activated)
  {
    // Activation checks colour, font and variable name, resolves and binds the variable, loads its
    // value and only then activates the superclass and starts the timer; a failure after binding
    // falls through to the deactivation path below, which unregisters everything before
    // rethrowing.
    if (this.activated == activated) return;
    RuntimeException runtimeException = null;
    if (activated) {
      // These checks throw before anything is registered, so no cleanup is needed for them.
      if (colorIndex < 0) {
        throw new IllegalStateException("color not set");
      }
      if (font == null) {
        this.font = getEffectiveFont();
      }
      if (font == null) {
        throw new IllegalStateException("font not set");
      }
      if (destVariableName == null) {
        throw new IllegalStateException("variable name not set");
      }
      // Resolution happens only when destVariable is unset, which is always the case after a
      // deactivation, because that path clears it.
      if (destVariable == null) {
        destVariable = center.findVariable(destVariableName);
        if (destVariable == null) {
          throw new IllegalStateException("variable not found");
        }
        // Only one level of indirection is resolved; the resolved target must itself pass the
        // editable check below.
        if (destVariable instanceof IndirectVariable) {
          destVariable = ((IndirectVariable) destVariable).getIndirectVariable(); // auflösen
          if (destVariable == null) {
            throw new IllegalStateException("indirect-variable not found");
          }
        }
        if (!destVariable.isEditable()) {
           String s = "variable not editable: " + destVariable.getName();
           // The reference is dropped before throwing so a later activation looks the name up
           // again.
           destVariable = null;
           throw new IllegalStateException(s);
        }
        this.editType = destVariable.getValueType();
      }
      // Registered before the try so that the catch path's removeChangeListener below always has a
      // matching registration.
      destVariable.addChangeListener(this);
      try {
        // Hidden variables are drawn with the replacement character, and its width is cached
        // because every cursor and width calculation in hidden mode uses it.
        this.editIsHidden = destVariable.isHidden();
        if (editIsHidden) {
          editText.setHiddenChar(hiddenChar);
          hiddenCharWidth = font.getWidth(hiddenChar);
        }
        else {
          editText.setHiddenChar((char)0);
        }
        // The ready flag is reset and the value loaded before the superclass is activated, so the
        // first draw already shows the variable's value and validity.
        editIsReady = false;
        updateEditValue();
        super.setActivated(true);
        addTimerListener(this);
        // Successful activation leaves here; the code below is reached only for deactivation or
        // after a failure caught above.
        return;
      }
      catch (RuntimeException re) {
        runtimeException = re;
      }
    }
    // Deactivation gives up dialog focus, stops listening to the variable and forgets it, and
    // stops the blink timer, in that order, before deactivating the superclass.
    if (hasFocus) {
      dialog.setFocusedEditField((EditField) null);
    }
    if (destVariable != null) {
      destVariable.removeChangeListener(this);
      destVariable = null;
    }
    removeTimerListener(this);
    super.setActivated(false);
    // The failure from activation is rethrown only after all registrations are undone, leaving the
    // field inactive.
    if (runtimeException != null) {
      throw runtimeException;
    }
  }

  public void draw(Screen aScreen, int parentX, int parentY)
  {
    if (!activated) return;
    // Nothing is drawn when the field lies outside the current clip.
    if (!aScreen.isInClip(parentX, parentY, this)) return;

    super.draw(aScreen, parentX, parentY);

    parentX += x;
    parentY += y;
    // Clipping to the field bounds keeps text scrolled by editTextXOffset from drawing over
    // neighbouring components; the old clip is restored at the end.
    long oldclip = aScreen.clipClip(parentX, parentY, width, height);

    parentX += editTextXOffset;
    // Invalid text uses invalidColorIndex unless that is still -1, in which case the normal colour
    // applies.
    int col = editIsValid ? colorIndex : invalidColorIndex;
    if (col < 0) col = colorIndex;
    if (editText.getLength() > 0) {
      editText.drawAt(aScreen, parentX, parentY, col);
    }
    if (hasFocus && cursorVisible) {
      // A cursor exactly on the right clip edge would be clipped away, so it is drawn one pixel
      // further left to stay visible.
      if (parentX + cursorX == aScreen.getClipRight()) {
        aScreen.fillRect(parentX + cursorX - 1, parentY, 1, height, col);
      }
      else {
        aScreen.fillRect(parentX + cursorX, parentY, 1, height, col);
      }
    }
    aScreen.setClip(oldclip);
  }

  /**
   * Empties the buffer and puts the cursor at 0 without any placeholder mask, then revalidates,
   * which may report the field as invalid to the dialog.
   */
  private void clearEditValue()
  {
    editCharCount = 0;
    editWidth = calcWidth();
    cursorIdx = 0;  // unterschiedliche Semantik von Cursor
    editText.setLength(0);
    editText.setFont(font);
    updateEditCursor();
    checkValidity();
  }

  private void updateEditValue()
  {
    // getValueChars fills editChars from the start and its return value becomes the new length.
    if (destVariable.getValueLength() > 0) {
      // Text aus Variable
      editCharCount = destVariable.getValueChars(editChars);
    }
    else {
      // ohne Value
      if (simpleEdit) {
        // für klassische Eingabe Mini-Maske anlegen, da sonst kein Cursor zu sehen ist
        // "--:--" wird dann angezeigt, wenn Time-Variable
        if (destVariable instanceof TimeVariable) {
          // Empty time variables show "--:--", or "--:--:--" with seconds, so that simple mode has
          // visible text; the first typed digit clears it.
          editChars[0] = '-';
          editChars[1] = '-';
          editChars[2] = ':';
          editChars[3] = '-';
          editChars[4] = '-';
          editCharCount = 5;
          if (((TimeVariable) destVariable).isWithSeconds())
          {
            editChars[5] = ':';
            editChars[6] = '-';
            editChars[7] = '-';
            editCharCount = 8;
          }
          else {
              editCharCount = 5;
            }
        }
        else if (destVariable instanceof DateVariable) {
          // Empty date variables show "--.--", or "--.--.----" with a year, using '.' here
          // regardless of the variable's delimiter.
          editChars[0] = '-';
          editChars[1] = '-';
          editChars[2] = '.';
          editChars[3] = '-';
          editChars[4] = '-';
          if (((DateVariable) destVariable).isWithYear()) {
            editChars[5] = '.';
            editChars[6] = '-';
            editChars[7] = '-';
            editChars[8] = '-';
            editChars[9] = '-';
            editCharCount = 10;
          }
          else {
            editCharCount = 5;
          }
        }// für IPV4 Mini-Maske anlegen, da sonst kein Cursor
        // für IPV4-Adresse: "---.---.---.---"
      else if (destVariable instanceof IPVariable) {
          editChars[0] = '-';
          editChars[1] = '-';
          editChars[2] = '-';
          editChars[3] = '.';
          editChars[4] = '-';
          editChars[5] = '-';
          editChars[6] = '-';
          editChars[7] = '.';
          editChars[8] = '-';
          editChars[9] = '-';
          editChars[10] = '-';
          editChars[11] = '.';
          editChars[12] = '-';
          editChars[13] = '-';
          editChars[14] = '-';
          editCharCount = 15;
        }
        // bei PasswordVariable keine Mini-Eingabemaske anlegen
      else if (!(destVariable instanceof PasswordVariable)) {
          // ansonsten Standard-Mini-Maske für klassische Eingabe anlegen, da sonst kein Cursor
          // zu sehen ist
          editCharCount = 3;
          // Other non-password variables get three dashes, capped at maxEditChars; for example a
          // limit of 2 gives "--".
          if (maxEditChars > 0 && maxEditChars < 3) {
            editCharCount = maxEditChars;
          }
          for (int i = 0; i < editCharCount; i++) {
            editChars[i] = '-';
          }
        }
        else {
          editCharCount = 0;
        }
      }
      else {
        // Outside simple mode an empty variable shows an empty field.
        editCharCount = 0; // ansonsten Edit-Feld leer zeigen
      }
    }
    editWidth = calcWidth();
    // Simple mode puts the cursor at 0 so typing clears the mask or old value, while full editing
    // starts at the end of the text.
    cursorIdx = simpleEdit ? 0 : editCharCount;
    editText.setFont(font);
    editText.setLength(editCharCount);
    updateEditCursor();
    // Validity is checked on the loaded text, mask included, so the variable decides whether a
    // placeholder counts as valid.
    checkValidity();
  }

  /**
   * Clamps the cursor, restarts the blink in the visible phase, computes the cursor pixel position
   * and scrolls the text so the cursor stays between the margins.
   */
  private void updateEditCursor()
  {
    if (cursorIdx > editCharCount) {
      cursorIdx = editCharCount;
    }
    else if (cursorIdx < 0) {
      cursorIdx = 0;
    }

    cursorVisible = true;

    // At index 0 the text is always shown from its start, which also undoes any earlier scrolling.
    if (cursorIdx <= 0) {
      cursorX = 0;
      editTextXOffset = 0;
    }
    else {
      if (editIsHidden) {
        cursorX = cursorIdx * hiddenCharWidth;
      }
      else {
        cursorX = editText.getFont().getWidth(editChars, 0, cursorIdx);
      }
      // Worked example: width 100, margins 10, editWidth 150, cursorX 140, offset 0; 140 is at
      // least 90, so the offset becomes 100-140-10-1 = -51, and because -51+150 is below 100 it is
      // set to 100-150 = -50, aligning the text end with the right edge. Moving back to cursorX 30
      // gives 30-50 below 10, so the offset becomes 10-30 = -20.
      if (editWidth > width) {
        // Feld und damit Edit-Wert ist breiter als die Field-Breite, d.h. Zeichen evtl. nach
        // links rausschieben oder nach recht reinschieben bei Cursorbewegung.
        if (cursorX + editTextXOffset < editCursorLeftMargin) {
          // links rausschieben
          editTextXOffset = editCursorLeftMargin - cursorX;
          // Never shifted right of the field start.
          if (editTextXOffset > 0) editTextXOffset = 0;
        }
        else if (cursorX + editTextXOffset >= width - editCursorRightMargin) {
          // rechts reinschieben
          editTextXOffset = width - cursorX - editCursorRightMargin - 1;
          if (editTextXOffset + editWidth < width){
            editTextXOffset = width - editWidth;
          }
        }
      }
      else {
        // Text that fits in the field is never scrolled.
        editTextXOffset = 0;
      }
    }
  }

  /**
   * Common tail of every edit: callers must have updated editCharCount, cursorIdx and editWidth
   * beforehand, since this revalidates, sets the drawn length, recomputes cursor and scrolling
   * from those values, and redraws.
   */
  private void updateEditText()
  {
    checkValidity();
    editText.setLength(editCharCount);
    updateEditCursor();
    redraw();
  }

  /**
   * Returns whether validity changed, and tells the dialog only on a change, so repeated edits
   * that keep the same validity cause no status events.
   */
  private boolean checkValidity() // return: changed-ness
  {
    boolean b;
    // An empty buffer with a required value is invalid without consulting the variable; otherwise
    // the variable's own check decides, including for empty text.
    if (editCharCount <= 0 && valueRequired) {
      b = false;
    }
    else {
      b = destVariable.isValidValue(editChars, 0, editCharCount);
    }
    if (editIsValid == b) return false;
    editIsValid = b;
    if (dialog != null) {
      dialog.editFieldStatusChanged(this);
    }
    return true;
  }

  public boolean isEditValid()
  {
    return editIsValid;
  }

  public boolean isEditReady()
  {
    return editIsReady;
  }

  private int calcWidth()
  {
    if (editIsHidden) {
      // Hidden text has a fixed width per character; for example a replacement character 7 pixels
      // wide and 5 characters give 35.
      return font.getWidth(hiddenChar) * editCharCount;
    }
    else {
      return font.getWidth(editChars, 0, editCharCount);
    }
  }

  //-----------------------------------------------------------------------------------------
  //----- Input Handling --------------------------------------------------------------------
  //-----------------------------------------------------------------------------------------

  public boolean onEditKey(KeyEvent event)
  {
    // Returns true and consumes the event only when it was handled, so unhandled keys stay
    // available to other handlers.
    if (!activated || event.isConsumed()) {
      return false;
    }
    // Cursor keys work only outside simple mode and only on KEY_PRESSED; in simple mode the cursor
    // is managed by the entry state machines.
    if (event.isActionKey()) {
      if (simpleEdit || event.getID() != KeyEvent.KEY_PRESSED) {
        return false;
      }
      switch (event.getKeyCode()) {
        case KeyEvent.VK_LEFT:    ecPosPrev(); break;
        case KeyEvent.VK_RIGHT:   ecPosNext(); break;
        case KeyEvent.VK_HOME:    ecPosFirst(); break;
        case KeyEvent.VK_END:     ecPosLast(); break;
        default:  return false;
      }
    }
    else if (event.getID() != KeyEvent.KEY_TYPED) {
      // This branch sees the non-typed key events, which carry clipboard shortcuts and Delete;
      // ordinary characters arrive as KEY_TYPED in the branch further down.
      char kc = event.getKeyChar();
      if (kc == 22) { //Strg-V
        if (!simpleEdit) {
          // Pasting replaces the whole content and runs through ecChar, so character filtering and
          // insert or replace mode apply to the pasted text.
          String txt = center.fromClipboard();
          if (txt != null) {
            ecClear();
            ecChar(txt);
          }
        }
      }
      else if (kc == 3) { // Strg-C
        // Copying always takes the whole content, never a part of it.
        if (!simpleEdit && editCharCount > 0) {
          StringBuffer sb = new StringBuffer();
          for (int i = 0; i < editCharCount; i++) {
            sb.append(editChars[i]);
          }
          center.toClipboard(sb.toString());
        }
      }
      else if (event.getKeyCode() == KeyEvent.VK_DELETE) {
        // In simple mode Delete clears everything; in full mode Shift+Delete clears and plain
        // Delete removes the character under the cursor.
        if (simpleEdit) {
          ecClear();
        }
        else {
          if ((event.getModifiers() & InputEvent.SHIFT_MASK) != 0) {
            ecClear();
          }
          else {
            ecDelete();
          }
        }
      }
      else {
        return false;
      }
    }
    else {
        char c = event.getKeyChar();
        // Typed events without a character are passed on unhandled.
        if (c == KeyEvent.CHAR_UNDEFINED) {
          return false;
        }
        if (c == KeyEvent.VK_DELETE) {
          // Delete wird bei keyPressed behandelt
        }
        else if (c == KeyEvent.VK_BACK_SPACE) {
          // Backspace is left unhandled in simple mode, where the entry machines only append.
          if (simpleEdit) {
            return false;
          }
          ecBackSpace();
        }
        else if (c == '-' && (editType == EDIT_AS_INTEGER || editType == EDIT_AS_NUMBER)) {
          // For INTEGER and NUMBER '-' toggles the sign instead of being inserted; for other kinds
          // it reaches ecChar, where the default digit filter of numeric fields drops it.
          ecChangeSign();
        }
        else if (c >= 32) {
          // Remaining control characters below 32 are not handled here.
          ecChar(String.valueOf(c));
        }
        else {
          return false;
        }
      }
    event.consume();
    return true;
  }

  public boolean onPressed(int xpos, int ypos)
  {
    // Converts to coordinates relative to the field before the bounds test; a click in an already
    // focused field returns false.
    xpos -= x;
    ypos -= y;
    if (activated && !hasFocus && xpos >= 0 && ypos >= 0 && xpos < width && ypos < height) {
      dialog.setFocusedEditField(this);
      return true;
    }
    return false;
  }

  // Cursor blinken lassen
  public void onTimer(long timeCount)
  {
    // Each tick flips the cursor phase; updateEditCursor sets it back to visible after every edit
    // so the cursor shows while typing.
    if (activated && hasFocus && cursorDelay > 0) {
      cursorVisible = !cursorVisible;
      redraw();
    }
  }

  //-----------------------------------------------------------------------------------------
  //----- ChangeListener --------------------------------------------------------------------
  //-----------------------------------------------------------------------------------------
  // Edit-Feld neu anzeigen, wenn sich Variable ändert
  
  private boolean inValueChanged = false;
  public void valueChanged(Variable var)
  {
    // Updates are skipped while the dialog is confirming its edit fields and for re-entrant calls,
    // so writing a value back cannot reload the field midway.
    if (activated && !dialog.inConfirmEditFields() && var != null && !inValueChanged) {
      if (var == destVariable) {
        inValueChanged = true;
        try {
          // Reloading replaces any text being edited with the variable's new value.
          updateEditValue();
          redraw();
        }
        catch (RuntimeException e) {
        }
        // Exceptions from the reload are swallowed so they do not reach the notifying variable,
        // and the guard flag is cleared either way.
        inValueChanged = false;
      }
    }
  }

  //-----------------------------------------------------------------------------------------
  //----- Editier-Management ----------------------------------------------------------------
  //-----------------------------------------------------------------------------------------

  //----- Editier-Kommandos

  public static final String CMD_CHAR = "key";
  public static final String CMD_INSERT = "insert";
  public static final String CMD_BS = "backspace";
  public static final String CMD_DELETE = "delete";
  public static final String CMD_CLEAR = "clear";
  public static final String CMD_LEFT = "left";
  public static final String CMD_RIGHT = "right";
  public static final String CMD_FIRST = "first";
  public static final String CMD_LAST = "last";
  public static final String CMD_CHGSIGN = "changesign";
  public static final String CMD_CONFIRM = "confirm";
  public static final String CMD_CANCEL = "cancel";
  public static final String CMD_CHGMODE = "changemode";
  public static final String CMD_INSMODE = "insertmode";
  public static final String CMD_REPMODE = "replacemode";

  /**
   * Holds the canonical command instances; evalEditCommandType maps names to them
   * case-insensitively so doEditCommand can compare with ==.
   */
  static final String[] commandTypes = new String[] {
    CMD_CHAR, CMD_INSERT, CMD_BS, CMD_DELETE, CMD_CLEAR, CMD_LEFT, CMD_RIGHT, CMD_FIRST, CMD_LAST,
    CMD_CHGSIGN, CMD_CONFIRM, CMD_CANCEL, CMD_CHGMODE, CMD_INSMODE, CMD_REPMODE };

  /**
   * Returns the canonical instance for a name, or null for null or an unknown name; for example
   * "LEFT" yields CMD_LEFT.
   */
  static public String evalEditCommandType(String type)
  {
    if (type == null) return null;
    for (int i = 0; i < commandTypes.length; i++) {
      if (type.equalsIgnoreCase(commandTypes[i])) {
        return commandTypes[i];
      }
    }
    return null;
  }

  /**
   * commandType must be an instance returned by evalEditCommandType, since a string with equal
   * text but another identity fails every == test and throws.
   */
  void doEditCommand(String commandType, String commandChar)
  {
    if (!activated) return;
    // Simple mode accepts only character, clear, first, last and sign commands; every other
    // command throws IllegalStateException.
    if (simpleEdit) {
      if (commandType == CMD_CHAR)  ecChar(commandChar);
      else if (commandType == CMD_CLEAR) ecClear();
      else if (commandType == CMD_FIRST) ecPosFirst();
      else if (commandType == CMD_LAST) ecPosLast();
      else if (commandType == CMD_CHGSIGN) ecChangeSign();
      else throw new IllegalStateException("undefined edit command");
      return;
    }
    if (commandType == CMD_CHAR)  ecChar(commandChar);
    else if (commandType == CMD_INSERT)  ecInsertChar(" ");
    else if (commandType == CMD_BS)  ecBackSpace();
    else if (commandType == CMD_DELETE)  ecDelete();
    else if (commandType == CMD_CLEAR)  ecClear();
    else if (commandType == CMD_LEFT) ecPosPrev();
    else if (commandType == CMD_RIGHT)  ecPosNext();
    else if (commandType == CMD_FIRST)  ecPosFirst();
    else if (commandType == CMD_LAST)  ecPosLast();
    else if (commandType == CMD_CHGSIGN)  ecChangeSign();
    else if (commandType == CMD_CHGMODE)  ecChangeMode();
    else if (commandType == CMD_INSMODE)  ecInsertMode();
    else if (commandType == CMD_REPMODE)  ecReplaceMode();
    else throw new IllegalStateException("undefined edit command");
  }

  // Eingabe-Positionen der Simple-Edit-Eingabe (actEditMode)

  private static final int HOUR1       = 0x0001;
  /**
   * States of the simple-mode entry machines kept in actEditMode: each names the position expected
   * next, READY means the entry is complete and 0 means not started; the values only need to
   * differ.
   */
  private static final int HOUR2       = 0x0002;
  private static final int MINUTE1     = 0x0003;
  private static final int MINUTE2     = 0x0004;
  private static final int SECOND1     = 0x0005;
  private static final int SECOND2     = 0x0006;
  private static final int DAY1        = 0x0007;
  private static final int DAY2        = 0x0008;
  private static final int MONTH1      = 0x0009;
  private static final int MONTH2      = 0x000A;
  private static final int YEAR1       = 0x000B;
  private static final int YEAR2       = 0x000C;
  private static final int YEAR3       = 0x000D;
  private static final int YEAR4       = 0x000E;
  private static final int ININT       = 0x000f;
  private static final int INFRAC      = 0x0010;
  private static final int READY       = 0x0063; // Eingabe abgeschlossen
  
  /**
   * Filters the input against the effective character set, then feeds simple mode's entry machines
   * or inserts or replaces in full mode, and finally completes the field and moves focus on when
   * required.
   */
  private void ecChar(String aCommandString)
  {
    if (aCommandString == null || aCommandString.length() <= 0) return;

    String vc = getEffectiveValidChars();  // nie "null"
    if (vc != VALIDCHARS_ALL) {
      int len = aCommandString.length();
      StringBuffer sb = new StringBuffer(len);
      for (int i = 0; i < len; i++) {
        char c = aCommandString.charAt(i);
        // Keeps characters of the active set; for example the digit set turns "12a.5" into "12.5",
        // and a string with nothing left is ignored entirely.
        if ((vc == VALIDCHARS_ASCII)
          ? (c >= 0x20 && c <= 0x7e)
          : (vc != VALIDCHARS_DIGITS)
            ? true
            : (c >= '0' && c <= '9') || c == '.')
        {
          sb.append(c);
        }
      }
      if (sb.length() <= 0) return;
      if (sb.length() < len) {
        aCommandString = sb.toString();
      }
    }
    boolean jumpfield = false;
    
    if (simpleEdit) {
      // On entry cursorIdx normally equals the length; a cursor before the end, as right after
      // focusing, clears the old value so typing starts fresh.
      if (editCharCount > cursorIdx) {
        clearEditValue();
      }
      // Simple mode takes only the first character of the string.
      char newch = aCommandString.charAt(0);
      int ret = 2;
      if (destVariable instanceof TimeVariable) {
        ret = ecTimeChar(newch);
      }
      else if (destVariable instanceof DateVariable) {
        ret = ecDateChar(newch);
      }
      else if (isNumberEdit()) {
        ret = ecNumberChar(newch);
      }
      else {
        ret = ecSimpleChar(newch);
      }
      // Bit 1 of the result means the character was stored and the cursor moves to the new end;
      // otherwise the length falls back to the cursor position, which is the length before this
      // character. Bit 2 asks to move focus to the next field.
      if ((ret & 1) != 0) {
        this.cursorIdx = editCharCount;
        this.editWidth = calcWidth();
        updateEditText();  // includes redraw()
      }
      else {
        editCharCount = cursorIdx;
      }
      jumpfield = (ret & 2) != 0;
    }
    else {
      if (insertMode) ecInsertChar(aCommandString);
      else ecReplaceChar(aCommandString);
    }
    // Reaching maxEditChars completes the field as well, in either mode.
    if (maxEditChars > 0 && maxEditChars <= editCharCount) {
      jumpfield = true;
    }
    if (jumpfield) {
      // Completing a field confirms it when autoConfirm is set, marks it ready once with a dialog
      // notification and then moves focus to the next edit field.
      if (autoConfirm) {
        confirmEdit();
      }
      if(!editIsReady){
        editIsReady = true;
        dialog.editFieldStatusChanged(this);
      }
      dialog.nextFocusedEditField();
    }
  }

  /**
   * Overwrites from the cursor and extends the length when writing past the end; the width is
   * rebuilt from the untouched characters before and after plus the new ones. Example: "abcd",
   * cursor 1, "XY" gives "aXYd" with the cursor at 3.
   */
  private void ecReplaceChar(String commandChar)
  {
    if (commandChar == null) return;
    int clen = commandChar.length();
    if (clen <= 0) return;
    
    int newlen = cursorIdx + clen;
    // A replacement that would run past the buffer is dropped whole.
    if (newlen > editChars.length) return;

    int cw = editIsHidden ? hiddenCharWidth * clen : font.getWidth(commandChar); // benötigte Breite der Einfügezeichen
    int restw = 0; // Breite der restlichen Zeichen vor und hinter den gleich zu ersetzenden
    if (cursorIdx > 0) {
      restw = editIsHidden ? hiddenCharWidth * cursorIdx : font.getWidth(editChars, 0, cursorIdx);
    }
    if (newlen < editCharCount) {
      restw += editIsHidden ? hiddenCharWidth * (editCharCount - newlen) : font.getWidth(editChars, newlen, editCharCount - newlen);
    }

    int i = 0;
    while (i < clen) {
      editChars[cursorIdx++] = commandChar.charAt(i++);
    }
    if (newlen > editCharCount) {
      editCharCount = newlen;
    }
    editWidth = restw + cw;
    updateEditText();
  }

  /**
   * Inserts at the cursor by shifting the tail right; the whole string is rejected if it would
   * exceed maxEditChars or the buffer, never truncated. Example: "abc", cursor 1, "X" gives "aXbc"
   * with the cursor at 2.
   */
  private void ecInsertChar(String commandChar)
  {
    if (editCharCount >= editChars.length) return;
    if (commandChar == null || commandChar.length() <= 0) return;
    int clen = commandChar.length();
    if (clen <= 0) return;
    if (maxEditChars > 0 && maxEditChars < editCharCount + clen) return;
    if (editCharCount + clen > editChars.length) return;

    int cw = editIsHidden ? hiddenCharWidth * clen : font.getWidth(commandChar);
    if (cursorIdx < editCharCount) {
      System.arraycopy(editChars, cursorIdx, editChars, cursorIdx + clen, editCharCount - cursorIdx);
    }
    int i = 0;
    while (i < clen) {
      editChars[cursorIdx++] = commandChar.charAt(i++);
    }
    editCharCount += clen;
    editWidth += cw;
    updateEditText();
  }

  /**
   * Toggles a leading minus: it removes '-', turns '+' into '-', or prepends '-'; only INTEGER and
   * NUMBER are affected. Example: "12" with cursor 2 becomes "-12" with cursor 3. The false result
   * makes ecNumberChar report the character as rejected.
   */
  private boolean ecChangeSign()
  {
    if (editType != EDIT_AS_INTEGER && editType != EDIT_AS_NUMBER) {
      return false;
    }
    // In simple mode a cursor at 0 means a fresh entry, so the old value is cleared and the text
    // starts with "-".
    if (simpleEdit && cursorIdx <= 0) {
      clearEditValue();
      ecInsertChar("-");
      return true;
    }
    if (editCharCount <= 0) {
      ecInsertChar("-");
      return true;
    }
    int minusw = font.getWidth('-'); 
    if (editChars[0] == '-') { // Minus wird eliminiert
      if (editCharCount > 1) {
        System.arraycopy(editChars, 1, editChars, 0, editCharCount - 1);
      }
      // A cursor at 0 becomes -1 here, and updateEditCursor clamps it back to 0.
      cursorIdx--;
      editCharCount--;
      editWidth -= minusw;
    }
    else if (editChars[0] == '+') { // PlusZeichen wird Minus
      editChars[0] = '-';
      editWidth -= font.getWidth('+');
      editWidth += minusw;
    }
    else { // Minus wird hinzugefügt
      // Adding the sign is refused when the buffer is full or the text would become wider than the
      // field.
      if (editCharCount >= editChars.length || width < editWidth + minusw) {
        return false;
      }
      System.arraycopy(editChars, 0, editChars, 1, editCharCount);
      editChars[0] = '-';
      editCharCount++;
      cursorIdx++;
      editWidth += minusw;
    }
    updateEditText();
    return true;
  }

  /**
   * Removes the character before the cursor by shifting the tail left; the field stops being ready
   * and the dialog is told.
   */
  private void ecBackSpace()
  {
    if (editCharCount <= 0 || cursorIdx <= 0) return;
    int prevpos = cursorIdx - 1;
    int cw = editIsHidden ? hiddenCharWidth : font.getWidth(editChars[prevpos]);
    if (cursorIdx < editCharCount) {
      System.arraycopy(editChars, cursorIdx, editChars, prevpos, editCharCount - cursorIdx);
    }
    cursorIdx--;
    editCharCount--;
    editWidth -= cw;
    if (editIsReady) {
      editIsReady = false;
      dialog.editFieldStatusChanged(this);
    }
    updateEditText();
  }

  /**
   * Removes the character under the cursor; the cursor stays, and the ready flag is dropped with a
   * dialog notification.
   */
  private void ecDelete()
  {
    if (editCharCount <= 0 || cursorIdx >= editCharCount) return;    
    int cw = editIsHidden ? hiddenCharWidth : font.getWidth(editChars[cursorIdx]);
    if (cursorIdx + 1 < editCharCount) {
      System.arraycopy(editChars, cursorIdx + 1, editChars, cursorIdx, editCharCount - cursorIdx - 1);
    }
    editCharCount--;
    editWidth -= cw;
    if (editIsReady) {
      editIsReady = false;
      dialog.editFieldStatusChanged(this);
    }
    updateEditText();
  }

  private void ecClear()
  {
    // Clearing an empty field does nothing, so its ready flag stays as it is.
    if (!activated || editCharCount <= 0) return;
    clearEditValue();
    if (editIsReady) {
      editIsReady = false;
      dialog.editFieldStatusChanged(this);
    }
    redraw();
  }

  /**
   * The cursor moves return early at the boundary without redrawing; otherwise updateEditCursor
   * also restarts the blink and may scroll.
   */
  private void ecPosFirst()
  {
    if (!activated || cursorIdx <= 0) return;
    cursorIdx = 0;
    updateEditCursor();
    redraw();
  }

  private void ecPosLast()
  {
    if (!activated || cursorIdx >= editCharCount) return;
    cursorIdx = editCharCount;
    updateEditCursor();
    redraw();
  }

  private void ecPosNext()
  {
    if (!activated || cursorIdx >= editCharCount) return;
    cursorIdx++;
    updateEditCursor();
    redraw();
  }

  private void ecPosPrev()
  {
    if (!activated || cursorIdx <= 0) return;
    cursorIdx--;
    updateEditCursor();
    redraw();
  }

  /**
   * The mode commands only apply while active and go through setInsertMode, which redraws only on
   * a real change.
   */
  private void ecChangeMode()
  {
    if (!activated) return;
    setInsertMode(!insertMode);
  }

  private void ecInsertMode()
  {
    if (!activated) return;
    setInsertMode(true);
  }

  private void ecReplaceMode()
  {
    if (!activated) return;
    setInsertMode(false);
  }


  //----- Simple-Edit-Zeichen-Eingabe-Funktionen
  // Rückgabe: Bit 1 = Zeichen übernommen, Bit 2 = zum nächsten Edit-Feld springen

  private int actEditMode = 0;

  /**
   * Date entry machine, day first or month first as the variable says, driven by actEditMode. A
   * first digit 0-3 (day) or 0-1 (month) waits for a second digit, while a larger digit is padded
   * with '0' and followed by the delimiter; for example with '.', day first, typing '7' gives
   * "07." and goes on to the month. Return bits follow the rule in ecChar.
   */
  private int ecDateChar(char newch)
  {
    DateVariable dv = (DateVariable)destVariable;
    char ddelim = dv.getDateDelim();

    // An empty buffer or an unset state restarts at the first date part.
    if (actEditMode == 0 || editCharCount == 0) {
      actEditMode = dv.isDayAtFirst() ? DAY1 : MONTH1;
    }

    switch (actEditMode) {
      case DAY1:
        if (newch < '0' || newch > '9') {
          return 0;
        }
        if (newch <= '3') {
          editChars[editCharCount++] = newch;
          actEditMode = DAY2;
        }
        else {
          editChars[editCharCount++] = '0';
          editChars[editCharCount++] = newch;
          editChars[editCharCount++] = ddelim;
          if (dv.isDayAtFirst()) {
            actEditMode = MONTH1;
          }
          else if (dv.isWithYear()) {
            actEditMode = YEAR1;
          }
          else {
            return 3;
          }
        }
        break;
      case DAY2:
        if (newch == ddelim) {            // Delimiter: Tag mit führender '0' ergänzen
          // Typing the delimiter after one digit pads it; for example "12.3" plus '.' becomes
          // "12.03." and the length grows by two.
          editChars[editCharCount + 1] = ddelim;
          editChars[editCharCount] = editChars[editCharCount - 1];
          editChars[editCharCount - 1] = '0';
          editCharCount += 2;
        }
        else {
          if (newch < '0' || newch > '9') {
            return 0;
          }
          // A second digit rejects "00" for the day and any day above 31.
          if (editChars[editCharCount - 1] == '0' && newch == '0') {
            return 0;
          }
          if (editChars[editCharCount - 1] == '3' && newch > '1') {
            return 0;
          }
          editChars[editCharCount++] = newch;
          editChars[editCharCount++] = ddelim;
        }
        // After the day, day-first order goes to the month; otherwise the year follows, or without
        // a year the entry completes and returns 3 to store and move focus on.
        if (dv.isDayAtFirst()) {
          actEditMode = MONTH1;
        }
        else if (dv.isWithYear()) {
            actEditMode = YEAR1;
          }
          else {
            actEditMode = READY;
            return 3;
          }
        break;
      case MONTH1:
        if (newch < '0' || newch > '9') {
          return 0;
        }
        if (newch <= '1') {
          editChars[editCharCount++] = newch;
          actEditMode = MONTH2;
        }
        else {
          editChars[editCharCount++] = '0';
          editChars[editCharCount++] = newch;
          editChars[editCharCount++] = ddelim;
          if (!dv.isDayAtFirst()) {
            actEditMode = DAY1;
          }
          else if (dv.isWithYear()) {
              actEditMode = YEAR1;
            }
            else {
              actEditMode = READY;
              return 3;
            }
        }
        break;
      case MONTH2:
        if (newch == ddelim) {            // Delimiter: Monat mit führender '0' ergänzen
          editChars[editCharCount + 1] = ddelim;
          editChars[editCharCount] = editChars[editCharCount - 1];
          editChars[editCharCount - 1] = '0';
          editCharCount += 2;
        }
        else {
          if (newch < '0' || newch > '9') {
            return 0;
          }
          if (editChars[editCharCount - 1] == '0' && newch == '0') {
            return 0;
          }
          // A second month digit rejects "00" and anything above 12.
          if (editChars[editCharCount - 1] == '1' && newch > '2') {
            return 0;
          }
          editChars[editCharCount++] = newch;
          editChars[editCharCount++] = ddelim;

        }
        if (!dv.isDayAtFirst()) {
          actEditMode = DAY1;
        }
        else if (dv.isWithYear()) {
            actEditMode = YEAR1;
          }
          else {
            actEditMode = READY;
            return 3;
          }
        break;
      // In a year state each digit is stored; after the fourth digit the state becomes READY and
      // 3 is returned, so ecChar keeps the text and moves focus on.
      case YEAR1:
      case YEAR2:
      case YEAR3:
      case YEAR4:
        if (newch < '0' || newch > '9') {
          return 0;
        }
        editChars[editCharCount++] = newch;
        if (actEditMode == YEAR1) actEditMode = YEAR2;
        else if (actEditMode == YEAR2) actEditMode = YEAR3;
        else if (actEditMode == YEAR3) actEditMode = YEAR4;
        else {
          actEditMode = READY;
          return 3;
        }
        break;
      // READY and any other state store nothing but still report the character as taken.
      default:
        break;
    }
    return 1;
  }

  /**
   * Time entry machine: a first hour digit 0-2 waits for the second, 3-9 becomes "0h:"; a first
   * minute digit 0-5 waits, 6-9 is padded with '0'. Example without seconds: '9' then '7' gives
   * "09:07" and returns 3, so the field completes.
   */
  private int ecTimeChar(char newch)
  {
    TimeVariable tv = (TimeVariable) destVariable;

    if (actEditMode == 0 || editCharCount == 0) {
      actEditMode = HOUR1;
    }
    switch (actEditMode) {
      case HOUR1:
        if (newch < '0' || newch > '9') {
          return 0;
        }
        if (newch <= '2') {
          editChars[editCharCount++] = newch;
          actEditMode = HOUR2;
        }
        else {
          editChars[editCharCount++] = '0';
          editChars[editCharCount++] = newch;
          editChars[editCharCount++] = ':';
          actEditMode = MINUTE1;
        }
        break;
      case HOUR2:
        // ':' after a single hour digit pads it; for example "7" becomes "07:".
        if (newch == ':') {
          // Stunde mit führender '0' ergänzen und ':' anhängen
          editChars[editCharCount + 1] = ':';
          editChars[editCharCount] = editChars[editCharCount - 1];
          editChars[editCharCount - 1] = '0';
          editCharCount += 2;
        }
        else {
          if (newch < '0' || newch > '9') {
            return 0;
          }
          // With '2' as the first hour digit, second digits above 3 are rejected, so hours stay at
          // 23 or below.
          if (editChars[editCharCount - 1] == '2' && newch > '3') {
            return 0;
          }
          editChars[editCharCount++] = newch;
          editChars[editCharCount++] = ':';
        }
        actEditMode = MINUTE1;
        break;
      case MINUTE1:
        if (newch == ':') {
          if (tv.isWithSeconds()) {
            // Minuten mit "00" ergänzen und ':' anhängen
            editChars[editCharCount++] = '0';
            editChars[editCharCount++] = '0';
            editChars[editCharCount++] = ':';
            actEditMode = SECOND1;
          }
          else {
            return 0;
          }
        }
        else if (newch >= '0' && newch <= '9') {
          if (newch <= '5') {
            editChars[editCharCount++] = newch;
            actEditMode = MINUTE2;
          }
          else {
            editChars[editCharCount++] = '0';
            editChars[editCharCount++] = newch;
            if (tv.isWithSeconds()) {
              editChars[editCharCount++] = ':';
            }
            if (!tv.isWithSeconds()) {
              actEditMode = READY;
              return 3;
            }
            actEditMode = SECOND1;
          }
        }
        else {
          return 0;
        }
        break;
      case MINUTE2:
        // Any second minute digit is accepted; with seconds ':' follows and seconds come next,
        // otherwise the entry completes with result 3.
        if (newch >= '0' && newch <= '9') {
          editChars[editCharCount++] = newch;
          if (tv.isWithSeconds()) {
            editChars[editCharCount++] = ':';
            actEditMode = SECOND1;
          }
          else {
            actEditMode = READY;
            return 3;
          }
        }
        else {
          return 0;
        }
        break;
      case SECOND1:
      // Second digits are stored like minute digits; when complete the state becomes READY and
      // the entry finishes with result 3.
      case SECOND2:
        if (newch < '0' || newch > '9') {
          return 0;
        }
        if (actEditMode == SECOND1 && newch <= '5') {
          editChars[editCharCount++] = newch;
          actEditMode = SECOND2;
          break;
        }
        if (actEditMode == SECOND1) {
          editChars[editCharCount++] = '0';
        }
        editChars[editCharCount++] = newch;
        actEditMode = READY;
        return 3;
      default:
        break;
    }
    return 1;
  }

  private int ecNumberChar(char newch)
  {
    // A buffer that is empty or holds only "-" restarts in the integer part.
    if (actEditMode == 0 || editCharCount == 0 || (editCharCount == 1 && editChars[0] == '-'))
    {
      actEditMode = ININT;
    }

    if (newch == '-') {
      // '-' goes to the sign toggle, so it works anywhere during entry.
      return ecChangeSign() ? 1 : 0;
    }
      switch (actEditMode) {
        case ININT:
          if (newch == '.') {
                // Only NUMBER accepts a decimal point; a point with no digits before it gets a
                // leading zero, so "." becomes "0." and "-." becomes "-0.".
                if (editType != EDIT_AS_NUMBER) return 0;
                if (editCharCount == 0 || (editCharCount == 1 && editChars[0] == '-')) { // vorne Zahl
                  editChars[editCharCount++] = '0';
                }
                editChars[editCharCount++] = '.';
                actEditMode = INFRAC;
              break;
          } // sonst weiter wie INFRAC
        // The integer part falls through to here, so both parts accept only digits, and a second
        // '.' in the fraction is rejected.
        case INFRAC:
          if (newch < '0' || newch > '9') {
            return 0;
          }
          int cw = font.getWidth(newch);
          // A digit that would make the text wider than the field is rejected; for example width
          // 60, current width 56 and a 6-pixel digit give 62, so it is refused.
          if (width < editWidth + cw) {
            return 0;
          }
          editChars[editCharCount++] = newch;
          break;
        default:
          // In READY and any other state the character is not stored and only the focus jump is
          // requested.
          return 2;
      }
    return 1;
  }

  private int ecSimpleChar(char newch)
  {
    // Appends at the end and rejects characters once maxEditChars is reached.
    if (maxEditChars > 0 && maxEditChars <= editCharCount) {
      return 0;
    }
    editChars[editCharCount++] = newch;
    return 1;
  }
  
  // schiebt Mini-Maske Eingabe zusammen, funktioniert nur wenn Eingabe in aktueller Position gestartet wurde

  private boolean beautifyField()
  {
    // Completes a partial simple-mode entry for time, date and number fields; true means
    // characters were added, so callers move the cursor to the end and recompute the width. Other
    // variable kinds are never changed.
    if (destVariable != null) {
      if (destVariable instanceof TimeVariable) {
        return beautifyTimeField();
      }
      if (destVariable instanceof DateVariable) {
        return beautifyDateField();
      }
      if (isNumberEdit()) {
        return beautifyNumberField();
      }
    }
    return false;
  }

  /**
   * Pads a single pending digit of the part entered last, the day when month comes first or the
   * month when day comes first, and appends the delimiter; for example day first, "12.3" becomes
   * "12.03." and the state becomes READY.
   */
  private boolean beautifyDateField()
  {
    DateVariable dv = (DateVariable)destVariable;
    char ddelim = dv.getDateDelim();

    if (editCharCount == 0) {
      return false;
    }

    switch (actEditMode) {
      case READY:
        return false;
      case DAY2:
        if (!dv.isDayAtFirst()) {
          editChars[editCharCount + 1] = ddelim;
          editChars[editCharCount] = editChars[editCharCount - 1];
          editChars[editCharCount - 1] = '0';
          editCharCount += 2;
          actEditMode = READY;
          return true;
        }
        else {
          return false;
        }
      case MONTH2:
        if (dv.isDayAtFirst()) {
          editChars[editCharCount + 1] = ddelim;
          editChars[editCharCount] = editChars[editCharCount - 1];
          editChars[editCharCount - 1] = '0';
          editCharCount += 2;
          actEditMode = READY;
          return true;
        }
        else {
          return false;
        }
      // An entry waiting for the year is marked complete without changing the text.
      case YEAR1:
      case YEAR2:
      case YEAR3:
      case YEAR4:
        actEditMode = READY;
        return false;
      default:
        return false;
    }
  }

  /**
   * Completes a partial time with zeros. Example: a lone hour "1" becomes "01:", then gets a
   * minute digit '0', which is padded to "01:00", plus ":00" when the variable has seconds. "12:3"
   * becomes "12:03", and "12:34:" becomes "12:34:00".
   */
  private boolean beautifyTimeField()
  {
    TimeVariable tv = (TimeVariable) destVariable;

    if (actEditMode == 0 || editCharCount == 0) {
      return false;
    }

    switch (actEditMode) {
      case READY:
        return false;
      case HOUR2:
        // vorne hinzufügen
        editChars[editCharCount] = editChars[editCharCount - 1];    // erstmal hinten zufügen
        editChars[editCharCount - 1] = '0';
        editChars[editCharCount + 1] = ':';
        editCharCount += 2;
        // weiter
      case MINUTE1:
        // Entered from HOUR2 by fall-through as well, so a missing minute becomes a '0' that the
        // code after the switch pads to "00".
        editChars[editCharCount++] = '0';
        break;
      case MINUTE2:
        break;
      case SECOND1:
        editChars[editCharCount++] = '0';
        // weiter
      case SECOND2:
        // vorne hinzufügen
        editChars[editCharCount] = editChars[editCharCount - 1];    // erstmal hinten zufügen
        editChars[editCharCount - 1] = '0';
        editCharCount++;
        actEditMode = READY;
        return true;
      default:
        return false;
    }
    // Minuten vorne mit '0' ergänzen
    editChars[editCharCount] = editChars[editCharCount - 1];
    // Pads the last minute digit with a leading zero and appends ":00" when the variable has
    // seconds, then marks the entry complete.
    editChars[editCharCount - 1] = '0';
    editCharCount++;
    if (tv.isWithSeconds()) {
      editChars[editCharCount] = ':';
      editChars[editCharCount + 1] = '0';
      editChars[editCharCount + 2] = '0';
      editCharCount += 3;
    }
    actEditMode = READY;
    return true;
  }

    /**
     * Only a trailing decimal point in the fraction state is completed, so "3." becomes "3.0";
     * everything else stays unchanged.
     */
    private boolean beautifyNumberField()
    {
      if (actEditMode == 0 || editCharCount == 0) {
        return false;
      }
      switch (actEditMode) {
        case READY:
          return false;
        case INFRAC:
          if (editChars[editCharCount - 1] == '.') {
            editChars[editCharCount++] = '0';
            return true;
          }
        default:
          return false;
      }
    }

  /**
   * STRING is the only kind treated as non-numeric.
   */
  private boolean isNumberEdit()
  {
    if (editType != EDIT_AS_NUMBER && editType != EDIT_AS_INTEGER && editType != EDIT_AS_NATURAL) {
      return false;
    }
    return true;
  }

  /**
   * Never returns null: an explicit setting wins, numeric fields default to the digit set and all
   * other fields to any character; the sign is not part of the digit set and is handled by
   * ecChangeSign.
   */
  private String getEffectiveValidChars()
  {
    if (validChars != null) {
      return validChars;
    }
    if (isNumberEdit()) {
      return VALIDCHARS_DIGITS;
    }
    return VALIDCHARS_ALL;
  }

}
