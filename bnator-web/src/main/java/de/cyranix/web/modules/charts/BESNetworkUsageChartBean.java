/*
 * Holds the selection for a network chart: three optional Long ids, a host name, a message, a list
 * of interface names with one chosen name, five boolean switches and a time range. Only
 * isCurrentBandwidth starts false; the other four switches start true. Every member is a plain
 * accessor without validation, so nothing links the chosen interface name to the list or checks
 * the range order.
 */
package de.cyranix.web.modules.charts;

import java.util.GregorianCalendar;

public class BESNetworkUsageChartBean
{
	/**
	 * The Long ids stay null until set, so callers must handle null rather than 0.
	 */
	private Long besServerId;
	private Long besSqlServerId;
	private Long hostId;
	private String message;
	private String hostName;
	/**
	 * The array is stored and returned as the same object with no copy, so changes a caller makes
	 * to its elements show through the bean.
	 */
	private String[] interfaces;
	/**
	 * Set on its own. Nothing here requires it to be one of the entries in interfaces.
	 */
	private String interfaceName;
	
	/**
	 * The only network switch that starts false.
	 */
	private boolean isCurrentBandwidth = false;
	private boolean isOutputQueueLength = true;
	private boolean isPacketsOutboundErrors = true;
	private boolean isPacketsPerSecond = true;
	private boolean isTotalBytesPerSecond = true;
	
	
	

	/**
	 * Both start null. No check that start precedes end.
	 */
	private GregorianCalendar start;
	private GregorianCalendar end;

	public Long getBesServerId()
	{
		return besServerId;
	}

	public void setBesServerId(Long besServerId)
	{
		this.besServerId = besServerId;
	}

	public Long getBesSqlServerId()
	{
		return besSqlServerId;
	}

	public void setBesSqlServerId(Long besSqlServerId)
	{
		this.besSqlServerId = besSqlServerId;
	}

	public GregorianCalendar getEnd()
	{
		return end;
	}

	public void setEnd(GregorianCalendar end)
	{
		this.end = end;
	}

	public String getHostName()
	{
		return hostName;
	}

	public void setHostName(String hostName)
	{
		this.hostName = hostName;
	}

	public boolean isCurrentBandwidth()
	{
		return isCurrentBandwidth;
	}

	/**
	 * Under JavaBeans naming this pair exposes a property called currentBandwidth. The same
	 * pattern holds for the other four switches.
	 */
	public void setCurrentBandwidth(boolean isCurrentBandwidth)
	{
		this.isCurrentBandwidth = isCurrentBandwidth;
	}

	public boolean isOutputQueueLength()
	{
		return isOutputQueueLength;
	}

	public void setOutputQueueLength(boolean isOutputQueueLength)
	{
		this.isOutputQueueLength = isOutputQueueLength;
	}

	public boolean isPacketsOutboundErrors()
	{
		return isPacketsOutboundErrors;
	}

	public void setPacketsOutboundErrors(boolean isPacketsOutboundErrors)
	{
		this.isPacketsOutboundErrors = isPacketsOutboundErrors;
	}

	public boolean isPacketsPerSecond()
	{
		return isPacketsPerSecond;
	}

	public void setPacketsPerSecond(boolean isPacketsPerSecond)
	{
		this.isPacketsPerSecond = isPacketsPerSecond;
	}

	public boolean isTotalBytesPerSecond()
	{
		return isTotalBytesPerSecond;
	}

	public void setTotalBytesPerSecond(boolean isTotalBytesPerSecond)
	{
		this.isTotalBytesPerSecond = isTotalBytesPerSecond;
	}
	
	public String getMessage()
	{
		return message;
	}

	public void setMessage(String message)
	{
		this.message = message;
	}

	public GregorianCalendar getStart()
	{
		return start;
	}

	public void setStart(GregorianCalendar start)
	{
		this.start = start;
	}

	public Long getHostId()
	{
		return hostId;
	}

	public void setHostId(Long hostId)
	{
		this.hostId = hostId;
	}

	public String[] getInterfaces()
	{
		return interfaces;
	}

	/**
	 * Keeps the passed array reference as is, and a null argument is accepted and stored.
	 */
	public void setInterfaces(String[] interfaces)
	{
		this.interfaces = interfaces;
	}

	public String getInterfaceName()
	{
		return interfaceName;
	}

	public void setInterfaceName(String interfaceName)
	{
		this.interfaceName = interfaceName;
	}
}
