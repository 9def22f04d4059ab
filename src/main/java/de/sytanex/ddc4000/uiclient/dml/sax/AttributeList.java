/*
 * Shaped like the SAX 1 interface of the same name: the attributes of one start tag, as the
 * Parser hands them to DocumentHandler.startElement. Valid only during that call.
 */
package de.sytanex.ddc4000.uiclient.dml.sax;

/**
 * Attributes of a start tag, by index or by name.
 */
public interface AttributeList {
	int getLength();
	String getName(int i);
	String getType(int i);
	String getValue(int i);
	String getType(String name);
	/**
	 * returns the value of the named attribute, or null if the tag has none of that name.
	 */
	String getValue(String name);
}
