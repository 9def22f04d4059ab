/*
 * Builds a ContainerGroup from its DML element. init checks the tag and reads varname (required),
 * default, font and color. startElement creates a GroupContainer for each GroupContainer child and
 * returns null for any other tag, meaning it is not consumed. childConsumed adds each finished
 * GroupContainer to the group, and endElement ends on the closing ContainerGroup tag.
 */
package de.sytanex.ddc4000.uiclient.dml;

import de.sytanex.ddc4000.uiclient.dml.sax.AttributeList;
import de.sytanex.ddc4000.uiclient.dt.ContainerGroup;
import de.sytanex.ddc4000.uiclient.dt.GroupContainer;

/**
 * Consumes Elements of a ContainerGroup.
 *
 */
public class ContainerGroupDmlConsumer extends ComponentDmlConsumer {
	/**
	 * Constructor.
	 *
	 * @param aDmlParser DML parser.
	 */
	public ContainerGroupDmlConsumer(DmlParser aDmlParser) {
		super(aDmlParser);
	}
	
	/**
	 * Initialize the consumer.
	 *
	 * @param aContainerGroup the parent object (ContainerGroup)
	 * @param tag             name of tag (e.g. <Container>)
	 * @param anAttrs         attributes of consumed tag
	 *
	 * @exception DmlException if an error occured
	 */
	public void init(Object aContainerGroup, String tag, AttributeList anAttrs) throws DmlException {
		// A wrong tag throws IllegalArgumentException rather than DmlException, before any
		// attribute is read.
		if (!tag.equals("ContainerGroup")) {
			throw new IllegalArgumentException("ContainerGroup-TAG expected!");
		}

		// The generic component attributes are applied first; the group-specific ones follow.
		super.init(aContainerGroup, tag, anAttrs);

		String s;
	
		// A missing or empty varname aborts with DmlException, so every ContainerGroup that passes
		// init has a variable name.
		s = DmlUties.getAttrValue(dmlParser, anAttrs, "varname");

		if ((s != null) && (s.length() > 0)) {
			// set varname
			((ContainerGroup) aContainerGroup).setVariableName(s);
		} else {
			throw new DmlException("Attribute varname for ContainerGroup is missing!");
		}

		// default
		s = DmlUties.getAttrValue(dmlParser, anAttrs, "default");

		// An empty default is still stored; only a missing attribute leaves it unset.
		if (s != null) {
			((ContainerGroup) aContainerGroup).setDfltContainerValue(s);
		}

		// After the font, the color index is always set, as -1 when color is absent.
		s = DmlUties.getAttrValue(dmlParser, anAttrs, "font");

		if ((s != null) && (s.length() > 0)) {
			// set default font
			((ContainerGroup) aContainerGroup).setFont(dmlParser.getCenter().fontHome.get(s));
		}

		((ContainerGroup) aContainerGroup).setColorIndex(DmlUties.getAttrValueAsColor(anAttrs, "color", -1));
	}
	
	/**
	 * Start element.
	 *
	 * @param aContainerGroup the parent object (ContainerGroup)
	 * @param tag             name of consumed tag (e.g. <Container>)
	 * @param anAttrs         attributes of consumed tag
	 *
	 * @return an object for the tag or null if the tag isn't consumed by this
	 *         consuming object
	 *
	 * @exception DmlException if an error occured
	 */
	public Object startElement(Object aContainerGroup, String tag, AttributeList anAttrs) throws DmlException {
		// The group comes from the same dialog factory used by ContainerDmlConsumer, so group
		// members belong to the same dialog.
		if (tag.equals("GroupContainer")) {
			// GroupContainer
			return ((ContainerGroup) aContainerGroup).getDialog().getDtFactory().createGroupContainer();
		}

		// unknown tag
		return null;
	}
	
	/**
	 * End element.
	 *
	 * @param aContainerGroup the parent object (ContainerGroup)
	 * @param tag             name of consumed tag (e.g. <Container>)
	 *
	 * @return true if the tag is consumed and the process is complete or false if
	 *         still other tags are comming
	 *
	 * @exception DmlException if an error occured
	 */
	public boolean endElement(Object aContainerGroup, String tag) throws DmlException {
		if (tag.equals("ContainerGroup")) {
			return true;
		}

		// unknown tag
		return false;
	}
	
	/**
	 * A child consuming object has finished its job and returns its result to this
	 * object to handle it. The result object is fill up and can be handled now or
	 * in the endElement() method.
	 *
	 * @param aContainerGroup the parent object (ContainerGroup)
	 * @param aChildContext   child context
	 *
	 * @exception DmlException if an error occured
	 */
	public void childConsumed(Object aContainerGroup, Object aChildContext) throws DmlException {
		// Only GroupContainer results are kept; anything else handed back is ignored.
		if (aChildContext instanceof GroupContainer) {
			((ContainerGroup) aContainerGroup).addContainer((GroupContainer) aChildContext);
		}
	}
}
