/*
 * Keeps phone log lines in a linked list in the order they were added; no info is needed, so
 * addLine ignores its Void argument, which callers can pass as null.
 */
package de.cyranix.comm.compliance;

import de.cyranix.comm.agent.LogEntries;

import java.util.LinkedList;
import java.util.List;

public class PhoneLogEntries implements LogEntries<Void, PhoneLogLine> {
	
	private static final long serialVersionUID = -4441683983938842500L;
	
	private List<PhoneLogLine> lines = new LinkedList<PhoneLogLine>();

	public void addLine(Void info, PhoneLogLine line) {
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
	public List<PhoneLogLine> getLines() {
		return lines;
	}

	public int getLogEntriesCount() {
		return lines.size();
	}
	
	public String toString(){
		return "Phone log entries (count: " + lines.size() + ")"; 
	}
}
