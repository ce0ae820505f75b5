/*
 * Sends per-mailbox data to the monitor, then one summary of storage-group counts built from the
 * replies. run() gets the messages from the subclass's getMessages(), sends each one, and tallies
 * a StorageGroupInformation per storage group name. The map lives only for one run, so counts
 * never carry over between runs. The summary goes out only after every mailbox message was sent
 * without an ErrorResponse.
 */
package de.cyranix.agent.exchangemonitor;

import de.cyranix.agent.utils.MessageSender;
import de.cyranix.comm.ErrorResponse;
import de.cyranix.comm.MessageClient;
import de.cyranix.comm.Response;
import de.cyranix.comm.Utils;
import de.cyranix.comm.exchangemonitor.ExchangeMailboxInformationMessage;
import de.cyranix.comm.exchangemonitor.ExchangeMailboxInformationResponse;
import de.cyranix.comm.exchangemonitor.ExchangeStorageGroupInformationMessage;
import de.cyranix.comm.exchangemonitor.ExchangeStorageGroupInformationMessage.StorageGroupInformation;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Runnable for readin information about all mailboxes of this server
 * and sending the information to the monitor server.
 *
 */
public abstract class ExchangeMailboxInformationSender extends MessageSender implements Runnable {
	private final Log logger = LogFactory.getLog(getClass());

	public ExchangeMailboxInformationSender(MessageClient messageClient) {
		super(messageClient);
	}

	public void run() {
		logger.debug("starting to send exchange mailbox information to monitor");
		Map<String, StorageGroupInformation> storageGroups = new HashMap<String, StorageGroupInformation>();
		Iterable<ExchangeMailboxInformationMessage> messages = getMessages();
		if (messages == null) {
			logger.warn("could not get messages for sending");
			return;
		}

		for (ExchangeMailboxInformationMessage message : messages) {
			Response response = sendMessage(message);
			if (response instanceof ErrorResponse) {
				Utils.logErrorResponse(logger, "error sending mailbox data to monitor", (ErrorResponse) response);
				return;
			} else if (response instanceof ExchangeMailboxInformationResponse) {
				ExchangeMailboxInformationResponse exchangeResponse = (ExchangeMailboxInformationResponse) response;

				// Mailboxes without a storage group name are sent but never counted. Example:
				// three mailboxes in one group, one of them flagged as a BlackBerry user, add 3 to
				// that group's mail users and 1 to its BlackBerry users.
				if (message.getStorageGroupName() != null) {
					StorageGroupInformation storageGroup = storageGroups.get(message.getStorageGroupName());
					if (storageGroup == null) {
						storageGroup = new StorageGroupInformation();
						storageGroups.put(message.getStorageGroupName(), storageGroup);
					}

					storageGroup.setMailUsers(storageGroup.getMailUsers() + 1);
					if (exchangeResponse.isBlackBerryUser()) {
						storageGroup.setBlackBerryUsers(storageGroup.getBlackBerryUsers() + 1);
					}
				}
			}
		}

		ExchangeStorageGroupInformationMessage message = new ExchangeStorageGroupInformationMessage();
		message.setStorageGroups(storageGroups);
		// The reply to the summary message is not checked.
		sendMessage(message);

		logger.debug("finished to send exchange mailbox information to monitor");
	}

	protected abstract Iterable<ExchangeMailboxInformationMessage> getMessages();
}
