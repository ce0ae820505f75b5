/*
 * Accumulates IdokorroLogLine objects in arrival order behind the LogEntries interface.
 * clearLogEntries empties the list so the same object can be refilled.
 */
package de.cyranix.comm.idokorro;

import de.cyranix.comm.agent.LogEntries;

import java.util.LinkedList;
import java.util.List;

public class IdokorroLogEntries implements
		LogEntries<Void, IdokorroLogLine> { // info variable is not in use

	private static final long serialVersionUID = -6537155828860862487L; // do
																										// not
																										// change

	private List<IdokorroLogLine> lines = new LinkedList<IdokorroLogLine>();

	/**
	 * Because the parameter type is Void, null is the only value callers can pass. The line, null
	 * included, is appended at the end.
	 */
	public void addLine(Void info, IdokorroLogLine line) { // info is not in use
		lines.add(line);
	}

	public void clearLogEntries() {
		lines.clear();
	}

	public boolean hasLogEntries() {
		return !lines.isEmpty();
	}

	/**
	 * Returns the internal list itself, not a copy. Changes the caller makes are therefore seen by
	 * hasLogEntries and getLogEntriesCount.
	 */
	public List<IdokorroLogLine> getLines() {
		return lines;
	}

	public int getLogEntriesCount() {
		return lines.size();
	}
}
