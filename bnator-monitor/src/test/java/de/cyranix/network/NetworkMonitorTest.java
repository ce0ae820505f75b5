package de.cyranix.network;

import static org.junit.Assert.*;

import de.cyranix.TestMonitor;
import de.cyranix.db.materials.DowntimeBean;
import de.cyranix.materials.HostDBBean;
import de.cyranix.services.host.HostService;

import java.util.GregorianCalendar;

import org.junit.Test;

/**
 * The network monitor pings the monitored hosts (Pinger: InetAddress.isReachable, ICMP as
 * root) and stores ping times, reachability and downtimes.
 * <p>
 * The unreachable host is 192.0.2.77: TEST-NET-1 (RFC 5737), which is routed nowhere; on this
 * machine 192.0.2.0/24 is the local link, where .77 is unused and so gets no ARP answer. Every
 * address in 127.0.0.0/8 answers, so none of them can serve.
 */
public class NetworkMonitorTest {

	@Test
	public void pingsAreStoredAndAnUnreachableHostIsDown() throws Exception {
		HostService hostService = TestMonitor.start().getService(HostService.class);
		HostDBBean local = TestMonitor.addHost("localhost", "127.0.0.1");
		HostDBBean down = TestMonitor.addHost("m5-down", "192.0.2.77");
		GregorianCalendar start = new GregorianCalendar();
		start.add(GregorianCalendar.MINUTE, -1);

		assertTrue(TestMonitor.runUntil("NetworkMonitor", () -> hostService.getDowntimes(down.getId()).length > 0
				&& hostService.getHostStats(local.getId(), start, new GregorianCalendar()).length > 0));

		assertFalse(TestMonitor.host("localhost").isUnreachable());
		assertTrue(hostService.getHostStats(local.getId(), start, new GregorianCalendar())[0].getAveragePingTime() >= 0);
		assertTrue(TestMonitor.host("m5-down").isUnreachable());
		DowntimeBean downtime = hostService.getDowntimes(down.getId())[0];
		assertNull(downtime.getEnd());
		assertTrue(hostService.getHostStats(down.getId(), start, new GregorianCalendar())[0].getAveragePingTime() < 0);
	}
}
