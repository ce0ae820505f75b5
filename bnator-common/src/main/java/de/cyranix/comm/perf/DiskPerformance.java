/*
 * Holds one disk sample as a name plus two long counters. The values are either passed all at once
 * to the three-argument constructor or set one by one after the empty constructor.
 */
package de.cyranix.comm.perf;

import java.io.Serializable;

public class DiskPerformance implements Serializable {

	private static final long serialVersionUID = 6550404959223652485L;

	private String diskName;

	/**
	 * Both counters are stored and returned unchanged, with no scaling. This differs from
	 * ProcessTime, whose getter divides its value.
	 */
	private long diskTime;

	private long avgDiskQueueLength;

	public DiskPerformance(String diskName, long diskTime,
			long avgDiskQueueLength) {
		this.diskName = diskName;
		this.diskTime = diskTime;
		this.avgDiskQueueLength = avgDiskQueueLength;
	}

	/**
	 * Leaves diskName null and both counters at 0 until the setters run.
	 */
	public DiskPerformance() {
	}

	public long getDiskTime() {
		return diskTime;
	}
	
	public void setDiskTime(long diskTime) {
		this.diskTime = diskTime;
	}

	public String getDiskName() {
		return diskName;
	}

	public void setDiskName(String diskName) {
		this.diskName = diskName;
	}

	public long getAvgDiskQueueLength() {
		return avgDiskQueueLength;
	}

	public void setAvgDiskQueueLength(long avgDiskQueueLength) {
		this.avgDiskQueueLength = avgDiskQueueLength;
	}

}
