/*
 * Used where child elements matter only by their names: startElement hands back the tag string
 * itself as the child result, and init, setValue and childConsumed do nothing.
 */
package de.sytanex.ddc4000.uiclient.dml;

import de.sytanex.ddc4000.uiclient.dml.sax.AttributeList;

/**
 * Consumer that yields the tag name of each child element and ignores
 * attributes and text content.
 */
final class StringDmlConsumer extends DmlConsumer {

public StringDmlConsumer(DmlParser aDmlParser) {
	super(aDmlParser);
}

public void init(Object aContext,String aTag,AttributeList anAttrs) throws DmlException {
}

public Object startElement(Object aContext,String aTag, AttributeList anAttrs) throws DmlException {
	return aTag;
}

/**
 * Returns true for any end tag, not only for one fixed tag name.
 */
public boolean endElement(Object aContext, String aName) throws DmlException {
	return true;
}

public void setValue(Object aContext, String aData) throws DmlException {
}

public void childConsumed(Object aContext, Object aChildCcontext) throws DmlException {
}

} // end of StringDmlConsumer
