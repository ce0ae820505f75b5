/*
 * Keeps SMS log lines in a linked list in the order they were added; no info is needed, so addLine
 * ignores its Void argument, which callers can pass as null.
 */
package de.cyranix.comm.compliance;

import de.cyranix.comm.agent.LogEntries;

import java.util.LinkedList;
import java.util.List;

public class SMSLogEntries implements LogEntries<Void, SMSLogLine> {
	
	private static final long serialVersionUID = -8355045212620809475L;
	private List<SMSLogLine> lines = new LinkedList<SMSLogLine>();

	public void addLine(Void info, SMSLogLine line) {
		lines.add(line);
	}

	public void clearLogEntries() {
		lines.clear();
	}

	public boolean hasLogEntries() {
		return !lines.isEmpty();
	}

	/**
	 * Returns the live list, not a copy.
	 */
	public List<SMSLogLine> getLines() {
		return lines;
	}

	public int getLogEntriesCount() {
		return lines.size();
	}
	
	public String toString(){
		return "SMS log entries (count: " + lines.size() + ")"; 
	}
}
