/*
 * Extends the registry's ServiceException rather than Exception, so it can be handled with other
 * service errors; each constructor passes its message, cause or both to the parent.
 */
package de.cyranix.services;

import com.drarivel.serviceregistry.ServiceException;

/**
 * Failure of the config service.
 */
public class ConfigServiceException extends ServiceException {

	private static final long serialVersionUID = 1L;

	public ConfigServiceException(String message, Throwable cause) {
		super(message, cause);
	}

	public ConfigServiceException(String message) {
		super(message);
	}

	public ConfigServiceException(Throwable cause) {
		super(cause);
	}

}
