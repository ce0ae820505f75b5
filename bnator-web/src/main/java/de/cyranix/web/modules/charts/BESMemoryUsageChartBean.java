/*
 * Holds the selection for a memory chart: three optional Long ids, a host name, a message text,
 * two boolean switches that both start true, and a start and end calendar. All members are plain
 * accessors without validation.
 */
package de.cyranix.web.modules.charts;

import java.util.GregorianCalendar;

public class BESMemoryUsageChartBean
{
	/**
	 * The three ids are Long objects, not primitives, so each stays null until a setter is called
	 * rather than defaulting to 0.
	 */
	private Long besServerId;
	private Long besSqlServerId;
	private Long hostId;
	private String message;
	private String hostName;
	
	private boolean isCommitedBytes = true;
	private boolean isPagesPerSecond = true;

	/**
	 * Start and end are null until set, and nothing here checks that start comes before end.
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

	public boolean isCommitedBytes()
	{
		return isCommitedBytes;
	}

	/**
	 * The accessor pair is named isCommitedBytes/setCommitedBytes, so under JavaBeans naming the
	 * property is commitedBytes even though the field carries an is prefix.
	 */
	public void setCommitedBytes(boolean isCommitedBytes)
	{
		this.isCommitedBytes = isCommitedBytes;
	}

	public boolean isPagesPerSecond()
	{
		return isPagesPerSecond;
	}

	public void setPagesPerSecond(boolean isPagesPerSecond)
	{
		this.isPagesPerSecond = isPagesPerSecond;
	}
}
