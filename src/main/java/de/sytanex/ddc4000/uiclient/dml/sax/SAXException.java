/*
 * Shaped like the SAX 1 class of the same name: the checked error of a parse run, optionally
 * wrapping another exception.
 */
package de.sytanex.ddc4000.uiclient.dml.sax;

/**
 * A parse error, or another exception wrapped by the parse run.
 */
public class SAXException extends Exception {
	private Exception exception;

	public SAXException(String message) {
		super(message);
	}

	/**
	 * Wraps <code>e</code>; its message becomes the message of this exception.
	 */
	public SAXException(Exception e) {
		super(null, e);
		exception = e;
	}

	public SAXException(String message, Exception e) {
		super(message, e);
		exception = e;
	}

	/**
	 * returns the own message, or that of the wrapped exception if there is none.
	 */
	@Override
	public String getMessage() {
		String message = super.getMessage();
		if (message == null && exception != null) {
			return exception.getMessage();
		}
		return message;
	}

	/**
	 * returns the wrapped exception, or null.
	 */
	public Exception getException() {
		return exception;
	}
}
