/*
 * Holds a logic variable whose text is a chain of up to four terms e1 to e4, each optionally
 * negated, joined left to right by OR, AND or XOR with left-nested braces, such as "(e1 AND NOT
 * e2) OR e3" in its canonical form. Every incoming text goes through analyseValue, which sets
 * kupLogic and fills the per-term state fields when the text has that exact shape. In that mode
 * the count, term and operator parts can be read and edited one by one, and each edit rebuilds the
 * canonical text through _setValue. Activation resolves the configured variable names through the
 * Center and registers as change listener, so evalResult can compute the current truth value from
 * the linked variables. Texts of any other shape are passed to the inherited expression handling
 * unchanged.
 */
package de.sytanex.ddc4000.uiclient.dt.variable;

import de.sytanex.ddc4000.uiclient.dt.Center;
import de.sytanex.ddc4000.uiclient.util.Logger;

import java.io.EOFException;

public final class LogicVariable extends ExpressionVariable {
  /**
   * Part names for the structured view; they are only served or accepted by the part methods while
   * kupLogic is set, except that unknown names fall through to the superclass.
   */
  public static final String PART_COUNT  = "exprcount";
  public static final String PART_VAR1   = "var1";
  public static final String PART_VAR2   = "var2";
  public static final String PART_VAR3   = "var3";
  public static final String PART_VAR4   = "var4";
  public static final String PART_EXPR12 = "expr12";
  public static final String PART_EXPR23 = "expr23";
  public static final String PART_EXPR34 = "expr34";
  public static final String PART_RESULT = "result";

  /**
   * Read-only part reporting "1" or "0" for whether the current text was recognised by
   * analyseValue.
   */
  public static final String PART_KUPLOGIC = "kuplogic";

  /**
   * Negation prefix; the trailing space is part of the token, so "NOT e1" is accepted and "NOTe1"
   * is not.
   */
  public static final String VAR_NOT_PREFIX = "NOT ";

  /**
   * Generic term tokens without a number; isValidValuePart and setValuePart accept them for any
   * term part as well as the numbered ones.
   */
  public static final String VAR_TRUE       = "e";
  public static final String VAR_FALSE      = VAR_NOT_PREFIX + "e";
  public static final String VAR1_TRUE      = "e1";
  public static final String VAR1_FALSE     = VAR_NOT_PREFIX + "e1";
  public static final String VAR2_TRUE      = "e2";
  public static final String VAR2_FALSE     = VAR_NOT_PREFIX + "e2";
  public static final String VAR3_TRUE      = "e3";
  public static final String VAR3_FALSE     = VAR_NOT_PREFIX + "e3";
  public static final String VAR4_TRUE      = "e4";
  public static final String VAR4_FALSE     = VAR_NOT_PREFIX + "e4";

  /**
   * Operator tokens, compared case-insensitively on input and always written in upper case by
   * toExprVal.
   */
  public static final String EXPR_OR       = "OR";
  public static final String EXPR_AND      = "AND";
  public static final String EXPR_XOR      = "XOR";

  /**
   * VAL_VAR_* and VAL_EXPR_* are separate value domains that share the number 1; the 0 value
   * doubles as the default of the int fields and array slots, so an operator that was never set
   * renders as "".
   */
  private static final int VAL_UNDEFINDED  =  0;
  private static final int VAL_VAR_TRUE    =  1;
  private static final int VAL_VAR_FALSE   = -1;
  private static final int VAL_EXPR_OR     =  1;
  private static final int VAL_EXPR_AND    =  2;
  private static final int VAL_EXPR_XOR    =  3;

  /**
   * True when the last text given to setValue was empty or matched the canonical chain; switches
   * getValue, setValue and the part methods into structured mode.
   */
  private boolean kupLogic;
  /**
   * Canonical text last built by _setValue; returned by getValue instead of the inherited value
   * while kupLogic is set.
   */
  private String kupValue;

  /**
   * Number of terms in use, 0 to 4; the term and operator parts beyond it are hidden from
   * getValuePart and ignored by evalResult, though their old values stay in the fields.
   */
  private int     stateCount;
  /**
   * Indices 1 to 4 hold the sign of e1 to e4; index 0 is not touched by the parser or by
   * setValuePart.
   */
  private int[]   stateVars = new int[5];
  private int     stateExpr12;
  private int     stateExpr23;
  private int     stateExpr34;

  /**
   * Index 0 is the variable exposed as "m" to expressions, indices 1 to 4 the variables for e1 to
   * e4; names are set before activation and resolved into variables by setActivated.
   */
  private String[]   varNames  = new String[5];
  private Variable[] variables = new Variable[5];

  /**
   * States of the hand-written parser in analyseValue, each naming the token that is expected
   * next; the values are also pushed on the brace stack to remember where a '(' was opened.
   */
  private static final int BEFORE_VAR1   =  0;
  private static final int BEFORE_EXPR12 =  1;
  private static final int BEFORE_VAR2   =  2;
  private static final int BEFORE_EXPR23 =  3;
  private static final int BEFORE_VAR3   =  4;
  private static final int BEFORE_EXPR34 =  5;
  private static final int BEFORE_VAR4   =  6;
  private static final int BEFORE_END    =  7;

  LogicVariable(Center center) {
    super(center);
  }

  public boolean isKupLogic() { return kupLogic; }

  public void setVar0VarName(String aVarName) {
    varNames[0] = aVarName;
  }

  public void setVar1VarName(String aVarName) {
    varNames[1] = aVarName;
  }

  public void setVar2VarName(String aVarName) {
    varNames[2] = aVarName;
  }

  public void setVar3VarName(String aVarName) {
    varNames[3] = aVarName;
  }

  public void setVar4VarName(String aVarName) {
    varNames[4] = aVarName;
  }

  public boolean isEditable() { return true; }

  /**
   * Returns at once when the state does not change, so listeners are never registered twice.
   */
  public void setActivated(boolean activate) {
    if (isActivated() == activate)
      return;
    if (activate) {
      // All five slots are rewritten, so a name that can no longer be found leaves null and later
      // reads as false or as the constant "0".
      for (int i = 0; i < 5; i++) {
        Variable v = null;
        if (varNames[i] != null) {
          v = center.findVariable(varNames[i]);
          if (v != null) {
            v.addChangeListener(this);
          }
        }
        variables[i] = v;
      }
      // If activation in the superclass fails, every listener added above is removed again and the
      // slots cleared before the exception is rethrown, keeping activation all-or-nothing.
      try {
        super.setActivated(true);
      } catch (RuntimeException re) {
        for (int i = 0; i < 5; i++) {
          if (variables[i] != null) {
            variables[i].removeChangeListener(this);
            variables[i] = null;
          }
        }
        throw re;
      }
    } else {
      // Listeners are removed before the superclass is deactivated; after this all slots are null.
      for (int i = 0; i < 5; i++) {
        if (variables[i] != null) {
          variables[i].removeChangeListener(this);
          variables[i] = null;
        }
      }
      super.setActivated(false);
    }
  }

  /**
   * In structured mode the text rebuilt by _setValue is reported, not the raw text last received.
   */
  public String getValue() {
    if (kupLogic)
      return kupValue;
    return super.getValue();
  }

  /**
   * Example: "e1 or not e2" parses to two terms and is stored as "e1 OR (NOT e2)"; "e1 OR e3"
   * fails the parser and is kept as given by the superclass.
   */
  public void setValue(char[] chars, int offset, int count) {
    // Parsing must run first because it decides kupLogic and fills the state that _setValue reads.
    analyseValue(chars, offset, count);
    if (kupLogic) _setValue();
    else super.setValue(chars, offset, count);
  }

  /**
   * Result and kuplogic are not listed here, so they stay read-only unless the superclass says
   * otherwise.
   */
  public boolean isEditablePart(String aPart) {
    if (aPart.equals(PART_COUNT))  return true;
    if (aPart.equals(PART_VAR1))   return true;
    if (aPart.equals(PART_VAR2))   return true;
    if (aPart.equals(PART_VAR3))   return true;
    if (aPart.equals(PART_VAR4))   return true;
    if (aPart.equals(PART_EXPR12)) return true;
    if (aPart.equals(PART_EXPR23)) return true;
    if (aPart.equals(PART_EXPR34)) return true;
    return super.isEditablePart(aPart);
  }

  public int getValueTypePart(String aPart) {
    if (aPart.equals(PART_COUNT)) return 1;
    return super.getValueTypePart(aPart);
  }

  /**
   * A term or operator part reads "" once stateCount no longer reaches it; for example with two
   * terms, var3 and expr23 both read "".
   */
  public String getValuePart(String part) {
    if (part.equals(PART_KUPLOGIC)) return kupLogic ? "1" : "0";
    if (part.equals(PART_COUNT))    {
      // Outside structured mode the count is left empty rather than reporting a partial count left
      // behind by a failed parse.
      if (!kupLogic) return "";
      return String.valueOf(stateCount);
    }
    if (part.equals(PART_VAR1))     {
      if (stateCount < 1) return "";
      switch (stateVars[1]) {
        case VAL_VAR_FALSE: return VAR1_FALSE;
        case VAL_VAR_TRUE:  return VAR1_TRUE;
        default: return "";
      }
    }
    if (part.equals(PART_VAR2))     {
      if (stateCount < 2) return "";
      switch (stateVars[2]) {
        case VAL_VAR_FALSE: return VAR2_FALSE;
        case VAL_VAR_TRUE:  return VAR2_TRUE;
        default: return "";
      }
    }
    if (part.equals(PART_VAR3))     {
      if (stateCount < 3) return "";
      switch (stateVars[3]) {
        case VAL_VAR_FALSE: return VAR3_FALSE;
        case VAL_VAR_TRUE:  return VAR3_TRUE;
        default: return "";
      }
    }
    if (part.equals(PART_VAR4))     {
      if (stateCount < 4) return "";
      switch (stateVars[4]) {
        case VAL_VAR_FALSE: return VAR4_FALSE;
        case VAL_VAR_TRUE:  return VAR4_TRUE;
        default: return "";
      }
    }
    if (part.equals(PART_EXPR12))   {
      if (stateCount < 2) return "";
      return toExprVal(stateExpr12);
    }
    if (part.equals(PART_EXPR23))   {
      if (stateCount < 3) return "";
      return toExprVal(stateExpr23);
    }
    if (part.equals(PART_EXPR34))   {
      if (stateCount < 4) return "";
      return toExprVal(stateExpr34);
    }
    // Only answered here in structured mode; otherwise the superclass decides what result means.
    if (part.equals(PART_RESULT))   {
      if (kupLogic) {
        if (stateCount < 1) return "0";
        return evalResult();
      }
    }
    return super.getValuePart(part);
  }

  /**
   * Every check first requires structured mode and a non-empty text, so outside that mode even the
   * superclass parts are reported invalid.
   */
  public boolean isValidValuePart(String part, char[] chars, int offset, int count) {
    if (!kupLogic || chars == null || count <= 0) return false;
    String text = new String(chars, offset, count);
    // Count must be an integer in 1 to 4; "0", "5" or "two" are rejected.
    if (part.equals(PART_COUNT)) {
      try {
        int i = Integer.parseInt(text);
        if ((i < 1) || (i > 4)) return false;
      } catch (NumberFormatException e) {
        return false;
      }
      return true;
    }
    // Each term part accepts the generic token or its own numbered one, with or without "NOT ", in
    // any case; "e2" is rejected for var1.
    if (part.equals(PART_VAR1)) {
      if (text.equalsIgnoreCase(VAR_TRUE))   return true;
      if (text.equalsIgnoreCase(VAR_FALSE))  return true;
      if (text.equalsIgnoreCase(VAR1_TRUE))  return true;
      if (text.equalsIgnoreCase(VAR1_FALSE)) return true;
      return false;
    }
    if (part.equals(PART_VAR2)) {
      if (text.equalsIgnoreCase(VAR_TRUE))   return true;
      if (text.equalsIgnoreCase(VAR_FALSE))  return true;
      if (text.equalsIgnoreCase(VAR2_TRUE))  return true;
      if (text.equalsIgnoreCase(VAR2_FALSE)) return true;
      return false;
    }
    if (part.equals(PART_VAR3)) {
      if (text.equalsIgnoreCase(VAR_TRUE))   return true;
      if (text.equalsIgnoreCase(VAR_FALSE))  return true;
      if (text.equalsIgnoreCase(VAR3_TRUE))  return true;
      if (text.equalsIgnoreCase(VAR3_FALSE)) return true;
      return false;
    }
    if (part.equals(PART_VAR4)) {
      if (text.equalsIgnoreCase(VAR_TRUE))   return true;
      if (text.equalsIgnoreCase(VAR_FALSE))  return true;
      if (text.equalsIgnoreCase(VAR4_TRUE))  return true;
      if (text.equalsIgnoreCase(VAR4_FALSE)) return true;
      return false;
    }
    if (part.equals(PART_EXPR12)) {
      if (isExprVal(text)) return true;
      return false;
    }
    if (part.equals(PART_EXPR23)) {
      if (isExprVal(text)) return true;
      return false;
    }
    if (part.equals(PART_EXPR34)) {
      if (isExprVal(text)) return true;
      return false;
    }
    if (part.equals(PART_RESULT)) {
      return false;
    }
    if (part.equals(PART_KUPLOGIC)) {
      return false;
    }
    return super.isValidValuePart(part, chars, offset, count);
  }

  /**
   * Edits are silently dropped outside structured mode or for empty input; bad text is logged and
   * leaves the state and value unchanged.
   */
  public void setValuePart(String part, char[] chars, int offset, int count) {
    if (!kupLogic || chars == null || count <= 0) return;
    String text = new String(chars, offset, count);
    // A failed parse leaves i at 0, so the range check below also catches non-numeric text.
    if (part.equals(PART_COUNT)) {
      int i = 0;
      try{
        i = Integer.parseInt(text);
      }catch (NumberFormatException e) {}
      if ((i < 1) || (i > 4)) {
        Logger.info("Format-error setting count part of logic-variable '" + name + "'");
        return;
      }
      // newly added terms default to true and OR
      if (i > stateCount) {
        // Every term between the old and the new count is reset; for example raising the count
        // from 1 to 3 sets e2 and e3 to true with expr12 and expr23 OR, while lowering it only
        // hides terms.
        if (i > 1) {
          if (i > 2) {
            if (i > 3) {
              stateVars[4] = VAL_VAR_TRUE;
              stateExpr34 = VAL_EXPR_OR;
            }
            if (stateCount < 3) {
              stateVars[3] = VAL_VAR_TRUE;
              stateExpr23 = VAL_EXPR_OR;
            }
          }
          if (stateCount < 2) {
            stateVars[2] = VAL_VAR_TRUE;
            stateExpr12 = VAL_EXPR_OR;
          }
        }
        if (stateCount < 1) {
          stateVars[1] = VAL_VAR_TRUE;
        }
      }
      // The count is stored after the defaults so _setValue below sees a fully initialised chain.
      stateCount = i;
    } else
    if (part.equals(PART_VAR1)) {
      if (text.equalsIgnoreCase(VAR_TRUE) || text.equalsIgnoreCase(VAR1_TRUE))
        stateVars[1] = VAL_VAR_TRUE;
      else if (text.equalsIgnoreCase(VAR_FALSE) || text.equalsIgnoreCase(VAR1_FALSE))
        stateVars[1] = VAL_VAR_FALSE;
      else {
        Logger.info("Format-error setting var1 part of logic-variable '" + name + "'");
        return;
      }
    } else
    if (part.equals(PART_VAR2)) {
      if (text.equalsIgnoreCase(VAR_TRUE) || text.equalsIgnoreCase(VAR2_TRUE))
        stateVars[2] = VAL_VAR_TRUE;
      else if (text.equalsIgnoreCase(VAR_FALSE) || text.equalsIgnoreCase(VAR2_FALSE))
        stateVars[2] = VAL_VAR_FALSE;
      else {
        Logger.info("Format-error setting var2 part of logic-variable '" + name + "'");
        return;
      }
    } else
    if (part.equals(PART_VAR3)) {
      if (text.equalsIgnoreCase(VAR_TRUE) || text.equalsIgnoreCase(VAR3_TRUE))
        stateVars[3] = VAL_VAR_TRUE;
      else if (text.equalsIgnoreCase(VAR_FALSE) || text.equalsIgnoreCase(VAR3_FALSE))
        stateVars[3] = VAL_VAR_FALSE;
      else {
        Logger.info("Format-error setting var3 part of logic-variable '" + name + "'");
        return;
      }
    } else
    if (part.equals(PART_VAR4)) {
      if (text.equalsIgnoreCase(VAR_TRUE) || text.equalsIgnoreCase(VAR4_TRUE))
        stateVars[4] = VAL_VAR_TRUE;
      else if (text.equalsIgnoreCase(VAR_FALSE) || text.equalsIgnoreCase(VAR4_FALSE))
        stateVars[4] = VAL_VAR_FALSE;
      else {
        Logger.info("Format-error setting var4 part of logic-variable '" + name + "'");
        return;
      }
    } else
    if (part.equals(PART_EXPR12)) {
      int ev = getExprVal(text);
      if (ev == VAL_UNDEFINDED) {
        Logger.info("Format-error setting expr12 part of logic-variable '" + name + "'");
        return;
      }
      stateExpr12 = ev;
    } else
    if (part.equals(PART_EXPR23)) {
      int ev = getExprVal(text);
      if (ev == VAL_UNDEFINDED) {
        Logger.info("Format-error setting expr23 part of logic-variable '" + name + "'");
        return;
      }
      stateExpr23 = ev;
    } else
    if (part.equals(PART_EXPR34)) {
      int ev = getExprVal(text);
      if (ev == VAL_UNDEFINDED) {
        Logger.info("Format-error setting expr34 part of logic-variable '" + name + "'");
        return;
      }
      stateExpr34 = ev;
    } else
    if (part.equals(PART_RESULT)) {
      // Read-only parts return without rebuilding the text.
      return;
    } else
    if (part.equals(PART_KUPLOGIC)) {
      return;
    } else {
      // Parts handled by the superclass still fall through to the rebuild below.
      super.setValuePart(part, chars, offset, count);
    }
    // Every successful edit regenerates the canonical text, so the value always matches the
    // structured state.
    _setValue();
  }

  /**
   * Builds the canonical text from stateCount, stateVars and the operators, stores it in kupValue
   * and hands it on; negated terms are wrapped as "(NOT eN)" and earlier pairs get left-nested
   * braces.
   */
  private void _setValue() {
    StringBuffer sb = new StringBuffer(40);
    // Zero terms, as left by an empty text, clear the value entirely.
    if (stateCount <= 0) {
      kupValue = "";
      super.setValue(null, 0, 0);
      return;
    }
    if (stateCount == 1) {
      if (stateVars[1] != VAL_VAR_FALSE)
        sb.append(VAR1_TRUE);
      else {
        sb.append('(');
        sb.append(VAR1_FALSE);
        sb.append(')');
      }
    }
    else if (stateCount == 2) {
      if (stateVars[1] != VAL_VAR_FALSE)
        sb.append(VAR1_TRUE);
      else {
        sb.append('(');
        sb.append(VAR1_FALSE);
        sb.append(')');
      }
      sb.append(' ');
      sb.append(toExprVal(stateExpr12));
      sb.append(' ');
      if (stateVars[2] != VAL_VAR_FALSE)
        sb.append(VAR2_TRUE);
      else {
        sb.append('(');
        sb.append(VAR2_FALSE);
        sb.append(')');
      }
    } else
    if (stateCount == 3) {
      // Three terms nest the first pair, for example "(e1 AND e2) XOR (NOT e3)".
      sb.append('(');
      if (stateVars[1] != VAL_VAR_FALSE)
        sb.append(VAR1_TRUE);
      else {
        sb.append('(');
        sb.append(VAR1_FALSE);
        sb.append(')');
      }
      sb.append(' ');
      sb.append(toExprVal(stateExpr12));
      sb.append(' ');
      if (stateVars[2] != VAL_VAR_FALSE)
        sb.append(VAR2_TRUE);
      else {
        sb.append('(');
        sb.append(VAR2_FALSE);
        sb.append(')');
      }
      sb.append(')');
      sb.append(' ');
      sb.append(toExprVal(stateExpr23));
      sb.append(' ');
      if (stateVars[3] != VAL_VAR_FALSE)
        sb.append(VAR3_TRUE);
      else {
        sb.append('(');
        sb.append(VAR3_FALSE);
        sb.append(')');
      }
    } else
    if (stateCount == 4) {
      // Four terms nest twice, for example "((e1 OR e2) AND e3) OR e4", matching the left-to-right
      // order used by evalResult.
      sb.append('(');
      sb.append('(');
      if (stateVars[1] != VAL_VAR_FALSE)
        sb.append(VAR1_TRUE);
      else {
        sb.append('(');
        sb.append(VAR1_FALSE);
        sb.append(')');
      }
      sb.append(' ');
      sb.append(toExprVal(stateExpr12));
      sb.append(' ');
      if (stateVars[2] != VAL_VAR_FALSE)
        sb.append(VAR2_TRUE);
      else {
        sb.append('(');
        sb.append(VAR2_FALSE);
        sb.append(')');
      }
      sb.append(')');
      sb.append(' ');
      sb.append(toExprVal(stateExpr23));
      sb.append(' ');
      if (stateVars[3] != VAL_VAR_FALSE)
        sb.append(VAR3_TRUE);
      else {
        sb.append('(');
        sb.append(VAR3_FALSE);
        sb.append(')');
      }
      sb.append(')');
      sb.append(' ');
      sb.append(toExprVal(stateExpr34));
      sb.append(' ');
      if (stateVars[4] != VAL_VAR_FALSE)
        sb.append(VAR4_TRUE);
      else {
        sb.append('(');
        sb.append(VAR4_FALSE);
        sb.append(')');
      }
    } else {
      // Unreachable for counts 1 to 4; here only kupValue is cleared and the inherited value is
      // not touched.
      kupValue = "";
     return;
    }
    String text = sb.toString();
    kupValue = text;
    // This text is accepted again by analyseValue, so rereading the value keeps structured mode.
    _setValue(text.toCharArray(), 0, text.length());
  }

  /**
   * Maps an operator code back to its token; 0 or any other code gives "".
   */
  private String toExprVal(int stateExpr) {
    switch (stateExpr) {
      case VAL_EXPR_OR:  return EXPR_OR;
      case VAL_EXPR_AND: return EXPR_AND;
      case VAL_EXPR_XOR: return EXPR_XOR;
    }
    return "";
  }

  private boolean isExprVal(String anExpr) {
    if (getExprVal(anExpr) != VAL_UNDEFINDED) return true;
    return false;
  }

  /**
   * Case-insensitive; anything other than the three tokens, including surrounding spaces, gives
   * VAL_UNDEFINDED.
   */
  private int getExprVal(String anExpr) {
    if (anExpr.equalsIgnoreCase(EXPR_OR))  return VAL_EXPR_OR;
    if (anExpr.equalsIgnoreCase(EXPR_AND)) return VAL_EXPR_AND;
    if (anExpr.equalsIgnoreCase(EXPR_XOR)) return VAL_EXPR_XOR;
    return VAL_UNDEFINDED;
  }

  /**
   * Sequential reader over a slice of a char array, signalling the end with EOFException so the
   * parser can treat the end of text as a state check.
   */
  private static class CharReader {
    private char[] buffer;
    private int    endIndex;
    private int    actIndex;
    CharReader(char[] chars, int offset, int count) {
      buffer = chars;
      actIndex = offset;
      endIndex = offset + count;
    }
    char read() throws EOFException {
      if (actIndex >= endIndex) throw new EOFException();
      // Lower-casing every character makes the whole grammar case-insensitive, which is why the
      // parser compares only with lower-case letters.
      return Character.toLowerCase(buffer[actIndex++]);
    }
  }

  /**
   * Only messages flagged as bad syntax reach the log; all other mismatches make the text
   * non-structured without logging.
   */
  private void logAnalyseError(String msg, boolean isBadSyntax) {
    if (isBadSyntax) {
      Logger.info(
        "Analyse error in LogicVariable '" + name + "': " + msg
      );
    }
  }

  /**
   * Single pass over the text driven by parseState; it returns early on any mismatch, leaving
   * kupLogic false, and only the end-of-text handler can set it true for non-empty input.
   */
  private void analyseValue(char[] chars, int offset, int count) {
    // Records for each open '(' the state it was opened in; at most 20 may be open at once.
    int[] braceStack = new int[20];
    int   braceStackIndex = 0;
    // Cleared before parsing; a failed parse may leave it at the number of terms read so far.
    stateCount = 0;
    // Empty text counts as a structured chain with zero terms, so parts can be used to build one
    // from scratch.
    if (count <= 0) {
      kupLogic = true;
      return;
    }
    // Assume failure until the whole text has been consumed cleanly.
    kupLogic = false;
    CharReader cr = new CharReader(chars, offset, count);
    int parseState = BEFORE_VAR1;
    // After a term or operator, firstParse demands that the next character be a space, or a brace
    // where the state allows one, so "e1OR e2" is rejected.
    boolean firstParse = true;
    char c;
    int tmp;
    // Set while a token is being read, so an end of text inside a token is not taken as a clean end.
    boolean midToken = false;

    try{
      while (true) {
        midToken = false;
        c = cr.read();
        midToken = true;
        switch (parseState) {

        // Leading spaces and any number of '(' are allowed before the first term.
        case BEFORE_VAR1: // 'NOT ' or 'e1' or '' or ' ' or '('
          if (c == '(') {
            if (braceStackIndex >= braceStack.length) {
              logAnalyseError("too much braces", true);
              return;
            }
            braceStack[braceStackIndex++] = BEFORE_VAR1;
            continue;
          }
          if (c == ' ') {
            continue;
          }
          if (c == 'e') {
            // The digit must follow directly; "e2" in the first position fails here.
            if (cr.read() != '1') {
              logAnalyseError("'e1' expected", false);
              return;
            }
            stateCount = 1;
            stateVars[1] = VAL_VAR_TRUE;
            parseState = BEFORE_EXPR12;
            firstParse = true;
            continue;
          }
          // After 'n' the exact sequence "ot e1" must follow, with a single space.
          if (c == 'n') {
            if (cr.read() != 'o' ||
                cr.read() != 't' ||
                cr.read() != ' ' ||
                cr.read() != 'e' ||
                cr.read() != '1') {
              logAnalyseError("'NOT e1' expected", false);
              return;
            }
            stateCount = 1;
            stateVars[1] = VAL_VAR_FALSE;
            parseState = BEFORE_EXPR12;
            firstParse = true;
            continue;
          }
          logAnalyseError("'e1' or 'NOT e1' expected", false);
          return;

        // Example "(e1 OR NOT e2) AND e3": '(' pushes BEFORE_VAR1, "e1" gives one term, the space
        // satisfies firstParse, "or" moves to BEFORE_VAR2, "not e2" to BEFORE_EXPR23, ')' pops the
        // brace, "and" and "e3" give three terms.
        case BEFORE_EXPR12: // ' ' at start or
                            // 'OR' or 'AND' or 'XOR' or
                            // ')'
          if (c == ')') {
            // A ')' after e1 can only close a brace opened before e1, such as in "(NOT e1)".
            if (braceStackIndex <= 0) {
              logAnalyseError("too much closing braces", true);
              return;
            }
            braceStackIndex -= 1;
            tmp = braceStack[braceStackIndex];
            if (tmp != BEFORE_VAR1) {
              logAnalyseError("wrong braces", true);
              return;
            }
            firstParse = false;
            continue;
          }
          // A closing brace is checked before this, so "e1)" needs no space but "e1 " must be
          // followed by an operator or more spaces.
          if (firstParse) {
            firstParse = false;
            if (c != ' ') {
              logAnalyseError("' ' expected", true);
              return;
            }
            continue;
          }
          if (c == ' ') {
            continue;
          }
          if (c == 'o') {
            if (cr.read() != 'r') {
              logAnalyseError("'OR' expected", false);
              return;
            }
            stateCount = 2;
            stateExpr12 = VAL_EXPR_OR;
            parseState = BEFORE_VAR2;
            firstParse = true;
            continue;
          }
          if (c == 'a') {
            if (cr.read() != 'n' ||
                cr.read() != 'd' ) {
              logAnalyseError("'AND' expected", false);
              return;
            }
            stateCount = 2;
            stateExpr12 = VAL_EXPR_AND;
            parseState = BEFORE_VAR2;
            firstParse = true;
            continue;
          }
          if (c == 'x') {
            if (cr.read() != 'o' ||
                cr.read() != 'r' ) {
              logAnalyseError("'XOR' expected", false);
              return;
            }
            stateCount = 2;
            stateExpr12 = VAL_EXPR_XOR;
            parseState = BEFORE_VAR2;
            firstParse = true;
            continue;
          }
          logAnalyseError("expression after e1 expected", false);
          return;

        // A '(' here clears firstParse, so "OR(e2" is allowed without a space.
        case BEFORE_VAR2: // 'NOT ' or 'e2' or ' ' or '('
          if (c == '(') {
            if (braceStackIndex >= braceStack.length) {
              logAnalyseError("too much braces", true);
              return;
            }
            braceStack[braceStackIndex++] = BEFORE_VAR2;
            firstParse = false;
            continue;
          }
          // Directly after the operator a space is required unless a '(' came first.
          if (firstParse) {
            firstParse = false;
            if (c != ' ') {
              logAnalyseError("' ' expected", true);
              return;
            }
            continue;
          }
          if (c == ' ') {
            continue;
          }
          if (c == 'e') {
            if (cr.read() != '2') {
              logAnalyseError("'e2' expected", false);
              return;
            }
            stateCount = 2;
            stateVars[2] = VAL_VAR_TRUE;
            parseState = BEFORE_EXPR23;
            firstParse = true;
            continue;
          }
          if (c == 'n') {
            if (cr.read() != 'o' ||
                cr.read() != 't' ||
                cr.read() != ' ' ||
                cr.read() != 'e' ||
                cr.read() != '2') {
              logAnalyseError("'NOT e2' expected", false);
              return;
            }
            stateCount = 2;
            stateVars[2] = VAL_VAR_FALSE;
            parseState = BEFORE_EXPR23;
            firstParse = true;
            continue;
          }
          logAnalyseError("'e2' or 'NOT e2' expected", false);
          return;

        // Closing after e2 may end a brace opened before e1, as in "(e1 OR e2)", or before e2, as
        // in "e1 OR (NOT e2)".
        case BEFORE_EXPR23: // ' ' at start or
                            // 'OR' or 'AND' or 'XOR' or
                            // ')'
          if (c == ')') {
            if (braceStackIndex <= 0) {
              logAnalyseError("too much closing braces", true);
              return;
            }
            braceStackIndex -= 1;
            tmp = braceStack[braceStackIndex];
            // A brace opened in any other state cannot be open here, but the check rejects it for
            // safety of the stack contents.
            if (tmp != BEFORE_VAR1 && tmp != BEFORE_VAR2) {
              logAnalyseError("wrong braces", true);
              return;
            }
            firstParse = false;
            continue;
          }
          if (firstParse) {
            firstParse = false;
            if (c != ' ') {
              logAnalyseError("' ' expected", true);
              return;
            }
            continue;
          }
          if (c == ' ') {
            continue;
          }
          if (c == 'o') {
            if (cr.read() != 'r') {
              logAnalyseError("'OR' expected", false);
              return;
            }
            stateCount = 3;
            stateExpr23 = VAL_EXPR_OR;
            parseState = BEFORE_VAR3;
            firstParse = true;
            continue;
          }
          if (c == 'a') {
            if (cr.read() != 'n' ||
                cr.read() != 'd' ) {
              logAnalyseError("'AND' expected", false);
              return;
            }
            stateCount = 3;
            stateExpr23 = VAL_EXPR_AND;
            parseState = BEFORE_VAR3;
            firstParse = true;
            continue;
          }
          if (c == 'x') {
            if (cr.read() != 'o' ||
                cr.read() != 'r' ) {
              logAnalyseError("'XOR' expected", false);
              return;
            }
            stateCount = 3;
            stateExpr23 = VAL_EXPR_XOR;
            parseState = BEFORE_VAR3;
            firstParse = true;
            continue;
          }
          logAnalyseError("expression after e2 expected", false);
          return;

        case BEFORE_VAR3: // 'NOT ' or 'e3' or ' ' or '('
          if (c == '(') {
            if (braceStackIndex >= braceStack.length) {
              logAnalyseError("too much braces", true);
              return;
            }
            braceStack[braceStackIndex++] = BEFORE_VAR3;
            firstParse = false;
            continue;
          }
          if (firstParse) {
            firstParse = false;
            if (c != ' ') {
              logAnalyseError("' ' expected", true);
              return;
            }
            continue;
          }
          if (c == ' ') {
            continue;
          }
          if (c == 'e') {
            if (cr.read() != '3') {
              logAnalyseError("'e3' expected", false);
              return;
            }
            stateCount = 3;
            stateVars[3] = VAL_VAR_TRUE;
            parseState = BEFORE_EXPR34;
            firstParse = true;
            continue;
          }
          if (c == 'n') {
            if (cr.read() != 'o' ||
                cr.read() != 't' ||
                cr.read() != ' ' ||
                cr.read() != 'e' ||
                cr.read() != '3') {
              logAnalyseError("'NOT e3' expected", false);
              return;
            }
            stateCount = 3;
            stateVars[3] = VAL_VAR_FALSE;
            parseState = BEFORE_EXPR34;
            firstParse = true;
            continue;
          }
          logAnalyseError("'e3' or 'NOT e3' expected", false);
          return;

        case BEFORE_EXPR34: // ' ' at start or
                            // 'OR' or 'AND' or 'XOR' or
                            // ')'
          if (c == ')') {
            if (braceStackIndex <= 0) {
              logAnalyseError("too much closing braces", true);
              return;
            }
            braceStackIndex -= 1;
            tmp = braceStack[braceStackIndex];
            // A brace opened before e2 and closed after e3 would group "e2 op e3" to the right,
            // which the left-to-right chain cannot represent, so the text is treated as
            // non-structured without logging.
            if (tmp == BEFORE_VAR2) {
              logAnalyseError("braces not kup-conform", false);
              return;
            }
            if (tmp != BEFORE_VAR1 && tmp != BEFORE_VAR3) {
              logAnalyseError("wrong braces", true);
              return;
            }
            firstParse = false;
            continue;
          }
          if (firstParse) {
            firstParse = false;
            if (c != ' ') {
              logAnalyseError("' ' expected", true);
              return;
            }
            continue;
          }
          if (c == ' ') {
            continue;
          }
          if (c == 'o') {
            if (cr.read() != 'r') {
              logAnalyseError("'OR' expected", false);
              return;
            }
            stateCount = 4;
            stateExpr34 = VAL_EXPR_OR;
            parseState = BEFORE_VAR4;
            firstParse = true;
            continue;
          }
          if (c == 'a') {
            if (cr.read() != 'n' ||
                cr.read() != 'd' ) {
              logAnalyseError("'AND' expected", false);
              return;
            }
            stateCount = 4;
            stateExpr34 = VAL_EXPR_AND;
            parseState = BEFORE_VAR4;
            firstParse = true;
            continue;
          }
          if (c == 'x') {
            if (cr.read() != 'o' ||
                cr.read() != 'r' ) {
              logAnalyseError("'XOR' expected", false);
              return;
            }
            stateCount = 4;
            stateExpr34 = VAL_EXPR_XOR;
            parseState = BEFORE_VAR4;
            firstParse = true;
            continue;
          }
          logAnalyseError("expression after e3 expected", false);
          return;

        case BEFORE_VAR4: // 'NOT ' or 'e4' or ' ' or '('
          if (c == '(') {
            if (braceStackIndex >= braceStack.length) {
              logAnalyseError("too much braces", true);
              return;
            }
            braceStack[braceStackIndex++] = BEFORE_VAR4;
            firstParse = false;
            continue;
          }
          if (firstParse) {
            firstParse = false;
            if (c != ' ') {
              logAnalyseError("' ' expected", true);
              return;
            }
            continue;
          }
          if (c == ' ') {
            continue;
          }
          if (c == 'e') {
            if (cr.read() != '4') {
              logAnalyseError("'e4' expected", false);
              return;
            }
            stateCount = 4;
            stateVars[4] = VAL_VAR_TRUE;
            parseState = BEFORE_END;
            firstParse = true;
            continue;
          }
          if (c == 'n') {
            if (cr.read() != 'o' ||
                cr.read() != 't' ||
                cr.read() != ' ' ||
                cr.read() != 'e' ||
                cr.read() != '4') {
              logAnalyseError("'NOT e4' expected", false);
              return;
            }
            stateCount = 4;
            stateVars[4] = VAL_VAR_FALSE;
            parseState = BEFORE_END;
            firstParse = true;
            continue;
          }
          logAnalyseError("'e4' or 'NOT e4' expected", false);
          return;

        case BEFORE_END: // ')' or ' '
          if (c == ')') {
            if (braceStackIndex <= 0) {
              logAnalyseError("too much closing braces", true);
              return;
            }
            braceStackIndex -= 1;
            tmp = braceStack[braceStackIndex];
            // After e4 only braces around the whole start or around e4 alone fit the chain; braces
            // opened before e2 or e3 group to the right.
            if (tmp == BEFORE_VAR2 || tmp == BEFORE_VAR3) {
              logAnalyseError("braces not kup-conform", false);
              return;
            }
            if (tmp != BEFORE_VAR1 && tmp != BEFORE_VAR4) {
              logAnalyseError("wrong braces", true);
              return;
            }
            firstParse = false;
            continue;
          }
          if (c == ' ') {
            continue;
          }
          logAnalyseError("unknown chars at end", false);
          return;
        }
      }
    }catch(EOFException e) {
      // End of text is only acceptable right after a complete term; ending after an operator or
      // inside "NOT" is a syntax error.
      if (midToken) {
        logAnalyseError("syntax error", true);
        return;
      }
      switch (parseState) {
      case BEFORE_EXPR12:
      case BEFORE_EXPR23:
      case BEFORE_EXPR34:
      case BEFORE_END:
        break;
      default:
        logAnalyseError("syntax error", true);
        return;
      }
      // Every '(' must have been closed; for example "(e1 OR e2" is rejected here.
      if (braceStackIndex > 0) {
        logAnalyseError("too much open braces", true);
        return;
      }
      // Only reached after consuming the whole text, so kupLogic is true exactly when the text
      // matched the chain.
      kupLogic = true;
    }
  }

  /**
   * Folds the terms strictly left to right, ((v1 op12 v2) op23 v3) op34 v4, which matches the
   * brace layout written by _setValue.
   */
  private String evalResult() {
    if (!kupLogic) return "";
    boolean result = false;
    if (stateCount >= 1) {
      result = getVarValue(1);
      if (stateCount >= 2) {
        // Example with AND then OR and values e1 "1", e2 "0", e3 "1": true AND false gives false,
        // then false OR true gives true, so "1" is returned.
        result = evalExpr(result, stateExpr12, getVarValue(2));
        if (stateCount >= 3) {
          result = evalExpr(result, stateExpr23, getVarValue(3));
          if (stateCount >= 4) {
            result = evalExpr(result, stateExpr34, getVarValue(4));
          }
        }
      }
    }
    return result ? "1" : "0";
  }

  /**
   * Reads the linked variable as a boolean and applies the term's negation; an unlinked term
   * counts as false before negation, so "NOT e2" without a variable is true.
   */
  private boolean getVarValue(int varNo) {
    boolean ret = false;
    if (varNo >= 0 && varNo <= 4) {
      if (variables[varNo] != null) {
        String val = variables[varNo].getValue();
        // Null, empty, "0", "off" and "false" in any case are false; every other text, such as
        // "1", "ON" or "2.5", is true.
        ret = val == null || val.length() <= 0 || val.equals("0") || val.equalsIgnoreCase("OFF") || val.equalsIgnoreCase("FALSE") ? false : true;
      }
      // Example: value "ON" with the term set to NOT gives true, flipped to false.
      if (stateVars[varNo] == VAL_VAR_FALSE) ret = !ret;
      return ret;
    }
    return false;
  }

  /**
   * Any operator code other than the three known ones yields false regardless of the inputs.
   */
  private boolean evalExpr(boolean b1, int expr, boolean b2) {
    switch (expr) {
      case VAL_EXPR_OR:  if ((b1) || (b2)) return true; return false;
      case VAL_EXPR_AND: if ((b1) && (b2)) return true; return false;
      case VAL_EXPR_XOR: return b1 ^ b2;
    }
    return false;
  }

  /**
   * Resolves the names m and e1 to e4 used in inherited expressions to the linked variables; a
   * known name without a linked variable becomes a constant "0", and any other name gives null.
   */
  protected Variable findExpressionVariable(String aName) {
    Variable var = null;
    if (aName.equals("m")) var = variables[0];
    else
    if (aName.equals("e1")) var = variables[1];
    else
    if (aName.equals("e2")) var = variables[2];
    else
    if (aName.equals("e3")) var = variables[3];
    else
    if (aName.equals("e4")) var = variables[4];
    else return null;
    if (var != null) return var;
    return new Variable.ConstVariable(aName, "0");
  }

  /**
   * True exactly for the five names above, whether or not a variable is linked to them.
   */
  protected boolean testExpressionVariable(String aName) {
    if (findExpressionVariable(aName) != null) return true;
    return false;
  }

}
