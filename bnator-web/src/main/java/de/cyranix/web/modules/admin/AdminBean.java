/*
 * Holds view data for the admin pages: which sub-module is selected, the BES server list and a
 * status message, through plain getters and setters with no validation.
 */
package de.cyranix.web.modules.admin;

import de.cyranix.materials.bes.BESServerDBBean;

public class AdminBean
{
	/**
	 * The SUBMOD_ constants are the values meant for submod, distinct integers from 1 to 16.
	 */
	public static final int SUBMOD_HOSTS = 1;
	public static final int SUBMOD_USERS = 2;
	public static final int SUBMOD_USERS_EDIT = 3;
	public static final int SUBMOD_SMTP = 4;
	public static final int SUBMOD_MODULES = 5;
	public static final int SUBMOD_LOGPARSER = 6;
	public static final int SUBMOD_LOGPARSER_ADD_KIWI = 7;
	public static final int SUBMOD_LOGPARSER_ADD_STANDARD = 8;
	public static final int SUBMOD_ADMINCLIENT = 9;
	public static final int SUBMOD_GROUPS = 10;
	public static final int SUBMOD_GROUPS_EDIT = 11;
	public static final int SUBMOD_NOTIFICATIONS = 12;
	public static final int SUBMOD_ADD_MAINTENANCE = 13;
	public static final int SUBMOD_LDAP = 14;
	public static final int SUBMOD_CONFIG_BES_DETAIL = 15;
	public static final int SUBMOD_COMPLIANCE = 16;

	/**
	 * Defaults to 0, which matches none of the SUBMOD_ constants, and the setter accepts any int.
	 */
	private int submod;

	private BESServerDBBean[] besServers;

	private String message;

	public int getSubmod()
	{
		return submod;
	}

	public void setSubmod( int submod )
	{
		this.submod = submod;
	}

	public BESServerDBBean[] getBesServers()
	{
		return besServers;
	}

	public void setBesServers( BESServerDBBean[] besServers )
	{
		this.besServers = besServers;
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
