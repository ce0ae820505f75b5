/*
 * A ServiceException subclass declared by MDSService lookups; its constructors forward a message,
 * a cause, or both to the superclass.
 */
package de.cyranix.services.bes;

import com.drarivel.serviceregistry.ServiceException;

public class MDSServiceException extends ServiceException
{
	private static final long serialVersionUID = 3689353234279969333L;

	public MDSServiceException(String message) 
	{
		super(message);
	}

	public MDSServiceException(String message, Throwable cause) 
	{
		super(message, cause);
	}

	public MDSServiceException(Throwable cause) 
	{
		super(cause);
	}

}
