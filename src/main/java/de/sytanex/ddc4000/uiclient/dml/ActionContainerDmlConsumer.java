/*
 * Consumes the DML elements that hold actions. init reads the container element's attributes into
 * the wrapped parent. startElement turns each nested action tag into a fresh action from the
 * current DtFactory, and childConsumed passes each Action to the wrapper, which stores it on its
 * parent. The ActionContainerConsumingObject passed as context carries the parent across all these
 * calls. PressedActions and ReleasedActions switch the wrapper's mode, and closing ReleasedActions
 * switches it back to pressed.
 */
package de.sytanex.ddc4000.uiclient.dml;

import de.sytanex.ddc4000.uiclient.dml.sax.AttributeList;
import de.sytanex.ddc4000.uiclient.dt.Dialog;
import de.sytanex.ddc4000.uiclient.dt.action.Action;
import de.sytanex.ddc4000.uiclient.dt.action.ActionArea;
import de.sytanex.ddc4000.uiclient.dt.action.ListAction;
import de.sytanex.ddc4000.uiclient.dt.graph.GraphArea;
import de.sytanex.ddc4000.uiclient.dt.graph.PointList;
import de.sytanex.ddc4000.uiclient.dt.image.Pixmap;
import de.sytanex.ddc4000.uiclient.dt.popup.PopupEntry;
import de.sytanex.ddc4000.uiclient.dt.variable.Variable;
import de.sytanex.ddc4000.uiclient.util.Logger;
import de.sytanex.ddc4000.uiclient.util.Uties;

final class ActionContainerDmlConsumer extends ComponentDmlConsumer {
	/**
	 * checkTagName checks the incoming tag against this list before any attribute is read.
	 */
	private final static String[] TAGS = { "InitActions", "TimeoutActions",
			"ListAction", "PopupEntry", "ActionArea", "GraphArea" };

	public ActionContainerDmlConsumer(DmlParser aDmlParser) {
		super(aDmlParser);
	}

	public void init(Object anActionContainer, String aTag,
			AttributeList anAttrs) throws DmlException {
		checkTagName(aTag, TAGS);

		ActionContainerConsumingObject ac = (ActionContainerConsumingObject) anActionContainer;

		Object ap = ac.getActionParent();
		// A wrapper without a parent is left untouched: no attributes are read and no error is
		// raised.
		if (ap == null)
			return;
		if (ap instanceof ActionArea) {
			ActionArea ac2 = (ActionArea) ap;
			// The base class reads the common component attributes first, and the
			// ActionArea-specific keys follow.
			super.init(ac2, aTag, anAttrs);
			String s = DmlUties.getAttrValue(dmlParser, anAttrs, "actionkey");
			if (s != null && s.length() > 0)
				((ActionArea) ap).setActionKey(s);

			s = DmlUties.getAttrValue(dmlParser, anAttrs, "xposvar");
			if (s != null && s.length() > 0) {
				// The name is resolved through the area's dialog; a name that does not resolve
				// fails the whole element rather than leaving the area without a position
				// variable.
				Variable v = ((ActionArea) ap).getDialog().getVariable(s, false);
				if (v == null)
					throw new DmlException(
							"XposVariable for ActionArea not found: " + s);
				((ActionArea) ap).setXposVariable(v);
			}

			s = DmlUties.getAttrValue(dmlParser, anAttrs, "yposvar");
			if (s != null && s.length() > 0) {
				Variable v = ((ActionArea) ap).getDialog().getVariable(s, false);
				if (v == null)
					throw new DmlException(
							"YposVariable for ActionArea not found: " + s);
				((ActionArea) ap).setYposVariable(v);
			}
		} else if (ap instanceof ListAction) {
			String ak = DmlUties.getAttrValue(dmlParser, anAttrs, "actionkey");
			if (ak != null && ak.length() > 0)
				((ListAction) ap).setActionKey(ak);

			// The default of -1 applies when width is absent, and only positive values are stored,
			// so width="0" also leaves the ListAction unchanged.
			int val = DmlUties.getAttrValueAsInt(anAttrs, "width", -1);
			if (val > 0)
				((ListAction) ap).setWidth(val);
		} else if (ap instanceof PopupEntry) {
			// a PopupEntry has no attributes to read here
		} else if (ap instanceof Dialog) {
			// Only a TimeoutActions wrapper needs a delay, and a missing, zero or negative delay
			// is rejected; InitActions on a Dialog reads no attributes here.
			if (ac.isTimeoutAction()) {
				int val = DmlUties.getAttrValueAsInt(anAttrs, "delay", -1);
				if (val <= 0)
					throw new DmlException(
							"Delay for TimeoutAction in Dialog not found!");
				((Dialog) ap).setTimeoutActionDelay(val);
			}
		} else if (ap instanceof GraphArea) {
			GraphArea ga = (GraphArea) ap;
			super.init(ga, aTag, anAttrs);

			String sv = DmlUties
					.getAttrValue(dmlParser, anAttrs, "pointlistid");
			if (sv != null && sv.length() > 0) {
				// The point list is resolved through the dialog the parser is currently consuming,
				// and an unknown id fails the element.
				PointList pl = dmlParser.getActConsumingDialog()
						.getPointListHome().get(sv);
				if (pl == null)
					throw new DmlException("PointList " + sv
							+ " for GraphArea not found!");
				ga.setPointList(pl);

				// Integer.MIN_VALUE marks an absent integer attribute, so exactly that value can
				// never be set; any other value, negatives included, is stored.
				int iv = DmlUties.getAttrValueAsInt(anAttrs, "leftmargin",
						Integer.MIN_VALUE);
				if (iv > Integer.MIN_VALUE)
					ga.setLeftMargin(iv);
				iv = DmlUties.getAttrValueAsInt(anAttrs, "rightmargin",
						Integer.MIN_VALUE);
				if (iv > Integer.MIN_VALUE)
					ga.setRightMargin(iv);
				iv = DmlUties.getAttrValueAsInt(anAttrs, "topmargin",
						Integer.MIN_VALUE);
				if (iv > Integer.MIN_VALUE)
					ga.setTopMargin(iv);
				iv = DmlUties.getAttrValueAsInt(anAttrs, "bottommargin",
						Integer.MIN_VALUE);
				if (iv > Integer.MIN_VALUE)
					ga.setBottomMargin(iv);

				// Double attributes use NaN as the absent marker. Each axis can receive a minimum
				// range, fixed center and range values, variable names for center, range and
				// point, and a zoom percentage.
				double dv = DmlUties.getAttrValueAsDouble(anAttrs,
						"xminrange", Double.NaN);
				if (!Double.isNaN(dv))
					ga.setXMinRange(dv);
				dv = DmlUties.getAttrValueAsDouble(anAttrs,
						"xcentervalue", Double.NaN);
				if (!Double.isNaN(dv))
					ga.setXCenter(dv);
				dv = DmlUties
						.getAttrValueAsDouble(anAttrs, "xrangevalue",
								Double.NaN);
				if (!Double.isNaN(dv))
					ga.setXRange(dv);
				sv = DmlUties.getAttrValue(dmlParser, anAttrs,
						"xcentervar");
				if (sv != null && sv.length() > 0)
					ga.setXCenterVariableName(sv);
				sv = DmlUties.getAttrValue(dmlParser, anAttrs,
						"xrangevar");
				if (sv != null && sv.length() > 0)
					ga.setXRangeVariableName(sv);
				sv = DmlUties.getAttrValue(dmlParser, anAttrs,
						"xpointvar");
				if (sv != null && sv.length() > 0)
					ga.setXPointVariableName(sv);
				iv = DmlUties.getAttrValueAsInt(anAttrs,
						"xzoompercent", Integer.MIN_VALUE);
				if (iv > Integer.MIN_VALUE)
					ga.setXZoom(iv);

				dv = DmlUties.getAttrValueAsDouble(anAttrs,
						"yminrange", Double.NaN);
				if (!Double.isNaN(dv))
					ga.setYMinRange(dv);
				dv = DmlUties.getAttrValueAsDouble(anAttrs,
						"ycentervalue", Double.NaN);
				if (!Double.isNaN(dv))
					ga.setYCenter(dv);
				dv = DmlUties
						.getAttrValueAsDouble(anAttrs, "yrangevalue",
								Double.NaN);
				if (!Double.isNaN(dv))
					ga.setYRange(dv);
				sv = DmlUties.getAttrValue(dmlParser, anAttrs,
						"ycentervar");
				if (sv != null && sv.length() > 0)
					ga.setYCenterVariableName(sv);
				sv = DmlUties.getAttrValue(dmlParser, anAttrs,
						"yrangevar");
				if (sv != null && sv.length() > 0)
					ga.setYRangeVariableName(sv);
				sv = DmlUties.getAttrValue(dmlParser, anAttrs,
						"ypointvar");
				if (sv != null && sv.length() > 0)
					ga.setYPointVariableName(sv);
				iv = DmlUties.getAttrValueAsInt(anAttrs,
						"yzoompercent", Integer.MIN_VALUE);
				if (iv > Integer.MIN_VALUE)
					ga.setYZoom(iv);

				iv = DmlUties.getAttrValueAsInt(anAttrs,
						"minpointdistance", Integer.MIN_VALUE);
				if (iv > Integer.MIN_VALUE)
					ga.setMinDistance(iv);

				sv = DmlUties.getAttrValue(dmlParser, anAttrs,
						"statepointvar");
				if (sv != null && sv.length() > 0)
					ga.setStateVariableName(sv);

				sv = DmlUties.getAttrValue(dmlParser, anAttrs,
						"pointpixmap");
				// The pixmap comes from the current dialog when there is one and otherwise from
				// the center's pixmap home; an unknown name is only logged, so the default point
				// pixmap stays unset.
				if (sv != null && sv.length() > 0) {
					Pixmap pm = null;
					if (dmlParser.getActConsumingDialog() != null)
						pm = dmlParser.getActConsumingDialog().getPixmap(sv);
					else
						pm = dmlParser.getCenter().pixmapHome.find(sv);
					if (pm == null)
						Logger.info("Default-Pixmap " + sv
								+ " for GraphArea not found!");
					else
						ga.setDfltPointPixmap(pm);
				}

				// Per-state pixmaps are attributes named statepixmap followed by a state number.
				// For example, statepixmap3="x" leads to setStatePointPixmap(3, x). parseInt is
				// given MIN_VALUE as its fallback, and a MIN_VALUE result skips the attribute.
				for (int i = 0; i < anAttrs.getLength(); i++) {
					String name = anAttrs.getName(i);
					if (name != null && name.startsWith("statepixmap")) {
						iv = Uties.parseInt(name.substring("statepixmap"
								.length()), Integer.MIN_VALUE);
						if (iv > Integer.MIN_VALUE) {
							sv = anAttrs.getValue(i);
							if (sv != null && sv.length() > 0) {
								Pixmap pm = null;
								if (dmlParser.getActConsumingDialog() != null)
									pm = dmlParser.getActConsumingDialog()
											.getPixmap(sv);
								else
									pm = dmlParser.getCenter().pixmapHome
											.find(sv);
								if (pm == null)
									Logger.info("State-Pixmap " + sv
											+ " for GraphArea not found!");
								else
									ga.setStatePointPixmap(iv, pm);
							}
						}
					}
				}

			} else
				throw new DmlException(
						"Attribute pointlistid is missing for GraphArea");
		}
	}

	/**
	 * Each action tag yields a new, unconfigured action from the wrapper's DtFactory, returned as
	 * the context for the nested element. childConsumed later receives it and attaches it to the
	 * parent.
	 */
	public Object startElement(Object anActionContainer, String aTag,
			AttributeList anAttrs) throws DmlException {
		ActionContainerConsumingObject ac = (ActionContainerConsumingObject) anActionContainer;
		if (aTag.equals("Set"))
			return ac.getDtFactory().createVarSetAction();
		if (aTag.equals("Add"))
			return ac.getDtFactory().createVarAddAction();
		if (aTag.equals("Not"))
			return ac.getDtFactory().createVarNotAction();
		if (aTag.equals("Send"))
			return ac.getDtFactory().createSendAction();
		if (aTag.equals("LoadResource"))
			return ac.getDtFactory().createLoadResourceAction();
		if (aTag.equals("OpenPopDialog"))
			return ac.getDtFactory().createOpenPopDialogAction();
		if (aTag.equals("ClosePopDialog"))
			return ac.getDtFactory().createClosePopDialogAction();
		if (aTag.equals("If"))
			return ac.getDtFactory().createIfAction();
		if (aTag.equals("EditCmd"))
			return ac.getDtFactory().createEditAction();
		if (aTag.equals("ShowPopup"))
			return ac.getDtFactory().createShowPopupAction();
		if (aTag.equals("DoPopup"))
			return ac.getDtFactory().createDoPopupAction();
		if (aTag.equals("Exit"))
			return ac.getDtFactory().createExitAction();
		if (aTag.equals("Login"))
			return ac.getDtFactory().createLoginAction();
		if (aTag.equals("AllActions") || aTag.equals("SetActions")
				|| aTag.equals("Set1Actions") || aTag.equals("Set2Actions")
				|| aTag.equals("EscActions") || aTag.equals("Esc1Actions")
				|| aTag.equals("Esc2Actions")) {
			// Grouping tags return a marker string rather than an action or null; childConsumed
			// ignores anything that is not an Action, so the marker is never added.
			return "Skipit";
		}
		// The pressed and released blocks only switch the wrapper's mode and return null, so no
		// child object is created for them.
		if (aTag.equals("PressedActions")) {
			ac.setMode(ActionContainerConsumingObject.ACTIONMODE_PRESSED);
			return null;
		}
		if (aTag.equals("ReleasedActions")) {
			ac.setMode(ActionContainerConsumingObject.ACTIONMODE_RELEASED);
			return null;
		}
		// Any other tag is an error, so a new action type needs its own branch above.
		throw new DmlException("Unknown Action: " + aTag);
	}

	public boolean endElement(Object anActionContainer, String aTag)
			throws DmlException {
		// Closing one of the six container tags returns true; every other closing tag returns
		// false.
		if (aTag.equals("InitActions") || aTag.equals("TimeoutActions")
				|| aTag.equals("ListAction") || aTag.equals("PopupEntry")
				|| aTag.equals("ActionArea") || aTag.equals("GraphArea")) {
			return true;
		}
		if (aTag.equals("ReleasedActions")) {
			ActionContainerConsumingObject ac = (ActionContainerConsumingObject) anActionContainer;
			// Resetting to pressed keeps actions that follow the ReleasedActions block from
			// staying in released mode.
			ac.setMode(ActionContainerConsumingObject.ACTIONMODE_PRESSED);
			return false;
		}
		return false;
	}

	public void childConsumed(Object anActionContainer, Object aChildContext)
			throws DmlException {
		ActionContainerConsumingObject ac = (ActionContainerConsumingObject) anActionContainer;

		// Only Action instances are forwarded, and the wrapper throws if its parent type is not
		// one it knows.
		if (aChildContext instanceof Action) {
			ac.addAction((Action) aChildContext);
		}
	}
}
