/*
 * Action that assigns the target variable either a text, after variable substitution, or the
 * result of a numeric expression. In expression mode, the same parser setup as the if-action reads
 * the active dialog's variables as constant snapshots, evaluates the expression and converts the
 * result to suit the target's class. The target is looked up before evaluation and its current
 * value is snapshotted, so an expression like x+1 with x holding 4 reads the old value 4 before
 * the result is written back.
 */
package de.sytanex.ddc4000.uiclient.dt.action;

import de.sytanex.ddc4000.uiclient.dt.Center;
import de.sytanex.ddc4000.uiclient.dt.Dialog;
import de.sytanex.ddc4000.uiclient.dt.variable.DateVariable;
import de.sytanex.ddc4000.uiclient.dt.variable.IntegerVariable;
import de.sytanex.ddc4000.uiclient.dt.variable.NumberVariable;
import de.sytanex.ddc4000.uiclient.dt.variable.TimeVariable;
import de.sytanex.ddc4000.uiclient.dt.variable.Variable;
import de.sytanex.ddc4000.uiclient.util.Logger;
import de.sytanex.ddc4000.uiclient.util.expr.Expression;
import de.sytanex.ddc4000.uiclient.util.expr.NumericExpressionParser;
import de.sytanex.ddc4000.uiclient.util.expr.ParseException;

public final class VarSetAction extends AbstractVarAction {

  /**
   * When set, it takes priority over the inherited value.
   */
  private String expression = null;

  public VarSetAction(Center center) {
    super(center);
  }

  public void setExpression(String string) {
    this.expression = string;
  }

  @Override
  public boolean execute(Dialog aDialog) {
    String newval = null;
    if (this.expression!=null) {
      evalExpression(getVariable(true,true));
    } else {
      // Plain mode: the value text is substituted and stored as text.
      newval = this.center.evalTextWithVariables(this.varValue);
      Variable var = getVariable(true,true);
      var.setValue(newval);
    }
    return true;
  }

  /**
   * Evaluiert einen allgemeinen Ausdruck
   * @param aVar Zielvariable
   */
  private void evalExpression(Variable aVar) {
    if (this.expression==null || aVar==null) return;
    // Unknown names resolve to the active dialog's variables. Integer, time and date variables
    // become ints, and number and other variables become doubles, with 0 as the fallback. Null
    // leaves a name unresolved, for example when its value is not numeric.
    NumericExpressionParser nep = new NumericExpressionParser() {
      @Override
      public Expression getLValue(String aName) {
        Expression ex = super.getLValue(aName);
        if (ex!=null) return ex;
        Variable var = VarSetAction.this.center.getActDialog().getVariable(aName, false);
        if (var==null) {
          Logger.info("set-action: Variable '"+aName+"' not found");
          return null;
        }
        try {
          if (var instanceof IntegerVariable) {
            return new ConstIntegerLValue((int)var.getValueAsLong(0l));
          }
          if (var instanceof NumberVariable) {
            return new ConstDoubleLValue(var.getValueAsDouble(0.));
          }
          if (var instanceof TimeVariable) {
            return new ConstIntegerLValue((int)var.getValueAsLong(0l));
          }
          if (var instanceof DateVariable) {
            return new ConstIntegerLValue((int)var.getValueAsLong(0l));
          }
          return new ConstDoubleLValue(var.getValueAsDouble(0.));
        } catch (NumberFormatException e) {
          Logger.info("set-action: Variable '"+aName+"' is not a number");
          return null;
        }
      }
    };
    try {
      Expression e = nep.parse(this.expression);
      Object result = e.evaluate();
      // A null result leaves the target unchanged.
      if (result==null) return;
      if (aVar instanceof IntegerVariable) {
        ((IntegerVariable)aVar).setValue(NumericExpressionParser.toIntegerValue(result));
      }
      else if (aVar instanceof NumberVariable) {
        ((NumberVariable)aVar).setValue(NumericExpressionParser.toDoubleValue(result));
      }
      else if (aVar instanceof DateVariable) {
        ((DateVariable)aVar).setValue(NumericExpressionParser.toIntegerValue(result));
      }
      else if (aVar instanceof TimeVariable) {
        ((TimeVariable)aVar).setValue(NumericExpressionParser.toIntegerValue(result));
      }
      else if (aVar.isEditable() && (aVar.getValueType()==1 || aVar.getValueType()==2)) {
        // Other editable variables of value type 1 or 2 receive the integer result as text; every
        // remaining variable receives the result's toString.
        aVar.setValue(String.valueOf(NumericExpressionParser.toIntegerValue(result)));
      }
      else {
        aVar.setValue(result.toString());
      }
      return;
    } catch (ParseException pe) {
      // Parse errors are logged and leave the target unchanged, while execute still reports
      // completion.
      Logger.info("Error in expression of set-action: " + pe.getMessage());
      return;
    }
  }

  @Override
  public String toString() {
    // Includes the variable name and expression only in expression mode.
    if (this.expression!=null) return "Set var='"+this.varName+"' expr='"+this.expression+"'";
    return "Set";
  }

}
