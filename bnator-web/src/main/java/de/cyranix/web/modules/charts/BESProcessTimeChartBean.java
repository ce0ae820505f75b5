/*
 * Holds the selection for a process-time chart: three optional Long ids, a host name, a message, a
 * start and end calendar, and one switch that starts true. All members are plain accessors with no
 * checks.
 */
package de.cyranix.web.modules.charts;

import java.util.GregorianCalendar;

public class BESProcessTimeChartBean
{
	/**
	 * Each Long id remains null until its setter runs.
	 */
	private Long besServerId;
	private Long besSqlServerId;
	private Long hostId;	
	private String message;
	private String hostName;
	
	/**
	 * Null until set. Nothing enforces that start comes before end.
	 */
	private GregorianCalendar start;
	private GregorianCalendar end;
	
	/**
	 * Starts true. JavaBeans naming exposes it as the property detailedProcesses through
	 * isDetailedProcesses and setDetailedProcesses.
	 */
	private boolean isDetailedProcesses = true;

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

	public boolean isDetailedProcesses()
	{
		return isDetailedProcesses;
	}

	public void setDetailedProcesses(boolean isDetailedProcesses)
	{
		this.isDetailedProcesses = isDetailedProcesses;
	}
}
