/*
 * A subclass of the registry's ServiceException; each of the three constructors forwards its
 * message, its cause or both unchanged to the parent.
 */
package de.cyranix.services;

import com.drarivel.serviceregistry.ServiceException;

/**
 * Failure of the user service.
 */
public class UserServiceException extends ServiceException {

	private static final long serialVersionUID = 1L;

	public UserServiceException(String message, Throwable cause) {
		super(message, cause);
	}

	public UserServiceException(String message) {
		super(message);
	}

	public UserServiceException(Throwable cause) {
		super(cause);
	}

}
