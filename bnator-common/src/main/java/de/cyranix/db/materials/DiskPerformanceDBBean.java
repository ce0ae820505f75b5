/*
 * Holds one timestamped reading for one named disk of a host, namely disk time and average disk
 * queue length, as plain fields behind getters and setters.
 */
package de.cyranix.db.materials;

import java.util.GregorianCalendar;

public class DiskPerformanceDBBean {
	private Long id;
	private Long hostId;
	private String diskName;
	/**
	 * Both measurements are primitive longs, so an unset value reads as 0; id and hostId are boxed
	 * and read as null until assigned.
	 */
	private long diskTime;
	private long avgDiskQueueLength;
	private GregorianCalendar timeStamp;
	public Long getHostId() {
		return hostId;
	}
	public void setHostId(Long hostId) {
		this.hostId = hostId;
	}
	public long getAvgDiskQueueLength() {
		return avgDiskQueueLength;
	}
	public void setAvgDiskQueueLength(long avgDiskQueueLength) {
		this.avgDiskQueueLength = avgDiskQueueLength;
	}
	public String getDiskName() {
		return diskName;
	}
	public void setDiskName(String diskName) {
		this.diskName = diskName;
	}
	public long getDiskTime() {
		return diskTime;
	}
	public void setDiskTime(long diskTime) {
		this.diskTime = diskTime;
	}
	public Long getId() {
		return id;
	}
	public void setId(Long id) {
		this.id = id;
	}
	public GregorianCalendar getTimeStamp() {
		return timeStamp;
	}
	public void setTimeStamp(GregorianCalendar timeStamp) {
		this.timeStamp = timeStamp;
	}
	
	
}
