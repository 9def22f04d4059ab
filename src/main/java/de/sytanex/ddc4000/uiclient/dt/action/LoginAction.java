/*
 * Action that hands login handling to Center and always reports completion by returning true from
 * execute.
 */
package de.sytanex.ddc4000.uiclient.dt.action;

import de.sytanex.ddc4000.uiclient.dt.Center;
import de.sytanex.ddc4000.uiclient.dt.Dialog;

public final class LoginAction extends AbstractAction {
  
  public LoginAction(Center center) {
    super(center);
  }
  
  @Override
  public String toString() {
    return "Login";
  }

  @Override
  public boolean execute(Dialog aDialog) {
    this.center.handleLoginAction();
    return true;
  }

}
