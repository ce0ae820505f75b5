/*
 * Plain holder for one memory reading row, set and read through setters and getters with no
 * checks.
 */
package de.cyranix.db.materials;

import java.util.GregorianCalendar;

/**
 * One timed memory reading of a host (table memoryusage), with the fields of the agent's
 * MemoryUsage message.
 */
public class MemoryUsageDBBean {
	private Long id;
	private Long hostId;
	/**
	 * Both counts are long and read 0 until set; they are stored as given.
	 */
	private long committedBytes;
	private long pagesPerSecond;
	/**
	 * Returned by reference, not copied, so a caller changing it changes the reading.
	 */
	private GregorianCalendar timeStamp;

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
	public long getCommittedBytes() {
		return committedBytes;
	}
	public void setCommittedBytes(long committedBytes) {
		this.committedBytes = committedBytes;
	}
	public long getPagesPerSecond() {
		return pagesPerSecond;
	}
	public void setPagesPerSecond(long pagesPerSecond) {
		this.pagesPerSecond = pagesPerSecond;
	}
	public GregorianCalendar getTimeStamp() {
		return timeStamp;
	}
	public void setTimeStamp(GregorianCalendar timeStamp) {
		this.timeStamp = timeStamp;
	}
}
