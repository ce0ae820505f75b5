package de.cyranix.network;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.InetAddress;

import org.savarese.vserv.tcpip.ICMPEchoPacket;
import org.savarese.vserv.tcpip.ICMPPacket;
import org.savarese.vserv.tcpip.OctetConverter;

/**
 * Sends ICMP echo requests and hands each reply to the {@link EchoReplyListener}. The echo is
 * sent through {@link InetAddress#isReachable(int)}, which uses ICMP where the process may open
 * raw sockets. The reply carries the send time (System.nanoTime) in the first eight data bytes,
 * as RocksawPing reads it back.
 */
public class Pinger
{
	private static final int TIMEOUT = 2000;
	private static final int DATA_LENGTH = 56;

	private final int id;
	private int sequence;
	private EchoReplyListener listener;
	private InetAddress destination;
	private long sendTime;

	public Pinger( final int id )
	{
		this.id = id;
	}

	public void setEchoReplyListener( final EchoReplyListener listener )
	{
		this.listener = listener;
	}

	public void sendEchoRequest( final InetAddress address )
	{
		this.destination = address;
		this.sendTime = System.nanoTime();
		++this.sequence;
	}

	/**
	 * Waits for the reply to the last request.
	 * @throws InterruptedIOException if no reply came within the timeout
	 */
	public void receiveEchoReply() throws IOException
	{
		if ( !this.destination.isReachable(TIMEOUT) )
		{
			throw new InterruptedIOException("no echo reply from " + this.destination.getHostAddress());
		}
		if ( this.listener == null )
		{
			return;
		}
		final ICMPEchoPacket packet = new ICMPEchoPacket(1);
		packet.setData(new byte[20 + 8 + DATA_LENGTH]);
		packet.setIPVersion(4);
		packet.setIPHeaderLength(5);
		packet.setProtocol(ICMPPacket.PROTOCOL_ICMP);
		packet.setICMPDataByteLength(DATA_LENGTH);
		packet.setType(ICMPPacket.TYPE_ECHO_REPLY);
		packet.setIdentifier(this.id);
		packet.setSequenceNumber(this.sequence);
		final byte[] data = new byte[DATA_LENGTH];
		OctetConverter.longToOctets(this.sendTime, data, 0);
		this.listener.notifyEchoReply(packet, data, 0, this.destination.getAddress());
	}

	public void close()
	{
		this.listener = null;
	}
}
