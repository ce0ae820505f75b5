/*
 * Agent module that, when enabled in the agent configuration, registers a handler for
 * BESUserAdminClientAction messages on the message server and removes it on stop.
 */
package de.drarivel.bnator.agent.besuseradminclient;

import de.cyranix.agent.Module;
import de.cyranix.agent.ModuleEnvironment;
import de.cyranix.comm.MessageClient;
import de.cyranix.comm.MessageServer;
import de.cyranix.comm.actions.buac.BESUserAdminClientAction;

import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class BESUserAdminClient implements Module {
	private final Log logger = LogFactory.getLog(BESUserAdminClient.class);

	private MessageServer messageServer;

	public boolean start(ModuleEnvironment env) {
		Properties agentConfig = env.getConfig();

		// Boolean.valueOf is true only for "true" in any case, so a missing property leaves the
		// module inactive and start returns false.
		boolean activated = Boolean.valueOf(agentConfig.getProperty("resourcekit.activated"));
		if (!activated) {
			return false;
		}

		MessageClient messageClient = env.getMessageClient();
		messageServer = env.getMessageServer();

		try {
			// The handler constructor may reject the configuration; the module then logs the
			// message and reports failure.
			messageServer.registerMessageHandler(BESUserAdminClientAction.class, new BESUserAdminClientActionHandler(messageClient, agentConfig));
		} catch (BESUserAdminClientConfigException e) {
			logger.error("error in BES user admin client config: " + e.getMessage());
			return false;
		}

		return true;
	}

	public void stop() {
		messageServer.unregisterMessageHandler(BESUserAdminClientAction.class);
	}

}
