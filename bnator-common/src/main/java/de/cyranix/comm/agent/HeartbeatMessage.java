package de.cyranix.comm.agent;

import de.cyranix.comm.Message;

/**
 * Sent from a running agent to the server. These objects just say 
 * "I'm still alive" to the server and carry the agent's uptime.
 *
 */
public class HeartbeatMessage extends Message{
	
	private static final long serialVersionUID = 2798980897022408009L;
	
	/**
	 * Uptime exactly as the agent reported it; this class does not check or convert the value.
	 */
	private long uptime;
	
	public HeartbeatMessage(long uptime) {
		this.uptime = uptime;
	}

	public long getUptime() {
		return uptime;
	}	
}
