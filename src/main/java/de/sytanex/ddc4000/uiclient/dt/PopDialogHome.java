/*
 * Named registry for PopDialog objects, limited to the capacity given at construction. A
 * successful add links each pop dialog back to this home, which fixes its name. Objects disposed
 * by the registry have PopDialog.dispose called on them.
 */
package de.sytanex.ddc4000.uiclient.dt;

import de.sytanex.ddc4000.uiclient.util.NamedObject;
import de.sytanex.ddc4000.uiclient.util.NamedObjectHome;

public final class PopDialogHome extends NamedObjectHome
{
	public PopDialogHome(Center aCenter, int maxDialogs) { super(null, maxDialogs); }

	public synchronized boolean add(PopDialog pd)
	{
		// If addObject refuses the dialog, it stays unlinked and its name can still be changed.
		if (!super.addObject(pd)) { return false; }
		pd.setHome(this);
		return true;
	}

	public synchronized PopDialog get(String aName) { return (PopDialog)super.getObject(aName, false); }

	public PopDialog get(String aName, boolean raiseException)
	{
		PopDialog pd = get(aName);
		if (raiseException && pd == null) { throw new IllegalStateException("pop-dialog '" + aName + "' not found"); }
		return pd;
	}

	protected void disposeObject(NamedObject no) { ((PopDialog)no).dispose(); }
}
