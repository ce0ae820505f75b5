package de.cyranix.comm.agent;

import de.cyranix.comm.Message;

/**
 * Sent from an agent to the server with the agent's config (and back to the agent with a new one).
 */
public class AgentConfigMessage extends Message {

	private static final long serialVersionUID = 1L;

	private String config;

	public String getConfig() {
		return config;
	}

	public void setConfig(String config) {
		this.config = config;
	}
}
