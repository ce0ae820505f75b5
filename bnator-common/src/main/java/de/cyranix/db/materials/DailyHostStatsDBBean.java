/*
 * Holds one day's ping statistics for a host: a row id, a host id, a calendar day, and average,
 * minimum and maximum ping times. Every value is filled through setters and returned unchanged.
 */
package de.cyranix.db.materials;

import java.util.GregorianCalendar;

public class DailyHostStatsDBBean {

	private Long id;

	private Long hostId;

	/**
	 * Stored by reference. The calendar is mutable, so changing the object returned by getDayStamp
	 * alters this record.
	 */
	private GregorianCalendar dayStamp;

	/**
	 * The primitive ping values start at 0. The bean does not check that min is at most average
	 * and average at most max, so that ordering depends on whoever fills it.
	 */
	private long averagePingTime;
	
	private long minPingTime;
	
	private long maxPingTime;

	public long getAveragePingTime() {
		return averagePingTime;
	}

	public void setAveragePingTime(long averagePingTime) {
		this.averagePingTime = averagePingTime;
	}

	public Long getHostId() {
		return hostId;
	}

	public void setHostId(Long hostId) {
		this.hostId = hostId;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public GregorianCalendar getDayStamp() {
		return dayStamp;
	}

	public void setDayStamp(GregorianCalendar dayStamp) {
		this.dayStamp = dayStamp;
	}

	public long getMaxPingTime() {
		return maxPingTime;
	}

	public void setMaxPingTime(long maxPingTime) {
		this.maxPingTime = maxPingTime;
	}

	
	public long getMinPingTime() {
		return minPingTime;
	}

	public void setMinPingTime(long minPingTime) {
		this.minPingTime = minPingTime;
	}
	
	
	
}
