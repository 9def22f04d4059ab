/*
 * Base for the per-tag handlers that the DML parser drives while it reads a document. For each tag
 * the parser calls init with the object being built. Nested tags go to startElement, whose
 * returned object becomes the context for that child and is later handed back through
 * childConsumed. Text goes to setValue. Closing tags go to endElement, and a true result ends the
 * consumer's work on that tag. Subclasses override only the callbacks their tag needs, and they
 * reach the parser's lookups through the shared reference.
 */
package de.sytanex.ddc4000.uiclient.dml;

import de.sytanex.ddc4000.uiclient.dml.sax.AttributeList;

/**
 * Abstract class defining the handling of the important SAX-events
 * (<code>startElement()</code>, and <code>endElement()</code>).
 * <p>
 * The <code>anObject</code>'s returned by <code>startElement()</code> are
 * the consuming objects for the corresponding following Tags.
 * These objects are returned as a parameter to <code>childConsumed()</code>,
 * which stores the new DT-instance for example, and at the end there is a call
 * to <code>endElement()</code> with the <code>anObject</code>.
 * Otherwise <code>setValue()</code> is called to set values for the currently
 * processed Tag.
 * The consuming process of a Tag can be terminated by <code>endElement()</code>
 * by returning <code>true</code>.
 */
abstract class DmlConsumer {
    /**
     * Parser shared with subclasses; they use it to reach getCenter(), getActConsumingDialog() and
     * the name properties used for text references.
     */
    protected DmlParser dmlParser;

    protected DmlConsumer(DmlParser aDmlParser) {
        dmlParser = aDmlParser;
    }

    /**
     * Initialisation of the consuming process done for each Tag initialy.
     */
    abstract void init(Object anObject, String aTag, AttributeList anAttrs)
            throws DmlException;

    /**
     * Process a Tag.
     * @return new consuming object; the default throws a DmlException
     */
    Object startElement(Object anObject, String aTag, AttributeList anAttrs)
            throws DmlException {
        // A consumer that does not override this rejects every nested tag, so child tags are an
        // error unless a subclass accepts them.
        throw new DmlException("Unsupported Tag <" + aTag + "> found " +
                               "-> skipping!");
    }

    /**
     * End consuming process of consuming object for the specified Tag. Default
     * behaviour is returning <code>false</code>.
     */
    boolean endElement(Object anObject, String aTag) throws DmlException {
        // The default never finishes a tag, so a subclass must return true for its own closing tag
        // to end its consuming process.
        return false;
    }

    /**
     * Called from DmlParser when a PCDATA is found.
     * Can be implemented to use PCDATAs.
     */
    void setValue(Object anObject, String aValue) throws DmlException {
    }

    /**
     * Called from DmlParser when a subelement (which produced an
     * <code>anObject</code>) of an Tag processed by this consumer is found.
     * @param aChildContext differs from <code>anObject</code>
     * Can be implemented to process a subelement.
     */
    void childConsumed(Object anObject, Object aChildContext) throws DmlException {
    }
    /**
     * This checks an Tag name on equality of the specified name and throws
     * an exception if both are not equal.
     */
    void checkTagName(String aTag, String anExpectedTag) throws DmlException {
        // Although DmlException is declared, a mismatch throws the unchecked
        // IllegalArgumentException, which is not a DmlException.
        if (! aTag.equals(anExpectedTag)) {
            throw new IllegalArgumentException(anExpectedTag + "-TAG " +
                                               "expected!");
        }
    }
    /**
     * This checks an Tag name on equality of one of the Strings in
     * <code>anExpectedTags</code> and throws an Exception if all
     * comparisons are false.
     */
    void checkTagName(String aTag, String[] anExpectedTags)
            throws DmlException {
        // Linear scan over the accepted names; an empty array never matches and always throws.
        for (int i = 0; i < anExpectedTags.length; i++) {
            if (aTag.equals(anExpectedTags[i])) {
                return;
            }
        }
        throw new IllegalArgumentException("unexpected Tag: " + aTag);
    }
}
