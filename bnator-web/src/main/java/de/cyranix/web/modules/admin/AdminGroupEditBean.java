/*
 * Holds the data for editing one user group: the group, its member and available users, server
 * lists by kind, SQL server rights and a message. Permission sections are kept as ServerGroup
 * entries keyed by prefix, added through addServerGroup. Each ServerGroup exposes getMap, a lookup
 * view that turns a two-step map access, permissions then permission name, into a call to
 * hasPermission.
 */
package de.cyranix.web.modules.admin;

import de.cyranix.db.materials.SQLServerRightsDBBean;
import de.cyranix.db.materials.identifier.BESSqlServerIdentifier;
import de.cyranix.materials.OtherServer;
import de.cyranix.materials.Server;
import de.cyranix.materials.ServerPermissions;
import de.cyranix.materials.User;
import de.cyranix.materials.UserGroup;
import de.cyranix.materials.bes.BESServerDBBean;
import de.cyranix.materials.mail.MailServer;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AdminGroupEditBean
{
	private UserGroup group;
	
	private BESServerDBBean[] besServers;
	
	private List<MailServer> mailServers;
	
	/**
	 * Inner class, so each instance is tied to the enclosing bean; it pairs a section title with a
	 * blank permissions object for new entries and the servers listed in that section.
	 */
	public class ServerGroup
	{
		private String title;
		
		private ServerPermissions<?, ?> newPermissions;
		
		private List<? extends Server<?, ?>> servers;

		public ServerGroup( String title, ServerPermissions<?, ?> newPermissions, List<? extends Server<?, ?>> servers )
		{
			super();
			this.title = title;
			this.newPermissions = newPermissions;
			this.servers = servers;
		}

		public String getTitle()
		{
			return title;
		}

		public ServerPermissions<?, ?> getNewPermissions()
		{
			return newPermissions;
		}

		public List<? extends Server<?, ?>> getServers()
		{
			return servers;
		}
		
		/**
		 * Returns an empty HashMap whose get casts the key to ServerPermissions and returns a
		 * second empty map whose get calls hasPermission with the key cast to String. Example:
		 * getMap().get(p).get("read") returns p.hasPermission("read"). Nothing is stored, so size,
		 * containsKey and iteration see empty maps; only get works, and a key of another type
		 * throws ClassCastException.
		 */
		public Map<ServerPermissions<?, ?>, Map<String, Boolean>> getMap()
		{
			return new HashMap<ServerPermissions<?, ?>, Map<String, Boolean>>()
			{
				@Override
				public Map<String, Boolean> get( Object key )
				{
					// Declared final so the inner anonymous map can use it.
					final ServerPermissions<?, ?> permissions = (ServerPermissions<?, ?>) key;
					return new HashMap<String, Boolean>()
					{
						@Override
						public Boolean get( Object key )
						{
							return permissions.hasPermission( (String)key );
						}
					};
				}
			};
		}
	}

	/**
	 * sqlServer starts as an empty array, while otherServer and sqlRights start null until set.
	 */
	private BESSqlServerIdentifier[] sqlServer = new BESSqlServerIdentifier[0];
	
	private List<OtherServer> otherServer;
	
	private Map<BESSqlServerIdentifier, SQLServerRightsDBBean> sqlRights;
	
	/**
	 * LinkedHashMap keeps sections in the order they were first added; adding again with the same
	 * prefix replaces the entry but keeps its original position.
	 */
	private Map<String, ServerGroup> serverGroups = new LinkedHashMap<String, ServerGroup>(); 
	
	private User[] availableUsers = new User[0];
	
	private User[] users = new User[0];
	
	private String message;

	public BESServerDBBean[] getBesServers()
	{
		return besServers;
	}

	public void setBesServers( BESServerDBBean[] besServers )
	{
		this.besServers = besServers;
	}

	public UserGroup getGroup()
	{
		return group;
	}

	public void setGroup( UserGroup group )
	{
		this.group = group;
	}

	public List<MailServer> getMailServers()
	{
		return mailServers;
	}

	public void setMailServers( List<MailServer> mailServers )
	{
		this.mailServers = mailServers;
	}

	public BESSqlServerIdentifier[] getSqlServer()
	{
		return sqlServer;
	}

	public void setSqlServer( BESSqlServerIdentifier[] sqlServer )
	{
		this.sqlServer = sqlServer;
	}

	public List<OtherServer> getOtherServer()
	{
		return otherServer;
	}

	public void setOtherServer( List<OtherServer> otherServer )
	{
		this.otherServer = otherServer;
	}

	public Map<BESSqlServerIdentifier, SQLServerRightsDBBean> getSqlRights()
	{
		return sqlRights;
	}

	public void setSqlRights( Map<BESSqlServerIdentifier, SQLServerRightsDBBean> sqlRights )
	{
		this.sqlRights = sqlRights;
	}

	public User[] getAvailableUsers()
	{
		return availableUsers;
	}

	public void setAvailableUsers( User[] availableUsers )
	{
		this.availableUsers = availableUsers;
	}

	public User[] getUsers()
	{
		return users;
	}

	public void setUsers( User[] users )
	{
		this.users = users;
	}

	public String getMessage()
	{
		return message;
	}

	public void setMessage( String message )
	{
		this.message = message;
	}

	public Map<String, ServerGroup> getServerGroups()
	{
		return serverGroups;
	}

	/**
	 * The type parameter only constrains newPermissions; the value is stored as a ServerGroup
	 * under prefix, replacing any group already there.
	 */
	public <P extends ServerPermissions<?, ?>> void addServerGroup( String prefix, String title, P newPermissions, List<? extends Server<?, ?>> servers )
	{
		serverGroups.put( prefix, new ServerGroup( title, newPermissions, servers ) );
	}
}
