/*
 * Plain holder for the invalid-license page's main message and sub-message; both stay null until
 * their setters are called.
 */
package de.cyranix.web.modules.license;

/**
 * Enthält die Meldungen für licenseinvalid.jsp (Request-Attribut "invalidLicenseBean").
 */
public class InvalidLicenseBean
{
	private String message;
	private String subMessage;

	public String getMessage()
	{
		return this.message;
	}

	public void setMessage( final String message )
	{
		this.message = message;
	}

	public String getSubMessage()
	{
		return this.subMessage;
	}

	public void setSubMessage( final String subMessage )
	{
		this.subMessage = subMessage;
	}
}
