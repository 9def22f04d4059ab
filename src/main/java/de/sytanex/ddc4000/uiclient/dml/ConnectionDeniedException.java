/*
 * Thrown when the server refuses the current connection; as a DmlException subclass, it carries
 * the refusal reason as its message.
 */
package de.sytanex.ddc4000.uiclient.dml;

/**
 * When the server denies the current connection UIclient should throw this exception.
 *
 */
public final class ConnectionDeniedException extends DmlException
{
  /**
   * Make a new <code>ConnectionDeniedException</code>.
   * @param aReason the reason for denying the connection.
  */
  public ConnectionDeniedException(String aReason)
  {
    super(aReason);
  }
};
