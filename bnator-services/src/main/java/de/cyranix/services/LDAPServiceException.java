/*
 * Service exception for LDAP host operations; each constructor passes its message, cause or both
 * straight to ServiceException.
 */
package de.cyranix.services;

import com.drarivel.serviceregistry.ServiceException;

public class LDAPServiceException extends ServiceException {

	private static final long serialVersionUID = 7200127104109492107L;

	public LDAPServiceException(String message, Throwable cause) {
		super(message, cause);
	}

	public LDAPServiceException(String message) {
		super(message);
	}

	public LDAPServiceException(Throwable cause) {
		super(cause);
	}

}
