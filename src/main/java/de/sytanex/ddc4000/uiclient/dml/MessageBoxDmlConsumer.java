/*
 * Reads an OpenPopDialog element into the parser's shared MessageBoxConsumingObject. init stores
 * the required src name as the dialog to open, each Param child adds a name and value pair, and
 * endElement closes the element.
 */
package de.sytanex.ddc4000.uiclient.dml;

import de.sytanex.ddc4000.uiclient.dml.sax.AttributeList;

final class MessageBoxDmlConsumer extends DmlConsumer {

	public MessageBoxDmlConsumer(DmlParser aDmlParser) {
        super(aDmlParser);
    }

	public void init(Object aMessageBox, String aTag, AttributeList anAttrs) throws DmlException {
		checkTagName(aTag, "OpenPopDialog");
		String s = DmlUties.getAttrValue(dmlParser, anAttrs, "src");
		if (s != null && s.length() > 0)
		{
			// The name is written straight into the shared object, which must have been
			// initialised beforehand because params are only cleared by its init.
			dmlParser.getMessageBoxCO().pdName = s;
		}
		else
			throw new DmlException("Attribute src is missing for: "+aTag);
	}

	public Object startElement(Object aMessageBox, String aTag, AttributeList anAttrs) throws DmlException {
		if (aTag.equals("Param")) {
			String name = DmlUties.getAttrValue(dmlParser, anAttrs, "name");
			if (name != null && name.length() > 0) {
				String value = DmlUties.getAttrValue(dmlParser, anAttrs, "value");
				// An empty value is accepted but a missing one throws. A repeated name replaces
				// the earlier value in the table.
				if (value != null)
				    dmlParser.getMessageBoxCO().params.put(name, value); 
				else
					throw new DmlException("Attribute value is missing for: "+aTag);
			}
			else
				throw new DmlException("Attribute name is missing for: "+aTag);
		}
		return null; // no skipping here!
	}

	public boolean endElement(Object aMessageBox, String aTag) throws DmlException {
		if (aTag.equals("OpenPopDialog")) {
			return true;
		}
		return false;
	}

}
