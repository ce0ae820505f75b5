/*
 * A ServiceException subclass declared by MailRoundTripService methods; its constructors forward a
 * message, a cause, or both to the superclass.
 */
package de.cyranix.services.bes;

import com.drarivel.serviceregistry.ServiceException;

public class MailRoundTripServiceException extends ServiceException
{
	private static final long serialVersionUID = -3177451729191898423L;

	public MailRoundTripServiceException(String message, Throwable cause) 
	{
		super(message, cause);
	}

	public MailRoundTripServiceException(String message) 
	{
		super(message);
	}

	public MailRoundTripServiceException(Throwable cause) 
	{
		super(cause);
	}

}
