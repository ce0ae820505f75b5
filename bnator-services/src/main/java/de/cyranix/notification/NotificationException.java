/*
 * Checked exception, so senders must declare or catch it; the three constructors accept a message
 * only, a cause only, or both.
 */
package de.cyranix.notification;

/**
 * Thrown when a notification cannot be sent.
 */
public class NotificationException extends Exception {

	private static final long serialVersionUID = 1L;

	public NotificationException(String message, Throwable cause) {
		super(message, cause);
	}

	public NotificationException(String message) {
		super(message);
	}

	public NotificationException(Throwable cause) {
		super(cause);
	}

}
