package de.cyranix.comm.agent;

import de.cyranix.comm.Response;

/**
 * Sent from the server to a running agent. Upon receiving this 
 * <code>UpdateAgent</code> object, the agent should check if a new version 
 * is available and, if yes, update itself to it.
 *
 */
public class UpdateAgent extends Response {
	
	private static final long serialVersionUID = 1750725331644172298L;
	
	private String newestVersion;
	
	/**
	 * The constructor argument becomes the newest version; the agent compares it with its own to
	 * decide whether to update.
	 */
	public UpdateAgent(String newestVersion) {
		this.newestVersion = newestVersion;
	}

	public String getNewestVersion() {
		return newestVersion;
	}

}
