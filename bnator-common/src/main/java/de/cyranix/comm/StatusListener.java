/*
 * Told when a client's messaging session opens and when its connection is lost.
 */
package de.cyranix.comm;

public interface StatusListener {
  
  void notifyMessageSystemAvailable();
  
  void notifyMessageSystemUnavailable();

}
