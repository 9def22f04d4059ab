/*
 * Holds mutable state shared while Init tags are processed. init() counts each call and clears the
 * two flags; startDialog keeps its value across calls.
 */
package de.sytanex.ddc4000.uiclient.dml;

/**
 * Object to hold information in collections of components, which is consumed by the Init tag.
 */
public final class InitDataConsumingObject {
  public boolean dialogFontExists = false;   // "Init" dialog font exists?
  public boolean initWasOk = false;          // reset to false on each init
  public String  startDialog = null;         // the dialog to start
  public int     initcnt = 0;                // counts Inits

  /** just to make countable and to set predefined values */
  void init() {
    // initcnt is incremented on every call and never reset here, so after two Init tags it is 2.
    initcnt++;
    dialogFontExists = false;
    initWasOk   = false;
  }
}
