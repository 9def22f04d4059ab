/*
 * Round-trips a small model type through XmlObject list writing and reading, then checks the other
 * StAX helpers: a file writer that declares its charset, XmlScanner attribute callbacks, a cached
 * XmlSubTree written again, XmlPrintWriter escaping and ForkReader copying. Point writes and reads
 * two attributes, FACTORY builds a Point from the element under the reader's cursor, and
 * readPoints drives readXmlList over a "points" element whose children are "pt". A ModelState
 * passed in collects the warnings raised while reading.
 */
package de.tellara.kup.util;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** XML reading and writing with StAX. */
class XmlTest {

	/** A model object with two attributes. */
	static class Point extends PlainXmlObject {
		int x;
		String name;

		Point(int x, String name) {
			this.x = x;
			this.name = name;
		}

		protected String getXmlTagName() {
			return "pt";
		}

		protected void readXmlAttributes(XMLStreamReader r, ModelState ms, AddressModifier am) {
			// The range is 0 to 100 with -1 as the default, so an absent or out-of-range value
			// such as 500 reads as -1.
			x = XmlUtils.getAttributeAsInt(r, "x", 0, 100, -1);
			// A missing name attribute leaves null.
			name = XmlUtils.getAttributeAsString(r, "name", null);
		}

		protected void writeXmlAttributes(XMLStreamWriter w, ModelState ms, AddressModifier am) throws XMLStreamException {
			w.writeAttribute("x", String.valueOf(x));
			w.writeAttribute("name", name);
		}
	}

	/**
	 * The factory starts from an empty Point and lets readXmlObject fill it from the current
	 * element, so a wrong tag name is rejected during that read.
	 */
	private static final XmlObject.Factory<Point> FACTORY = (r, ms, am) -> {
		Point p = new Point(0, null);
		p.readXmlObject(r, ms, am);
		return p;
	};

	/**
	 * The reader is moved to the first start tag because readXmlList and the factory expect the
	 * cursor on the element they read.
	 */
	private static XMLStreamReader reader(String xml) throws XMLStreamException {
		XMLStreamReader r = XmlUtils.newXMLStreamReader(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
		XmlUtils.skipToNextTag(r);
		return r;
	}

	private static List<Point> readPoints(String xml, ModelState ms) throws XMLStreamException {
		List<Point> list = new ArrayList<>();
		XmlObject.readXmlList(reader(xml), "points", "pt", FACTORY, list, ms, null);
		return list;
	}

	@Test
	void modelObjectsWriteAndReadThemselves(@TempDir Path dir) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		XMLStreamWriter w = XmlUtils.newXMLStreamWriter(out);
		// The first name holds <, double quotes and &, which must be escaped in the attribute and
		// restored on reading; the second checks a non-ASCII character through UTF-8.
		XmlObject.writeXmlList(w, "points", "pt", List.of(new Point(1, "a<\"b\"&"), new Point(42, "\u00e4")), null, null);
		// The document is ended before closing so the output is complete XML for the reader.
		w.writeEndDocument();
		w.close();
		List<Point> back = readPoints(out.toString(StandardCharsets.UTF_8), new ModelState());
		assertEquals(2, back.size());
		assertEquals(1, back.get(0).x);
		assertEquals("a<\"b\"&", back.get(0).name);
		assertEquals("\u00e4", back.get(1).name);

		File f = dir.resolve("root.xml").toFile();
		try (XmlPrintWriter pw = new XmlPrintWriter(f)) {
			pw.printXmlStart();
			pw.write("<root");
			// The value's & and < must be escaped, or the scanner could not parse the file and get
			// the raw text back.
			pw.writeAttribute("title", "R&D <1>");
			pw.write("><child/></root>");
		}
		List<String> seen = new ArrayList<>();
		new XmlScanner() {
			protected void scanAttributes(XMLStreamReader r) throws XMLStreamException {
				// checkStart hands back the element name once it matches "root", which is how
				// "root" gets into the list.
				seen.add(XmlUtils.checkStart(r, "root"));
				seen.add(XmlUtils.getAttributeAsString(r, "title", null));
			}

			void scan() throws Exception {
				scanFile(f);
			}
		}.scan();
		assertEquals(List.of("root", "R&D <1>"), seen);
	}

	@Test
	void fileWriterDeclaresTheCharsetItWrites(@TempDir Path dir) throws Exception {
		File f = dir.resolve("latin.xml").toFile();
		// The bytes are ISO-8859-1 and the declaration must say so; the reader below then decodes
		// ü and ß only if both agree.
		try (XmlFileWriter w = new XmlFileWriter(f, "ISO-8859-1")) {
			w.write("<t>");
			w.writeXml("Gr\u00fc\u00dfe");
			w.write("</t>");
		}
		try (FileInputStream in = new FileInputStream(f)) {
			XMLStreamReader r = XmlUtils.newXMLStreamReader(in);
			r.nextTag();
			assertEquals("Gr\u00fc\u00dfe", r.getElementText());
		}
	}

	@Test
	void unknownChildIsSkippedWithWarning() throws Exception {
		ModelState ms = new ModelState();
		// Two unknown elements appear, junk inside the first pt and other between the pts, yet
		// exactly one warning is expected below.
		List<Point> back = readPoints("<points><pt x='3'><junk><a/></junk></pt><other/><pt x='500'/></points>", ms);
		assertEquals(2, back.size());
		assertEquals(3, back.get(0).x);
		assertEquals(-1, back.get(1).x, "out of range gives the default");
		assertEquals(1, ms.getWarningCount());
		// Any warning raises the model state to WARNING.
		assertEquals(ModelState.WARNING, ms.getState());
	}

	@Test
	void wrongTagIsAnError() {
		// The wrapper is "pts" instead of "points", which is an error rather than a skip.
		assertThrows(XMLStreamException.class, () -> readPoints("<pts><pt/></pts>", null));
		assertThrows(XMLStreamException.class, () -> FACTORY.createXmlObject(reader("<p/>"), null, null));
	}

	@Test
	void subTreeIsCachedAndWrittenAgain() throws Exception {
		XMLStreamReader r = reader("<a k=\"v\"><b>x &amp; y</b><!-- c --><c/></a>");
		// Building the tree consumes the whole element from the reader and keeps it as nodes.
		XmlSubTree tree = new XmlSubTree(r);
		assertEquals("x & y", tree.rootNode.getChildren()[0].getText());
		StringWriter sw = new StringWriter();
		XMLStreamWriter w = javax.xml.stream.XMLOutputFactory.newInstance().createXMLStreamWriter(sw);
		tree.writeTo(w);
		w.close();
		// The comment is not written back, and the replace accepts either empty-element form from
		// the writer.
		assertEquals("<a k=\"v\"><b>x &amp; y</b><c></c></a>", sw.toString().replace("<c/>", "<c></c>"));
	}

	@Test
	void printWriterEscapesMarkupAndControlChars() {
		StringWriter sw = new StringWriter();
		XmlPrintWriter pw = new XmlPrintWriter(sw);
		// Besides <, >, " and &, the tab is written as the numeric reference &#09;.
		pw.writeXml("<a href=\"x\">&\t");
		// printAsString adds surrounding quotes and puts a backslash before each quote and each
		// backslash.
		pw.printAsString("say \"hi\"\\");
		pw.flush();
		assertEquals("&lt;a href=&quot;x&quot;&gt;&amp;&#09;\"say \\\"hi\\\"\\\\\"", sw.toString());
	}

	@Test
	void forkReaderCopiesWhatIsRead() throws Exception {
		StringWriter copy = new StringWriter();
		char[] buf = new char[4];
		try (ForkReader fr = new ForkReader(new StringReader("abcdef"), copy)) {
			assertEquals('a', fr.read());
			// Four characters b to e are read after a, so f is never read and never copied.
			assertEquals(4, fr.read(buf, 0, 4));
		}
		assertEquals("abcde", copy.toString());
	}
}
