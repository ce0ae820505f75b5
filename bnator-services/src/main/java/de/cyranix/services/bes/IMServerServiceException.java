/*
 * A ServiceException subclass that every IMServerService method declares; its constructors forward
 * a message, a cause, or both to the superclass.
 */
package de.cyranix.services.bes;

import com.drarivel.serviceregistry.ServiceException;

public class IMServerServiceException extends ServiceException
{
    private static final long serialVersionUID = -2402266651946403568L;

    public IMServerServiceException(String message, Throwable cause)
    {
        super(message, cause);
    }

    public IMServerServiceException(String message)
    {
        super(message);
    }

    public IMServerServiceException(Throwable cause)
    {
        super(cause);
    }

}
