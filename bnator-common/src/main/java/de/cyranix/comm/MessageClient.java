/*
 * Contract for sending Message objects to a named receiver and getting Responses back. The caller
 * either passes a ResponseListener callback or blocks, optionally with a timeout in milliseconds.
 * Implementations also report the state of the messaging system and exception events to registered
 * listeners.
 */
package de.cyranix.comm;

import java.util.List;

import javax.jms.Connection;

public interface MessageClient {
  
  void start();
  
  void destroy();
  
  void notifyConnectionAvailable(Connection connection);
  
  void notifyConnectionUnavailable();
  
  void sendMessage(String receiver, Message[] message,
      ResponseListener responseListener);
  
  Response sendMessageSync(String receiver, Message message);
  
  Response sendMessageSync(String receiver, Message message, long timeout);
  
  List<Response> sendMessageSync(String receiver, Message[] messages);

  List<Response> sendMessageSync(String receiver, Message[] messages, long timeout);
  
  void addStatusListener(StatusListener statusListener);

  void removeStatusListener(StatusListener statusListener);

  void addExceptionListener(ExceptionListener exceptionListener);

  void removeExceptionListener(ExceptionListener exceptionListener);

}
