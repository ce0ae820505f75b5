/*
 * Pairs a process name with a time value. The setter and the constructor store the value raw,
 * while the getter scales it down.
 */
package de.cyranix.comm.perf;

import java.io.Serializable;

public class ProcessTime implements Serializable {

	private static final long serialVersionUID = 8863602637353643660L;

	private String processName;

	private long processTime;

	public ProcessTime() {
	}

	public ProcessTime(String processName, long processTime) {
		this.processName = processName;
		this.processTime = processTime;
	}

	public String getProcessName() {
		return processName;
	}

	public void setProcessName(String processName) {
		this.processName = processName;
	}

	/**
	 * Integer division truncates toward zero: a stored 250 returns 2, -250 returns -2, and
	 * anything from -99 to 99 returns 0. Passing this result back to setProcessTime stores a value
	 * 100 times smaller than before.
	 */
	public long getProcessTime() {
		return processTime / 100;
	}

	public void setProcessTime(long processTime) {
		this.processTime = processTime;
	}

}
