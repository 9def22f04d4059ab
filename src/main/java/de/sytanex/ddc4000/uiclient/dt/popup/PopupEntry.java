/*
 * One entry of a popup: an action block that also carries a display title and a value string, both
 * fixed at construction. isValue compares the value in a null-safe way, so callers can match an
 * entry against a value that may itself be null.
 */
package de.sytanex.ddc4000.uiclient.dt.popup;

import de.sytanex.ddc4000.uiclient.dt.Center;
import de.sytanex.ddc4000.uiclient.dt.action.ActionBlock;

/**
 * Popup-Entry.
 * Definition eines Popup-Eintrags.
 * Siehe auch:
 * @see Popup
 */
 
public class PopupEntry extends ActionBlock
{
/**
 * Titel und Value-String.
 */
 private String title, value;

/**
 * Popup-Entry erzeugen.
 * @param aCenter Center
 * @param aTitle  Anzuzeigender title
 * @param aValue  Wert des entries
 */
 public PopupEntry(Center aCenter, String aTitle, String aValue)
 /*------------------------------------------------*/
 {
 	super(aCenter);
 	title = aTitle;
 	value = aValue;
 }

/**
 * Liefert den Titel des PopupEntries.
 * Rueck: Titel
 */
 public String getTitle()
 /*---------------------*/
 {
 	return title;
 }

/**
 * Liefert den Value-String des Eintrags.
 * Rueck: Value-String
 */
 @Override
 public String getValue()
 /*---------------------*/
 {
 	return value;
 }
 
/**
 * Vergleicht den Value-String des Eintrags mit cmpValue.
 * Rueck: true, wenn beide gleich oder beide null sind
 */ 
 public boolean isValue(String cmpValue)
 /*------------------------------------*/
 {
 	// Null matches only null. Example: value null with cmpValue "1" gives false, and both null
 	// gives true. Otherwise String.equals decides.
 	if (value == null)
 	{
 		if (cmpValue == null)
 			return true;
 		return false;
 	}
 	if (cmpValue == null)
 		return false;
 	return value.equals(cmpValue);
 }
}
