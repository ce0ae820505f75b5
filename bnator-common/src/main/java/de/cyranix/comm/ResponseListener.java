/*
 * Callback that receives replies and error responses for sent messages, identified by getId.
 */
package de.cyranix.comm;

public interface ResponseListener {
  void receive(Response response);
}
