package de.cyranix.agent;

import de.cyranix.agent.updater.ConfigUpdater;
import de.cyranix.comm.MessageHandler;
import de.cyranix.comm.Response;
import de.cyranix.comm.agent.AgentConfigMessage;

import java.net.URL;
import java.util.Properties;

import org.apache.commons.daemon.DaemonController;

/**
 * Reicevs the config version from the BNator Server and tries to update the
 * agent config if necassacary.
 *
 */
public class AgentConfigMessageHandler implements MessageHandler<AgentConfigMessage> {

	/**
	 * URL to the BNatorServer.
	 */
	private URL bnatorURL;

	private String agentId;

	private Properties agentConfig;

	private DaemonController daemonController;

	/**
	 * Create a new AgentConfigMessageHandler.
	 * @param bnatorURL URL to the BNatorServer.
	 * @param agentId ID of the local agent.
	 * @param agentConfig Current agent config.
	 */
	public AgentConfigMessageHandler(URL bnatorURL, String agentId, Properties agentConfig, DaemonController daemonController) {
		this.bnatorURL = bnatorURL;
		this.agentId = agentId;
		this.agentConfig = agentConfig;
		this.daemonController = daemonController;
	}

	@Override
	public Response receive(String sender, AgentConfigMessage message)
			throws Exception {
		// Throws a NullPointerException if the config has no "config.version" entry, so the
		// property is required.
		String currentConfig = (String)agentConfig.get("config.version");
		if (!currentConfig.equals(message.getConfig())) {
			// The update runs on its own thread so the message server's receive call returns at
			// once.
			new Thread(new ConfigUpdater(bnatorURL, agentId, agentConfig, daemonController)).start();
		}
		// Returning null sends no reply to the sender.
		return null;
	}
}
