/*
 * Plain holder for one daily usage row, filled and read through setters and getters without
 * checks.
 */
package de.cyranix.db.materials;

import java.util.GregorianCalendar;

/**
 * Holds one day's throughput figures for one network interface of a host (table
 * dailynetworkusage).
 */
public class DailyNetworkUsageDBBean {
	private Long id;
	/**
	 * Null until set; only the id of the host is kept, not the host object.
	 */
	private Long hostId;
	/**
	 * Held by reference: getDayStamp returns this calendar itself, so changing the returned object
	 * changes the bean.
	 */
	private GregorianCalendar dayStamp;
	private String interfaceName;
	/**
	 * The three rates are stored as given; nothing keeps min at or below avg at or below max, and
	 * unset ones read 0.
	 */
	private long minBytesPerSecond;
	private long maxBytesPerSecond;
	private long avgBytesPerSecond;

	public Long getId() {
		return id;
	}
	public void setId(Long id) {
		this.id = id;
	}
	public Long getHostId() {
		return hostId;
	}
	public void setHostId(Long hostId) {
		this.hostId = hostId;
	}
	public GregorianCalendar getDayStamp() {
		return dayStamp;
	}
	public void setDayStamp(GregorianCalendar dayStamp) {
		this.dayStamp = dayStamp;
	}
	public String getInterfaceName() {
		return interfaceName;
	}
	public void setInterfaceName(String interfaceName) {
		this.interfaceName = interfaceName;
	}
	public long getMinBytesPerSecond() {
		return minBytesPerSecond;
	}
	public void setMinBytesPerSecond(long minBytesPerSecond) {
		this.minBytesPerSecond = minBytesPerSecond;
	}
	public long getMaxBytesPerSecond() {
		return maxBytesPerSecond;
	}
	public void setMaxBytesPerSecond(long maxBytesPerSecond) {
		this.maxBytesPerSecond = maxBytesPerSecond;
	}
	public long getAvgBytesPerSecond() {
		return avgBytesPerSecond;
	}
	public void setAvgBytesPerSecond(long avgBytesPerSecond) {
		this.avgBytesPerSecond = avgBytesPerSecond;
	}
}
