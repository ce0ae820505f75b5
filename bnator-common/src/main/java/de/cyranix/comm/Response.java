/*
 * Serializable base for replies. id starts at 0, meaning unset; once a nonzero id is set, setId
 * throws IllegalStateException, so each response is bound to one request.
 */
package de.cyranix.comm;

import java.io.Serializable;

public abstract class Response implements Serializable {
  
  private static final long serialVersionUID = 1333476038412485102L;
  private int id;
  
  {
    id = 0;
  }
  
  public void setId(int id) {
    if (this.id != 0)
      throw new IllegalStateException("id already set");
    this.id = id;
  }
  
  public int getId() {
    return id;
  }

  public String toString() {
    return "Response: " + Integer.toString(id);
  }

}
