/*
 * Service failure for other servers, extending ServiceException; each constructor takes a cause,
 * so it always wraps another throwable.
 */
package de.cyranix.services;

import com.drarivel.serviceregistry.ServiceException;

public class OtherServerServiceException
    extends
        ServiceException
{
    private static final long serialVersionUID = 956726946274511292L;

    public OtherServerServiceException(String message, Throwable cause)
    {
        super(message, cause);
    }

    public OtherServerServiceException(Throwable cause)
    {
        super(cause);
    }
}
