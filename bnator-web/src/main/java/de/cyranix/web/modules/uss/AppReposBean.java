/*
 * Holds the result of AppRepos for the view, and only the fields of the request's mode are set.
 * For example, with appid=5 and no appverid, application is set while applications and version
 * stay null.
 */
package de.cyranix.web.modules.uss;

import de.cyranix.materials.uss.Application;
import de.cyranix.materials.uss.ApplicationVersion;

public class AppReposBean
{
	private Application[] applications;
	private Application application;
	private ApplicationVersion version;
	
	
	public Application getApplication()
	{
		return application;
	}

	
	public void setApplication(Application application)
	{
		this.application = application;
	}

	
	public ApplicationVersion getVersion()
	{
		return version;
	}

	
	public void setVersion(ApplicationVersion version)
	{
		this.version = version;
	}

	public Application[] getApplications()
	{
		return applications;
	}

	
	public void setApplications(Application[] applications)
	{
		this.applications = applications;
	}
}
