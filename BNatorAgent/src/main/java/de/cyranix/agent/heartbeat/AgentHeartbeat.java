/*
 * Runnable that sends the monitor a heartbeat carrying the milliseconds elapsed since the object
 * was built. It waits for the reply and logs a warning when that reply is an ErrorResponse.
 */
package de.cyranix.agent.heartbeat;

import de.cyranix.comm.ErrorResponse;
import de.cyranix.comm.MessageClient;
import de.cyranix.comm.Response;
import de.cyranix.comm.agent.HeartbeatMessage;

import org.apache.log4j.Logger;

public class AgentHeartbeat implements Runnable {
	private final Logger logger = Logger.getLogger(AgentHeartbeat.class);
	private MessageClient messageClient;
	private long startTime;
	
	public AgentHeartbeat(MessageClient messageClient) {
		this.messageClient = messageClient;
		// Uptime counts from construction, so a run 60 seconds later sends 60000.
		this.startTime = System.currentTimeMillis();
	}

	@Override
	public void run() {
		HeartbeatMessage heartbeat = new HeartbeatMessage(System.currentTimeMillis() - startTime);
		logger.debug("sending heartbeat message to monitor");
		// Synchronous send: the thread running the heartbeat blocks until a response arrives.
		Response response = messageClient.sendMessageSync("Monitor", heartbeat);
		if (response instanceof ErrorResponse) {
			ErrorResponse errorResponse = (ErrorResponse) response;
			logger.warn("failed to send heartbeat to monitor: " + errorResponse.getMessage());
		}
	}
}
