/*
 * Shaped like the SAX 1 class of the same name: an error in the XML itself, with the place
 * where the parser found it.
 */
package de.sytanex.ddc4000.uiclient.dml.sax;

/**
 * A malformed document; carries the line (1-based, -1 if unknown) where it was found.
 */
public class SAXParseException extends SAXException {
	private String systemId;
	private int lineNumber;

	public SAXParseException(String message, String aSystemId, int aLineNumber, Exception e) {
		super(message, e);
		systemId = aSystemId;
		lineNumber = aLineNumber;
	}

	public String getSystemId() {
		return systemId;
	}

	public int getLineNumber() {
		return lineNumber;
	}
}
