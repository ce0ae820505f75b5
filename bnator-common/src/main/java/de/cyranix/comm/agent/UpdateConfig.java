package de.cyranix.comm.agent;

import de.cyranix.comm.Response;

/**
 * Sent from the server to a running agent. Upon receiving this 
 * <code>UpdateConfig</code> object, the agent should (only) check if a 
 * new config file is available. If yes, the file should be downloaded, 
 * but without restarting or checking if the code needs an update. 
 *
 */
public class UpdateConfig extends Response {
	
	/**
	 * No fields: the message type alone tells the agent to check for a new config file.
	 */
	private static final long serialVersionUID = 7204734831767516016L;
	
	
}
