package de.cyranix.agent;

import de.cyranix.agent.updater.ConfigUpdater;
import de.cyranix.agent.utils.MessageSender;
import de.cyranix.comm.MessageClient;
import de.cyranix.comm.Response;
import de.cyranix.comm.StatusListener;
import de.cyranix.comm.agent.AgentConfigMessage;
import de.cyranix.comm.agent.UpdateConfig;

import java.net.URL;
import java.util.Properties;

import org.apache.commons.daemon.DaemonController;

/**
 * Sends the agents config version to the BNator Server and tries to update
 * the agent config if necassary.
 *
 */
public class AgentConfigMessageSender extends MessageSender implements StatusListener {

	/**
	 * URL to the BNatorServer.
	 */
	private URL bnatorURL;

	private String agentId;

	private Properties agentConfig;

	private DaemonController daemonController;

	/**
	 * Create a new AgentConfigMessageSender.
	 * @param messageClient MessageClient for sending messages.
	 * @param bnatorURL URL to the BNatorServer.
	 * @param agentId ID of the local agent.
	 * @param agentConfig Current agent config.
	 */
	public AgentConfigMessageSender(MessageClient messageClient, URL bnatorURL, String agentId, Properties agentConfig, DaemonController daemonController) {
		super(messageClient);
		this.bnatorURL = bnatorURL;
		this.agentId = agentId;
		this.agentConfig = agentConfig;
		this.daemonController = daemonController;
	}

	@Override
	public void notifyMessageSystemAvailable() {
		AgentConfigMessage message = new AgentConfigMessage();
		// The current config version goes to the server, which answers with UpdateConfig when the
		// agent should fetch a new config.
		message.setConfig((String)agentConfig.get("config.version"));
		Response response = sendMessage(message);

		// Any other response, including null, leaves the config unchanged.
		if (response instanceof UpdateConfig) {
			// The update runs on a new thread so the status notification returns quickly.
			new Thread(new ConfigUpdater(bnatorURL, agentId, agentConfig, daemonController)).start();
		}
	}

	@Override
	public void notifyMessageSystemUnavailable() {
	}
}
