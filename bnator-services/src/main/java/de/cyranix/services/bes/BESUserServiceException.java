/*
 * A ServiceException subclass whose three constructors pass a message, a cause, or both straight
 * to the superclass and add nothing else.
 */
package de.cyranix.services.bes;

import com.drarivel.serviceregistry.ServiceException;

public class BESUserServiceException extends ServiceException
{
    private static final long serialVersionUID = -5946242138661607790L;

    public BESUserServiceException(String message)
    {
        super(message);
    }

    public BESUserServiceException(String message, Throwable cause)
    {
        super(message, cause);
    }

    public BESUserServiceException(Throwable cause)
    {
        super(cause);
    }

}
