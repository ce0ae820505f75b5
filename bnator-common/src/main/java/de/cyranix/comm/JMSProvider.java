/*
 * Owns one JMS connection and shares it with registered ConnectionListener objects, telling each
 * of them when it becomes available and when it goes away. start creates and starts the
 * connection; if that fails, it schedules itself again on a single-thread executor five seconds
 * later, and keeps doing so until it succeeds. The provider registers itself as the connection's
 * exception listener. A broken connection is therefore closed, listeners are told it is gone, and
 * start runs again. stop notifies the listeners, closes the connection and shuts down the retry
 * executor.
 */
package de.cyranix.comm;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.jms.Connection;
import javax.jms.ConnectionFactory;
import javax.jms.JMSException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class JMSProvider implements javax.jms.ExceptionListener {

  private final Log logger = LogFactory.getLog(JMSProvider.class);

  private ConnectionFactory connectionFactory;

  private Set<ConnectionListener> connectionListeners;

  private ScheduledExecutorService executor;

  private Connection connection;
  
  /**
   * Keeps repeated retry failures from flooding the log: it is cleared after the first failure
   * warning and set again once a connection succeeds.
   */
  private boolean connectionWarning;

  public JMSProvider(ConnectionFactory connectionFactory) {
    this.connectionFactory = connectionFactory;

    connectionListeners = new HashSet<ConnectionListener>();
    executor = Executors.newSingleThreadScheduledExecutor();
    connectionWarning = true;
  }

  public synchronized void addConnectionListener(
      ConnectionListener connectionListener) {
    connectionListeners.add(connectionListener);
    // A listener added after the connection exists is told about it at once, so listeners may
    // register before or after start.
    if (connection != null)
      connectionListener.notifyConnectionAvailable(connection);
  }

  public synchronized void removeConnectionListener(
      ConnectionListener connectionListener) {
    connectionListeners.remove(connectionListener);
  }

  public synchronized void start() {
    try {
      connection = connectionFactory.createConnection();
      // Registered before the connection starts, so failures from then on reach onException, which
      // rebuilds the connection.
      connection.setExceptionListener(this);
      connection.start();
      for (ConnectionListener connectionListener : connectionListeners) {
        connectionListener.notifyConnectionAvailable(connection);
      }
      logger.info("JMS connection established");
      connectionWarning = true;
    }
    catch (JMSException e) {
      if (connectionWarning) {
        logger.warn("failed to start JMS connection, retrying every 5 seconds: " + e.getMessage());
        connectionWarning = false;
      }
      // The retry runs on the executor thread and goes through the synchronized start again; each
      // failure schedules exactly one further attempt.
      executor.schedule(new Runnable() {
        public void run() {
          start();
        }
      }, 5, TimeUnit.SECONDS);
    }
  }

  public void stop() {
    try {
      for (ConnectionListener connectionListener : connectionListeners) {
        connectionListener.notifyConnectionUnavailable();
      }
      if (connection != null) {
        connection.close();
      }
    }
    catch (JMSException e) {
    }
    // Shutting down the executor after closing the connection lets a pending retry finish within
    // the 10 second wait; if interrupted, the retry is cancelled.
    executor.shutdown();
    try {
      executor.awaitTermination(10, TimeUnit.SECONDS);
    }
    catch (InterruptedException e) {
      executor.shutdownNow();
    }
  }

  public synchronized void onException(JMSException exception) {
    logger.error("exception in JMS connection, restarting connection: "
        + exception.getMessage());
    try {
      connection.close();
    }
    catch (JMSException e) {
    }
    // Clearing the field keeps addConnectionListener from handing the closed connection to new
    // listeners while start retries.
    connection = null;
    for (ConnectionListener connectionListener : connectionListeners) {
      connectionListener.notifyConnectionUnavailable();
    }
    start();
  }
}
