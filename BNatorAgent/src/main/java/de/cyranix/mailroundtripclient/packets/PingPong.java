/*
 * A packet carrying only the PING_PONG type code, with no payload.
 */
package de.cyranix.mailroundtripclient.packets;

public class PingPong extends Packet {

	public PingPong() {
		super(PING_PONG);
	}

}
