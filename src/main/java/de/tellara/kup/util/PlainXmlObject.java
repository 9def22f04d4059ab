/*
 * Base for XML-mapped objects that are stored only as the attributes of a single tag. Subclasses
 * supply the tag name and the reading and writing of attributes, while child handling is fixed:
 * every child tag is reported as not handled, hasXmlChildren says false, and nothing is written as
 * children.
 */
package de.tellara.kup.util;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

public abstract class PlainXmlObject extends XmlObject {
    /**
     * Protected, so only subclasses can create instances.
     */
    protected PlainXmlObject() {
        // nur die Subklasse darf konstruieren
    }

    @Override
    protected abstract String getXmlTagName();

    @Override
    protected abstract void readXmlAttributes(XMLStreamReader aReader, ModelState aModelState,
            AddressModifier anAddressModifier) throws XMLStreamException;

    @Override
    protected abstract void writeXmlAttributes(XMLStreamWriter aWriter, ModelState aModelState,
            AddressModifier anAddressModifier) throws XMLStreamException;

    @Override
    protected boolean readXmlChild(String aTagName, XMLStreamReader aReader,
            ModelState aModelState, AddressModifier anAddressModifier) throws XMLStreamException {
        return false;
    }

    @Override
    protected boolean hasXmlChildren() {
        return false;
    }

    @Override
    protected void writeXmlChildren(XMLStreamWriter aWriter, ModelState aModelState,
            AddressModifier anAddressModifier) throws XMLStreamException {
    }
}
