/*
 * Reacts to every exception the message system reports by logging it and asking the daemon
 * controller to reload the agent.
 */
package de.cyranix.agent;

import de.cyranix.comm.ExceptionListener;
import de.cyranix.comm.MessageSystemException;

import org.apache.commons.daemon.DaemonController;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Reacts to exceptions on the message queue by restarting the agent.
 *
 */
class MessageSystemExceptionListener implements ExceptionListener {

	private final Log logger = LogFactory.getLog(MessageSystemExceptionListener.class);

	private final DaemonController daemonController;

	/**
	 * One instance is shared by the agent's message server and client, so a failure on either side
	 * triggers the same reload.
	 */
	MessageSystemExceptionListener(DaemonController daemonController) {
		this.daemonController = daemonController;
	}

	@Override
	public void onException(MessageSystemException e) {
		logger.error("Received exception from message system, restarting agent to make sure the " +
				"correct version is running", e);
		daemonController.reload();
	}
}
