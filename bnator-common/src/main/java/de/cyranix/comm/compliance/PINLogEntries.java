/*
 * Keeps PIN log lines in a linked list in the order they were added; no info is needed, so addLine
 * ignores its Void argument, which callers can pass as null.
 */
package de.cyranix.comm.compliance;

import de.cyranix.comm.agent.LogEntries;

import java.util.LinkedList;
import java.util.List;

public class PINLogEntries implements LogEntries<Void, PINLogLine> {
	
	private static final long serialVersionUID = 1706250369524118357L;

	private List<PINLogLine> lines = new LinkedList<PINLogLine>();

	public void addLine(Void info, PINLogLine line) {
		lines.add(line);
	}

	public void clearLogEntries() {
		lines.clear();
	}

	public int getLogEntriesCount() {
		return lines.size();
	}

	public boolean hasLogEntries() {
		return !lines.isEmpty();
	}

	/**
	 * Returns the live list, not a copy.
	 */
	public List<PINLogLine> getLines() {
		return lines;
	}
	
	public String toString(){
		return "PIN log entries (count: " + lines.size() + ")"; 
	}

}
