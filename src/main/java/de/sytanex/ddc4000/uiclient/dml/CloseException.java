/*
 * Signals that the current DML request is finished; throwing it from a consumer ends
 * DmlParser.parse, and the message holds the reason.
 */
package de.sytanex.ddc4000.uiclient.dml;

/**
 * When the current DML request is finished DML consumers should throw this exception.
 * The {@link DmlParser#parse DmlParser.parse()} method is terminated.
 *
 */
public class CloseException extends DmlException
{
  /**
   * Make a new <code>CloseException</code>.
   * @param aReason the reason for closing the connection.
  */
  public CloseException(String aReason)
  {
    super(aReason);
  }
};
