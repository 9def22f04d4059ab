/*
 * Shaped like the SAX 1 interface of the same name: the parser's current position in the
 * document, handed to DocumentHandler.setDocumentLocator.
 */
package de.sytanex.ddc4000.uiclient.dml.sax;

/**
 * Position of the current event; line and column are 1-based, -1 if unknown.
 */
public interface Locator {
	String getPublicId();
	String getSystemId();
	int getLineNumber();
	int getColumnNumber();
}
