package de.cyranix.agent;

import de.cyranix.Version;
import de.cyranix.agent.updater.AgentUpdater;
import de.cyranix.agent.utils.MessageSender;
import de.cyranix.comm.MessageClient;
import de.cyranix.comm.Response;
import de.cyranix.comm.StatusListener;
import de.cyranix.comm.agent.AgentVersionMessage;
import de.cyranix.comm.agent.UpdateAgent;

import java.net.URL;
import java.util.Properties;

import org.apache.commons.daemon.DaemonController;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Sends the agents version to the BNator Server and handles update messages.
 *
 */
public class AgentVersionMessageSender extends MessageSender implements StatusListener {

	private final Log logger = LogFactory.getLog(AgentVersionMessageSender.class);

	/**
	 * URL to the B*Nator server.
	 */
	private URL bnatorURL;

	/**
	 * Agent configuration.s
	 */
	private Properties agentConfig;

	/**
	 * Daemon controller for shutting down the local daemon.
	 */
	private DaemonController daemonController;

	/**
	 * Creates a new AgentVersionMessageSender using the specified message client.
	 * @param messageClient MessageClient for sending messages.
	 * @param bnatorURL URL to the B*Nator server.
	 */
	public AgentVersionMessageSender(MessageClient messageClient, URL bnatorURL, Properties agentConfig, DaemonController daemonController) {
		super(messageClient);
		this.bnatorURL = bnatorURL;
		this.agentConfig = agentConfig;
		this.daemonController = daemonController;
	}


	@Override
	public void notifyMessageSystemAvailable() {
		// The build version of the "agent" component is sent so the server can decide whether an
		// update is due.
		String version = Version.getBuild("agent");
		AgentVersionMessage message = new AgentVersionMessage();
		message.setVersion(version);
		Response response = sendMessage(message);

		if (response instanceof UpdateAgent) {
			UpdateAgent updateResponse = (UpdateAgent)response;
			// An update answer naming the version already running would cause an endless update
			// loop, so the agent shuts down instead.
			if (version.equals(updateResponse.getNewestVersion())) {
				logger.error("received agent update also the version is equal, terminating agent");
				daemonController.shutdown();
			} else {
				// Differing versions start the download and install on a separate thread, keeping
				// the notification callback short.
				new Thread(new AgentUpdater(bnatorURL, agentConfig, daemonController)).start();
			}
		}
	}

	@Override
	public void notifyMessageSystemUnavailable() {
	}
}
