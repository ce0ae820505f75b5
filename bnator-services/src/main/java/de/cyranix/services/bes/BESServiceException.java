/*
 * Exception type declared by BESService methods; it extends the service registry's
 * ServiceException and offers message, message-with-cause and cause-only constructors.
 */
package de.cyranix.services.bes;

import com.drarivel.serviceregistry.ServiceException;

public class BESServiceException extends ServiceException {

    private static final long serialVersionUID = 3689353234279969333L;

    public BESServiceException(String msg) {
        super(msg);
    }

    public BESServiceException(String msg, Throwable cause) {
        super(msg, cause);
    }

    public BESServiceException(Throwable cause) {
        super(cause);
    }
}
