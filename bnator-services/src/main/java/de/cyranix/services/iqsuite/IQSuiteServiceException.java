/*
 * Service exception for IQSuite operations; its constructors take a message, a cause, or both, and
 * pass them straight to ServiceException.
 */
package de.cyranix.services.iqsuite;

import com.drarivel.serviceregistry.ServiceException;

public class IQSuiteServiceException extends ServiceException {

    private static final long serialVersionUID = 5225349878508585915L;

    public IQSuiteServiceException(String message, Throwable cause) {
        super(message, cause);
    }

    public IQSuiteServiceException(String message) {
        super(message);
    }

    public IQSuiteServiceException(Throwable cause) {
        super(cause);
    }

}
