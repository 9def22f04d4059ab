/*
 * Action that sends a text, after variable substitution, over center.comm and, in exit mode, then
 * locks user input of the dialog. It carries only a value, never a variable name.
 */
package de.sytanex.ddc4000.uiclient.dt.action;

import de.sytanex.ddc4000.uiclient.dt.Center;
import de.sytanex.ddc4000.uiclient.dt.Dialog;

public final class SendAction extends AbstractAction {

  public static final int TYPE_EXIT = 0;
  public static final int TYPE_CONT = 1;

  private String sendData;
  /**
   * TYPE_CONT by default; setActionType accepts only TYPE_EXIT and TYPE_CONT and throws on
   * anything else.
   */
  private int actionType = TYPE_CONT;

  public SendAction(Center center) {
    super(center);
  }


  @Override
  public String getValue() {
    return this.sendData;
  }


  @Override
  public void setValue(String value) {
    this.sendData = value;
  }


  @Override
  public void setVarName(String value) {
    // Always throws, because this action has no target variable.
    throw new IllegalStateException("varname not allowed");
  }


  public int getActionType() {
    return this.actionType;
  }

  public void setActionType(int type) {
    if (type!=TYPE_EXIT && type!=TYPE_CONT) throw new IllegalStateException("bad action type");
    this.actionType = type;
  }


  @Override
  public boolean execute(Dialog aDialog) {
    if (this.sendData==null) throw new IllegalStateException("no data set");
    String data = this.center.evalTextWithVariables(this.sendData, true);
    // An empty result after substitution sends nothing and also skips the input lock.
    if (data.length()>0) {
      this.center.comm.send(data);
      if (this.actionType == TYPE_EXIT) {
        // Benutzereingaben sperren
        this.center.lockDialogInput();
      }
    }
    return true;
  }

  @Override
  public String toString() {
    return "Send";
  }

}
