/*
 * A ServiceException subclass declared by the ITPolicyService methods other than the name lookup
 * and parseId; its constructors forward a message and cause.
 */
package de.cyranix.services.bes;

import com.drarivel.serviceregistry.ServiceException;

public class ITPolicyException extends ServiceException
{
    private static final long serialVersionUID = 5753273353595065666L;

    public ITPolicyException(String message, Throwable cause)
    {
        super(message, cause);
    }

    public ITPolicyException(String message)
    {
        super(message);
    }

    public ITPolicyException(Throwable cause)
    {
        super(cause);
    }

}
