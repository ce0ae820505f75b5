/*
 * Specialises the registry's ServiceException; unlike NotificationException, it sits in the
 * ServiceException hierarchy. The three constructors hand a message, cause or both to the parent.
 */
package de.cyranix.services;

import com.drarivel.serviceregistry.ServiceException;

/**
 * Failure of the notification service.
 */
public class NotificationServiceException extends ServiceException {

	private static final long serialVersionUID = 1L;

	public NotificationServiceException(String message, Throwable cause) {
		super(message, cause);
	}

	public NotificationServiceException(String message) {
		super(message);
	}

	public NotificationServiceException(Throwable cause) {
		super(cause);
	}

}
