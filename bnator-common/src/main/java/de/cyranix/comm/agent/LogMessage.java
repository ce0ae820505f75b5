package de.cyranix.comm.agent;

import de.cyranix.comm.Message;

/**
 * Sent from a running agent to the server. These objects contain 
 * log entries from an agent which was monitoring a BES.
 *
 */
public class LogMessage extends Message {

	private static final long serialVersionUID = -175080593525068145L;

	/**
	 * The entries object must itself be serializable, which LogEntries guarantees by extending
	 * Serializable.
	 */
	private LogEntries<?, ?> logEntries;

	public LogMessage(LogEntries<?, ?> logEntries) {
		this.logEntries = logEntries;
	}

	public LogEntries<?, ?> getLogEntries() {
		return logEntries;
	}

}
