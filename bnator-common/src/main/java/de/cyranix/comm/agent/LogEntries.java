/*
 * Contract for serializable collections of log lines, where each line is added together with
 * accompanying info of type T.
 */
package de.cyranix.comm.agent;

import java.io.Serializable;

public interface LogEntries<T, S> extends Serializable {
	public void addLine(T info, S line);
	public boolean hasLogEntries();
	public void clearLogEntries();
	public int getLogEntriesCount();
}
