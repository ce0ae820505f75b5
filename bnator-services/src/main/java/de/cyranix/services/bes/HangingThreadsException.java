/*
 * A ServiceException subclass that every HangingThreadsService method declares; its constructors
 * pass a message, a cause, or both straight to the superclass.
 */
package de.cyranix.services.bes;

import com.drarivel.serviceregistry.ServiceException;

public class HangingThreadsException extends ServiceException
{
    private static final long serialVersionUID = 1027134661144924227L;

    public HangingThreadsException(String message)
    {
        super(message);
    }

    public HangingThreadsException(String message, Throwable cause)
    {
        super(message, cause);
    }

    public HangingThreadsException(Throwable cause)
    {
        super(cause);
    }

}
