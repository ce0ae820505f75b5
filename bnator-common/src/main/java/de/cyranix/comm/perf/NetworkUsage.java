/*
 * Holds one network interface sample: a name and five long counters. All of them are filled
 * through setters, since only the implicit no-argument constructor exists. Values pass through
 * unchanged, so their units are whatever the producer supplies.
 */
package de.cyranix.comm.perf;

import java.io.Serializable;

public class NetworkUsage implements Serializable {

	private static final long serialVersionUID = -7800263524351096628L;

	/**
	 * Stays null until setInterfaceName is called.
	 */
	private String interfaceName;

	/**
	 * An unset counter reads as 0, which cannot be told apart from a measured zero. No counter is
	 * checked or derived from another; for example, totalBytesPerSecond is not computed from
	 * packetsPerSecond.
	 */
	private long currentBandwidth;

	private long outputQueueLength;

	private long packetsOutboundErrors;

	private long packetsPerSecond;

	private long totalBytesPerSecond;

	public long getTotalBytesPerSecond() {
		return totalBytesPerSecond;
	}

	public void setTotalBytesPerSecond(long totalBytesPerSecond) {
		this.totalBytesPerSecond = totalBytesPerSecond;
	}

	public long getCurrentBandwidth() {
		return currentBandwidth;
	}

	public void setCurrentBandwidth(long currentBandwidth) {
		this.currentBandwidth = currentBandwidth;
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

}
