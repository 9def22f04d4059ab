/*
 * Holds the error code collected while an Error tag is parsed; init resets it to null before a new
 * parse.
 */
package de.sytanex.ddc4000.uiclient.dml;

/**
 * Objects of this class are passed through the DmlParser as consuming Objects
 * during parsing a dw-error-message.
 */
public final class DwErrorConsumingObject {
    private String errorCode;
    
    public String getErrorCode() {
        return errorCode;
    }
    public void setErrorCode(String anErrorCode) {
        errorCode = anErrorCode;
    }
    void init() {
        errorCode = null;
    }
}
