/*
 * Action that adds the value, after variable substitution, to the target variable, choosing the
 * arithmetic by the variable's class. Numbers add as doubles, text is appended, and date and time
 * variables add an int to their stored long read as an int. Other variables fall back to
 * arithmetic chosen by their value type.
 */
package de.sytanex.ddc4000.uiclient.dt.action;

import de.sytanex.ddc4000.uiclient.dt.Center;
import de.sytanex.ddc4000.uiclient.dt.Dialog;
import de.sytanex.ddc4000.uiclient.dt.variable.DateVariable;
import de.sytanex.ddc4000.uiclient.dt.variable.NumberVariable;
import de.sytanex.ddc4000.uiclient.dt.variable.TextVariable;
import de.sytanex.ddc4000.uiclient.dt.variable.TimeVariable;
import de.sytanex.ddc4000.uiclient.dt.variable.Variable;

public final class VarAddAction extends AbstractVarAction {

  public VarAddAction(Center center) {
    super(center);
  }


  @Override
  public boolean execute(Dialog aDialog) {
    // Throws on an invalid configuration before anything is read.
    isValid(true);
    String val = this.center.evalTextWithVariables(this.varValue);
    Variable var = getVariable(true,true);

    if (var instanceof NumberVariable) {
      NumberVariable nvar = (NumberVariable)var;
      // A missing value counts as 0, so adding "2.5" to an empty number variable gives 2.5.
      double d = nvar.getValueAsDouble(0.);
      double inc;
      try {
        inc = Double.valueOf(val).doubleValue();
      } catch (NumberFormatException e) {
        throw new IllegalStateException("value not a number");
      }
      nvar.setValue(d+inc);
    }
    else if (var instanceof TextVariable) {
      String s = var.getValue();
      // Concatenates, so adding "b" to "a" gives "ab".
      var.setValue(s+val);
    }
    else if (var instanceof DateVariable) {
      DateVariable dv = (DateVariable)var;
      int days = (int)dv.getValueAsLong(0l);
      int inc;
      try {
        // Only whole numbers are accepted: "3" adds three to days, while "1.5" throws
        // IllegalStateException.
        inc = java.lang.Integer.parseInt(val);
      } catch (NumberFormatException e) {
        throw new IllegalStateException("value not a number");
      }
      dv.setValue(days+inc);
    }
    else if (var instanceof TimeVariable) {
      TimeVariable tv = (TimeVariable)var;
      int secs = (int)tv.getValueAsLong(0l);
      int inc;
      try {
        inc = java.lang.Integer.parseInt(val);
      } catch (NumberFormatException e) {
        throw new IllegalStateException("value not a number");
      }
      tv.setValue(secs+inc);
    }
    else {
      try {
        int et = var.getValueType();
        // Value types 1 and 2 use long arithmetic and type 3 uses double; Long.MIN_VALUE and NaN
        // are the fallbacks that mark an unreadable current value.
        if (et==1 || et==2) {
          long ival = var.getValueAsLong(Long.MIN_VALUE);
          if (ival==Long.MIN_VALUE) throw new IllegalStateException("value not a number");
          ival += java.lang.Integer.parseInt(val);
          var.setValue(ival);
          return true;
        }
        else if (et==3) {
          double dval = var.getValueAsDouble(Double.NaN);
          if (Double.isNaN(dval)) throw new IllegalStateException("value not a number");
          dval += Double.valueOf(val).doubleValue();
          var.setValue(dval);
          return true;
        }
      } catch (NumberFormatException nfe) {
      }
      // Reached for any other value type, and also when the increment text fails to parse, because
      // that NumberFormatException is swallowed above.
      throw new IllegalStateException("unsupported variable type");
    }

    return true;
  }

  @Override
  public String toString() {
    return "Add";
  }

}
