/*
 * Action that asks Center to fetch a resource by object id and save it under a file name; both
 * must be set through the setters before execute.
 */
package de.sytanex.ddc4000.uiclient.dt.action;

import de.sytanex.ddc4000.uiclient.dt.Center;
import de.sytanex.ddc4000.uiclient.dt.Dialog;

public final class LoadResourceAction extends AbstractAction {

  private String objectId = null;
  private String saveFilename = null;

  public LoadResourceAction(Center center) {
    super(center);
  }


  public String getSaveFilename() {
    return this.saveFilename;
  }

  public void setSaveFilename(String aSaveFilename) {
    this.saveFilename = aSaveFilename;
  }

  public void setObjectId(String anObjectId) {
    this.objectId = anObjectId;
  }

  public String getObjectId() {
    return this.objectId;
  }

  @Override
  public boolean execute(Dialog aDialog) {
    // If either value is missing, it throws IllegalStateException and nothing is fetched;
    // otherwise it reports completion by returning true.
    if (this.objectId!=null && this.saveFilename!=null) this.center.getAndSaveResource(this.objectId, this.saveFilename);
    else throw new IllegalStateException("no data set");
    return true;
  }

  @Override
  public String toString() {
    return "LoadResource";
  }

}
