/*
 * Wraps a list of PerformanceData samples that is fixed in the constructor. There is no setter,
 * and the getter returns the same list reference, which may be null.
 */
package de.cyranix.comm.perf;

import de.cyranix.comm.Message;

import java.util.List;

public class PerformanceMessage extends Message {

	private static final long serialVersionUID = -9112460729005073047L;

	private List<PerformanceData> performanceData;

	public PerformanceMessage(List<PerformanceData> perfData) {
		this.performanceData = perfData;
	}

	public List<PerformanceData> getPerformanceData() {
		return performanceData;
	}

}
