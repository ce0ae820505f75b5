/*
 * Empty reply that the server sends when a handler returns null.
 */
package de.cyranix.comm;

public class VoidResponse extends Response {

  private static final long serialVersionUID = -1057336241624362584L;
  
}
