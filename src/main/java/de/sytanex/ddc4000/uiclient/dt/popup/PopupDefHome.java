/*
 * Stores popup definitions by name in a NamedObjectHome, with add and get synchronized on the
 * home. A home can have a parent: createHome builds a child home with this home as its parent and
 * the same capacity. add refuses popups that have no name or no entries before passing them on to
 * addObject.
 */
package de.sytanex.ddc4000.uiclient.dt.popup;

import de.sytanex.ddc4000.uiclient.dt.Center;
import de.sytanex.ddc4000.uiclient.util.NamedObjectHome;

/**
 * Enthaelt alle Popupdefinitionen.
 */
 
public final class PopupDefHome extends NamedObjectHome
{
 private Center center;
 
/**
 * Enthaelt alle benannten Popupdefinitionen.
 */ 
 public PopupDefHome(Center aCenter, int maxPopupDefs)
 /*--------------------------------------------------*/
 {
 	// The public constructor always makes a root home without a parent.
 	this(aCenter, null, maxPopupDefs);
 }

/**
 * Erzeugt eine Home mit uebergeordneter Home.
 */ 
 private PopupDefHome(Center aCenter, PopupDefHome parent, int maxPopupDefs)
 /*------------------------------------------------------------------------*/
 {
    super(parent, maxPopupDefs); 
    center = aCenter;
 }

/**
 * Liefert eine neue untergeordnete PopupDefHome ab.
 */
 public PopupDefHome createHome(Center aCenter) {
    return new PopupDefHome(aCenter, this, super.getCapacity()); 
 }

/**
 * Fuegt ein Popup in die PopupDefHome ein.
 * Es muss bereits ein Name definiert sein.
 */
 public synchronized boolean add(Popup aPopup)
 /*-----------------------------------------*/
 {
 	if (aPopup.getName() == null)
 		throw new IllegalArgumentException("EnumDef has no name");
 	// Example: a popup with 0 entries throws here instead of being stored.
 	if (aPopup.getEntryCount() <= 0)
 		throw new IllegalArgumentException("EnumDef '" + aPopup.getName() + "' is empty");
 	return super.addObject(aPopup);
 }

/**
 * Liefert eine Popup-Definition anhand des Namens.
 * Rueck: Popup-Definition oder null
 */
 public synchronized Popup get(String name)
 /*---------------------------------------*/
 {
 	// The result is cast to Popup. Per the method's contract, null is returned when no definition
 	// is found under the name.
 	return (Popup)super.getObject(name, true);
 }
}
