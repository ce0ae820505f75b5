/*
 * Per-host container for SLA figures: downtime records and ping minimum, maximum and average, kept
 * both for each of twelve months and for the whole year. Month-based accessors take a calendar
 * month from 1 to 12 and map it to array index month - 1. Any other value throws
 * ArrayIndexOutOfBoundsException.
 */
package de.cyranix.web.modules.reporting;

import de.cyranix.db.materials.DowntimeBean;

public class SLAInfo
{
	private Long hostId;
	private DowntimeBean[][] downTimes;
	private DowntimeBean[] downTimesForYear;
	private long[] pingMaxMonth;
	private long[] pingMinMonth;
	private float[] pingAvgMonth;
	/**
	 * Yearly values default to 0, and downTimesForYear defaults to null, until they are set.
	 */
	private long pingMaxYear;
	private long pingMinYear;
	private float pingAvgYear;

	/**
	 * Allocates exactly twelve slots per monthly series. Downtime rows stay null and ping values
	 * stay 0 until their setters run, so an unset month reads as null or 0.
	 */
	public SLAInfo(Long hostId)
	{
		this.hostId = hostId;
		downTimes = new DowntimeBean[12][];
		pingMaxMonth = new long[12];
		pingMinMonth = new long[12];
		pingAvgMonth = new float[12];
	}

	/**
	 * Example: month 3 reads index 2, and month 12 reads index 11.
	 */
	public DowntimeBean[] getDownTimes(int month)
	{
		return downTimes[month - 1];
	}

	public void setDownTimes(int month, DowntimeBean[] downTimes)
	{
		this.downTimes[month - 1] = downTimes;
	}

	public Long getHostId()
	{
		return hostId;
	}

	public void setHostId(Long hostId)
	{
		this.hostId = hostId;
	}

	public DowntimeBean[] getDownTimesForYear()
	{
		return downTimesForYear;
	}

	public void setDownTimesForYear(DowntimeBean[] downTimesForYear)
	{
		this.downTimesForYear = downTimesForYear;
	}

	public float getPingAvgMonth(int month)
	{
		return pingAvgMonth[month - 1];
	}

	public void setPingAvgMonth(int month, float pingAvgMonth)
	{
		this.pingAvgMonth[month - 1] = pingAvgMonth;
	}

	public float getPingAvgYear()
	{
		return pingAvgYear;
	}

	public void setPingAvgYear(float pingAvgYear)
	{
		this.pingAvgYear = pingAvgYear;
	}

	public long getPingMaxMonth(int month)
	{
		return pingMaxMonth[month - 1];
	}

	public void setPingMaxMonth(int month, long pingMaxMonth)
	{
		this.pingMaxMonth[month - 1] = pingMaxMonth;
	}

	public long getPingMaxYear()
	{
		return pingMaxYear;
	}

	public void setPingMaxYear(long pingMaxYear)
	{
		this.pingMaxYear = pingMaxYear;
	}

	public long getPingMinMonth(int month)
	{
		return pingMinMonth[month - 1];
	}

	public void setPingMinMonth(int month, long pingMinMonth)
	{
		this.pingMinMonth[month - 1] = pingMinMonth;
	}

	public long getPingMinYear()
	{
		return pingMinYear;
	}

	public void setPingMinYear(long pingMinYear)
	{
		this.pingMinYear = pingMinYear;
	}
}
