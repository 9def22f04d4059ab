/*
 * Named registry for DialogDef objects, limited to the capacity given at construction. A
 * successful add links each def back to this home, which fixes its name. Objects disposed by the
 * registry have DialogDef.dispose called on them.
 */
package de.sytanex.ddc4000.uiclient.dt;

import de.sytanex.ddc4000.uiclient.util.NamedObject;
import de.sytanex.ddc4000.uiclient.util.NamedObjectHome;

public final class DialogDefHome extends NamedObjectHome
{
	public DialogDefHome(Center aCenter, int maxDialogs) { super(null, maxDialogs); }

	public synchronized boolean add(DialogDef dd)
	{
		// If addObject refuses the def, it stays unlinked and its name can still be changed.
		if (!super.addObject(dd)) { return false; }
		dd.setHome(this);
		return true;
	}

	public synchronized DialogDef get(String aName) { return (DialogDef)super.getObject(aName, false); }

	public DialogDef get(String aName, boolean raiseException)
	{
		DialogDef dd = get(aName);
		if (raiseException && dd == null) { throw new IllegalStateException("dialog type='" + aName + "' not found"); }
		return dd;
	}

	protected void disposeObject(NamedObject no) { ((DialogDef)no).dispose(); }
}
