/*
 * Action that shows a pop dialog by name after writing its configured parameters into that
 * dialog's variables. The dialog is looked up in center.popDialogHome on the first execute and
 * cached, so a later setPopDialogName has no effect.
 */
package de.sytanex.ddc4000.uiclient.dt.action;

import de.sytanex.ddc4000.uiclient.dt.Center;
import de.sytanex.ddc4000.uiclient.dt.Dialog;
import de.sytanex.ddc4000.uiclient.dt.PopDialog;
import de.sytanex.ddc4000.uiclient.dt.variable.Variable;

import java.util.Enumeration;
import java.util.Hashtable;

public final class OpenPopDialogAction extends AbstractAction {

  private String popDialogName;
  private PopDialog popDialog;
  /**
   * Maps variable names to string values; Hashtable rejects null keys and null values.
   */
  private Hashtable params = new Hashtable();

  public OpenPopDialogAction(Center center) {
    super(center);
  }

  public void setPopDialogName(String aPopDialogName) {
    this.popDialogName = aPopDialogName;
  }

  public void addParameter(String aKey, String aValue) {
    this.params.put(aKey, aValue);
  }

  @Override
  public boolean execute(Dialog aDialog) {
    if (this.popDialog==null) {
      if (this.popDialogName==null) throw new IllegalStateException("pop-dialog name not set");
      this.popDialog = this.center.popDialogHome.get(this.popDialogName, true);
    }
    // Opening a dialog that is already active throws instead of reopening it.
    if (this.popDialog.isActivated()) throw new IllegalStateException("pop-dialog allready active");

    Enumeration e = this.params.keys();
    while (e.hasMoreElements()) {
      String key = (String)e.nextElement();
      Variable var = this.popDialog.getVariable(key, false);
      // Keys with no matching variable in the pop dialog are skipped.
      if (var!=null) {
        var.setValue((String)this.params.get(key));
      }
    }
    try {
      this.center.setPopDialog(this.popDialog);
    } catch (RuntimeException exc) {
      exc.printStackTrace();
      return true;
    }
    // Returns false once the pop dialog is shown and true if showing it threw; inside an IfAction,
    // a false result keeps that branch resumable.
    return false;
  }

  @Override
  public String toString() {
    return "OpenPopDialog";
  }

}
