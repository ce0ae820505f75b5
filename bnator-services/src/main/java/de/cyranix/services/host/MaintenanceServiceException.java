/*
 * Signals a failure of the maintenance times service as a ServiceException subtype. Each of its
 * three constructors hands its message, cause or both unchanged to the superclass.
 */
package de.cyranix.services.host;

import com.drarivel.serviceregistry.ServiceException;

/**
 * Failure of the maintenance times service.
 */
public class MaintenanceServiceException extends ServiceException {

	private static final long serialVersionUID = 1L;

	public MaintenanceServiceException(String message, Throwable cause) {
		super(message, cause);
	}

	public MaintenanceServiceException(String message) {
		super(message);
	}

	public MaintenanceServiceException(Throwable cause) {
		super(cause);
	}

}
