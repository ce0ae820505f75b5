/*
 * Holds two long memory counters that start at 0. They are filled only through the setters, since
 * the only constructor is the implicit one, and the getters return them unchanged.
 */
package de.cyranix.comm.perf;

import java.io.Serializable;

public class MemoryUsage implements Serializable {

	private static final long serialVersionUID = -3502318921323109379L;

	private long committedBytes;

	private long pagesPerSecond;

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

}
