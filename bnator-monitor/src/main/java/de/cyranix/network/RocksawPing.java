/*
 * Measures ICMP round-trip time by sending four echo requests through a Pinger built with the
 * given id and averaging the replies. A listener on the Pinger adds each reply's elapsed
 * nanoseconds and counts it; the counters are read only after the send loop ends. The constructor
 * sends one echo to localhost and ignores any IOException.
 */
package de.cyranix.network;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.InetAddress;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.mutable.MutableInt;
import org.apache.commons.lang.mutable.MutableLong;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.savarese.vserv.tcpip.ICMPEchoPacket;
import org.savarese.vserv.tcpip.OctetConverter;

public class RocksawPing implements Ping
{
	private final Log	logger	= LogFactory.getLog(RocksawPing.class);
	private final int id;
	RocksawPing( final int id )
	{
		this.id = id;

		try {
			final Pinger ping = new Pinger(id);
			try {
				final InetAddress address = InetAddress.getByName("localhost");
				ping.sendEchoRequest( address );
				ping.receiveEchoReply(); // initial echo request to localhost, errors are ignored
			}
			finally
			{
				ping.close();
			}
		}
		catch ( IOException e )
		{
		}

	}

	public int ping( final String destination) throws IOException
	{
		// The result is total nanoseconds / replies / 1,000,000, e.g. replies of 3 ms and 5 ms
		// give 8,000,000 / 2 / 1,000,000 = 4; no replies give -1.
		final MutableInt totalPings = new MutableInt(0);
		final MutableLong totalPingTime = new MutableLong(0);

		Pinger ping = new Pinger(this.id);
		try {
	
			ping.setEchoReplyListener(new EchoReplyListener() {

				public void notifyEchoReply( ICMPEchoPacket packet, byte[] data, int dataOffset, byte[] srcAddress )
				throws IOException
				{
					final long end = System.nanoTime();
					// end - start is taken as the round trip, so the eight bytes at dataOffset
					// must hold a System.nanoTime value from this JVM.
					final long start = OctetConverter.octetsToLong(data, dataOffset);
			
					totalPings.add(1);
					totalPingTime.add(end-start);
			
					if ( logger.isDebugEnabled() )
					{
						StringBuilder sb = new StringBuilder(128);
						sb.append(packet.getICMPPacketByteLength());
						sb.append(" bytes from ");
						sb.append(destination);
						sb.append(" (");
						sb.append(InetAddress.getByAddress(srcAddress).getHostAddress());
						sb.append("): icmp_seq=");
						sb.append(packet.getSequenceNumber());
						sb.append(" ttl=");
						sb.append(packet.getTTL());
						sb.append(" time=");
						sb.append( (int)( ( end - start ) / 1e6 ) );
						sb.append(" ms");
			
						logger.debug(sb.toString());
					}
				}
		
			});

			logger.debug("pinging host " + destination);
			try {   
				InetAddress address = InetAddress.getByName(destination);
				// A receive timeout skips that round's one-second pause; any other IOException,
				// including an unresolvable name, ends all rounds and is only logged.
				for (int i = 0; i < 4; ++i) {
					try {
						ping.sendEchoRequest(address);
							ping.receiveEchoReply();
						Thread.sleep(1000);
					} catch (InterruptedIOException e) {
					// timeout. Do nothing
					} catch (InterruptedException e) {
						// Interrupted. Do nothing
					}
				}
			} catch (IOException e) {
				logger.error("error pinging host: " + StringUtils.trim(e.toString()));
			}
			
			// average round trip in ms, -1 if no reply was received
			return (int) (totalPings.intValue() > 0 ? (totalPingTime.longValue() / totalPings.intValue()/ 1000000) : -1);
		}
		finally
		{
			ping.close();
		}
	}
}
