/*
 * Service exception for PaperIQ operations, built only from a message and a cause together.
 */
package de.cyranix.services.paperiq;

import com.drarivel.serviceregistry.ServiceException;

public class PaperIQServiceException extends ServiceException {

	private static final long serialVersionUID = -2335802033014144188L;

	public PaperIQServiceException(String message, Throwable cause) {
		super(message, cause);
	}

}
