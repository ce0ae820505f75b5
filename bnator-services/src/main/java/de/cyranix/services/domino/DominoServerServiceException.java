/*
 * Specialises the registry's ServiceException for the Domino server service; each constructor
 * forwards a message, a cause, or both to the parent.
 */
package de.cyranix.services.domino;

import com.drarivel.serviceregistry.ServiceException;

/**
 * Failure of the Domino server service.
 */
public class DominoServerServiceException extends ServiceException {

	private static final long serialVersionUID = 1L;

	public DominoServerServiceException(String message, Throwable cause) {
		super(message, cause);
	}

	public DominoServerServiceException(String message) {
		super(message);
	}

	public DominoServerServiceException(Throwable cause) {
		super(cause);
	}

}
