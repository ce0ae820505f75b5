/*
 * Management operations to start a module by its id and to change the log level.
 */
package de.cyranix.modulemanager;

public interface ModuleManagerMBean
{
	public void startModule(long moduleId);
	public void changeLogLevel(String logLevel);
}
