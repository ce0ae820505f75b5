/*
 * Builds on the registry's ServiceException, so it can be handled with other service failures; the
 * constructors pass a message, a cause, or both to the parent.
 */
package de.cyranix.services.bes;

import com.drarivel.serviceregistry.ServiceException;

/**
 * Failure of the BES log service.
 */
public class LogServiceException extends ServiceException {

	private static final long serialVersionUID = 1L;

	public LogServiceException(String message, Throwable cause) {
		super(message, cause);
	}

	public LogServiceException(String message) {
		super(message);
	}

	public LogServiceException(Throwable cause) {
		super(cause);
	}

}
