/*
 * Action block that also carries a display label, an action key and a width, for use as a
 * selectable list entry. The label is resolved through evalTextWithVariables once, at
 * construction, so later variable changes do not alter it.
 */
package de.sytanex.ddc4000.uiclient.dt.action;

import de.sytanex.ddc4000.uiclient.dt.Center;
import de.sytanex.ddc4000.uiclient.dt.Dialog;

public final class ListAction extends ActionBlock {

  private Dialog dialog;
  private String label;
  private String actionKey;
  /**
   * Holds Integer.MIN_VALUE until setWidth is called.
   */
  private int width = java.lang.Integer.MIN_VALUE;


  public ListAction(Center center, Dialog dialog, String label) {
    super(center);
    this.dialog = dialog;
    // Null or empty labels are rejected before evaluation.
    if (label==null || label.length()<=0) throw new IllegalArgumentException("bad label");
    this.label = center.evalTextWithVariables(label);
  }


  public String getLabel() {
    return this.label;
  }

  public String getActionKey() {
    return this.actionKey;
  }

  public void setActionKey(String string) {
    this.actionKey = string;
  }

  public int getWidth() {
    return this.width;
  }

  public void setWidth(int aWidth) {
    this.width = aWidth;
  }
}
