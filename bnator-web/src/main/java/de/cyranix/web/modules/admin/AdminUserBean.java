package de.cyranix.web.modules.admin;

import de.cyranix.materials.User;

/**
 * Backs the users page: the user list, the user being edited or added, and the message of the
 * last action.
 */
public class AdminUserBean
{
	private User[] users;
	private User user;
	private String message;

	public User[] getUsers()
	{
		return users;
	}

	public void setUsers( User[] users )
	{
		this.users = users;
	}

	public User getUser()
	{
		return user;
	}

	public void setUser( User user )
	{
		this.user = user;
	}

	public String getMessage()
	{
		return message;
	}

	public void setMessage( String message )
	{
		this.message = message;
	}
}
