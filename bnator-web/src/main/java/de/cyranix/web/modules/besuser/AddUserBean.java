/*
 * Mutable JavaBean that carries a message, BES servers with one chosen server, a domino flag, IT
 * policies, groups, a two-level string table of users, LDAP hosts, actions and a pending-actions
 * flag. Each property is a plain getter/setter pair that stores and returns the reference as
 * given, with no checks, copying or derived values, so callers share the same arrays.
 */
package de.cyranix.web.modules.besuser;

import de.cyranix.materials.LDAPHostDBBean;
import de.cyranix.materials.bes.BESGroup;
import de.cyranix.materials.bes.BESITPolicy;
import de.cyranix.materials.bes.BESServerDBBean;
import de.cyranix.web.beans.ActionBean;

public class AddUserBean
{
	private String message;

	/**
	 * Starts as an empty array, like ldapHosts, so getServers returns a zero-length array instead
	 * of null until a setter stores something else.
	 */
	private BESServerDBBean[] servers = new BESServerDBBean[0];

	private BESServerDBBean server;
	private boolean domino;
	/**
	 * Unlike servers and ldapHosts, this field and the groups, users and actions arrays start as
	 * null, so readers must handle null until the setters run.
	 */
	private BESITPolicy[] itPolicies;
	private BESGroup[] groups;
	private String[][] users;
	private LDAPHostDBBean[] ldapHosts = new LDAPHostDBBean[0];
	private ActionBean[] actions;
	/**
	 * Stored on its own, apart from actions; nothing here keeps it in step with whether the
	 * actions array is empty.
	 */
	private boolean pendingActions;
	
    public BESServerDBBean[] getServers()
    {
        return servers;
    }
    
    public void setServers(BESServerDBBean[] servers)
    {
        this.servers = servers;
    }
    
    public BESServerDBBean getServer()
    {
        return server;
    }
    
    public void setServer(BESServerDBBean server)
    {
        this.server = server;
    }
    
    public boolean isDomino()
    {
        return domino;
    }
    
    public void setDomino(boolean domino)
    {
        this.domino = domino;
    }

	public String getMessage()
	{
		return message;
	}
	
	public void setMessage(String message)
	{
		this.message = message;
	}

	public BESITPolicy[] getItPolicies()
	{
		return itPolicies;
	}

	public void setItPolicies(BESITPolicy[] itPolicies)
	{
		this.itPolicies = itPolicies;
	}
    
    public BESGroup[] getGroups()
	{
		return groups;
	}
    
    public void setGroups(BESGroup[] groups)
	{
		this.groups = groups;
	}
    
    public LDAPHostDBBean[] getLdapHosts()
    {
        return ldapHosts;
    }
    
    public void setLdapHosts(LDAPHostDBBean[] ldapHosts)
    {
        this.ldapHosts = ldapHosts;
    }
    
    public String[][] getUsers()
    {
        return users;
    }
    
    public void setUsers(String[][] users)
    {
        this.users = users;
    }
    
    public ActionBean[] getActions()
    {
        return actions;
    }
    
    public void setActions(ActionBean[] actions)
    {
        this.actions = actions;
    }
    
    public boolean isPendingActions()
    {
        return pendingActions;
    }
    
    public void setPendingActions(boolean pendingActions)
    {
        this.pendingActions = pendingActions;
    }
}
