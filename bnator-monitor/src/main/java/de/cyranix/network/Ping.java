package de.cyranix.network;

import java.io.IOException;

/**
 * Implementations return -1 when the host could not be pinged.
 */
public interface Ping
{
	/**
	 * ping host with ICMP-ECHO 
	 * @param destination hostname or IP to ping
	 * @return time to ping
	 * @throws IOException
	 */
	public int ping(String destination) throws IOException;
}
