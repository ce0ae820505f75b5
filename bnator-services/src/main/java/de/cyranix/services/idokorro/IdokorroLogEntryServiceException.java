/*
 * Exception type for failures of the log entry service, passing a message, a cause or both on to
 * the ServiceException base class.
 */
package de.cyranix.services.idokorro;

import com.drarivel.serviceregistry.ServiceException;

public class IdokorroLogEntryServiceException extends ServiceException {

	/** generierte Serial UID */
	private static final long serialVersionUID = -3003446171935259728L;

	public IdokorroLogEntryServiceException(String message, Throwable cause) {
		super(message, cause);
	}

	public IdokorroLogEntryServiceException(String message) {
		super(message);
	}

	public IdokorroLogEntryServiceException(Throwable cause) {
		super(cause);
	}

}
