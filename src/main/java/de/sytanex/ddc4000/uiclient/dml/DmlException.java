/*
 * Parsing error type used by the DML consumers; it carries a quiet flag that callers read through
 * isQuiet.
 */
package de.sytanex.ddc4000.uiclient.dml;

import de.sytanex.ddc4000.uiclient.dml.sax.SAXException;

/**
 * A special <code>SAXException</code> to signal a special parsing error.
 */
public class DmlException extends SAXException {
    /**
     * Only the two-argument constructor can set this; the other constructors leave it false.
     */
    boolean quiet;
    public DmlException(String s) {
        super (s);
        quiet = false;
    }
    public DmlException(String s, boolean aQuiet) {
        super (s);
        quiet = aQuiet;
    }
    public DmlException(Exception e) {
        super (e);
        quiet = false;
    }

    /**
     * returns true when this exception was created as quiet.
     */
    public boolean isQuiet() {
        return quiet;
    }
}
