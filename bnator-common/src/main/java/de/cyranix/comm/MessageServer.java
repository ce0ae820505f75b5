/*
 * Contract for registering a handler per Message class, removing it by class, and subscribing to
 * server-side exception reports.
 */
package de.cyranix.comm;

public interface MessageServer {
  
  <T extends Message> void registerMessageHandler(Class<T> messageType,
      MessageHandler<T> messageHandler);
  
  void unregisterMessageHandler(Class<?> messageType);
  
  void addExceptionListener(ExceptionListener exceptionListener);

  void removeExceptionListener(ExceptionListener exceptionListener);

}
