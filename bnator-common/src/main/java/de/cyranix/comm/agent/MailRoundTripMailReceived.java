package de.cyranix.comm.agent;

import de.cyranix.comm.Message;

/**
 * Sent from an agent to the server when a round-trip mail has reached the device.
 */
public class MailRoundTripMailReceived extends Message {

	private static final long serialVersionUID = 1L;

	private String messageId;

	public String getMessageId() {
		return messageId;
	}

	public void setMessageId(String messageId) {
		this.messageId = messageId;
	}
}
