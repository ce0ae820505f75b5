/*
 * Response that carries a failure text instead of a result; both client and server build one when
 * a message can't be answered normally.
 */
package de.cyranix.comm;

public class ErrorResponse extends Response {
  
  private static final long serialVersionUID = -5522896213902357082L;
  private String message;
  
  public ErrorResponse(String message) {
    this.message = message;
  }
  
  public String getMessage() {
    return message;
  }

}
