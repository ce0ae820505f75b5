/*
 * Service exception for mail server operations; constructors accept a message, a cause, or both
 * and hand them unchanged to ServiceException.
 */
package de.cyranix.services.mail;

import com.drarivel.serviceregistry.ServiceException;

public class MailServerServiceException extends ServiceException {

	private static final long serialVersionUID = 3257565122414589496L;

	public MailServerServiceException(String message, Throwable cause) {
		super(message, cause);
	}

	public MailServerServiceException(String message) {
		super(message);
	}

	public MailServerServiceException(Throwable cause) {
		super(cause);
	}

}
