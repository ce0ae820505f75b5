/*
 * A ServiceException subclass that every MessageTrackingService method declares; its constructors
 * forward a message, a cause, or both to the superclass.
 */
package de.cyranix.services.bes;

import com.drarivel.serviceregistry.ServiceException;

public class MessageTrackingException extends ServiceException
{

    private static final long serialVersionUID = -4913953273235183829L;

    public MessageTrackingException(String msg)
    {
        super(msg);
    }

    public MessageTrackingException(String msg, Throwable e)
    {
        super(msg, e);
    }

    public MessageTrackingException(Throwable e)
    {
        super(e);
    }

}
