/*
 * MessageSystemException that also records the sender property of the incoming message whose
 * processing failed.
 */
package de.cyranix.comm;

public class MessageServerException extends MessageSystemException {
  
  private static final long serialVersionUID = 9079609833807490491L;
  private String sender;

  MessageServerException(String message, Throwable cause, String sender) {
    super(message, cause);
    this.sender = sender;
  }
  
  public String getSender() {
    return sender;
  }

}
