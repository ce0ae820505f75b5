/*
 * Client side of a request/response exchange over a JMS queue. start registers the client with the
 * JMSProvider. Each time a connection becomes available, it opens a session, a temporary reply
 * queue, a producer on the shared message queue and a consumer on the reply queue, then tells
 * status listeners. sendMessage sends each Message as an object message tagged with destination,
 * sender and reply queue, and records the caller's ResponseListener under the message id.
 * onMessage later matches each reply by id and hands it over once. sendMessageSync waits on a
 * local list until every reply, a timeout or an interrupt arrives. When the connection is lost,
 * each pending listener gets an ErrorResponse.
 */
package de.cyranix.comm;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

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

public class MessageClientImpl implements MessageListener, ConnectionListener,
    MessageClient {

  private final Log logger = LogFactory.getLog(MessageClientImpl.class);

  private final JMSProvider jmsProvider;

  /**
   * Sent as the sender property of every outgoing message.
   */
  private final String id;

  private final Queue messageQueue;

  private Set<StatusListener> statusListeners;

  private Set<ExceptionListener> exceptionListeners;

  /**
   * Pending callbacks keyed by message id. The map is concurrent because onMessage and
   * processResponse remove entries without holding this object's lock.
   */
  private Map<Integer, ResponseListener> responseListeners;

  /**
   * True only between a successful notifyConnectionAvailable and the next closeSession;
   * sendMessage checks it before touching session or producer.
   */
  private boolean connected;

  private Session session;

  /**
   * Temporary queue set as JMSReplyTo on each outgoing message, so that servers address their
   * replies here.
   */
  private Queue replyQueue;

  private MessageProducer messageProducer;

  private MessageConsumer replyConsumer;

  public MessageClientImpl(JMSProvider jmsProvider, String id,
      Queue messageQueue) {
    statusListeners = new HashSet<StatusListener>();
    exceptionListeners = new HashSet<ExceptionListener>();
    responseListeners = new ConcurrentHashMap<Integer, ResponseListener>();

    this.jmsProvider = jmsProvider;
    this.id = id;
    this.messageQueue = messageQueue;
  }

  public synchronized void start() {
    jmsProvider.addConnectionListener(this);
  }

  /**
   * Removed from the provider before taking this lock, because the provider calls
   * notifyConnection* while holding its own lock; taking the locks in the opposite order could
   * deadlock.
   */
  public void destroy() {
    // removed first and outside this lock, as the provider notifies under its own lock
    jmsProvider.removeConnectionListener(this);
    synchronized (this) {
      closeSession();
    }
  }

  /**
   * Closes the consumer, then the producer, then the session, each in its own try so that one
   * failure doesn't skip the rest. Every field is nulled and connected cleared even when a close
   * fails.
   */
  private void closeSession() {
    try {
      if (replyConsumer != null) {
        replyConsumer.close();
      }
    }
    catch (JMSException e) {
      logger.error("failed to close replyConsumer", e);
    }
    replyConsumer = null;
    try {
      if (messageProducer != null) {
        messageProducer.close();
      }
    }
    catch (JMSException e) {
      logger.error("failed to close messageProducer", e);
    }
    messageProducer = null;
    try {
      if (session != null) {
        session.close();
      }
    }
    catch (JMSException e) {
      logger.error("failed to close session", e);
    }
    session = null;
    connected = false;   
  }

  public synchronized void notifyConnectionAvailable(Connection connection) {
    try {
      // Non-transacted session with automatic acknowledgement, so each reply is acknowledged as it
      // is delivered to onMessage.
      session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
      replyQueue = session.createTemporaryQueue();
      messageProducer = session.createProducer(messageQueue);
      // messages shouldn't wait longer than 1 hour
      messageProducer.setTimeToLive(60 * 60 * 1000);
      replyConsumer = session.createConsumer(replyQueue);
      replyConsumer.setMessageListener(this);
      // Set only after every JMS object exists, so a failure partway through leaves it false, and
      // closeSession tears down whatever was created.
      connected = true;
      for (StatusListener statusListener : statusListeners) {
        statusListener.notifyMessageSystemAvailable();
      }
    }
    catch (JMSException e) {
      logger.error("failed to start message client", e);
      closeSession();
    }
  }

  public synchronized void notifyConnectionUnavailable() {
    for (StatusListener statusListener : statusListeners) {
      statusListener.notifyMessageSystemUnavailable();
    }
    // Pending callers, including sendMessageSync waiters, get an error response carrying their
    // message id instead of waiting for replies that can no longer reach the closed reply queue.
    for (Map.Entry<Integer, ResponseListener> entry : responseListeners.entrySet()) {
      Response response = new ErrorResponse("message delivery system became unavailable");
      response.setId(entry.getKey());
      entry.getValue().receive(response);
    }
    responseListeners.clear();
    closeSession();
  }

  private synchronized void notifyException(MessageSystemException e) {
    for (ExceptionListener exceptionListener : exceptionListeners) {
      exceptionListener.onException(e);
    }
  }

  /**
   * Handles every message in the array on its own, so one call can register some messages and
   * report errors for others; errors go to the same listener on the calling thread.
   */
  public synchronized void sendMessage(String destination, Message[] messages,
      ResponseListener responseListener) {
    for (Message message : messages) {
      if (connected) {
        // Registered before the send so that a fast reply finds its listener; it is removed again
        // if sending fails.
        responseListeners.put(message.getId(), responseListener);
        try {
          javax.jms.Message jmsMessage = session.createObjectMessage(message);
          jmsMessage.setStringProperty(Constants.DESTINATION_PROPERTY,
              destination);
          jmsMessage.setStringProperty(Constants.SENDER_PROPERTY, id);
          jmsMessage.setJMSReplyTo(replyQueue);
          messageProducer.send(jmsMessage);
        }
        catch (JMSException e) {
          ExceptionResponse response = new ExceptionResponse(e);
          response.setId(message.getId());
          responseListener.receive(response);
          responseListeners.remove(message.getId());
        }
      }
      else {
        ErrorResponse response = new ErrorResponse(
            "message delivery system is unavailable");
        response.setId(message.getId());
        responseListener.receive(response);
      }
    }
  }

  public Response sendMessageSync(String receiver, Message message) {
    return sendMessageSync(receiver, new Message[] {message}).get(0);
  }

  public Response sendMessageSync(String receiver, Message message,
      long timeout) {
    return sendMessageSync(receiver, new Message[] {message}, timeout).get(0);
  }

  public List<Response> sendMessageSync(String receiver, Message[] messages) {
    // Default timeout of 30000 ms, i.e. 30 seconds.
    return sendMessageSync(receiver, messages, 30000);
  }

  /**
   * messageList holds the messages still unanswered. The listener removes each answered message
   * and appends its reply, so responses come in arrival order, not send order. A reply whose id is
   * no longer in messageList, such as one arriving after a timeout, is discarded.
   */
  public List<Response> sendMessageSync(String receiver, Message[] messages,
      long timeout) {
    final List<Message> messageList = new ArrayList<Message>();
    final List<Response> responses = new ArrayList<Response>(messageList.size());
    for (Message message : messages) {
      messageList.add(message);
    }
    ResponseListener listener = new ResponseListener() {
      public void receive(Response response) {
        synchronized (responses) {
          int idx = 0;
          for (Message message : messageList) {
            if (message.getId() == response.getId()) {
              break;
            }
            idx++;
          }
          if (idx == messageList.size()) {
            // obsolete response -> discard
            return;
          }
          responses.add(response);
          messageList.remove(idx);
          responses.notify();
        }
      }
    };
    // The responses monitor is held before sending. A reply arriving on another thread therefore
    // blocks in the listener until wait releases the lock, and can't notify before anyone waits.
    // Errors that sendMessage delivers on this thread re-enter the same monitor.
    synchronized (responses) {
      sendMessage(receiver, messages, listener);
      long currentTimeMillis = System.currentTimeMillis();
      while (messageList.size() > 0) {
        try {
          // A timeout of 0 means wait with no limit.
          if (timeout == 0) {
            responses.wait();
          }
          else {
            // Waits only for the time left. With timeout 30000 and 12000 ms already gone it waits
            // 18000 ms. Math.max keeps the argument at 1 or more, because wait(0) would block
            // without limit.
            responses.wait(Math.max(1, timeout - (System.currentTimeMillis() - currentTimeMillis)));
            // Once the deadline has passed, each message still unanswered gets a timeout error
            // appended, so the list has one entry per message.
            if (System.currentTimeMillis() - currentTimeMillis >= timeout) {
              for (Message message : messageList) {
                ErrorResponse errorResponse = new ErrorResponse("Timeout waiting for responses");
                errorResponse.setId(message.getId());
                responses.add(errorResponse);
              }
              break;
            }
          }
        }
        catch (InterruptedException e) {
          // An interrupt ends the wait, and each unanswered message gets an ExceptionResponse that
          // wraps the InterruptedException.
          for (Message message : messageList) {
            ExceptionResponse exceptionResponse = new ExceptionResponse(e);
            exceptionResponse.setId(message.getId());
            responses.add(exceptionResponse);
          }
          break;
        }
      } 
      return responses;
    }
  }
  
  /**
   * Messages that aren't object messages are ignored. Payloads that aren't Response objects, or
   * that fail to deserialize, are reported to exception listeners instead of being thrown into the
   * JMS delivery thread.
   */
  public void onMessage(javax.jms.Message message) {
    try {
      if (message instanceof ObjectMessage) {
        ObjectMessage objectMessage = (ObjectMessage) message;
        Object object = objectMessage.getObject();
        processResponse((Response)object);
      }
    }
    catch (ClassCastException e) {
      notifyException(new MessageSystemException("Wrong class in response", e));
    }
    catch (JMSException e) {
      notifyException(new MessageSystemException("Error deserializing response", e));
    }
  }

  private void processResponse(Response response) {
    // remove makes delivery one-shot: a second reply with the same id finds no listener and is
    // dropped.
    ResponseListener responseListener = responseListeners.remove(response.getId());
    if (responseListener == null) {
      // no listener registered for this response -> discard
      return;
    }
    responseListener.receive(response);
  }

  public synchronized void addStatusListener(StatusListener statusListener) {
    statusListeners.add(statusListener);
    // A status listener added while a session is open is told at once that the system is
    // available.
    if (session != null)
      statusListener.notifyMessageSystemAvailable();
  }

  public synchronized void removeStatusListener(StatusListener statusListener) {
    statusListeners.remove(statusListener);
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
