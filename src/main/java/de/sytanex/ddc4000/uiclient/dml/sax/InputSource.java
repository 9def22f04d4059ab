/*
 * Shaped like the SAX 1 class of the same name: the bytes of one document and, optionally,
 * their encoding.
 */
package de.sytanex.ddc4000.uiclient.dml.sax;

import java.io.InputStream;

/**
 * Input of one {@link Parser#parse Parser.parse()} run.
 */
public class InputSource {
	private InputStream byteStream;
	private String encoding;

	public InputSource(InputStream aByteStream) {
		byteStream = aByteStream;
	}

	public InputStream getByteStream() {
		return byteStream;
	}

	/**
	 * Sets the encoding of the bytes (any Java charset name, e.g. "UTF8"); it overrides the
	 * declaration in the document.
	 */
	public void setEncoding(String anEncoding) {
		encoding = anEncoding;
	}

	public String getEncoding() {
		return encoding;
	}
}
