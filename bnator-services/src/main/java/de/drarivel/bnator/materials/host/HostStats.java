package de.drarivel.bnator.materials.host;

import java.util.Calendar;

/**
 * One ping result of a host (table hoststats); a negative ping time marks a failed ping.
 */
public class HostStats
{
	private Long id;
	private Long hostId;
	private Calendar insertTime;
	private long averagePingTime;

	public Long getId()
	{
		return id;
	}

	public void setId(Long id)
	{
		this.id = id;
	}

	public Long getHostId()
	{
		return hostId;
	}

	public void setHostId(Long hostId)
	{
		this.hostId = hostId;
	}

	public Calendar getInsertTime()
	{
		return insertTime;
	}

	public void setInsertTime(Calendar insertTime)
	{
		this.insertTime = insertTime;
	}

	public long getAveragePingTime()
	{
		return averagePingTime;
	}

	public void setAveragePingTime(long averagePingTime)
	{
		this.averagePingTime = averagePingTime;
	}
}
