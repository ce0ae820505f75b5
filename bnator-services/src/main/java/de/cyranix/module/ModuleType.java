/*
 * Enumerates module kinds, each pairing a stored integer code with a display label; only the
 * Domino monitor also carries default task configurations.
 */
package de.cyranix.module;

import com.drarivel.hibernate.materials.MappableEnum;

import de.cyranix.materials.ModuleTaskConfig;

public enum ModuleType implements MappableEnum<Integer>
{
	BES40DBPARSER(1, "BES 4.x DBParser"),
	SNMPCOLLECTOR(2, "SNMP Collector"),
	NETWORKMONITOR(4, "Network Monitor"),
	MAINTAINER(5, "Maintainer"),
	HOSTMONITOR(7, "Host Monitor"),
	AGENTLOGPARSER(9, "Agent Logparser"),
	TRAFFICPUSHER(10, "Traffic Pusher"),
	NOTIFICATIONMONITOR(11, "Notification Monitor"),
	EXCHANGEMONITOR(13, "Exchange Monitor"),
	//@formatter:off
	DOMINOMONITOR(14, "Domino Monitor",
		new ModuleTaskConfig[]
		{
			new ModuleTaskConfig(1, 24*60*60*1000l), 
			new ModuleTaskConfig(2, 5*60*1000l),
			new ModuleTaskConfig(3, 60*60*1000l),
			new ModuleTaskConfig(4, 15*60*1000l),
			new ModuleTaskConfig(5, 60*60*1000l)
		}),
	//@formatter:on
	MAILROUNDTRIPCHECKER(15, "Mail Round Trip Monitor");

	private ModuleType(int value, String name)
	{
		this.value = value;
		this.name = name;
	}

	private ModuleType(int value, String name, ModuleTaskConfig[] defaultTaskConfigs)
	{
		this(value, name);
		this.defaultTaskConfigs = defaultTaskConfigs;
	}

	private int value;
	private String name;
	/**
	 * Null for every constant except DOMINOMONITOR, whose five entries take millisecond products
	 * as second arguments: 24*60*60*1000 = 86,400,000 (one day), 300,000 (five minutes), 3,600,000
	 * (one hour, twice) and 900,000 (fifteen minutes); the l suffix makes each product a long.
	 */
	private ModuleTaskConfig[] defaultTaskConfigs;

	/**
	 * Returns the display label such as "Domino Monitor", not the constant name that name() gives.
	 */
	public String getName()
	{
		return name;
	}

	/**
	 * Codes are not contiguous (3, 6, 8 and 12 are unused), so never derive them from ordinal().
	 */
	public Integer getMappedValue()
	{
		return value;
	}

	/**
	 * Returns the enum's own array rather than a copy, so callers must not modify it.
	 */
	public ModuleTaskConfig[] getDefaultTaskConfigs()
	{
		return defaultTaskConfigs;
	}
}
