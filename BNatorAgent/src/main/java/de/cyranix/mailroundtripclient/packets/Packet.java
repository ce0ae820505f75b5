/*
 * Base of a binary protocol in which each packet starts with a four-byte type code and subclasses
 * append their fields in writeData. readPacket reads the code and builds the matching subclass.
 */
package de.cyranix.mailroundtripclient.packets;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public abstract class Packet {

	public static final int HELLO = 1;
	public static final int PING_PONG = 2;
	public static final int MESSAGE_RECEIVED = 3;

	private int type;

	protected Packet(int type) {
		this.type = type;
	}

	public void writePacket(DataOutputStream dos) throws IOException {
		// Locking the stream keeps packets from different threads from interleaving; flush sends
		// each packet at once.
		synchronized (dos) {
			writeData(dos);
			dos.flush();
		}
	}

	public void writeData(DataOutputStream dos) throws IOException {
		dos.writeInt(type);
	}

	public static Packet readPacket(DataInputStream dis) throws IOException {
		synchronized (dis) {
			int type = dis.readInt();

			switch (type) {
			case HELLO:
				return new Hello();
			case PING_PONG:
				return new PingPong();
			case MESSAGE_RECEIVED:
				return new MessageReceived(dis);
			}

			// Any code other than 1, 2 or 3 throws IOException.
			throw new IOException("Unknown packet type received");
		}
	}

}
