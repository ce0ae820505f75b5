/*
 * Holds the modules page data: the module rows, log level, licence counts and licence text,
 * version and type, task names per module type, and memory beans for two components. Only getters
 * and setters are present, with no checks between related fields.
 */
package de.cyranix.web.modules.admin;

import de.cyranix.module.ModuleType;

import java.lang.management.MemoryMXBean;
import java.util.Map;

public class AdminModulesBean
{
	/**
	 * Starts as an empty array so the page can loop over modules before any are set.
	 */
	private AdminModuleBean[] modules = new AdminModuleBean[0];

	private String logLevel;

	/**
	 * Both licence counts default to 0, and nothing here keeps the used count at or below the
	 * maximum.
	 */
	private int usedDeviceLicenses;

	private int maxDeviceLicenses;

	private String deviceLicensePic;

	private String licensor;

	private String licensee;

	private String licenseeNr;

	private String version;

	private String type;
	
	/**
	 * Null until set; for each module type the inner map goes from an Integer key to a task name,
	 * and a type with no entry gives null from get.
	 */
	private Map<ModuleType, Map<Integer, String>> moduleTaskNames;
	
	/**
	 * The MemoryMXBean reference is stored as given, so memory figures are read from it when a
	 * getter such as getHeapMemoryUsage is called, not when the bean is filled.
	 */
	private MemoryMXBean monitorMemory;
	
	private MemoryMXBean webMemory;

	public AdminModuleBean[] getModules()
	{
		return modules;
	}

	public void setModules( AdminModuleBean[] modules )
	{
		this.modules = modules;
	}

	public String getLogLevel()
	{
		return logLevel;
	}

	public void setLogLevel( String logLevel )
	{
		this.logLevel = logLevel;
	}

	public int getMaxDeviceLicenses()
	{
		return maxDeviceLicenses;
	}

	public void setMaxDeviceLicenses( int maxDeviceLicenses )
	{
		this.maxDeviceLicenses = maxDeviceLicenses;
	}

	public int getUsedDeviceLicenses()
	{
		return usedDeviceLicenses;
	}

	public void setUsedDeviceLicenses( int usedDeviceLicenses )
	{
		this.usedDeviceLicenses = usedDeviceLicenses;
	}

	public String getDeviceLicensePic()
	{
		return deviceLicensePic;
	}

	public void setDeviceLicensePic( String deviceLicensePic )
	{
		this.deviceLicensePic = deviceLicensePic;
	}

	public String getLicensee()
	{
		return licensee;
	}

	public void setLicensee( String licensee )
	{
		this.licensee = licensee;
	}

	public String getLicenseeNr()
	{
		return licenseeNr;
	}

	public void setLicenseeNr( String licenseeNr )
	{
		this.licenseeNr = licenseeNr;
	}

	public String getLicensor()
	{
		return licensor;
	}

	public void setLicensor( String licensor )
	{
		this.licensor = licensor;
	}

	public String getType()
	{
		return type;
	}

	public void setType( String type )
	{
		this.type = type;
	}

	public String getVersion()
	{
		return version;
	}

	public void setVersion( String version )
	{
		this.version = version;
	}

	public Map<ModuleType, Map<Integer, String>> getModuleTaskNames()
	{
		return moduleTaskNames;
	}

	public void setModuleTaskNames( Map<ModuleType, Map<Integer, String>> moduleTaskNames )
	{
		this.moduleTaskNames = moduleTaskNames;
	}

	public MemoryMXBean getMonitorMemory()
	{
		return monitorMemory;
	}

	public void setMonitorMemory( MemoryMXBean monitorMemory )
	{
		this.monitorMemory = monitorMemory;
	}

	public MemoryMXBean getWebMemory()
	{
		return webMemory;
	}

	public void setWebMemory( MemoryMXBean webMemory )
	{
		this.webMemory = webMemory;
	}
}
