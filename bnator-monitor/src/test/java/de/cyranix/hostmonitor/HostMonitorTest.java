/*
 * Drives the host monitor end to end through a test agent: an operating system message, two hard
 * disk messages with a monitoring threshold set between them, and two services messages. After
 * each step it checks what the host service stores and which notifications the admin has. The
 * order matters because the threshold can only be set on the disk record that the first disk
 * message created. Likewise, the second services message can only mark a service missing against
 * the list the first one stored.
 */
package de.cyranix.hostmonitor;

import static org.junit.Assert.*;

import com.drarivel.serviceregistry.ServiceRegistry;

import de.cyranix.TestMonitor;
import de.cyranix.comm.hostmonitor.HarddiskMessage;
import de.cyranix.comm.hostmonitor.OperatingSystemMessage;
import de.cyranix.comm.hostmonitor.ServicesMessage;
import de.cyranix.materials.HostDBBean;
import de.cyranix.materials.NotificationDBBean;
import de.cyranix.materials.bes.BESServerDBBean;
import de.cyranix.services.host.HarddiskService;
import de.cyranix.services.host.HostService;
import de.drarivel.bnator.materials.host.Harddisk;

import org.junit.Test;

/**
 * The host monitor stores the operating system, hard disk and services messages of an agent
 * and checks them: a monitored disk under its threshold and a needed service that went missing
 * are notified to the admins of the host's BES.
 */
public class HostMonitorTest {

	/**
	 * Bytes in a gibibyte, held as a long so that products such as 40 * GB are computed in long
	 * arithmetic and do not overflow int.
	 */
	private static final long GB = 1024L * 1024 * 1024;

	@Test
	public void hostMessagesAreStoredAndChecked() throws Exception {
		ServiceRegistry registry = TestMonitor.start();
		HostService hostService = registry.getService(HostService.class);
		HarddiskService harddiskService = registry.getService(HarddiskService.class);
		HostDBBean host = TestMonitor.addHost("m7-bes", "127.0.0.1");
		BESServerDBBean.Id bes = TestMonitor.addBES("m7-bes", host).getId();
		// The admin id is the key that notifications are looked up by in the awaits below.
		Long admin = TestMonitor.addAdmin("m7-admin", bes);
		TestMonitor.Agent agent = new TestMonitor.Agent("m7-bes");
		try {
			OperatingSystemMessage os = new OperatingSystemMessage();
			os.setOperatingSystem("Microsoft Windows Server 2003");
			agent.send(os);
			assertEquals("Microsoft Windows Server 2003", TestMonitor.host("m7-bes").getOperatingSystem());

			HarddiskMessage disks = new HarddiskMessage();
			// The fifth argument is the free space, as the getFreeSpace assertion of 30 GB shows;
			// the fourth is the total of 40 GB.
			disks.addHarddisk("C:", "System", "NTFS", 40 * GB, 30 * GB);
			agent.send(disks);
			// the admin watches C: with a threshold of 20 GB (the web's host page)
			TestMonitor.inTransaction(() -> {
				Harddisk disk = harddiskService.getObject(new Harddisk.Id(host, "C:"));
				assertEquals(30 * GB, disk.getFreeSpace());
				// 20 GB lies between the first report's 30 GB free and the second report's 10 GB,
				// so only the second report falls under the threshold.
				disk.setThreshold(20 * GB);
				disk.setMonitored(true);
				harddiskService.updateObject(disk);
				return null;
			});
			disks = new HarddiskMessage();
			disks.addHarddisk("C:", "System", "NTFS", 40 * GB, 10 * GB);
			agent.send(disks);
			// The notification is raised apart from the send, so await polls until the disc
			// notification type shows up for the admin instead of checking once.
			assertTrue(TestMonitor.await(() -> TestMonitor.notifications(admin).contains(NotificationDBBean.TYPE_DISC_NOTIFICATION)));

			ServicesMessage services = new ServicesMessage();
			services.addService("BlackBerry Dispatcher", "BlackBerry Dispatcher", "LocalSystem", "Running", "OK");
			services.addService("BlackBerry Router", "BlackBerry Router", "LocalSystem", "Running", "OK");
			// Three services are sent, but the count of 2 below shows the spooler is not stored;
			// only the two BlackBerry services are kept.
			services.addService("Spooler", "Print Spooler", "LocalSystem", "Running", "OK");
			agent.send(services);
			assertEquals(2, hostService.getServices(host.getId()).length);
			// Stored services carry a shortened display name, which turns "BlackBerry Router" into
			// "BB Router".
			assertEquals("BB Router", hostService.getService(host.getId(), "BlackBerry Router").getServiceDN());
			services = new ServicesMessage();
			services.addService("BlackBerry Dispatcher", "BlackBerry Dispatcher", "LocalSystem", "Running", "OK");
			// The router is left out of this message, so the stored router entry turns "Missing"
			// and a missing-services notification follows.
			agent.send(services);
			assertEquals("Missing", hostService.getService(host.getId(), "BlackBerry Router").getState());
			assertTrue(TestMonitor.await(() -> TestMonitor.notifications(admin).contains(
					NotificationDBBean.TYPE_MISSING_SERVICES_NOTIFICATION)));
		} finally {
			// The agent is stopped whatever assertion fails, so the next test can start its own
			// agent.
			agent.stop();
		}
	}
}
