/*
 * Holds the system property name and default for the monitor port.
 */
package de.drarivel.bnator;

public class Constants
{
	public static final String MONITOR_PORT_PROPERTY = "monitor.port";
	public static final String MONITOR_PORT_DEFAULT = "13657";
}
