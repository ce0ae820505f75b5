/*
 * Holds one timestamped sample for one named network interface of a host: current bandwidth,
 * output queue length, outbound packet errors, packets per second and total bytes per second. Each
 * is a plain field with a getter and setter, and no value is derived from another.
 */
package de.cyranix.db.materials;

import java.util.GregorianCalendar;

public class NetworkUsageDBBean {
	private Long id;
	private Long hostId;
	private String interfaceName;
	/**
	 * All five measurements are primitive longs defaulting to 0, so a sample that was never filled
	 * cannot be told apart from a genuine zero reading.
	 */
	private long currentBandwidth;
	private long outputQueueLength;
	private long packetsOutboundErrors;
	private long packetsPerSecond;
	private long totalBytesPerSecond;
	/**
	 * getTimeStamp returns this calendar object itself, so changes made through the returned
	 * reference affect the bean.
	 */
	private GregorianCalendar timeStamp;
	
	public long getCurrentBandwidth() {
		return currentBandwidth;
	}
	public void setCurrentBandwidth(long currentBandwidth) {
		this.currentBandwidth = currentBandwidth;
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
	public String getInterfaceName() {
		return interfaceName;
	}
	public void setInterfaceName(String interfaceName) {
		this.interfaceName = interfaceName;
	}
	public long getOutputQueueLength() {
		return outputQueueLength;
	}
	public void setOutputQueueLength(long outputQueueLength) {
		this.outputQueueLength = outputQueueLength;
	}
	public long getPacketsOutboundErrors() {
		return packetsOutboundErrors;
	}
	public void setPacketsOutboundErrors(long packetsOutboundErrors) {
		this.packetsOutboundErrors = packetsOutboundErrors;
	}
	public long getPacketsPerSecond() {
		return packetsPerSecond;
	}
	public void setPacketsPerSecond(long packetsPerSecond) {
		this.packetsPerSecond = packetsPerSecond;
	}
	public long getTotalBytesPerSecond() {
		return totalBytesPerSecond;
	}
	public void setTotalBytesPerSecond(long totalBytesPerSecond) {
		this.totalBytesPerSecond = totalBytesPerSecond;
	}
	public GregorianCalendar getTimeStamp() {
		return timeStamp;
	}
	public void setTimeStamp(GregorianCalendar timeStamp) {
		this.timeStamp = timeStamp;
	}
	
}
