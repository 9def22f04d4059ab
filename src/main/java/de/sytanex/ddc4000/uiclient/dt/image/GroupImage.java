/*
 * An Image that belongs to an ImageGroup and stands for one variable value. matches asks the
 * variable to compare itself against that value using the stored compare type. The comparison is
 * numeric when the compare type is 0 to 5, the value parsed as a number, and the variable's value
 * type is not 0; otherwise the string is compared. Changing the value or the compare type requires
 * the image to be deactivated.
 */
package de.sytanex.ddc4000.uiclient.dt.image;

import de.sytanex.ddc4000.uiclient.dt.Center;
import de.sytanex.ddc4000.uiclient.dt.Dialog;
import de.sytanex.ddc4000.uiclient.dt.variable.Variable;
import de.sytanex.ddc4000.uiclient.util.Uties;

/**
 * A specialized Image which is displayed only for a specific variable value.
 * A group image is never usefull used standalone (logically)
 * A GroupImage is activated in most cases in the activated of the parent Group,
 * also the performance impact of activation should be minimized.
 */
public class GroupImage extends Image
{
    private String varValue = null;
    /**
     * Stays NaN until a numeric compare type and a value are both set, or when the value does not
     * parse.
     */
    private double varValueAsDouble = Double.NaN;
    private int compareType = 0;
    private boolean isNumCompare = false;

    public GroupImage(Center center, Dialog dialog) {
        super(center, dialog);
        setForbidden(3);
    }

    /** @see Component#setActivated(boolean) */
    public void setActivated(boolean activated) {
        if (this.activated == activated)
            return;
        if (activated) {
            super.setActivated(true);
        }
        else
            super.setActivated(false);
    }

    public String getVarValue() {
        return varValue;
    }

    public void setVarValue(String aVarValue) {
        ensureDeactivated();
        this.varValue = aVarValue;
        // Parses only when a numeric compare type is already set. setCompareType parses in the
        // other order, so either call order fills varValueAsDouble.
        if (isNumCompare && (aVarValue != null))
            varValueAsDouble = Uties.parseDouble(aVarValue, Double.NaN);
    }

    public boolean matches(Variable aVariable) {
        if ((aVariable == null) || (varValue == null))
            return false;
        // Falls back to the string comparison when the value did not parse or the variable's value
        // type is 0.
        if (isNumCompare && !Double.isNaN(varValueAsDouble) && (aVariable.getValueType() != 0))
            return aVariable.compareTo(compareType, varValueAsDouble);
        else
            return aVariable.compareTo(compareType, varValue);
    }


    public void setCompareType(String aCompareType) {
        ensureDeactivated();
        final int t = Variable.getCompareType(aCompareType);
        // A negative result from Variable.getCompareType means the name was not recognised.
        if (t < 0)
            throw new IllegalStateException("bad compare type");
        compareType = t;
        // compare types 0 to 5 compare numerically
        if ((t == 0) || (t == 1) ||
             (t == 3)  || (t == 2) ||
             (t == 5)  || (t == 4)) {
            isNumCompare = true;
            if (varValue != null)
                varValueAsDouble = Uties.parseDouble(varValue, Double.NaN);
        }
        else
            isNumCompare = false;
    }
}
/* end of file */
