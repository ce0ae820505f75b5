/*
 * Handles a restart message from the server by logging it and asking the daemon controller to
 * reload the agent. It returns no response object.
 */
package de.cyranix.agent;

import de.cyranix.comm.MessageHandler;
import de.cyranix.comm.Response;
import de.cyranix.comm.agent.AgentRestartMessage;

import org.apache.commons.daemon.DaemonController;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Stops the running agent.
 *
 */
class AgentRestartMessageHandler implements MessageHandler<AgentRestartMessage> {

	private final Log logger = LogFactory.getLog(AgentRestartMessageHandler.class);

	private final DaemonController daemonController;

	public AgentRestartMessageHandler(DaemonController daemonController) {
		this.daemonController = daemonController;
	}

	@Override
	public Response receive(String sender, AgentRestartMessage message)
			throws Exception {
		logger.info("received restart request, restarting agent");
		// The reload is delegated to the Commons Daemon controller; this handler stops nothing
		// itself.
		daemonController.reload();
		return null;
	}
}
