package de.cyranix.network;

import java.io.IOException;

import org.savarese.vserv.tcpip.ICMPEchoPacket;

/**
 * the EchoReplyListener can be used to be notified about returning ICMPEchoPackets.
 * After being notified, one should check the sequence-number or time to be sure it was
 * ment for him and to calculate the ping-time
 *
 *
 */
public interface EchoReplyListener
{

	/**
	 * Called once per received echo reply; data from startOffset holds the eight-byte send
	 * timestamp that RocksawPing reads back to compute the round trip.
	 */
	public void notifyEchoReply(final ICMPEchoPacket echoPacket, final byte[] data, int startOffset, final byte[] remoteAddress)
	throws IOException;

}
