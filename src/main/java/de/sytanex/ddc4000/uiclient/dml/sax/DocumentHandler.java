/*
 * Shaped like the SAX 1 interface of the same name: receives the document events of a parse
 * run from the Parser.
 */
package de.sytanex.ddc4000.uiclient.dml.sax;

/**
 * Document events. An exception thrown by a method ends the parse run and comes out of
 * {@link Parser#parse Parser.parse()} unchanged.
 */
public interface DocumentHandler {
	void setDocumentLocator(Locator locator);
	void startDocument() throws SAXException;
	void endDocument() throws SAXException;
	void startElement(String name, AttributeList atts) throws SAXException;
	void endElement(String name) throws SAXException;
	void characters(char ch[], int start, int length) throws SAXException;
	void ignorableWhitespace(char ch[], int start, int length) throws SAXException;
	void processingInstruction(String target, String data) throws SAXException;
}
