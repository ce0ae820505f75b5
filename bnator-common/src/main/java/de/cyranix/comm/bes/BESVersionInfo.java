package de.cyranix.comm.bes;

import de.cyranix.comm.Message;

/**
 * Sent from a running agent to the server. These objects contain the 
 * version string reported by an agent which was monitoring a BES.
 *
 */
public class BESVersionInfo extends Message {

	/**
	 * Keep this value fixed so agent and server stay serialization-compatible.
	 */
	private static final long serialVersionUID = 435346456456L;
	
	private String version;
	
	public BESVersionInfo(String version) {		
		this.version = version;
	}

	public String getVersion() {
		return version;
	}

}
