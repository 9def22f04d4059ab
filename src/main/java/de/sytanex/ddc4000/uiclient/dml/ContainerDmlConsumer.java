/*
 * Builds the UI objects that sit inside a Container or GroupContainer element of a DML document
 * and attaches them to that container. init reads the container tag's own attributes. startElement
 * is then called once per child tag and returns a new object for it, either made by the owning
 * dialog's factory or variable home, or wrapped in an ActionContainerConsumingObject. When a child
 * element is finished, childConsumed receives the result and adds it to the container, except
 * variables, which are handed to the dialog. endElement reports whether a closing tag ends this
 * container.
 */
package de.sytanex.ddc4000.uiclient.dml;

import de.sytanex.ddc4000.uiclient.dml.sax.AttributeList;
import de.sytanex.ddc4000.uiclient.dt.Container;
import de.sytanex.ddc4000.uiclient.dt.ContainerGroup;
import de.sytanex.ddc4000.uiclient.dt.Dialog;
import de.sytanex.ddc4000.uiclient.dt.DialogDef;
import de.sytanex.ddc4000.uiclient.dt.GroupContainer;
import de.sytanex.ddc4000.uiclient.dt.PopDialog;
import de.sytanex.ddc4000.uiclient.dt.action.ActionArea;
import de.sytanex.ddc4000.uiclient.dt.action.ActionList;
import de.sytanex.ddc4000.uiclient.dt.graph.CalendarAxis;
import de.sytanex.ddc4000.uiclient.dt.graph.GraphArea;
import de.sytanex.ddc4000.uiclient.dt.graph.NumberAxis;
import de.sytanex.ddc4000.uiclient.dt.graph.PointPolyline;
import de.sytanex.ddc4000.uiclient.dt.image.Image;
import de.sytanex.ddc4000.uiclient.dt.image.ImageGroup;
import de.sytanex.ddc4000.uiclient.dt.station.StationInfoButton;
import de.sytanex.ddc4000.uiclient.dt.text.Label;
import de.sytanex.ddc4000.uiclient.dt.text.TerminalPanel;
import de.sytanex.ddc4000.uiclient.dt.text.Text;
import de.sytanex.ddc4000.uiclient.dt.variable.EditField;
import de.sytanex.ddc4000.uiclient.dt.variable.Variable;

/**
 * Consumes Elements of a Container.
 *
 */
class ContainerDmlConsumer extends ComponentDmlConsumer {
	/**
	 * Tags this consuming object is able to handle.
	 */
	private static final String TAGS[] = { "Container", "GroupContainer" };

	/**
	 * Constructor.
	 *
	 * @param aDmlParser DML parser.
	 */
	public ContainerDmlConsumer(DmlParser aDmlParser) {
		super(aDmlParser);
	}
	
	/**
	 * Initialize the consumer.
	 *
	 * @param aContainer parent object (Container || GroupContainer).
	 * @param aTag       name of tag (e.g. <Container>)
	 * @param anAttrs    attributes of consumed tag.
	 *
	 * @exception DmlException if an error occured
	 */
	public void init(Object aContainer, String aTag, AttributeList anAttrs) throws DmlException {
		// The tag name is checked against TAGS before any attribute is read, so the casts below
		// only run for Container or GroupContainer tags.
		checkTagName(aTag, TAGS);

		String s;
	
		// A GroupContainer reads only varvalue and op here and skips super.init, so the generic
		// component attributes handled by ComponentDmlConsumer.init are never applied to it.
		if (aContainer instanceof GroupContainer) {
			// varvalue & compare type
			s = DmlUties.getAttrValue(dmlParser, anAttrs, "varvalue");

			// An empty varvalue is still stored; only a missing attribute is skipped, whereas op
			// below must also be non-empty.
			if (s != null) {
				// set varvalue
				((GroupContainer) aContainer).setVarValue(s);
			}

			s = DmlUties.getAttrValue(dmlParser, anAttrs, "op");

			if ((s != null) && (s.length() > 0)) {
				// set comparetype
				((GroupContainer) aContainer).setCompareType(s);
			}
		} else {
			super.init(aContainer, aTag, anAttrs);
		}

		// Both branches reach this point, so the casts to Container also cover GroupContainer
		// objects. After the font, the color index is written unconditionally, as -1 when no color
		// attribute is present, unlike DialogDmlConsumer, which ignores negative colors.
		s = DmlUties.getAttrValue(dmlParser, anAttrs, "font");

		if ((s != null) && (s.length() > 0)) {
			// set font
			((Container) aContainer).setFont(dmlParser.getCenter().fontHome.get(s));
		}

		((Container) aContainer).setColorIndex(DmlUties.getAttrValueAsColor(anAttrs, "color", -1));
	}
	
	/**
	 * Start element.
	 *
	 * @param aContainer parent object (Container || GroupContainer)
	 * @param aTag       name of consumed tag (e.g. <Container>)
	 * @param anAttrs    attributes of consumed tag
	 *
	 * @return an object for the tag or null if the tag isn't consumed by this
	 *         consuming object
	 *
	 * @exception DmlException if an error occured
	 */
	public Object startElement(Object aContainer, String aTag, AttributeList anAttrs) throws DmlException {
		// Every child is created through this dialog's factory or variable home. ActionArea is the
		// exception: it uses the dialog the parser is currently consuming.
		Dialog dialog       = ((Container) aContainer).getDialog();
		int    columns, rows;

		// Tags are compared with equals, so matching is case-sensitive, and the first equal branch
		// decides the object type.
		if (aTag.equals("Container")) {
			// Container
			return dialog.getDtFactory().createContainer();
		} else if (aTag.equals("ContainerGroup")) {
			// ContainerGroup
			return dialog.getDtFactory().createContainerGroup();
		} else if (aTag.equals("ImageGroup")) {
			// ImageGroup
			return dialog.getDtFactory().createImageGroup();
		} else if (aTag.equals("Image")) {
			// Image
			String src = DmlUties.getAttrValue(dmlParser, anAttrs, "src");
			Image  img = null;

			// If src names an entry in the dialog's image definitions, that existing object is
			// returned. When src is missing or unknown, a fresh image is made by the factory
			// instead.
			if (src != null) {
				img = dialog.getImageDefHome().get(dialog, src);

				if (img != null) {
					return img;
				}
			}

			img = dialog.getDtFactory().createImage();
			return img;
		} else if (aTag.equals("ActionArea")) {
			// ActionArea
			return new ActionContainerConsumingObject(dmlParser,
					dmlParser.getActConsumingDialog().getDtFactory().createActionArea());
		} else if (aTag.equals("ActionList")) {
			// ActionList
			return dialog.getDtFactory().createActionList();
		} else if (aTag.equals("Text")) {
			// Text
			return dialog.getDtFactory().createText();
		} else if (aTag.equals("Label")) {
			// Label
			return dialog.getDtFactory().createLabel();
		} else if (aTag.equals("TextVariable")) {
			// Texvariable
			if (!VariableDmlConsumer.checkNewVariable(dmlParser, dialog.getVariableHome(), aTag, anAttrs)) {
				// A failed checkNewVariable makes the method return null, which by the contract
				// above means the tag is not consumed. The same pattern repeats for every variable
				// kind below.
				return null;
			}

			return dialog.getVariableHome().createTextVariable();
		} else if (aTag.equals("NumberVariable")) {
			// Numbervariable
			if (!VariableDmlConsumer.checkNewVariable(dmlParser, dialog.getVariableHome(), aTag, anAttrs)) {
				return null;
			}

			return dialog.getVariableHome().createNumberVariable();
		} else if (aTag.equals("IntegerVariable")) {
			// Integervariable
			if (!VariableDmlConsumer.checkNewVariable(dmlParser, dialog.getVariableHome(), aTag, anAttrs)) {
				return null;
			}

			return dialog.getVariableHome().createIntegerVariable();
		} else if (aTag.equals("CounterVariable")) {
			// CounterVariable
			if (!VariableDmlConsumer.checkNewVariable(dmlParser, dialog.getVariableHome(), aTag, anAttrs)) {
				return null;
			}

			String s = DmlUties.getAttrValue(dmlParser, anAttrs, "counttype");
			// Counttype is mapped case-insensitively: roll gives 1, pingpong gives 2 and tomax
			// gives 3. A missing, empty or unknown value keeps 0, so counttype="PingPong" yields 2
			// and counttype="up" yields 0.
			int ct = 0;

			if ((s != null) && (s.length() > 0)) {
				if (s.equalsIgnoreCase("roll")) {
					ct = 1;
				} else if (s.equalsIgnoreCase("pingpong")) {
					ct = 2;
				} else if (s.equalsIgnoreCase("tomax")) {
					ct = 3;
				}
			}

			return dialog.getVariableHome().createCounterVariable(ct);
		} else if (aTag.equals("PasswordVariable")) {
			// Passwordvariable
			if (!VariableDmlConsumer.checkNewVariable(dmlParser, dialog.getVariableHome(), aTag, anAttrs)) {
				return null;
			}

			return dialog.getVariableHome().createPasswordVariable();
		} else if (aTag.equals("IPVariable")) {
			// IPVariable
			if (!VariableDmlConsumer.checkNewVariable(dmlParser, dialog.getVariableHome(), aTag, anAttrs)) {
				return null;
			}

			return dialog.getVariableHome().createIPVariable();
		} else if (aTag.equals("DateVariable")) {
			// DateVariable
			if (!VariableDmlConsumer.checkNewVariable(dmlParser, dialog.getVariableHome(), aTag, anAttrs)) {
				return null;
			}

			return dialog.getVariableHome().createDateVariable();
		} else if (aTag.equals("TimeVariable")) {
			// TimeVariable
			if (!VariableDmlConsumer.checkNewVariable(dmlParser, dialog.getVariableHome(), aTag, anAttrs)) {
				return null;
			}

			return dialog.getVariableHome().createTimeVariable();
		} else if (aTag.equals("CalendarVariable")) {
			// CalendarVariable
			if (!VariableDmlConsumer.checkNewVariable(dmlParser, dialog.getVariableHome(), aTag, anAttrs)) {
				return null;
			}

			return dialog.getVariableHome().createCalendarVariable();
		} else if (aTag.equals("LogicVariable")) {
			// LogicVariable
			if (!VariableDmlConsumer.checkNewVariable(dmlParser, dialog.getVariableHome(), aTag, anAttrs)) {
				return null;
			}

			return dialog.getVariableHome().createLogicVariable();
		} else if (aTag.equals("ExpressionVariable")) {
			// ExpressionVariable
			if (!VariableDmlConsumer.checkNewVariable(dmlParser, dialog.getVariableHome(), aTag, anAttrs)) {
				return null;
			}

			return dialog.getVariableHome().createExpressionVariable();
		} else if (aTag.equals("EnumVariable")) {
			// EnumVariable
			if (!VariableDmlConsumer.checkNewVariable(dmlParser, dialog.getVariableHome(), aTag, anAttrs)) {
				return null;
			}

			return dialog.getVariableHome().createEnumVariable();
		} else if (aTag.equals("IndirectVariable")) {
			// IndirectVariable
			if (!VariableDmlConsumer.checkNewVariable(dmlParser, dialog.getVariableHome(), aTag, anAttrs)) {
				return null;
			}

			return dialog.getVariableHome().createIndirectVariable();
		} else if (aTag.equals("EditField")) {
			// EditField
			if (aContainer instanceof GroupContainer) {
				// EditField is the only child type refused inside a GroupContainer; it fails the
				// whole parse step instead of being ignored.
				throw new DmlException("EditFields are not allowed in a GroupContainer!");
			}

			return dialog.getDtFactory().createEditField();
		} else if (aTag.equals("StationInfoButton")) {
			// StationInfoButton
			return dialog.getDtFactory().createStationInfoButton();
		} else if (aTag.equals("TerminalPanel")) {
			// TerminalPanel
			columns = DmlUties.getAttrValueAsInt(anAttrs, "columns", -1);

			// Columns must lie in 1..80. A missing attribute defaults to -1 and fails here, as
			// does columns="81". Rows are checked the same way against 1..50 below.
			if ((columns <= 0) || (columns > 80)) {
				throw new DmlException("No valid columns attribute found for: " + aTag);
			}

			rows = DmlUties.getAttrValueAsInt(anAttrs, "rows", -1);

			if ((rows <= 0) || (rows > 50)) {
				throw new DmlException("No valid rows attribute found for: " + aTag);
			}

			return dialog.getDtFactory().createTerminalPanel(columns, rows);
		} else if (aTag.equals("HorizontalNumberAxis")) {
			// HorizontalNumberAxis
			if ((dialog instanceof PopDialog) || (dialog instanceof DialogDef)) {
				// This test looks at the owning dialog, so graph tags are refused anywhere
				// inside a PopDialog or DialogDef. Horizontal tags pass 0 and vertical
				// tags pass 1 to the factory; likewise PointPolyline passes 0 and PointStairline
				// passes 1.
				throw new DmlException(aTag + " is only allowed in Dialogs");
			}

			return dialog.getDtFactory().createNumberAxis(0);
		} else if (aTag.equals("VerticalNumberAxis")) {
			// VerticalNumberAxis
			if ((dialog instanceof PopDialog) || (dialog instanceof DialogDef)) {
				throw new DmlException(aTag + " is only allowed in Dialogs");
			}

			return dialog.getDtFactory().createNumberAxis(1);
		} else if (aTag.equals("HorizontalCalendarAxis")) {
			// HorizontalCalendarAxis
			if ((dialog instanceof PopDialog) || (dialog instanceof DialogDef)) {
				throw new DmlException(aTag + " is only allowed in Dialogs");
			}

			return dialog.getDtFactory().createCalendarAxis(0);
		} else if (aTag.equals("VerticalCalendarAxis")) {
			// VerticalCalendarAxis
			if ((dialog instanceof PopDialog) || (dialog instanceof DialogDef)) {
				throw new DmlException(aTag + " is only allowed in Dialogs");
			}

			return dialog.getDtFactory().createCalendarAxis(1);
		} else if (aTag.equals("PointStairline")) {
			// PointStairline
			if ((dialog instanceof PopDialog) || (dialog instanceof DialogDef)) {
				throw new DmlException(aTag + " is only allowed in Dialogs");
			}

			return dialog.getDtFactory().createPointPolyline(1);
		} else if (aTag.equals("PointPolyline")) {
			// PointPolyline
			if ((dialog instanceof PopDialog) || (dialog instanceof DialogDef)) {
				throw new DmlException(aTag + " is only allowed in Dialogs");
			}

			return dialog.getDtFactory().createPointPolyline(0);
		} else if (aTag.equals("GraphArea")) {
			// GraphArea
			if ((dialog instanceof PopDialog) || (dialog instanceof DialogDef)) {
				throw new DmlException(aTag + " is only allowed in Dialogs");
			}

			// Like ActionArea, the graph area is wrapped in an ActionContainerConsumingObject, and
			// childConsumed later unwraps it through getActionParent.
			return new ActionContainerConsumingObject(dmlParser, dialog.getDtFactory().createGraphArea());
		} else {
			// Any unlisted tag raises DmlException, so this method returns null only for a refused
			// variable.
			throw new DmlException("Unknown Tag <" + aTag + "> in Container found -> skipping!");
		}
	}

	/**
	 * End element.
	 *
	 * @param aContainer parent object (Container || GroupContainer)
	 * @param aTag       name of consumed tag (e.g. <Container>)
	 *
	 * @return true if the tag is consumed and the process is complete or false
	 *         if still other tags are comming
	 *
	 * @exception DmlException if an error occured
	 */
	public boolean endElement(Object aContainer, String aTag) throws DmlException {
		// Either closing tag ends consuming, whichever of the two opened it.
		return aTag.equals("Container") || aTag.equals("GroupContainer");
	}

	/**
	 * A child consuming object has finished its job and returns its result to this
	 * object to handle it. The result object is fill up and can be handled now or
	 * in the endElement() method.
	 *
	 * @param aContainer    parent object (Container || GroupContainer)
	 * @param aChildContext child context
	 *
	 * @exception DmlException if an error occured
	 */
	public void childConsumed(Object aContainer, Object aChildContext) throws DmlException {
		// Children are dispatched by the first matching instanceof, so an object fitting several
		// branches is added by the earliest one. Results of any other type are silently dropped.
		// Variables are not attached to the container at all; they are registered on the
		// container's dialog.
		ActionContainerConsumingObject cco   = null;
		Object                         parent = null;

		if (aChildContext instanceof Container) {
			((Container) aContainer).addChild((Container) aChildContext);
		} else if (aChildContext instanceof Text) {
			((Container) aContainer).addChild((Text) aChildContext);
		} else if (aChildContext instanceof Label) {
			((Container) aContainer).addChild((Label) aChildContext);
		} else if (aChildContext instanceof ContainerGroup) {
			((Container) aContainer).addChild((ContainerGroup) aChildContext);
		} else if (aChildContext instanceof ImageGroup) {
			((Container) aContainer).addChild((ImageGroup) aChildContext);
		} else if (aChildContext instanceof Image) {
			((Container) aContainer).addChild((Image) aChildContext);
		} else if (aChildContext instanceof ActionContainerConsumingObject) {
			// The wrapper itself is never added; only the ActionArea or GraphArea it carries is.
			cco    = (ActionContainerConsumingObject) aChildContext;
			parent = cco.getActionParent();

			// A wrapped parent of any other type is ignored.
			if (parent instanceof ActionArea) {
				((Container) aContainer).addChild((ActionArea) parent);
			} else if (parent instanceof GraphArea) {
				((Container) aContainer).addChild((GraphArea) parent);
			}
		} else if (aChildContext instanceof ActionList) {
			((Container) aContainer).addChild((ActionList) aChildContext);
		} else if (aChildContext instanceof Variable) {
			((Container) aContainer).getDialog().addVariable((Variable) aChildContext);
		} else if (aChildContext instanceof EditField) {
			((Container) aContainer).addChild((EditField) aChildContext);
		} else if (aChildContext instanceof StationInfoButton) {
			((Container) aContainer).addChild((StationInfoButton) aChildContext);
		} else if (aChildContext instanceof TerminalPanel) {
			((Container) aContainer).addChild((TerminalPanel) aChildContext);
		} else if (aChildContext instanceof PointPolyline) {
			((Container) aContainer).addChild((PointPolyline) aChildContext);
		} else if (aChildContext instanceof NumberAxis) {
			((Container) aContainer).addChild((NumberAxis) aChildContext);
		} else if (aChildContext instanceof CalendarAxis) {
			((Container) aContainer).addChild((CalendarAxis) aChildContext);
		}
	}
}
