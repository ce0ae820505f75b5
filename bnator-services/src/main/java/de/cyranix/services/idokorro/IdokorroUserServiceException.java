/*
 * Exception for user service failures, always built from a message together with the underlying
 * cause.
 */
package de.cyranix.services.idokorro;

import com.drarivel.serviceregistry.ServiceException;

public class IdokorroUserServiceException extends ServiceException {

	/** generierte Serial UID */
	private static final long serialVersionUID = 2892885198195151635L;

	public IdokorroUserServiceException(String message, Throwable cause) {
		super(message, cause);
	}
}
