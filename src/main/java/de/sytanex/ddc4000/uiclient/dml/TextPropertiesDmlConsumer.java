/*
 * Loads name/value pairs from a TextProperties element into the browser's shared name properties.
 * A type of reset clears that table in init, before any TPE child is read, so the element then
 * replaces the earlier entries instead of adding to them.
 */
package de.sytanex.ddc4000.uiclient.dml;

import de.sytanex.ddc4000.uiclient.dml.sax.AttributeList;

final class TextPropertiesDmlConsumer extends DmlConsumer {

public TextPropertiesDmlConsumer(DmlParser aDmlParser) {
	super(aDmlParser);
}

public void init(
	Object aNameProperties,
	String aTag,
	AttributeList anAttrs)
	throws DmlException {
	
	checkTagName(aTag,"TextProperties");
	
	// reset name properties if type is "reset"
	String s = DmlUties.getAttrValue(dmlParser,anAttrs,"type");
	if(s != null && s.equalsIgnoreCase("reset")) {
		dmlParser.getBrowser().getNameProperties().clear();
	}		
}

public Object startElement(Object aNameProperties, String aTag, AttributeList anAttrs) throws DmlException {
	// Each TPE child is stored only when both its name and its value are non-empty. The method
	// returns null as the child result, and any other child tag aborts parsing.
	if( aTag.equals("TPE")) {
		String name = DmlUties.getAttrValue(dmlParser,anAttrs,"name");
		if(name != null 
		   && name.length() > 0) {
		   	String value = DmlUties.getAttrValue(dmlParser,anAttrs,"value");
		   	if(value != null 
		   	   && value.length() > 0) {
			 	dmlParser.getBrowser().getNameProperties().put(name,value);
			}
		}
		return null;
	} else
		throw new DmlException("Unknown tag in TextProperties!");	
}

public boolean endElement(Object aNameProperties, String aTag) throws DmlException {
	if(aTag.equals("TextProperties"))
		return true;
	else
		return false;
}

} // end of TextPropertiesDmlConsumer
