/*
 * Server side of the exchange. It consumes from the shared queue only the messages whose
 * destination property equals its id, passes each to the handler registered for that message's
 * class, and sends the handler's Response to the message's reply-to queue. Its session follows the
 * JMSProvider connection through the ConnectionListener callbacks, the same way the client's does.
 * Handlers run on a cached thread pool, so several messages can be handled at once while the JMS
 * delivery thread returns right away. Replies are sent under this object's lock and only while
 * connected. Handler exceptions become WrappedException chains that hold only class names,
 * messages and stack traces.
 */
package de.cyranix.comm;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.jms.Connection;
import javax.jms.JMSException;
import javax.jms.MessageConsumer;
import javax.jms.MessageListener;
import javax.jms.MessageProducer;
import javax.jms.ObjectMessage;
import javax.jms.Queue;
import javax.jms.Session;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class MessageServerImpl implements MessageListener, ConnectionListener,
    MessageServer {

  private final Log logger = LogFactory.getLog(MessageServerImpl.class);

  private Set<ExceptionListener> exceptionListeners;

  private JMSProvider jmsProvider;

  private String id;

  private Queue messageQueue;

  private ExecutorService executorService;

  /**
   * Keyed by message class. Lookup uses isInstance, so a handler registered for a superclass also
   * receives its subclasses. The map is guarded by its own lock, not this object's.
   */
  private Map<Class<? extends Message>, MessageHandler<? extends Message>> messageHandlers;

  private boolean connected;

  private Session session;

  private MessageConsumer messageConsumer;

  private MessageProducer replyProducer;

  public MessageServerImpl(JMSProvider jmsProvider, String id,
      Queue messageQueue) {
    this.exceptionListeners = new HashSet<ExceptionListener>();

    this.jmsProvider = jmsProvider;
    this.id = id;
    this.messageQueue = messageQueue;

    executorService = Executors.newCachedThreadPool();

    this.messageHandlers = new HashMap<Class<? extends Message>, MessageHandler<? extends Message>>();
  }

  public synchronized void start() {
    jmsProvider.addConnectionListener(this);
  }

  public void destroy() {
    // outside this lock, as the provider notifies under its own lock
    jmsProvider.removeConnectionListener(this);
    synchronized (this) {
      closeSession();
    }
  }

  private void closeSession() {
    try {
      if (replyProducer != null)
        replyProducer.close();
    }
    catch (JMSException e) {
      logger.error("failed to close replyProducer", e);
    }
    replyProducer = null;
    try {
      if (messageConsumer != null)
        messageConsumer.close();
    }
    catch (JMSException e) {
      logger.error("failed to close messageConsumer", e);
    }
    messageConsumer = null;
    try {
      if (session != null)
        session.close();
    }
    catch (JMSException e) {
      logger.error("failed to close session", e);
    }
    session = null;
    connected = false;
  }

  public synchronized void notifyConnectionAvailable(Connection connection) {
    try {
      session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
      // Unbound producer: each reply names its destination at send time, taken from the request's
      // reply-to queue.
      replyProducer = session.createProducer(null);
      // Message selector: with id A it reads destination = 'A', so this server consumes only
      // messages addressed to it.
      messageConsumer = session.createConsumer(messageQueue,
          Constants.DESTINATION_PROPERTY + " = '" + id + "'");
      messageConsumer.setMessageListener(this);
      connected = true;
    }
    catch (JMSException e) {
      logger.error("failed to start message server", e);
      closeSession();
    }
  }

  public synchronized void notifyConnectionUnavailable() {
    closeSession();
  }

  public <T extends Message> void registerMessageHandler(Class<T> messageType,
      MessageHandler<T> messageHandler) {
    synchronized (messageHandlers) {
      messageHandlers.put(messageType, messageHandler);
    }
  }

  public void unregisterMessageHandler(Class<?> messageType) {
    synchronized (messageHandlers) {
      messageHandlers.remove(messageType);
    }
  }

  /**
   * Iterates the HashMap and returns the first class that matches, so when both a class and its
   * superclass are registered, the winner depends on map order; null means no handler fits.
   */
  private MessageHandler<?> getMessageHandler(Message message) {
    synchronized (messageHandlers) {
      for (Map.Entry<Class<? extends Message>, MessageHandler<? extends Message>> entry : messageHandlers
          .entrySet()) {
        Class<?> messageHandlerClass = entry.getKey();
        if (messageHandlerClass.isInstance(message))
          return entry.getValue();
      }
    }
    return null;
  }

  public void onMessage(final javax.jms.Message message) {
    try {
      if (message instanceof ObjectMessage) {
        ObjectMessage objectMessage = (ObjectMessage) message;
        // Read before deserializing, so that later failures can name the sender in the reported
        // exception.
        final String sender = message.getStringProperty(Constants.SENDER_PROPERTY);
        try {
          final Message m = (Message) objectMessage.getObject();
          logger.trace("received " + m.getClass().getSimpleName()
              + " message from " + sender);
          // The handler runs off the JMS delivery thread; the reply is sent later from a pool
          // thread.
          executorService.execute(new Runnable() {
            public void run() {
              try {
                Response response = getResponse(sender, m);
                // The session and producer are used under the same lock that closeSession takes,
                // so a reply is never sent on a session while it is being closed; a reply produced
                // after the connection dropped is discarded.
                synchronized (MessageServerImpl.this) {
                  if (!connected) {
                    // drop response on floor
                    return;
                  }
                  javax.jms.Message messageObject = session
                      .createObjectMessage(response);
                  // message is the original request captured from onMessage; its reply-to queue is
                  // the client's temporary queue.
                  replyProducer.send(message.getJMSReplyTo(), messageObject);
                }
              }
              catch (JMSException e) {
                // drop response on floor
                logger.error("failed to send response to " + sender, e);
              }
            }
          });
        }
        catch (ClassCastException e) {
          notifyException(new MessageServerException(
              "Wrong class in message", e, sender));
        }
        catch (JMSException e) {
          notifyException(new MessageServerException(
              "Error deserializing message", e, sender));
        }
      }
    }
    catch (JMSException e) {
      notifyException(new MessageSystemException(
          "Error getting sender from message", e));
    }
  }

  /**
   * Produces the handler's result, a VoidResponse when the handler returns null, an ErrorResponse
   * when no handler matches, or an ExceptionResponse for a thrown exception, then stamps the
   * request's id on it. setId throws if a handler returned a Response whose id was already set.
   */
  @SuppressWarnings("unchecked")
  Response getResponse(String sender, Message message) {
    Response response;
    try {
      MessageHandler messageHandler = getMessageHandler(message);
      if (messageHandler != null) {
        response = messageHandler.receive(sender, message);
        if (response == null) {
          response = new VoidResponse();
        }
      }
      else {
        String text = "no handler registered for message type "
            + message.getClass().getSimpleName();
        logger.warn(text);
        response = new ErrorResponse(text);
      }
    }
    catch (Exception e) {
      logger.error("Uncaught exception in message handler, reporting to client", e);
      response = new ExceptionResponse(transformException(e));
    }
    response.setId(message.getId());
    return response;
  }

  /**
   * Exception that records another throwable's class name and message as strings.
   */
  public static class WrappedException extends Exception {

    private static final long serialVersionUID = 765190714734137221L;
    private String className;
    private String message;

    protected WrappedException(String className, String message) {
      super(message);
      this.className = className;
      this.message = message;
    }

    public String getClassName() {
      return className;
    }

    /**
     * Matches the usual Throwable format "className: message", or just the class name when there
     * is no message.
     */
    public String toString() {
      if (message != null)
        return className + ": " + message;
      return className;
    }
  }

  /**
   * Recurses down the cause chain. An IOException caused by a SocketException becomes a
   * WrappedException for IOException whose cause is a WrappedException for SocketException, each
   * keeping its stack trace. A null cause ends the recursion.
   */
  private Exception transformException(Throwable t) {
    if (t == null)
      return null;
    Exception transformed = new WrappedException(t.getClass().getName(), t.getMessage());
    transformed.setStackTrace(t.getStackTrace());
    transformed.initCause(transformException(t.getCause()));
    return transformed;
  }

  private synchronized void notifyException(MessageSystemException e) {
    for (ExceptionListener exceptionListener : exceptionListeners) {
      exceptionListener.onException(e);
    }
  }

  public synchronized void addExceptionListener(
      ExceptionListener exceptionListener) {
    exceptionListeners.add(exceptionListener);
  }

  public synchronized void removeExceptionListener(
      ExceptionListener exceptionListener) {
    exceptionListeners.remove(exceptionListener);
  }

}
