/*
 * Package-private callback that JMSProvider uses to hand out its shared JMS connection and to
 * report its loss.
 */
package de.cyranix.comm;

import javax.jms.Connection;

interface ConnectionListener {
  
  void notifyConnectionAvailable(Connection connection);
  void notifyConnectionUnavailable();

}
