/*
 * Caches one element of a StAX stream as an in-memory tree so it can be inspected freely and
 * written out again. The Node constructor consumes events from the reader recursively: each nested
 * element builds its own Node up to its matching end tag, storing the tag name, the attribute
 * pairs and either child nodes or text. XmlSubTree wraps the root node, built either from a reader
 * standing on a start tag or from an existing Node, and writeTo replays the tree through an
 * XMLStreamWriter with the same recursion. Only local names are kept, so namespaces are not
 * reproduced, and comments and processing instructions are dropped.
 */
package de.tellara.kup.util;

import java.util.ArrayList;

import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

/**
 * This is a wrapper for the current structure of {@link XMLStreamReader} or the memory
 * representation for such a structure, which can be stored again in a {@link XMLStreamWriter}. In
 * contrast to a streamed structure this {@link XmlSubTree} allows to
 * <ul>
 * <li>to scan trees without the stream pushing
 * <li>to cache subtrees
 * </ul>
 * 
 * <p>
 * The mixture of stream based and non stream based API make this class somehow difficult to
 * traverse, but it can be useful for some cases. It may be of advantage to use known XML-API like
 * DOM or JDOM, but stay inside this stream API.
 * 
 * <p>
 * It's allowed to call {@code skipChilds} directly for the current element without creating the
 * internal structure. There is no synchronization performed by this class.
 */
public final class XmlSubTree
{
    /** 
     * This is a node of a XML tree including all of its attributes and child nodes.
     */
    public static final class Node
    {
        /** Tag name of node */
        public final String name;

        /**
         * Each entry is a two-element array of local attribute name and value, in the reader's
         * order; writeTo and the getters all read this list.
         */
        final ArrayList<String[]> attributes = new ArrayList<String[]>();

        /**
         * If {@code null}, this is an empty node (see {@link #isEmpty()}). Otherwise an array of
         * child {@link Node}s or the String with the node's text is stored here.
         */
        final Object content;

        /**
         * Consumes the stream up to and including this element's end tag and recurses for each
         * child, so afterwards the reader stands on this element's END_ELEMENT.
         */
        Node(XMLStreamReader aReader) throws XMLStreamException
        {
            // Here we know for sure that the current event is START_ELEMENT already

            this.name = aReader.getLocalName();

            // Retrieve and save all attributes

            int cnt = aReader.getAttributeCount();
            // Attributes must be read now, while the reader still stands on the start tag; after
            // next() they are no longer available.
            for (int i = 0; i < cnt; i++)
                this.attributes.add(new String[] { aReader.getAttributeLocalName(i),
                        aReader.getAttributeValue(i) });

            // retrieve all subtrees and CDATA (normally at most one CDATA)

            ArrayList<Node> nodes = null;
            String text = null;

            // Events other than start tags, character data and end tags, such as comments, are
            // skipped.
            for (;;)
            {
                if (!aReader.hasNext())
                    throw new XMLStreamException("stream incomplete");

                int evtype = aReader.next();
                // A text may arrive in several CHARACTERS events (e.g. split at an entity
                // reference), so the runs are joined; for <a>x<b/>y</a> the joined text is then
                // discarded because a child exists.
                if (evtype == XMLStreamConstants.START_ELEMENT)
                {
                    if (nodes == null)
                        nodes = new ArrayList<Node>();

                    // The nested constructor consumes the child through its end tag, so the next
                    // event seen here belongs to this element again.
                    nodes.add(new Node(aReader));
                }
                else if (evtype == XMLStreamConstants.CHARACTERS)
                    text = text == null ? aReader.getText() : text + aReader.getText();
                else if (evtype == XMLStreamConstants.END_ELEMENT)
                {
                    // The end tag must close this element; a different name means the nesting is
                    // broken.
                    if (!name.equals(aReader.getLocalName()))
                        throw new XMLStreamException("tag structure error");

                    break;
                }
            }

            // Children take precedence over text: a node with at least one child element stores
            // only the Node array, otherwise the last text, or null when there is neither.
            this.content = nodes != null ? nodes.toArray(new Node[nodes.size()]) : (Object)text;
        }
        
        /**
         * Check if this instance doesn't contain a CDATA or subtrees.
         * 
         * @see #hasChildren()
         * @see #hasText()
         * @return if this instance is empty
         */
        public boolean isEmpty()
        {
            return content == null; 
        }

        /**
         * Check if this instance contains subtrees, i.e. elements which can be retrieved with
         * {@link #getChildren()}.
         * 
         * @return if subtrees are stored
         */
        public boolean hasChildren()
        {
            return content instanceof Node[];
        }

        /**
         * Check if this instance contains a character data, i.e. a string which can be retrieved
         * with {@link #getText()}.
         * 
         * @return if text is stored
         */
        public boolean hasText()
        {
            return content instanceof String;
        }

        /**
         * This provides an array of subtrees stored with this instance or {@code null} if no
         * subtrees are available.
         * 
         * @return this node's subtrees
         */
        public Node[] getChildren()
        {
            // Returns a copy of the array so callers cannot replace the stored children, although
            // the Node objects themselves are shared.
            return content instanceof Node[] ? ((Node[])content).clone() : null;
        }

        /**
         * This provides the character data stored with this instance or {@code null} if no CDATA
         * are available.
         * 
         * @return this node's CDATA
         */
        public String getText()
        {
            return content instanceof String ? (String)content : null;
        }

        /**
         * Get the number of attributes available for this subtree.
         * 
         * @return number of available attributes
         */
        public int getAttributeCount()
        {
            return attributes.size();
        }

        /**
         * Retrieve the name of the specified attribute index.
         * 
         * @param anIndex
         * @return attribute name
         */
        public String getAttributeName(int anIndex)
        {
            // Out-of-range indices give null instead of throwing.
            return anIndex >= 0 && anIndex < attributes.size() ? attributes.get(anIndex)[0] : null;
        }

        /**
         * Retrieve the value of the specified attribute index.
         * 
         * @param anIndex
         * @return attribute's value
         */
        public String getAttributeValue(int anIndex)
        {
            return anIndex >= 0 && anIndex < attributes.size() ? attributes.get(anIndex)[1] : null;
        }

        /**
         * Retrieve the value of the specified attribute or {@code null}, if no attribute with given
         * name was found.
         * 
         * @param aName name of attribute to query
         * @return attribute's value
         */
        public String getAttribute(String aName)
        {
            if (aName == null)
                return null;

            // Linear search by local name; if a name occurs twice, the first match wins.
            for (String[] sa : attributes)
                if (sa[0].equals(aName))
                    return sa[1];

            return null;
        }

        /**
         * Writes this node and its subtree recursively; the attributes come directly after the
         * start or empty element, the only point at which a StAX writer accepts them.
         */
        void writeTo(XMLStreamWriter aWriter) throws XMLStreamException
        {
            // A node with neither text nor children becomes a self-closing element, so <a></a> is
            // written back as <a/>.
            if (this.content == null)
            {
                // an empty element
                aWriter.writeEmptyElement(name);

                for (String[] sa : attributes)
                    aWriter.writeAttribute(sa[0], sa[1]);
            } else
            {
                aWriter.writeStartElement(name);

                for (String[] sa : attributes)
                    aWriter.writeAttribute(sa[0], sa[1]);

                // Text goes through writeCharacters, which escapes it for XML.
                if (this.content instanceof String)
                    aWriter.writeCharacters((String)this.content);
                else if (this.content instanceof Node[])
                    for (Node n : (Node[])this.content)
                        n.writeTo(aWriter);

                aWriter.writeEndElement();
            }
        }
    }

    /**
     * The minimal functional wrapped node.
     */
    public final Node rootNode;

    /**
     * Create a XmlSubTree instance wrapping the the parameter {@link XMLStreamReader}. All
     * available data will be cached in a tree-structure of POJOs. Afterwards {@code aReader}
     * stands on the end element of the wrapped subtree.
     * 
     * @param aReader current tag-structure as stream
     * @throws XMLStreamException
     * @see #XmlSubTree(Node)
     */
    public XmlSubTree(XMLStreamReader aReader) throws XMLStreamException
    {
        // readability ...
        final XMLStreamReader r = aReader;

        // The reader must stand on a START_ELEMENT, because the Node constructor reads the name
        // and attributes from the current event.
        if (r.getEventType() != XMLStreamConstants.START_ELEMENT)
            throw new IllegalArgumentException("bad event type in first element");

        this.rootNode = new Node(aReader);
    }

    /**
     * Create a new {@link XmlSubTree} from a POJO structure.
     * 
     * @param aNode XML subtree generated by another {@link XmlSubTree}
     * @throws IllegalArgumentException
     * @see #XmlSubTree(XMLStreamReader)
     * @see #writeTo(XMLStreamWriter)
     */
    public XmlSubTree(Node aNode)
    {
        // A null root is rejected so that writeTo never has to check for it.
        if (aNode == null)
            throw new IllegalArgumentException();

        this.rootNode = aNode;
    }

    /**
     * Writes only the element tree; starting and ending the document is up to the writer's owner,
     * and newXMLStreamWriter already writes the document start.
     */
    public void writeTo(XMLStreamWriter aWriter) throws XMLStreamException
    {
        rootNode.writeTo(aWriter);
    }

}
