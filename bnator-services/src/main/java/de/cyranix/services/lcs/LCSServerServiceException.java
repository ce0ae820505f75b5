/*
 * Service exception for LCS server operations; its only constructor needs both a message and a
 * cause.
 */
package de.cyranix.services.lcs;

import com.drarivel.serviceregistry.ServiceException;

public class LCSServerServiceException extends ServiceException {

	private static final long serialVersionUID = 4674517027875575089L;

	public LCSServerServiceException(String message, Throwable cause) {
		super(message, cause);
	}

}
