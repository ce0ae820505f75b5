/*
 * A ServiceException subclass that every RouterService method declares; its constructors forward a
 * message, a cause, or both to the superclass.
 */
package de.cyranix.services.bes;

import com.drarivel.serviceregistry.ServiceException;

public class RouterServiceException extends ServiceException
{
	private static final long serialVersionUID = 3534645154897105091L;

	public RouterServiceException(String message, Throwable cause) 
	{
		super(message, cause);
	}

	public RouterServiceException(String message) 
	{
		super(message);
	}

	public RouterServiceException(Throwable cause) 
	{
		super(cause);
	}

}
