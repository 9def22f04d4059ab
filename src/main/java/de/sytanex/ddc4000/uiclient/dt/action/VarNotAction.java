/*
 * Action that toggles the target variable between empty or zero and the configured value.
 * Non-numeric variables are cleared when filled and set to the value text when empty. Numeric ones
 * become the value when within 1e-7 of zero and become 0 otherwise. For example, with value "1", 0
 * becomes 1 and 3 becomes 0.
 */
package de.sytanex.ddc4000.uiclient.dt.action;

import de.sytanex.ddc4000.uiclient.dt.Center;
import de.sytanex.ddc4000.uiclient.dt.Dialog;
import de.sytanex.ddc4000.uiclient.dt.variable.Variable;
import de.sytanex.ddc4000.uiclient.util.Logger;

public final class VarNotAction extends AbstractVarAction {

  public VarNotAction(Center center) {
    super(center);
  }

  @Override
  public boolean execute(Dialog aDialog) {
    isValid(true);
    if (this.varValue==null) this.varValue="";
    Variable var = getVariable(true,true);

    // A non-editable variable is logged and left unchanged, yet the action still completes.
    if (!var.isEditable()) {
      Logger.info("Error in NOT-Action: Variable '"+var.getName()+"' not editable");
    } else {
      double d = var.getValueAsDouble(Double.NaN);
      if (Double.isNaN(d)) {
        String s = var.getValue();
        if (s!=null && s.length()>0) {
          var.clearValue();
        } else {
          var.setValue(this.varValue);
        }
      } else {
        double nv;
        try {
          nv = Double.valueOf(this.varValue).doubleValue();
        } catch (NumberFormatException e) {
          // A numeric variable combined with non-numeric value text throws.
          throw new IllegalStateException("value not a number");
        }
        if (Math.abs(d)<1.e-7) d = nv;
        else d = 0.;
        var.setValue(d);
      }
    }
    return true;
  }

  @Override
  public boolean isValid(boolean throwOnError) {
    if (!super.isValid(throwOnError)) return false;
    // Beyond the base check, an empty value is rejected here as well.
    if (this.varValue==null || this.varValue.length()<=0) {
      if (!throwOnError) return false;
      throw new IllegalStateException("value is empty");
    }
    return true;
  }

  @Override
  public String toString() {
    return "Not";
  }

}
