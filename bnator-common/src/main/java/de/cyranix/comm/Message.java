/*
 * Serializable base for requests. Each instance takes an id from a class-wide counter that starts
 * at 1 and is incremented under the class lock. Equality compares ids only. Responses are matched
 * back to requests by this id.
 */
package de.cyranix.comm;

import java.io.Serializable;

public abstract class Message implements Serializable {

  private static final long serialVersionUID = 7064408554145902761L;
  private static int nextMessageId = 1;
  private int id;
  
  public Message() {
    synchronized (Message.class) {
      this.id = nextMessageId++;
    }
  }
  
  public int getId() {
    return id;
  }
  
  public String toString() {
    return "id = " + Integer.toString(id);
  }
  
  public boolean equals(Object other) {
    if (!(other instanceof Message)) {
      return false;
    }
    Message message = (Message)other;
    return getId() == message.getId();
  }

}
