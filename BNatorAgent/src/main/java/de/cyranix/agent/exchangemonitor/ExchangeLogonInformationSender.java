/*
 * Sends one message per mailbox logon to the monitor each time run() executes. A subclass supplies
 * the messages through getMessages(), and run() walks them in order, handing each to the inherited
 * sendMessage. A null iterable ends the run with a warning. The first ErrorResponse is logged and
 * also ends the run, so messages after it are not sent in that pass.
 */
package de.cyranix.agent.exchangemonitor;

import de.cyranix.agent.utils.MessageSender;
import de.cyranix.comm.ErrorResponse;
import de.cyranix.comm.MessageClient;
import de.cyranix.comm.Response;
import de.cyranix.comm.Utils;
import de.cyranix.comm.exchangemonitor.ExchangeLogonInformationMessage;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Runnable for sending information about mailboxes of this server
 * to which a user logged on at least one time.
 *
 */
public abstract class ExchangeLogonInformationSender extends MessageSender implements Runnable {
	private final Log logger = LogFactory.getLog(getClass());

	public ExchangeLogonInformationSender(MessageClient messageClient) {
		super(messageClient);
	}

	public void run() {
		logger.debug("starting to send exchange logon information to monitor");
		Iterable<ExchangeLogonInformationMessage> messages = getMessages();
		if (messages == null) {
			logger.warn("could not get messages for sending");
			return;
		}

		for (ExchangeLogonInformationMessage message : messages) {
			Response response = sendMessage(message);
			// Any reply that is not an ErrorResponse is accepted without being inspected.
			if (response instanceof ErrorResponse) {
				Utils.logErrorResponse(logger, "error while sending logon information to monitor", (ErrorResponse) response);
				return;
			}
		}
		logger.debug("finished to send logon mailbox information to monitor");
	}

	protected abstract Iterable<ExchangeLogonInformationMessage> getMessages();
}
