/*
 * Shared queue name and the two JMS string property keys used to route messages.
 */
package de.cyranix.comm;

public class Constants {
  
  public final static String MESSAGE_QUEUE_NAME = "BNator.Messages";
  static final String DESTINATION_PROPERTY = "destination";
  static final String SENDER_PROPERTY = "sender";
}
