/*
 * Signals a failure of the performance service as a ServiceException subtype. Each of its three
 * constructors hands its message, cause or both unchanged to the superclass.
 */
package de.cyranix.services.host;

import com.drarivel.serviceregistry.ServiceException;

/**
 * Failure of the performance service.
 */
public class PerformanceServiceException extends ServiceException {

	private static final long serialVersionUID = 1L;

	public PerformanceServiceException(String message, Throwable cause) {
		super(message, cause);
	}

	public PerformanceServiceException(String message) {
		super(message);
	}

	public PerformanceServiceException(Throwable cause) {
		super(cause);
	}

}
