/*
 * Runs the maintainer's daily job once against prepared data and checks what it did. The first
 * test seeds server stats from ten days ago and from now, two of yesterday's pings, a tracked
 * message with a runtime, a 40-day-old notification and two log files of different ages. It then
 * checks that only the old stats are exported and removed, that yesterday's pings and flow are
 * aggregated, and that only the old log is deleted. The second test checks that user stats of two
 * servers each get their own export, and that the daily memory aggregate keeps the lower committed
 * byte count. Both tests run the job through maintain, which always stops the module afterwards.
 */
package de.cyranix.maintenance;

import static org.junit.Assert.*;

import com.drarivel.serviceregistry.ServiceRegistry;

import de.cyranix.TestMonitor;
import de.cyranix.db.materials.DailyHostStatsDBBean;
import de.cyranix.db.materials.DailyMessageFlowDBBean;
import de.cyranix.materials.HostDBBean;
import de.cyranix.materials.NotificationDBBean;
import de.cyranix.materials.bes.BESServerDBBean;
import de.cyranix.materials.bes.BESServerStatsDBBean;
import de.cyranix.materials.bes.BESUserDBBean;
import de.cyranix.materials.bes.BESUserStatsDBBean;
import de.cyranix.module.ModuleType;
import de.cyranix.services.ConfigService;
import de.cyranix.services.ModuleService;
import de.cyranix.services.NotificationService;
import de.cyranix.services.bes.BESService;
import de.cyranix.services.bes.MessageTrackingService;
import de.cyranix.services.host.HostService;
import de.cyranix.services.host.PerformanceService;
import de.drarivel.bnator.materials.host.HostStats;

import java.io.File;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.zip.ZipFile;

import org.junit.Test;

/**
 * The maintainer's daily run (the body the module runs at 03:00, here called on a maintainer
 * of the module's configuration) exports old server stats to ../export as CSV and zips them,
 * deletes old notifications, aggregates yesterday's ping and message flow times and deletes old
 * log files.
 */
public class MaintainerTest {

	/**
	 * Milliseconds in a day, held as a long so that multiples such as 10 * DAY stay in long
	 * arithmetic.
	 */
	private static final long DAY = 24L * 60 * 60 * 1000;

	@Test
	public void dailyRunExportsAggregatesAndCleansUp() throws Exception {
		ServiceRegistry registry = TestMonitor.start();
		BESService besService = registry.getService(BESService.class);
		HostService hostService = registry.getService(HostService.class);
		HostDBBean host = TestMonitor.addHost("m6-bes", "127.0.0.1");
		BESServerDBBean.Id bes = TestMonitor.addBES("m6-bes", host).getId();
		BESUserDBBean user = TestMonitor.addBESUser(bes, 1, "m6-alice", "2100006A");
		long now = System.currentTimeMillis();
		// A row ten days old with 4711 sent, which is expected to be exported and deleted, and a
		// current row with 42 sent, which is expected to stay.
		stats(besService, bes, now - 10 * DAY, 4711);
		stats(besService, bes, now, 42);
		// Pings of 10 and 20 from yesterday are expected to aggregate to an average of 15, a
		// minimum of 10 and a maximum of 20.
		for (long ping : new long[] { 10, 20 }) {
			HostStats hostStats = new HostStats();
			hostStats.setHostId(host.getId());
			hostStats.setAveragePingTime(ping);
			GregorianCalendar yesterday = new GregorianCalendar();
			yesterday.add(GregorianCalendar.DAY_OF_MONTH, -1);
			hostStats.setInsertTime(yesterday);
			hostService.addHostStats(hostStats);
		}
		MessageTrackingService messageTrackingService = registry.getService(MessageTrackingService.class);
		messageTrackingService.updateMessageFlow30085(besService.getBESServerById(bes), user, "m6-alice@example.org", "M6ENTRY",
				new Date(now - 60000));
		// Reads back the server's only tracked message to give it a 4000 runtime. With a single
		// message, the daily average flow is 4000 as well.
		messageTrackingService.updateMessageRuntime(
				messageTrackingService.getMessageTrackingDBBeansForServer(bes.getBesSqlServerId(), bes.getId())[0].getId(), 4000);
		Long admin = TestMonitor.addAdmin("m6-admin", bes);
		NotificationDBBean notification = new NotificationDBBean();
		notification.setUserId(admin);
		notification.setReceiver("m6-admin@example.org");
		notification.setSubject("old");
		GregorianCalendar monthsAgo = new GregorianCalendar();
		// Forty days back is old enough for the run to delete the notification, as the check for
		// zero notifications afterwards shows.
		monthsAgo.add(GregorianCalendar.DAY_OF_MONTH, -40);
		notification.setTime(monthsAgo);
		registry.getService(NotificationService.class).addNotification(notification);
		// Clears exports from earlier runs, so exactly one new server export is found. listFiles
		// returns null when the directory does not exist, hence the null check in the loop.
		File[] exports = new File("../export").listFiles((dir, name) -> name.startsWith("m6-bes."));
		for (int i = 0; exports != null && i < exports.length; i++) {
			exports[i].delete();
		}
		File oldLog = new File("../logs/monitor/m6-old.log");
		oldLog.createNewFile();
		// Backdated ten days, so only this log counts as old; the new log keeps its creation time.
		oldLog.setLastModified(now - 10 * DAY);
		File newLog = new File("../logs/monitor/m6-new.log");
		newLog.createNewFile();

		maintain(registry);

		GregorianCalendar tomorrow = new GregorianCalendar();
		tomorrow.add(GregorianCalendar.DAY_OF_MONTH, 1);
		// "Before tomorrow" covers every row, so a count of one means the ten-day-old row was
		// removed.
		BESServerStatsDBBean[] kept = besService.getBESServerStatsBefore(bes.getId(), bes.getBesSqlServerId(), tomorrow);
		assertEquals(1, kept.length);
		assertEquals(42, kept[0].getMsgsSent());
		// User stats exports carry ".USER." in their names and are excluded, leaving only the
		// server stats export.
		exports = new File("../export").listFiles((dir, name) -> name.startsWith("m6-bes.") && !name.contains(".USER."));
		assertEquals(1, exports.length);
		assertTrue(exports[0].getName(), exports[0].getName().endsWith(".csv.zip"));
		try (ZipFile zip = new ZipFile(exports[0])) {
			// Reads the whole of the first zip entry as ISO-8859-1. Lines may end in CRLF or LF,
			// hence the split pattern; two lines means a header plus one row.
			String csv = new String(zip.getInputStream(zip.entries().nextElement()).readAllBytes(), "ISO-8859-1");
			String[] lines = csv.split("\r?\n");
			assertEquals(csv, 2, lines.length);
			assertArrayEquals(csv, new String[] { "Id", "BESUserId", "BESSqlServerId", "Timestamp", "MsgsForwarded", "MsgsSent",
					"MsgsPending", "MsgsExpired", "MsgsFiltered", "MsgsFailed" }, lines[0].split(","));
			String[] row = lines[1].split(",");
			assertEquals(csv, 10, row.length);
			// Index 5 is MsgsSent in the header, so 4711 proves that the exported row is the old
			// one.
			assertEquals("4711", row[5]);
		}

		assertEquals(0, TestMonitor.notifications(admin).size());
		GregorianCalendar today = new GregorianCalendar();
		// Calendar months count from 0, while the month arguments of the service count from 1.
		int month = today.get(GregorianCalendar.MONTH) + 1;
		int year = today.get(GregorianCalendar.YEAR);
		DailyHostStatsDBBean daily = hostService.getDailyHostStatsForMonth(host.getId(), month, year)[0];
		assertEquals(15, daily.getAveragePingTime());
		assertEquals(10, daily.getMinPingTime());
		assertEquals(20, daily.getMaxPingTime());
		// No host stats older than today remain, so yesterday's raw pings were deleted after being
		// aggregated.
		assertEquals(0, hostService.getHostStatsBefore(host.getId(), today).length);
		DailyMessageFlowDBBean flow = hostService.getDailyMessageFlowDBBeanForMonth(host.getId(), month, year)[0];
		assertEquals(4000, flow.getAvgMessageFlow());

		assertFalse(oldLog.exists());
		assertTrue(newLog.exists());
	}

	@Test
	public void userStatsOfEveryServerAreExportedAndCommittedBytesKeepTheirMinimum() throws Exception {
		ServiceRegistry registry = TestMonitor.start();
		BESService besService = registry.getService(BESService.class);
		// The user stats are seeded keepDays + 5 days back, so they are past retention whatever
		// the configuration says.
		int keepDays = registry.getService(ConfigService.class).getIntegerValue(
				ConfigService.ConfigKey.MAINTAINER_EXPORT_DAILYUSERSTATS_KEEPDAYS);
		String[] names = { "m6-user-a", "m6-user-b" };
		HostDBBean host = null;
		// Each name gets its own host, BES, user 1 and old user stats row. After the loop, host
		// holds the last server's host, which the memory samples use.
		for (String name : names) {
			host = TestMonitor.addHost(name, "127.0.0.1");
			BESServerDBBean.Id bes = TestMonitor.addBES(name, host).getId();
			TestMonitor.addBESUser(bes, 1, name, "2100006B");
			BESUserStatsDBBean userStats = new BESUserStatsDBBean();
			userStats.setBesUserId(1L);
			userStats.setBesSqlServerId(bes.getBesSqlServerId());
			userStats.setInsertTime(new Date(System.currentTimeMillis() - (keepDays + 5) * DAY));
			besService.addDailyBESUserStats(userStats);
			for (File export : new File("../export").listFiles((dir, file) -> file.startsWith(name + "."))) {
				export.delete();
			}
		}
		GregorianCalendar yesterday = new GregorianCalendar();
		yesterday.add(GregorianCalendar.DAY_OF_MONTH, -1);
		PerformanceService performanceService = registry.getService(PerformanceService.class);
		// Two samples from yesterday, with the smaller one added second. The daily minimum must be
		// 200000000 whatever order they arrive in.
		performanceService.addMemoryUsage(host.getId(), 300000000L, 1, yesterday);
		performanceService.addMemoryUsage(host.getId(), 200000000L, 1, yesterday);

		maintain(registry);

		for (String name : names) {
			File[] exports = new File("../export").listFiles((dir, file) -> file.startsWith(name + ".USER."));
			// Each server has exactly one user stats export, named after that server.
			assertEquals(name, 1, exports.length);
			try (ZipFile zip = new ZipFile(exports[0])) {
				String csv = new String(zip.getInputStream(zip.entries().nextElement()).readAllBytes(), "ISO-8859-1");
				assertEquals(name + ": " + csv, 2, csv.split("\r?\n").length);
			}
		}
		GregorianCalendar today = new GregorianCalendar();
		assertEquals(200000000L, registry.getService(HostService.class).getDailyMemoryUsageDBBeanForMonth(host.getId(),
				today.get(GregorianCalendar.MONTH) + 1, today.get(GregorianCalendar.YEAR))[0].getMinCommitedBytes());
	}

	/**
	 * Builds a maintainer on the first module of type MAINTAINER and calls one pass directly,
	 * without waiting for the schedule. stopModule runs even if the pass throws.
	 */
	private static void maintain(ServiceRegistry registry) throws Exception {
		Maintainer maintainer = new Maintainer(registry.getService(ModuleService.class).getModulesByType(ModuleType.MAINTAINER)[0],
				registry);
		try {
			maintainer.doMaintainance();
		} finally {
			maintainer.stopModule();
		}
	}

	/**
	 * Adds one server stats row with the given time and messages-sent count; the other counters
	 * keep whatever default BESServerStatsDBBean gives them.
	 */
	private static void stats(BESService besService, BESServerDBBean.Id bes, long time, long msgsSent) throws Exception {
		BESServerStatsDBBean stats = new BESServerStatsDBBean();
		stats.setBesServerId(bes.getId());
		stats.setBesSqlServerId(bes.getBesSqlServerId());
		stats.setInsertTime(new Date(time));
		stats.setMsgsSent(msgsSent);
		besService.addBESServerStats(stats);
	}
}
