/*
 * Exception for server service failures, built only from a message together with its underlying
 * cause.
 */
package de.cyranix.services.idokorro;

import com.drarivel.serviceregistry.ServiceException;

public class IdokorroServerServiceException extends ServiceException {

	/** generierte Serial UID */
	private static final long serialVersionUID = 4674517027875575089L;

	public IdokorroServerServiceException(String message, Throwable cause) {
		super(message, cause);
	}
}
