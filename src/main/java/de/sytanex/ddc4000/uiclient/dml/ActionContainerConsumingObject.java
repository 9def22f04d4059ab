/*
 * Wraps the object that owns the actions being parsed (a Dialog, ActionArea, ListAction,
 * PopupEntry or GraphArea), so the DML consumer can hand each finished action to it without
 * knowing its type. addAction routes each action by the parent's runtime type. For a Dialog, the
 * flag fixed at construction chooses the timeout list over the ordinary action list. getDtFactory
 * prefers the factory of the dialog the parser is currently consuming and falls back to the
 * center's shared factory.
 */
package de.sytanex.ddc4000.uiclient.dml;

import de.sytanex.ddc4000.uiclient.dt.Dialog;
import de.sytanex.ddc4000.uiclient.dt.DtFactory;
import de.sytanex.ddc4000.uiclient.dt.action.Action;
import de.sytanex.ddc4000.uiclient.dt.action.ActionArea;
import de.sytanex.ddc4000.uiclient.dt.action.ListAction;
import de.sytanex.ddc4000.uiclient.dt.graph.GraphArea;
import de.sytanex.ddc4000.uiclient.dt.popup.PopupEntry;

final class ActionContainerConsumingObject {
	static final int ACTIONMODE_PRESSED = 0;
	static final int ACTIONMODE_RELEASED = 1;

	private Object actionParent;
	private int mode;
	private DmlParser dmlParser;
	private boolean isDialogTimeoutAction;

	ActionContainerConsumingObject(DmlParser aDmlParser, Object anActionParent) {
		dmlParser = aDmlParser;
		actionParent = anActionParent;
		mode = ACTIONMODE_PRESSED;
		isDialogTimeoutAction = false;
	}

	ActionContainerConsumingObject(DmlParser aDmlParser, Dialog aDialog,
			boolean anIsDialogTimeoutAction) {
		dmlParser = aDmlParser;
		actionParent = aDialog;
		mode = ACTIONMODE_PRESSED;
		isDialogTimeoutAction = anIsDialogTimeoutAction;
	}

	Object getActionParent() {
		return actionParent;
	}

	/**
	 * The factory is looked up from the parser on every call, so actions created while a dialog is
	 * being consumed come from that dialog's own factory.
	 */
	DtFactory getDtFactory() {
		if (dmlParser.getActConsumingDialog() == null) {
			return dmlParser.getCenter().dtFactory;
		} else {
			return dmlParser.getActConsumingDialog().getDtFactory();
		}
	}

	void setMode(int aMode) {
		mode = aMode;
	}

	boolean isTimeoutAction() {
		return isDialogTimeoutAction;
	}

	/**
	 * Any other parent type, including a null parent, raises DmlException instead of silently
	 * dropping the action.
	 */
	void addAction(Action anAction) throws DmlException {
		if (actionParent instanceof Dialog) {
			if (isDialogTimeoutAction)
				((Dialog) actionParent).addTimeoutAction(anAction);
			else
				((Dialog) actionParent).addAction(anAction);
		} else if (actionParent instanceof ActionArea) {
			((ActionArea) actionParent).addAction(anAction);
		} else if (actionParent instanceof ListAction) {
			((ListAction) actionParent).addAction(anAction);
		} else if (actionParent instanceof PopupEntry) {
			((PopupEntry) actionParent).addAction(anAction);
		} else if (actionParent instanceof GraphArea) {
			((GraphArea) actionParent).addAction(anAction);
		} else
			throw new DmlException("Unknown Parent for Action!");
	}
}
