/*
 * Exercises a monitored host against a registry built on the test database: each test registers a
 * host through `addHost`, then writes ping statistics, downtimes, daily aggregates, performance
 * rows, maintenance windows, an iCalendar schedule and hard disks for it, and reads them back
 * through HostService and the related services. All times come from `hoursAgo`, which counts back
 * from one fixed `now`, so every interval the assertions check is an exact number of hours.
 */
package de.cyranix.services.host;

import static org.junit.Assert.*;

import com.drarivel.serviceregistry.ServiceRegistry;

import de.cyranix.TestDatabase;
import de.cyranix.db.materials.DailyHostStatsDBBean;
import de.cyranix.db.materials.DowntimeBean;
import de.cyranix.domainvalues.HostStatus;
import de.cyranix.materials.HostDBBean;
import de.cyranix.materials.MaintenanceTimeDBBean;
import de.cyranix.services.ItemNotFoundException;
import de.drarivel.bnator.materials.host.Harddisk;
import de.drarivel.bnator.materials.host.HostStats;

import java.util.Date;
import java.util.GregorianCalendar;

import net.fortuna.ical4j.model.Calendar;
import net.fortuna.ical4j.model.DateTime;
import net.fortuna.ical4j.model.component.VEvent;
import net.fortuna.ical4j.model.property.ProdId;
import net.fortuna.ical4j.model.property.Uid;
import net.fortuna.ical4j.model.property.Version;

import org.junit.Test;

/**
 * A monitored host with its ping statistics, downtimes, maintenance windows, hard disks and
 * performance rows (HostService, MaintenanceTimesService, HarddiskService, PerformanceService).
 */
public class HostServiceTest {

	private final ServiceRegistry registry = TestDatabase.registry();

	private final HostService hosts = registry.getService(HostService.class);

	/**
	 * Integer division drops the milliseconds, so every time built from this carries none; for
	 * example 1234567 ms becomes 1234000 ms.
	 */
	private final long now = System.currentTimeMillis() / 1000 * 1000;

	/**
	 * Counts back from the shared `now` rather than the clock, so two calls with the same argument
	 * give the same instant; a negative argument lies in the future, as `hoursAgo(-1)` is one hour
	 * ahead.
	 */
	private GregorianCalendar hoursAgo(int hours) {
		GregorianCalendar time = new GregorianCalendar();
		time.setTimeInMillis(now);
		time.add(java.util.Calendar.HOUR_OF_DAY, -hours);
		return time;
	}

	/**
	 * Registers an active host with the given name and IP; addHost is relied on to fill in the
	 * bean's id, which the tests read right after.
	 */
	private HostDBBean addHost(String name, String ip) {
		HostDBBean host = new HostDBBean();
		host.setHostname(name);
		host.setIp(ip);
		host.setActive(true);
		hosts.addHost(host);
		return host;
	}

	@Test
	public void hostStatsDowntimesAndPerformance() throws Exception {
		HostDBBean host = addHost("s5host.example.org", "10.0.5.1");
		Long id = host.getId();
		// A lookup by the short name is expected to return the host registered under the full
		// name.
		assertEquals(id, hosts.getHost("s5host").getId());
		assertEquals(id, hosts.getHostByIp("10.0.5.1")[0].getId());

		HostStats stats = new HostStats();
		stats.setHostId(id);
		stats.setInsertTime(hoursAgo(1));
		stats.setAveragePingTime(12);
		hosts.addHostStats(stats);
		// The window from two hours ago to now contains the row inserted one hour ago.
		assertEquals(12, hosts.getHostStats(id, hoursAgo(2), hoursAgo(0))[0].getAveragePingTime());

		// the network monitor opens a downtime when the host stops answering and finishes it later
		DowntimeBean downtime = new DowntimeBean();
		downtime.setHostId(id);
		downtime.setStart(hoursAgo(3));
		hosts.addDowntime(downtime);
		// While no end is set, the downtime is listed as unfinished; finishing it with an end
		// removes it from that list.
		assertTrue(containsDowntime(hosts.getUnfinishedDowntimes(), downtime.getId()));
		downtime.setEnd(hoursAgo(1));
		hosts.finishDowntime(downtime);
		assertFalse(containsDowntime(hosts.getUnfinishedDowntimes(), downtime.getId()));
		// From three hours ago to one hour ago is 2 × 3600 × 1000 = 7,200,000 ms.
		assertEquals(2 * 3600 * 1000L, hosts.getTotalDownTimeInMS(id));
		// Only the part inside the interval counts: the downtime runs 3h ago to 1h ago and the
		// interval 2h ago to now, so the overlap is 2h ago to 1h ago, 3,600,000 ms.
		assertEquals(3600 * 1000L, hosts.getTotalDownTimeInMSForInterval(id, hoursAgo(2), hoursAgo(0)));
		assertEquals(1, hosts.getDowntimes(id, hoursAgo(2), hoursAgo(0)).length);

		// the maintainer's daily aggregate, and the years the reports offer for it
		DailyHostStatsDBBean daily = new DailyHostStatsDBBean();
		daily.setHostId(id);
		// The month argument is zero-based, so 11 is the last month of the year.
		daily.setDayStamp(new GregorianCalendar(2010, 11, 24));
		hosts.insertDailyHostStatsDBBean(daily);
		assertEquals("2010", hosts.getDistinctYearsForDailyHostStats()[0]);

		PerformanceService performance = registry.getService(PerformanceService.class);
		assertFalse(performance.hasPerformanceParameters(id));
		performance.addProcessorTime(id, "BlackBerryController", 42, hoursAgo(0));
		performance.addMemoryUsage(id, 1024, 3, hoursAgo(0));
		assertTrue(performance.hasPerformanceParameters(id));
		assertEquals(42, performance.getProcessTimesByHostId(id)[0].getProcessTime());
		assertEquals("BlackBerryController", performance.getProcessNamesForHost(id)[0]);
		// The memory row stamped now falls inside the window from one hour ago to one hour ahead.
		assertEquals(1024, performance.getMemoryUsagesByHostId(id, hoursAgo(1), hoursAgo(-1))[0].getCommittedBytes());
	}

	/**
	 * Checks that a downtime reaching past both ends of the interval is clipped to it, whether
	 * still open or finished later.
	 */
	@Test
	public void downtimeAroundTheIntervalCountsOnlyWithinIt() throws Exception {
		Long id = addHost("s5outage", "10.0.5.3").getId();
		DowntimeBean downtime = new DowntimeBean();
		downtime.setHostId(id);
		downtime.setStart(hoursAgo(3));
		hosts.addDowntime(downtime);
		// still open, and then finished after the interval: one hour either way
		assertEquals(3600 * 1000L, hosts.getTotalDownTimeInMSForInterval(id, hoursAgo(2), hoursAgo(1)));
		downtime.setEnd(hoursAgo(0));
		hosts.finishDowntime(downtime);
		assertEquals(3600 * 1000L, hosts.getTotalDownTimeInMSForInterval(id, hoursAgo(2), hoursAgo(1)));
	}

	/**
	 * Stores and deletes a weekly maintenance window, then saves an iCalendar schedule and a
	 * nearly full disk with the host and checks the maintenance end and the error status that
	 * result, and finally deletes the host.
	 */
	@Test
	public void maintenanceWindowsAndDisks() throws Exception {
		HostDBBean host = addHost("s5disks", "10.0.5.2");
		Long id = host.getId();

		MaintenanceTimesService windows = registry.getService(MaintenanceTimesService.class);
		MaintenanceTimeDBBean window = new MaintenanceTimeDBBean();
		window.setHostId(id);
		window.setDayOfWeek(1);
		window.setStartTime("22:00");
		window.setEndTime("23:30");
		window.setRepeatType(1);
		windows.addMaintenanceTime(window);
		MaintenanceTimeDBBean[] stored = windows.getMaintenanceTimesForHost(id);
		assertEquals("23:30", stored[0].getEndTime());
		// Deleting by the id read back leaves the host with no windows.
		windows.deleteMaintenanceTime(stored[0].getId());
		assertEquals(0, windows.getMaintenanceTimesForHost(id).length);

		// the maintenance schedule uploaded as iCalendar: a window from ten minutes ago to in 50 minutes
		Date end = new Date((System.currentTimeMillis() / 1000 + 50 * 60) * 1000);
		Calendar schedule = new Calendar();
		schedule.getProperties().add(new ProdId("-//BNator test//EN"));
		schedule.getProperties().add(Version.VERSION_2_0);
		VEvent backup = new VEvent(new DateTime(end.getTime() - 3600 * 1000), new DateTime(end), "backup");
		backup.getProperties().add(new Uid("s5-backup"));
		schedule.getComponents().add(backup);
		host.setMaintenanceSchedule(schedule);

		// the host monitor's disk report: a monitored disk almost full
		Harddisk disk = new Harddisk();
		disk.setId(new Harddisk.Id(host, "C:"));
		disk.setVolumeName("system");
		// 80 << 30 bytes is 80 GiB of size and 10 << 20 bytes is 10 MiB free, which is expected to
		// give the disk, and with it the host, the ERROR status.
		disk.setMySize(80L << 30);
		disk.setFreeSpace(10L << 20);
		disk.setMonitored(true);
		host.getHarddisks().add(disk);
		// Schedule and disks are added to the bean only; this update is what stores them, and the
		// host is read back below to check them.
		hosts.updateHost(host);

		host = hosts.getHost(id);
		// While inside the window, the maintenance end is expected to be the event's end, compared
		// to the second.
		assertEquals(end, hosts.getMaintenanceEnd(host, 2 * 3600 * 1000));
		HarddiskService disks = registry.getService(HarddiskService.class);
		assertEquals("system", disks.getMonitoredHardDisks(host).get(0).getVolumeName());
		assertEquals(HostStatus.ERROR, disks.getHarddiskStatus(host));
		assertEquals(HostStatus.ERROR, hosts.getHostStatus(host));

		hosts.deleteHost(id);
		try {
			hosts.getHost(id);
			fail();
		} catch (ItemNotFoundException e) {
			// gone with its disks
		}
		// The host bean read before the delete is still used here; no disks are found for it any
		// more.
		assertEquals(0, disks.getHardDisks(host).size());
	}

	/**
	 * Linear scan of the array for a downtime with the given id.
	 */
	private static boolean containsDowntime(DowntimeBean[] downtimes, Long id) {
		for (DowntimeBean downtime : downtimes) {
			if (downtime.getId().equals(id)) {
				return true;
			}
		}
		return false;
	}
}
