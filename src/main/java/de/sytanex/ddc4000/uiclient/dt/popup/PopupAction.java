/*
 * Shows or runs a popup for a dialog as an action. The popup is either set directly or looked up
 * by name in the dialog's popup definition home on the first execute, and it is then kept in the
 * field. setPopupName clears that field so the next execute looks the name up again. The setters
 * only store values. execute copies the variable and the execute mode onto the popup, and then
 * either runs its only entry at once or copies the position and width values and makes it the
 * dialog's active popup. A dialog may have only one active popup at a time.
 */
package de.sytanex.ddc4000.uiclient.dt.popup;

import de.sytanex.ddc4000.uiclient.dt.Center;
import de.sytanex.ddc4000.uiclient.dt.Dialog;
import de.sytanex.ddc4000.uiclient.dt.action.AbstractAction;
import de.sytanex.ddc4000.uiclient.dt.variable.Variable;

/**
 * Implementation der popup-Action.
 * Diese Action zeigt ein Popup an oder fuehrt es aus.
 * Das Popup wird direkt gesetzt oder ueber seinen Namen in der
 * Popup-Home des Dialogs gesucht.
 * Ist autoExecOnSingleEntry gesetzt und hat das Popup nur ein Element,
 * wird dieses Element sofort ausgefuehrt.
 */
public final class PopupAction extends AbstractAction
{
/**
 * Gesetzte Popup-Definition.
 */
 private Popup popup;
/**
 * Name der gesetzten Popup-Definition.
 */
 private String popupName;
/**
 * Gesetzte Variable, die geaendert werden soll.
 */
 private String varName;
/**
 * Steuerung des Verhalten, ob die Action den Content
 * ausfuehrt oder nur anzeigt.
 */
 private boolean executeMode;
/**
 * Absolute X-Position der Popup-Action.
 */
 private int popupX = 0;

/**
 * Absolute Y-Position der Popup-Action.
 */
 private int popupY = 0;

/**
 * Horizontale Position der Popup.
 */
 private int popupHorPosition;

/**
  * Vertikale Position der Popup.
  */
 private int popupVerPosition;

/**
  * Minimale Breite der Popup.
  */
 private int popupMinWidth = Integer.MIN_VALUE;

/**
  * Offset der minimalen Breite der Popup.
  */
 private int popupMinWidthOffset = Integer.MIN_VALUE;

/**
  * Maximale Breite der Popup.
  */
 private int popupMaxWidth = Integer.MIN_VALUE;

/**
  * Offset der maximalen Breite der Popup.
  */
 private int popupMaxWidthOffset = Integer.MIN_VALUE;

/**
 * Automatische Ausfuehrung des Contents, wenn die
 * Popup nur ein Element lang ist.
 */
 private boolean autoExecOnSingleEntry = false;

/**
 * Popup-Action initialisieren.
 */ 
 public PopupAction(Center aCenter, boolean anExecuteMode)
 {
 	super(aCenter);
 	// Default placement values. They reach the popup unchanged unless setPopupHorPosition or
 	// setPopupVerPosition is called.
 	popupHorPosition = 1;
 	popupVerPosition = 3;
 	// executeMode is fixed at construction. It is handed to the popup on every execute, and it
 	// also picks the label returned by toString.
 	executeMode  = anExecuteMode;
 }

/**
 * Setzt die Popup-Definition, auf die
 * diese Action angewendet werden soll.
 */
 public void setPopup(Popup aPopup)
 /*-----------------------------*/
 {
 	// A popup set here is used as is: execute does not consult popupName while this field is
 	// non-null.
 	popup = aPopup;
 }

/**
 * Liefert das Popup dieser Action.
 * Rueck: Popup oder null
 */ 
 public Popup getPopup()
 /*---------------------*/
 {
 	return popup;
 }

/**
 * Merkt sich den Popup-Namen und setzt das gefunden Popup auf null.
 */
 public void setPopupName(String aPopupName)
 /*----------------------------------------*/
 {
 	popupName = aPopupName;
 	// Clearing the popup forces execute to resolve the new name. Without this, a popup that was
 	// set or found earlier would go on being used.
 	popup = null;
 }

/**
 * Setzt die absolute X-Position der Popup-Action.
 */
 public void setPopupX (int x)
 /*--------------------------*/
 {
 	popupX = x;
 }

/**
 * Setzt die absolute Y-Position der Popup-Action.
 */ 
 public void setPopupY (int y)
 /*--------------------------*/
 {
 	popupY = y;
 }
 
/**
 * Setzt die horizontale Position der Popup.
 */
 public void setPopupHorPosition(int aHorPosition)
 /*---------------------------------------------*/
 {
 	popupHorPosition = aHorPosition;
 }

/**
 * Setzt die vertikale Position der Popup.
 */ 
 public void setPopupVerPosition(int aVerPosition)
 /*---------------------------------------------*/
 {
 	popupVerPosition = aVerPosition;
 }

/**
 * Liefert die maximale Breite der Popup.
 */ 
 public int getPopupMaxWidth()
 /*--------------------------*/
 {
 	return popupMaxWidth;
 }

/**
 * Setzt die maximale Breite der Popup.
 */ 
 public void setPopupMaxWidth(int aMaxWidth)
 /*----------------------------------------*/
 {
 	// Stays Integer.MIN_VALUE until this is called, and execute copies whatever value is held to
 	// the popup. The same holds for the minimum width and both offsets.
 	popupMaxWidth = aMaxWidth;
 }

/**
 * Liefert das Offset fuer die Berechnug der maximalen Breite.
 */ 
 public int getPopupMaxWidthOffset()
 /*--------------------------------*/
 {
 	return popupMaxWidthOffset;
 }

/**
 * Setzt das Offset fuer die Berechnug der maximalen Breite.
 */
 public void setPopupMaxWidthOffset(int aMaxWidthOffset)
 /*----------------------------------------------------*/
 {
 	popupMaxWidthOffset = aMaxWidthOffset;
 }

/**
 * Liefert die minimale Breite der Popup.
 */ 
 public int getPopupMinWidth()
 /*--------------------------*/
 {
 	return popupMinWidth;
 }

/**
 * Setzt die minimale Breite der Popup.
 */ 
 public void setPopupMinWidth(int aMinWidth)
 /*----------------------------------------*/
 {
 	popupMinWidth = aMinWidth;
 }

/**
 * Liefert das Offset fuer die Berechnug der minimalen Breite.
 */ 
 public int getPopupMinWidthOffset()
 /*--------------------------------*/
 {
 	return popupMinWidthOffset;
 }

/**
 * Setzt das Offset fuer die Berechnug der minimalen Breite.
 */
 public void setPopupMinWidthOffset(int aMinWidthOffset)
 /*----------------------------------------------------*/
 {
 	popupMinWidthOffset = aMinWidthOffset;
 }

/**
 * Setzt die automatische Ausfuehrung des Contents bei Popup
 * mit nur einem Element.
 */
 public void setAutoExecOnSingleEntry(boolean autoExec)
 /*---------------------------------------------------*/
 {
 	// Only checked in execute, together with the popup's entry count at that moment.
 	autoExecOnSingleEntry = autoExec;
 }

/**
 * Merkt sich die zu veraendernde Variable.
 */ 
 @Override
 public void setVarName(String aVarName)
 /*------------------------------------*/
 {
 	// Only the name is stored. The variable itself is looked up again on every execute, through
 	// the center's active dialog.
 	varName = aVarName;
 }

/**
 * Fuehrt die Popup-Action aus. Es werden die eigenen
 * Attribute der Popup-Definition uebergeben.
 * Anschliessend wird die Popup angezeigt.
 */ 
 @Override
 public boolean execute(Dialog aDialog)
 /*-----------------------------------*/
 {
 //aktiven Dialog pruefen
 	if (aDialog == null)
 		throw new IllegalStateException("No active dialog for popup-action found");
 //Nur ein Popup darf aktiv sein
 	if (aDialog.getActivePopup() != null)
 		throw new IllegalStateException("recursive popup-action found");
 	// The popup is resolved only once. After a successful lookup it stays in the field, so later
 	// calls skip the home until setPopupName clears it again.
 	if (popup == null)
 	{
 		// Neither a popup nor a name is set, so there is nothing to look up.
 		if (popupName == null)
 			throw new IllegalStateException("No popup for popup-action defined");
 	//jetzt in der Popup-Definitionshome nachsehen
 		popup = aDialog.getPopupDefHome().get(popupName);
 		// A lookup that returns null aborts the action instead of leaving the field null.
 		if (popup == null)//Abbruch, es sollte nun vorhanden sein
 			throw new IllegalStateException("popup '" + popupName + "' not found");
 	}
 //gesetzte Variable ermitteln
 	Variable var = (varName == null) ? null :
 	               center.getActDialog().getVariable(varName, true);
 //Variable und Modus setzen
 	popup.setVariable(var);
 	// The variable and the mode are written onto the popup object itself before either branch
 	// runs, so an auto-executed single entry sees them too.
 	popup.setExecuteMode(executeMode);
 	
 	// Example: with autoExecOnSingleEntry set, a popup with one entry runs entry 0 at once, and a
 	// popup with two entries is shown. In the auto-exec case the popup is neither positioned nor
 	// made active.
 	if (autoExecOnSingleEntry && (popup.getEntryCount() == 1))
 		//nur einer lang, dann direkt ausfuehren
 		popup.executeEntry(0);
 	else
 	{
 	 //absolute Angaben ueberschreiben die Angaben der PopupDefinition
 		popup.setX(popupX);
 		popup.setY(popupY);
 		popup.setHorPosition(popupHorPosition);
 		popup.setVerPosition(popupVerPosition);
 		// The width values are copied even if they were never set. In that case the popup receives
 		// Integer.MIN_VALUE.
 		popup.setMaxWidth(popupMaxWidth);
 		popup.setMaxWidthOffset(popupMaxWidthOffset);
 		popup.setMinWidth(popupMinWidth);
 		popup.setMinWidthOffset(popupMinWidthOffset);
 		
 	 //Popup anzeigen
 		aDialog.setActivePopup(popup);
 	}
 	// Always false, whether the popup was shown or its single entry was run.
 	return false;
 }

/**
 * Erzeugt einen String fuer die Anzeige der Action.
 * Rueck: String fuer die Anzeige
 */
 @Override
 public String toString()
 /*---------------------*/
 {
 	// The label depends only on the mode given to the constructor.
 	if (executeMode)
 		return "DoPopup";
 	return "ShowPopup";
 }
}
