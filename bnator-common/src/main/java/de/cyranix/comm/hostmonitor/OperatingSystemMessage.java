package de.cyranix.comm.hostmonitor;

import de.cyranix.comm.Message;

/**
 * Sent from an agent to the server with the name of the host's operating system.
 */
public class OperatingSystemMessage extends Message {

	private static final long serialVersionUID = 1L;

	private String operatingSystem;

	public String getOperatingSystem() {
		return operatingSystem;
	}

	public void setOperatingSystem(String operatingSystem) {
		this.operatingSystem = operatingSystem;
	}
}
