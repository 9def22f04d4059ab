/*
 * Exposes the dialog's point-list status as the variable @pointlists, whose base value is the
 * number of point lists and whose read-only part "available" is "1" while every list holds data.
 * The value of "available" is computed from the dialog's PointListHome each time it is read.
 * PointListHome.setPoints calls checkPointListsState after each write, which fires a change only
 * while the variable is activated.
 */
package de.sytanex.ddc4000.uiclient.dt.graph;

import de.sytanex.ddc4000.uiclient.dt.Center;
import de.sytanex.ddc4000.uiclient.dt.Dialog;
import de.sytanex.ddc4000.uiclient.dt.variable.Variable;

////////////////////////////////////////////////////////////////////////////
/// The Variable @pointlists for managing the Availability of all 
/// Point-Lists of the Dialog
////////////////////////////////////////////////////////////////////////////
public final class PointListsVariable extends Variable {

    ////////////////////////////////////////////////////////////////////////////
    /// Name of the Variable
    public static final String VAR_NAME = "@pointlists";

    ////////////////////////////////////////////////////////////////////////////
    /// Part of Variable to inform, if all PointLists are available ("1") or not ("0")
    public static final String PART_AVAILABE = "available";

    ////////////////////////////////////////////////////////////////////////////
    /// Dialog for this Variable
    private Dialog dialog;

    ////////////////////////////////////////////////////////////////////////////
    /// Constructor
    public PointListsVariable(Center aCenter, Dialog aDialog) {
        // Passes the center and the two numbers 2 and 4 to the Variable constructor, then fixes
        // the name to @pointlists.
        super(aCenter, 2, 4);
        setName(VAR_NAME);
        dialog = aDialog;
    }

    ////////////////////////////////////////////////////////////////////////////
    @Override
    protected void dispose() {
        // Clearing the dialog makes a later read of "available" return "0" instead of reaching the
        // dialog.
        dialog = null;
        super.dispose();
    }

    ////////////////////////////////////////////////////////////////////////////
    /// sets the Variable to activated, deactivated
    /// on activation sets the value for "@pointlists" to the number
    /// of PointLists of the Dialog
    @Override
    public void setActivated(boolean activate) {
        // Repeating the current state does nothing, so the value is only set on a real switch to
        // active.
        if (activate == isActivated()) {
            return;
        }
        if (activate == true) {
            // The list count is read once, at activation; lists created later do not change this
            // value until the variable is activated again.
            _setValue(dialog.getPointListHome().getPointListCount());
        }
        super.setActivated(activate);
    }

    ////////////////////////////////////////////////////////////////////////////
    /// setting the whole Variable isn't allowed
    @Override
    public void setValue(char[] aCa, int aOffset, int aCount) {
        // throw all control-calls away
        throw new IllegalStateException("can't set this");
    }

    ////////////////////////////////////////////////////////////////////////////
    /// interception-method to retrieve the value of
    /// of "available"-part
    @Override
    public String getValuePart(String part) {
        if (part.equals(PART_AVAILABE)) {
            // Evaluated on every read, so the answer always matches the current point counts
            // without any stored copy.
            if (dialog != null && dialog.getPointListHome().isAvailable()) {
                return "1";
            }
            return "0";
        }
        return super.getValuePart(part);
    }

    ////////////////////////////////////////////////////////////////////////////
    /// checks if a value-part can be set
    /// the part "available" can't be set, so return false for it
    /// while the Variable is activated
    @Override
    public boolean isValidValuePart(String part, char[] ca, int offset, int count) {
        // While the variable is not activated every part counts as valid, including "available".
        if (isActivated() == false) {
            return true;
        }
        if (part.equals(PART_AVAILABE)) {
            return false;
        }
        return super.isValidValuePart(part, ca, offset, count);
    }

    ////////////////////////////////////////////////////////////////////////////
    /// sets the given part with ca. Setting the part "available"
    /// is ignored.
    @Override
    public void setValuePart(String part, char[] ca, int offset, int count) {
        // Writes to "available" are dropped without an error, because its value always comes from
        // the point lists.
        if (part.equals(PART_AVAILABE)) {
            // we don't accept setting this
            return;
        }
        super.setValuePart(part, ca, offset, count);
    }

    ////////////////////////////////////////////////////////////////////////////
    /// fires the change event for the "@pointlists.available" value,
    /// if the Variable is activated
    public void checkPointListsState() {
        // An inactive variable fires nothing, so writing points before activation raises no change
        // event.
        if (isActivated()) {
            fireValueChanged();
        }
    }
}
