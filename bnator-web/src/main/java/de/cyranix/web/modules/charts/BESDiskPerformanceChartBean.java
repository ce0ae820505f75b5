package de.cyranix.web.modules.charts;

import java.util.GregorianCalendar;

/**
 * Holds the options for a host's disk performance chart over a start and end range: the host's
 * disks, the selected disk and the two series, which start switched on like the producer's
 * defaults.
 */
public class BESDiskPerformanceChartBean
{
	private Long hostId;
	private String hostName;
	private String message;
	private String[] disks;
	private String diskName;
	private boolean diskTime = true;
	private boolean avgQueueLength = true;
	private GregorianCalendar start;
	private GregorianCalendar end;

	public Long getHostId()
	{
		return hostId;
	}

	public void setHostId(Long hostId)
	{
		this.hostId = hostId;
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

	public String[] getDisks()
	{
		return disks;
	}

	public void setDisks(String[] disks)
	{
		this.disks = disks;
	}

	public String getDiskName()
	{
		return diskName;
	}

	public void setDiskName(String diskName)
	{
		this.diskName = diskName;
	}

	public boolean isDiskTime()
	{
		return diskTime;
	}

	public void setDiskTime(boolean diskTime)
	{
		this.diskTime = diskTime;
	}

	public boolean isAvgQueueLength()
	{
		return avgQueueLength;
	}

	public void setAvgQueueLength(boolean avgQueueLength)
	{
		this.avgQueueLength = avgQueueLength;
	}

	public GregorianCalendar getStart()
	{
		return start;
	}

	public void setStart(GregorianCalendar start)
	{
		this.start = start;
	}

	public GregorianCalendar getEnd()
	{
		return end;
	}

	public void setEnd(GregorianCalendar end)
	{
		this.end = end;
	}
}
