/*
 * A packet that adds a message id, written as a modified-UTF-8 string after the type code.
 */
package de.cyranix.mailroundtripclient.packets;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class MessageReceived extends Packet {

	private String messageId;

	public MessageReceived(String messageId) {
		super(MESSAGE_RECEIVED);
		this.messageId = messageId;
	}

	/**
	 * Used by Packet.readPacket after it has consumed the type int, so this reads only the id.
	 */
	public MessageReceived(DataInputStream dis) throws IOException {
		super(MESSAGE_RECEIVED);
		this.messageId = dis.readUTF();
	}

	public String getMessageId() {
		return messageId;
	}

	@Override
	public void writeData(DataOutputStream dos) throws IOException {
		// Type first, then id, the same order readPacket reads them.
		super.writeData(dos);
		dos.writeUTF(messageId);
	}

}
