/*
 * Holds the target pop dialog name and the parameter values collected from an OpenPopDialog
 * element. execute copies each value into the dialog variable with the same name and shows the
 * dialog. It returns true only when showing it throws a RuntimeException.
 */
package de.sytanex.ddc4000.uiclient.dml;

import de.sytanex.ddc4000.uiclient.dt.Center;
import de.sytanex.ddc4000.uiclient.dt.PopDialog;
import de.sytanex.ddc4000.uiclient.dt.variable.Variable;

import java.util.Enumeration;
import java.util.Hashtable;

public final class MessageBoxConsumingObject {
    
	Hashtable params = new Hashtable();	// parameter name -> value for the pop dialog variables
	String pdName;
	Center center;

	public void init(Center aCenter) {
		center = aCenter;
		// init empties params, so values from an earlier message box are not carried into the next
		// one.
		params.clear();
	}

	public boolean execute() {
		PopDialog pd = center.popDialogHome.get(pdName, true);
		Enumeration e = params.keys();
		while (e.hasMoreElements()) {
		    String key = (String)e.nextElement();
		    Variable var = pd.getVariable(key, false);
		    // Parameters with no matching variable in the pop dialog are silently ignored.
		    if (var != null)
		    	var.setValue((String)params.get(key));
		}
		try { 
			center.setPopDialog(pd);
			return false;
		}
		catch(RuntimeException exc) {
		    exc.printStackTrace();
		    return true;
		}
	}
}
