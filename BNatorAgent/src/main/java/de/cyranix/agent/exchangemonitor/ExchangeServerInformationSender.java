/*
 * Sends one description of this host's Exchange installation per run. The local host name is
 * resolved once, at construction, and handed to the subclass's getMessage, which builds the
 * message. run() sends that message, or logs a warning if it is null.
 */
package de.cyranix.agent.exchangemonitor;

import de.cyranix.agent.utils.MessageSender;
import de.cyranix.comm.MessageClient;
import de.cyranix.comm.exchangemonitor.ExchangeServerInformationMessage;

import java.net.InetAddress;
import java.net.UnknownHostException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Runnable for reading information about the exchange installation
 * of this host and sending information to the monitor.
 *
 */
public abstract class ExchangeServerInformationSender extends MessageSender implements Runnable {
	private final Log logger = LogFactory.getLog(getClass());
	private final String hostname;

	public ExchangeServerInformationSender(MessageClient messageClient) {
		super(messageClient);
		String hostname;
		try {
			hostname = InetAddress.getLocalHost().getHostName();
		} catch (UnknownHostException e) {
			logger.error("error getting local hostname", e);
			// A null name makes every later run() return silently instead of making construction
			// fail.
			hostname = null;
		}
		this.hostname = hostname;
	}

	/**
	 * Final, so subclasses can only supply the message and cannot change the send flow.
	 */
	public final void run() {
		if (hostname == null) {
			return;
		}

		ExchangeServerInformationMessage message = getMessage(hostname);
		if (message != null) {
			logger.info("sending exchange server info to monitor");
			sendMessage(message);
		} else {
			logger.warn("could not get exchange server info");
		}
	}

	protected abstract ExchangeServerInformationMessage getMessage(String hostname);
}
