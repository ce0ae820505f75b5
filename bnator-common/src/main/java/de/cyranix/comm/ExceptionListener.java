/*
 * Callback that receives MessageSystemException reports raised while incoming JMS messages are
 * processed.
 */
package de.cyranix.comm;

public interface ExceptionListener {
  void onException(MessageSystemException exception);
}
