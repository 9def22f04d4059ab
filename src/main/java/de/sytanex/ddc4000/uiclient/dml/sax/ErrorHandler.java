/*
 * Shaped like the SAX 1 interface of the same name: receives the warnings and errors of a
 * parse run from the Parser.
 */
package de.sytanex.ddc4000.uiclient.dml.sax;

/**
 * Parse errors. An exception thrown here ends the parse run and comes out of
 * {@link Parser#parse Parser.parse()}; after fatalError the run ends in any case.
 */
public interface ErrorHandler {
	void warning(SAXParseException exception) throws SAXException;
	void error(SAXParseException exception) throws SAXException;
	void fatalError(SAXParseException exception) throws SAXException;
}
