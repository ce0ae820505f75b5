/*
 * Failure type for BES group operations, extending ServiceException. Its constructors take a
 * message, a cause, or both, and it is the exception the group service's methods declare.
 */
package de.cyranix.services.bes;

import com.drarivel.serviceregistry.ServiceException;

public class BESGroupServiceException
    extends
        ServiceException
{
    private static final long serialVersionUID = 8141538462936427214L;

    public BESGroupServiceException(String message, Throwable cause)
    {
        super(message, cause);
    }

    public BESGroupServiceException(String message)
    {
        super(message);
    }

    public BESGroupServiceException(Throwable cause)
    {
        super(cause);
    }
}
