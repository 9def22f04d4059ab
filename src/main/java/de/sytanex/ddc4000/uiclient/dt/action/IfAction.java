/*
 * Conditional action that picks one of two action blocks and runs it, keeping that choice across
 * resumes. The condition is either a numeric expression string, evaluated with the active dialog's
 * variables read as constants, or a comparison of the inherited variable against the inherited
 * value using a compare type. execute evaluates the condition once, stores it in lastResult and
 * runs the matching block. When that block returns false, inExecution stays set, so isResumeable
 * and resume keep delegating to the same block without evaluating the condition again.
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

public final class IfAction extends AbstractVarAction {

  private ActionBlock trueActions;
  private ActionBlock falseActions;
  private String compareExpression;
  /**
   * Index obtained from Variable.getCompareType; it stays 0 until setCompareType is called.
   */
  private int compareType = 0;
  /**
   * Set while a branch is unfinished; it is cleared only when the chosen block reports completion
   * by returning true.
   */
  private boolean inExecution;
  /**
   * Branch chosen by the last execute; resume and isResumeable read it, so a resumed run continues
   * in the same block even if the condition would now differ.
   */
  private boolean lastResult;
  /**
   * Build-time switch: true sends addAction into the then-block and false into the else-block, so
   * a builder must call setActiveAddPart(false) before adding else actions.
   */
  private boolean activeAddPart = true;

  public IfAction(Center center) {
    super(center);
    this.trueActions = new ActionBlock(center);
    this.falseActions = new ActionBlock(center);
  }


  public void addAction(Action action) {
    if (this.activeAddPart) addTrueAction(action);
    else addFalseAction(action);
  }

  public boolean getActiveAddPart() {
    return activeAddPart;
  }

  public void setActiveAddPart(boolean b) {
    activeAddPart = b;
  }

  public void addTrueAction(Action action) {
    this.trueActions.addAction(action);
  }

  public void addFalseAction(Action action) {
    this.falseActions.addAction(action);
  }

  public void setCompareExpression(String aCompareExpression) {
    this.compareExpression = aCompareExpression;
  }

  /**
   * Unknown names give a negative index and are rejected with IllegalStateException, leaving the
   * previous compare type in place.
   */
  public void setCompareType(String type) {
    int t = Variable.getCompareType(type);
    if (t<0) throw new IllegalStateException("bad compare type");
    this.compareType = t;
  }

  @Override
  public boolean isValid(boolean throwOnError) throws IllegalStateException {
    // The variable name and value are required only in comparison mode; when an expression is set,
    // only the two blocks are checked.
    if (this.compareExpression == null) {
      if (!super.isValid(throwOnError)) return false;
      if (this.varValue == null) {
        if (!throwOnError) return false;
        throw new IllegalStateException("value not set");
      }
    }
    if (!this.trueActions.isValid(throwOnError)) return false;
    if (!this.falseActions.isValid(throwOnError)) return false;
    return true;
  }

  @Override
  public boolean execute(Dialog aDialog) {
    boolean ret;
    // Reset first, so any failure below falls through to the false block.
    this.lastResult = false;
    this.inExecution = true;
    // A RuntimeException from looking up or comparing the variable is logged and treated as a
    // false condition.
    try {
      if (this.compareExpression != null) {
        this.lastResult = evalExpression();
      } else {
        Variable var = getVariable(false,true);
        // A missing value, a missing variable or a variable with no value all leave lastResult
        // false, so the false block runs.
        if (this.varValue != null) {
          if (var != null) {
            if (var.getValue() != null) this.lastResult = var.compareTo(this.compareType, this.varValue);
          }
        }
      }
    } catch (RuntimeException re) {
      // var. not in current dialog
      Logger.warning("if-action: Variable '"+this.varName+"' not found: "+re);
    }

    if (this.lastResult) {
      ret = this.trueActions.execute(aDialog);
    } else {
      ret = this.falseActions.execute(aDialog);
    }
    // A false return means the block paused; keeping inExecution set lets the caller resume it
    // later.
    if (ret) this.inExecution = false;
    return ret;
  }

  @Override
  public boolean isResumeable() {
    if (!this.inExecution) return false;
    if (this.lastResult) return this.trueActions.isResumeable();
    return this.falseActions.isResumeable();
  }

  @Override
  public boolean resume(Dialog aDialog) {
    boolean ret;
    // If no branch is unfinished, resume starts over with a fresh evaluation.
    if (!this.inExecution) return execute(aDialog);
    if (this.lastResult) {
      ret = this.trueActions.resume(aDialog);
    } else {
      ret = this.falseActions.resume(aDialog);
    }
    if (ret) this.inExecution = false;
    return ret;
  }

  /**
   * Evaluiert einen allgemeinen Ausdruck
   * @return Ergebnis
   */
  private boolean evalExpression() {
    if (this.compareExpression == null) return false;

    // The anonymous parser resolves names the base parser does not know from the active dialog's
    // variables and snapshots their current values. Integer, time and date variables become ints;
    // number and all other variables become doubles, each with 0 as the fallback. For example, an
    // IntegerVariable holding 7 becomes ConstIntegerLValue(7). Returning null leaves a name
    // unresolved.
    NumericExpressionParser nep = new NumericExpressionParser() {
      @Override
      public Expression getLValue(String aName) {
        Expression ex = super.getLValue(aName);
        if (ex!=null) return ex;
        Variable var = IfAction.this.center.getActDialog().getVariable(aName, false);
        if (var==null) {
          Logger.info("if-action: Variable '"+aName+"' not found");
          return null;
        }
        try {
          if (var instanceof IntegerVariable) {
            return new ConstIntegerLValue((int)var.getValueAsLong(0l));
          }
          else if (var instanceof NumberVariable) {
            return new ConstDoubleLValue(var.getValueAsDouble(0.));
          }
          else if (var instanceof TimeVariable) {
            return new ConstIntegerLValue((int)var.getValueAsLong(0l));
          }
          else if (var instanceof DateVariable) {
            return new ConstIntegerLValue((int)var.getValueAsLong(0l));
          }
          else {
            return new ConstDoubleLValue(var.getValueAsDouble(0.));
          }
        } catch (NumberFormatException e) {
          Logger.info("if-action: Variable '"+aName+"' is not a number");
          return null;
        }
      }
    };
    try {
      Expression e = nep.parse(this.compareExpression);
      return NumericExpressionParser.toBooleanValue(e.evaluate());
    } catch (ParseException pe) {
      Logger.info("Error in expression of if-action: " + pe.getMessage());
      return false;
    }
  }

  @Override
  public String toString() {
    return "If";
  }

}
