/*
 * Exception for failures of the managed host service, built only from a message together with its
 * underlying cause.
 */
package de.cyranix.services.idokorro;

import com.drarivel.serviceregistry.ServiceException;

public class IdokorroManagedHostServiceException extends ServiceException {

	/** generierte Serial UID */
	private static final long serialVersionUID = 2892885198195151635L;

	public IdokorroManagedHostServiceException(String message, Throwable cause) {
		super(message, cause);
	}
}
