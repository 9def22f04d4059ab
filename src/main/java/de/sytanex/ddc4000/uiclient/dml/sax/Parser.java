/*
 * A SAX 1 style parser: hands the XML work on to the JDK's own SAX parser
 * (javax.xml.parsers) and turns its events and errors into the types of this package. The JDK's
 * types are named in full, because their simple names are the same as the ones here.
 */
package de.sytanex.ddc4000.uiclient.dml.sax;

import java.io.IOException;
import java.io.StringReader;
import java.nio.charset.Charset;

/**
 * Non-validating parser without namespaces; element and attribute names are reported as they
 * are written. External entities (e.g. a DTD) are read as empty, so nothing is fetched.
 * Not reentrant.
 */
public class Parser {
	private final javax.xml.parsers.SAXParserFactory factory;
	/** reused between runs; dropped after a failed one */
	private org.xml.sax.XMLReader reader;
	private DocumentHandler documentHandler;
	private ErrorHandler errorHandler;

	public Parser() {
		factory = javax.xml.parsers.SAXParserFactory.newInstance();
		factory.setNamespaceAware(false);
		factory.setValidating(false);
	}

	public void setDocumentHandler(DocumentHandler aHandler) {
		documentHandler = aHandler;
	}

	public void setErrorHandler(ErrorHandler aHandler) {
		errorHandler = aHandler;
	}

	/**
	 * Parses one document. A SAXException thrown by a handler comes out unchanged; a malformed
	 * document ends in a SAXParseException (after the ErrorHandler saw it).
	 */
	public void parse(InputSource source) throws SAXException, IOException {
		Bridge bridge = new Bridge();
		boolean success = false;
		try {
			if (reader == null) {
				reader = factory.newSAXParser().getXMLReader();
			}
			reader.setContentHandler(bridge);
			reader.setErrorHandler(bridge);
			reader.setEntityResolver(bridge);
			org.xml.sax.InputSource in = new org.xml.sax.InputSource(source.getByteStream());
			if (source.getEncoding() != null) {
				// "UTF8" -> "UTF-8"
				in.setEncoding(Charset.forName(source.getEncoding()).name());
			}
			reader.parse(in);
			success = true;
		} catch (org.xml.sax.SAXException e) {
			// The handler's own exception first, whatever the JDK made of it on the way out.
			if (bridge.pending != null) {
				throw bridge.pending;
			}
			if (e instanceof org.xml.sax.SAXParseException) {
				throw convert((org.xml.sax.SAXParseException)e);
			}
			if (e.getException() instanceof IOException) {
				throw (IOException)e.getException();
			}
			throw new SAXException(e.getMessage(), e.getException());
		} catch (javax.xml.parsers.ParserConfigurationException e) {
			throw new SAXException(e);
		} finally {
			if (!success) {
				reader = null;
			}
		}
	}

	private static SAXParseException convert(org.xml.sax.SAXParseException e) {
		return new SAXParseException(e.getMessage(), e.getSystemId(), e.getLineNumber(), e.getException());
	}

	/**
	 * Receives the JDK's events and passes them to the handlers; unset handlers make them no-ops.
	 * A SAXException of this package is kept in <code>pending</code> and carried through the JDK
	 * parser inside one of its own exceptions.
	 */
	private class Bridge extends org.xml.sax.helpers.DefaultHandler {
		SAXException pending;

		private org.xml.sax.SAXException tunnel(SAXException e) {
			if (pending == null) {
				pending = e;
			}
			return new org.xml.sax.SAXException(e);
		}

		@Override
		public void setDocumentLocator(final org.xml.sax.Locator l) {
			if (documentHandler != null) {
				documentHandler.setDocumentLocator(new Locator() {
					public String getPublicId() { return l.getPublicId(); }
					public String getSystemId() { return l.getSystemId(); }
					public int getLineNumber() { return l.getLineNumber(); }
					public int getColumnNumber() { return l.getColumnNumber(); }
				});
			}
		}

		@Override
		public void startDocument() throws org.xml.sax.SAXException {
			try {
				if (documentHandler != null) documentHandler.startDocument();
			} catch (SAXException e) { throw tunnel(e); }
		}

		@Override
		public void endDocument() throws org.xml.sax.SAXException {
			try {
				if (documentHandler != null) documentHandler.endDocument();
			} catch (SAXException e) { throw tunnel(e); }
		}

		@Override
		public void startElement(String uri, String localName, String qName, final org.xml.sax.Attributes atts)
				throws org.xml.sax.SAXException {
			try {
				if (documentHandler != null) documentHandler.startElement(qName, new AttributeList() {
					public int getLength() { return atts.getLength(); }
					public String getName(int i) { return atts.getQName(i); }
					public String getType(int i) { return atts.getType(i); }
					public String getValue(int i) { return atts.getValue(i); }
					public String getType(String name) { return atts.getType(name); }
					public String getValue(String name) { return atts.getValue(name); }
				});
			} catch (SAXException e) { throw tunnel(e); }
		}

		@Override
		public void endElement(String uri, String localName, String qName) throws org.xml.sax.SAXException {
			try {
				if (documentHandler != null) documentHandler.endElement(qName);
			} catch (SAXException e) { throw tunnel(e); }
		}

		@Override
		public void characters(char ch[], int start, int length) throws org.xml.sax.SAXException {
			try {
				if (documentHandler != null) documentHandler.characters(ch, start, length);
			} catch (SAXException e) { throw tunnel(e); }
		}

		@Override
		public void ignorableWhitespace(char ch[], int start, int length) throws org.xml.sax.SAXException {
			try {
				if (documentHandler != null) documentHandler.ignorableWhitespace(ch, start, length);
			} catch (SAXException e) { throw tunnel(e); }
		}

		@Override
		public void processingInstruction(String target, String data) throws org.xml.sax.SAXException {
			try {
				if (documentHandler != null) documentHandler.processingInstruction(target, data);
			} catch (SAXException e) { throw tunnel(e); }
		}

		@Override
		public void warning(org.xml.sax.SAXParseException e) throws org.xml.sax.SAXException {
			try {
				if (errorHandler != null) errorHandler.warning(convert(e));
			} catch (SAXException x) { throw tunnel(x); }
		}

		@Override
		public void error(org.xml.sax.SAXParseException e) throws org.xml.sax.SAXException {
			try {
				if (errorHandler != null) errorHandler.error(convert(e));
			} catch (SAXException x) { throw tunnel(x); }
		}

		/** The run ends here even if the handler returns. */
		@Override
		public void fatalError(org.xml.sax.SAXParseException e) throws org.xml.sax.SAXException {
			SAXParseException converted = convert(e);
			try {
				if (errorHandler != null) errorHandler.fatalError(converted);
			} catch (SAXException x) { throw tunnel(x); }
			throw tunnel(converted);
		}

		/** External entities read as empty: no file or network access. */
		@Override
		public org.xml.sax.InputSource resolveEntity(String publicId, String systemId) {
			return new org.xml.sax.InputSource(new StringReader(""));
		}
	}
}
