/*
 * Processes one message type for the server; a thrown exception becomes an ExceptionResponse
 * reply.
 */
package de.cyranix.comm;

public interface MessageHandler<T extends Message> {
  
  Response receive(String sender, T message) throws Exception;

}
