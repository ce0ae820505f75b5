/*
 * ErrorResponse that also keeps the exception itself; its text is the exception's message prefixed
 * with "Exception: ".
 */
package de.cyranix.comm;

public class ExceptionResponse extends ErrorResponse {

  private static final long serialVersionUID = -1773174920292827381L;
  private Exception e;
  
  public ExceptionResponse(Exception e) {
    super("Exception: " + e.getMessage());
    this.e = e;
  }
  
  public Exception getException() {
    return e;
  }
}
