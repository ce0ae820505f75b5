/*
 * Gives subclasses one helper that sends a message synchronously to the endpoint named "Monitor"
 * and returns its response.
 */
package de.cyranix.agent.utils;

import de.cyranix.comm.Message;
import de.cyranix.comm.MessageClient;
import de.cyranix.comm.Response;

public class MessageSender {
	private MessageClient messageClient;

	public MessageSender(MessageClient messageClient) {
		this.messageClient = messageClient;
	}

	protected Response sendMessage(Message message) {
		return messageClient.sendMessageSync("Monitor", message);
	}
}
