package de.cyranix.comm.agent;

import de.cyranix.comm.Message;

/**
 * Sent from an agent to the server with the build the agent runs.
 */
public class AgentVersionMessage extends Message {

	private static final long serialVersionUID = 1L;

	private String version;

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}
}
