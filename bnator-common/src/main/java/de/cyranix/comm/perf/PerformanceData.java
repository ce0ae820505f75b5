/*
 * Groups the data from one sampling moment: a timestamp, per-process times, a single MemoryUsage,
 * and arrays of per-disk and per-interface entries. Every field is null until its setter runs. The
 * setters keep the caller's arrays and calendar rather than copies, so the getters hand back the
 * same objects and edits from either side are shared.
 */
package de.cyranix.comm.perf;

import java.io.Serializable;
import java.util.GregorianCalendar;

public class PerformanceData implements Serializable {

	private static final long serialVersionUID = 9051781606066532591L;

	/**
	 * GregorianCalendar is mutable, so changing the returned calendar also changes this record's
	 * timestamp.
	 */
	private GregorianCalendar timeStamp;

	/**
	 * The arrays may be empty or null, and nothing here relates their lengths to one another.
	 */
	private ProcessTime[] processTimes;

	private MemoryUsage memoryUsage;

	private DiskPerformance[] diskPerformances;

	private NetworkUsage[] networkUsage;

	public ProcessTime[] getProcessTimes() {
		return processTimes;
	}

	public void setProcessTimes(ProcessTime[] processTimes) {
		this.processTimes = processTimes;
	}

	public MemoryUsage getMemoryUsage() {
		return memoryUsage;
	}

	public void setMemoryUsage(MemoryUsage memoryUsage) {
		this.memoryUsage = memoryUsage;
	}

	public DiskPerformance[] getDiskPerformances() {
		return diskPerformances;
	}

	public void setDiskPerformances(DiskPerformance[] diskPerformances) {
		this.diskPerformances = diskPerformances;
	}

	public GregorianCalendar getTimeStamp() {
		return timeStamp;
	}

	public void setTimeStamp(GregorianCalendar timeStamp) {
		this.timeStamp = timeStamp;
	}

	public NetworkUsage[] getNetworkUsage() {
		return networkUsage;
	}

	public void setNetworkUsage(NetworkUsage[] networkUsage) {
		this.networkUsage = networkUsage;
	}

}
