/*
 * A packet carrying only the HELLO type code, with no payload.
 */
package de.cyranix.mailroundtripclient.packets;

import java.io.IOException;

public class Hello extends Packet {

	public Hello() throws IOException {
		super(HELLO);
	}

}
