/*
 * Signals a failure of the host service as a ServiceException subtype. Each constructor passes its
 * message, its cause or both straight to the superclass.
 */
package de.cyranix.services.host;

import com.drarivel.serviceregistry.ServiceException;

/**
 * Failure of the host service.
 */
public class HostServiceException extends ServiceException {

	private static final long serialVersionUID = 1L;

	public HostServiceException(String message, Throwable cause) {
		super(message, cause);
	}

	public HostServiceException(String message) {
		super(message);
	}

	public HostServiceException(Throwable cause) {
		super(cause);
	}

}
