/*
 * Keeps popup layouts in a list sorted by name and looks them up by name; the first layout in that
 * order serves as the default. addLayout refuses a second layout with a name already stored and
 * only logs it. getLayout falls back to the default when the name is null, empty or unknown. init
 * empties the list; the constructor calls it once, and it can be called again to reset the home.
 */
package de.sytanex.ddc4000.uiclient.dt.popup;

import de.tellara.kup.util.SortedQuickVector;
import de.sytanex.ddc4000.uiclient.util.Logger;

/**
 * Speichert alle Layouts fuer Popupelemente.
 */
 
public class PopupLayoutHome
{
/**
 * Nach Namen sortierte Liste aller Layouts.
 */ 
 private SortedQuickVector layouts = new SortedQuickVector(10)
 {  
  @Override
  public int compare(Object o1, Object o2)
 	{
 		// o1 is cast to a layout. o2 may be a name String as well as a layout, so one comparison
 		// serves both inserting layouts and searching by name. Names of stored layouts must be
 		// non-null, or compareTo throws.
 		PopupLayout pl1 = (PopupLayout)o1;
 		String      s2 = null;
 		if (o2 instanceof String)
 			s2 = (String)o2;
 		else
 		if (o2 instanceof PopupLayout)
 			s2 = ((PopupLayout)o2).getName();
 		
 		return pl1.getName().compareTo(s2);
 	}
 };

/**
 * Konstruktor
 */
 public PopupLayoutHome()
 /*---------------------*/
 {
 	init();
 }

/**
 * Initialisiert die Home.
 */ 
 public void init()
 /*--------------*/
 {
 	layouts.removeAllElements();
 }

/**
 * Aufnahme eines Popup-Layouts in der Home
 */ 
 public void addLayout(PopupLayout pl)
 /*--------------------------------*/
 {
 	if (pl == null) return;
 	
 	// Names are unique: on a duplicate the layout stored first stays, and the new one is only
 	// logged.
 	if (!layouts.addElementUnique(pl))
 	{
 		Logger.info("Ambigous popup-layout with name=" + pl.getName());
 		return;
 	}
 }

/**
 * Liefert ein Layout anhand des Namens.
 * Rueck: Layout fuer den Namen. Ist der Name null oder leer,
 *        so wird das erste Layout in der Home-Liste zurueckgegeben.
 *        Wird das mit Namen gesuchte Layout nicht gefunden,
 *        wird das erste Layout in der Home-Liste zurueckgegeben.
 *        Null wird nur dann geliefert, wenn in der Layout-Liste
 *        kein Layout definiert ist.
 */
 public PopupLayout getLayout(String name)
 /*-------------------------------------*/
 {
 	PopupLayout pl = null;
 	
 	// A null or empty name skips the lookup and goes straight to the default.
 	if (name != null && name.length() > 0) 
 	{
 		int idx = layouts.indexOf(name);
 		if (idx >= 0)
 		//Layout vorhanden
 			pl = (PopupLayout)layouts.elementAt(idx);
 	}
 	
 	// An unknown name does not fail but falls back to the default layout.
 	if (pl != null) return pl;
 	
 	//default fallback;
 	return getDefaultLayout();
 }

/**
 * Liefert den Default-Popup-Layout.
 * Rueck: Layout oder null, wenn kein Layout definiert ist
 */
 PopupLayout getDefaultLayout()
 /*---------------------------*/
 {
 	if (layouts.isEmpty()) {
 		Logger.info("no popup-layouts defined");
 		return null;
 	}
 	// Because the list is sorted, element 0 is the layout whose name sorts lowest with compareTo.
 	// Example: a layout named "A" is chosen before one named "B".
 	return (PopupLayout)layouts.elementAt(0);
 }
}
