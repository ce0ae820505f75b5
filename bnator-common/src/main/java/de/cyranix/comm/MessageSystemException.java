/*
 * Checked exception for message processing failures; only this package can construct it.
 */
package de.cyranix.comm;

public class MessageSystemException extends Exception {

  private static final long serialVersionUID = 8077486603613303700L;

  MessageSystemException(String message, Throwable cause) {
    super(message, cause);
  }

}
