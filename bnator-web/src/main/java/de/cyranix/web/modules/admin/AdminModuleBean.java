/*
 * Describes one module row for the modules admin page: id, type, description, health, a free-text
 * status, last activity time, autostart flag, update interval and its task configurations, through
 * plain getters and setters.
 */
package de.cyranix.web.modules.admin;

import de.cyranix.domainvalues.HostStatus;
import de.cyranix.materials.ModuleTaskConfig;
import de.cyranix.module.ModuleType;

import java.util.Collections;
import java.util.Date;
import java.util.Set;

public class AdminModuleBean
{
	private Long id;

	private ModuleType type;

	private String description;

	private HostStatus health;

	private String status;

	/**
	 * Null until set, so a page must handle a module with no recorded activity.
	 */
	private Date lastActivity;

	private boolean autostart;

	private long updateInterval;
	
	/**
	 * Collections.emptySet() is immutable, so adding to the default set throws
	 * UnsupportedOperationException; give the bean a set of its own through setTasks before adding
	 * tasks.
	 */
	private Set<ModuleTaskConfig> tasks = Collections.emptySet();

	public String getDescription()
	{
		return description;
	}

	public void setDescription( String description )
	{
		this.description = description;
	}

	public Long getId()
	{
		return id;
	}

	public void setId( Long id )
	{
		this.id = id;
	}

	public Date getLastActivity()
	{
		return lastActivity;
	}

	public void setLastActivity( Date lastActivity )
	{
		this.lastActivity = lastActivity;
	}

	public String getStatus()
	{
		return status;
	}

	public void setStatus( String status )
	{
		this.status = status;
	}

	public long getUpdateInterval()
	{
		return updateInterval;
	}

	public void setUpdateInterval( long updateInterval )
	{
		this.updateInterval = updateInterval;
	}

	public ModuleType getType()
	{
		return type;
	}

	public void setType( ModuleType type )
	{
		this.type = type;
	}

	public HostStatus getHealth()
	{
		return health;
	}

	public void setHealth( HostStatus health )
	{
		this.health = health;
	}

	public boolean isAutostart()
	{
		return autostart;
	}

	public void setAutostart( boolean autostart )
	{
		this.autostart = autostart;
	}

	public Set<ModuleTaskConfig> getTasks()
	{
		return tasks;
	}

	public void setTasks( Set<ModuleTaskConfig> tasks )
	{
		this.tasks = tasks;
	}
}
