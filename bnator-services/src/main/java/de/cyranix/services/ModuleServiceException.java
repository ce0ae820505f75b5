/*
 * A ServiceException subclass, so callers of the service registry can catch it with other service
 * failures; the constructors accept a message, a cause, or both.
 */
package de.cyranix.services;

import com.drarivel.serviceregistry.ServiceException;

/**
 * Failure of the module service.
 */
public class ModuleServiceException extends ServiceException {

	private static final long serialVersionUID = 1L;

	public ModuleServiceException(String message, Throwable cause) {
		super(message, cause);
	}

	public ModuleServiceException(String message) {
		super(message);
	}

	public ModuleServiceException(Throwable cause) {
		super(cause);
	}

}
