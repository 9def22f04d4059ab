/*
 * Adds a variable binding to actions: a name and a value are stored, and getVariable resolves the
 * name through the Center's active dialog on first use and caches the result. Changing the name
 * drops the cache, so the next lookup resolves the new name. Validation requires a non-empty name.
 */
package de.sytanex.ddc4000.uiclient.dt.action;

import de.sytanex.ddc4000.uiclient.dt.Center;
import de.sytanex.ddc4000.uiclient.dt.variable.Variable;

public abstract class AbstractVarAction extends AbstractAction
{
  String varName;

  String varValue;

  Variable variable;

  protected AbstractVarAction(Center center)
  {
    super(center);
  }

  public String getVarName()
  {
    return varName;
  }

  public void setVarName(String varName)
  {
    this.varName = varName;
    // Clears the cached Variable so getVariable looks up the new name instead of returning the old
    // binding.
    this.variable = null;
  }

  public String getValue()
  {
    return varValue;
  }

  public void setValue(String value)
  {
    this.varValue = value;
  }

  public final Variable getVariable(boolean forWriting, boolean throwOnError)
  {
    if (variable == null) {
      if (!isValid(throwOnError)) {
        return null;
      }
      // If the lookup returns null, the cache stays empty, so the next call tries the lookup
      // again.
      variable = center.getActDialog().getVariable(varName, throwOnError);
      if (variable == null) {
        return null;
      }
    }
    // Checked on every call, as the cached variable may first have been looked up for reading.
    if (forWriting) {
      if (!variable.isEditable()) {
        if (!throwOnError) {
          return null;
        }
        throw new IllegalStateException("variable '" + varName
            + "' not editable");
      }
    }
    return variable;
  }

  public boolean isValid(boolean throwOnError)
  {
    if (!super.isValid(throwOnError)) {
      return false;
    }
    if ((varName == null) || (varName.length() <= 0)) {
      if (!throwOnError) {
        return false;
      }
      throw new IllegalStateException("varname not set");
    }
    return true;
  }

  public String toString()
  {
    return super.toString() + " var='" + varName + "' value='" + varValue
        + "'";
  }
}
