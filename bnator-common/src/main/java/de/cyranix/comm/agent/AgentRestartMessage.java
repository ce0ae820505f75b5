package de.cyranix.comm.agent;

import de.cyranix.comm.Message;

/**
 * Sent from the server to a running agent. Upon receiving this 
 * <code>AgentRestartMessage</code> object, the agent should nicely try 
 * to restart itself.
 *
 */
public class AgentRestartMessage extends Message{
	
	/**
	 * The serialVersionUID must stay fixed while agent and server exchange this class in
	 * serialized form, or deserialization fails on the other end.
	 */
	private static final long serialVersionUID = -4961395557175382804L;	
}
