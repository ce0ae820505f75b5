/*
 * Carries the two server lists (ldaps and dominos) and an optional message for the login view.
 * Both arrays start empty, so the getters return zero-length arrays rather than null until a
 * setter stores something else.
 */
package de.cyranix.web.modules.uss;

import de.cyranix.materials.LDAPHostDBBean;
import de.cyranix.materials.mail.DominoMailServer;

public class LoginBean
{
	private LDAPHostDBBean[] ldaps = new LDAPHostDBBean[0];
	private DominoMailServer[] dominos = new DominoMailServer[0];
	private String message;
	
	public DominoMailServer[] getDominos()
	{
		return dominos;
	}
	
	
	public void setDominos(DominoMailServer[] dominos)
	{
		this.dominos = dominos;
	}


	public LDAPHostDBBean[] getLdaps()
	{
		return ldaps;
	}

	
	public void setLdaps(LDAPHostDBBean[] ldaps)
	{
		this.ldaps = ldaps;
	}


	
	public String getMessage()
	{
		return message;
	}

	
	public void setMessage(String message)
	{
		this.message = message;
	}
	
}
