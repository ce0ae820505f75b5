/*
 * Sends one BES log batch and then one performance batch through a test agent, and checks where
 * each piece lands. Each of the six log lines feeds a different store. The log table keeps lines
 * by error number, and the SRP lines set the server's connected state. The "No Response from
 * thread" line becomes a hanging thread keyed by its thread id, and the "Starting" line becomes a
 * service restart. The 30085 line becomes a tracked message, and the MTH line adds to the user's
 * traffic. The performance batch then fills the host's process, disk, memory and network tables.
 */
package de.cyranix.logparser;

import static org.junit.Assert.*;

import com.drarivel.serviceregistry.ServiceRegistry;

import de.cyranix.TestMonitor;
import de.cyranix.comm.agent.LogMessage;
import de.cyranix.comm.bes.BESLogEntries;
import de.cyranix.comm.bes.BESLogInfo;
import de.cyranix.comm.perf.DiskPerformance;
import de.cyranix.comm.perf.MemoryUsage;
import de.cyranix.comm.perf.NetworkUsage;
import de.cyranix.comm.perf.PerformanceData;
import de.cyranix.comm.perf.PerformanceMessage;
import de.cyranix.comm.perf.ProcessTime;
import de.cyranix.db.materials.LogDBBean;
import de.cyranix.logs.bes.BESLogLine;
import de.cyranix.materials.HostDBBean;
import de.cyranix.materials.bes.BESServerDBBean;
import de.cyranix.services.bes.BESService;
import de.cyranix.services.bes.HangingThreadsService;
import de.cyranix.services.bes.LogService;
import de.cyranix.services.bes.MessageTrackingService;
import de.cyranix.services.host.PerformanceService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import org.junit.Test;

/**
 * The agent log parser stores a BES log batch an agent sends (log table, SRP state, hanging
 * thread, service restart, message tracking, a user's traffic) and a performance batch.
 */
public class AgentLogParserTest {

	@Test
	public void besLogAndPerformanceBatchesAreStored() throws Exception {
		ServiceRegistry registry = TestMonitor.start();
		BESService besService = registry.getService(BESService.class);
		HostDBBean host = TestMonitor.addHost("m8-bes", "127.0.0.1");
		BESServerDBBean.Id bes = TestMonitor.addBES("m8-bes", host).getId();
		// User id 1 is the one the braced names in the log lines refer to; getBESUser(1L, ...)
		// reads it back at the end.
		TestMonitor.addBESUser(bes, 1, "m8-alice", "2100008A");

		// The lines are stamped one second apart, ending at now, so they are in time order. The
		// SRP failure comes before the "established" line, and the assertion expects the later
		// line's state to hold.
		long now = System.currentTimeMillis();
		BESLogEntries entries = new BESLogEntries();
		BESLogInfo info = new BESLogInfo("M8-BES");
		entries.addLine(info, new BESLogLine("DISP", "20460", new Date(now - 5000), "10", "[SRP] Connection failed, retrying"));
		entries.addLine(info, new BESLogLine("DISP", "30000", new Date(now - 4000), "10", "[SRP] Connection established to srp"));
		// WaitCount=5 and Thread Id=77 are the values the hanging-thread assertion reads back,
		// looking the thread up by "77".
		entries.addLine(info, new BESLogLine("MAGT", "40000", new Date(now - 3000), "22",
				"No Response from thread, WaitCount=5, Handle=0x1a, Thread Id=77, MAGT worker"));
		// This line is expected as a service restart named "BB Dispatcher", the short form of the
		// name in the text.
		entries.addLine(info, new BESLogLine("DISP", "40000", new Date(now - 2000), "1", "Starting BlackBerry Dispatcher 4.1.6"));
		entries.addLine(info, new BESLogLine("MAGT", "30085", new Date(now - 1000), "40",
				"{m8-alice@example.org} new message, EntryId=AB12CD34"));
		// With contentType=CMIME, sizeOTA=2048 ends up as the user's CMIME traffic, which is read
		// back as getCMIMETO() == 2048.
		entries.addLine(info, new BESLogLine("DISP", "30222", new Date(now), "30",
				"{m8-alice} MTH: contentType=CMIME, sizeOTA=2048, sizeComp=1024"));
		TestMonitor.Agent agent = new TestMonitor.Agent("m8-bes");
		try {
			agent.send(new LogMessage(entries));

			List<String> codes = new ArrayList<String>();
			// The error numbers are collected so that a failure message lists every stored code.
			// containsAll only demands 20460 and 40000 among them, not one entry per line.
			for (LogDBBean entry : registry.getService(LogService.class).getLogFileEntries(bes.getId(), bes.getBesSqlServerId())) {
				codes.add(entry.getErrorNumber());
			}
			assertTrue(codes.toString(), codes.containsAll(Arrays.asList("20460", "40000")));
			BESServerDBBean server = besService.getBESServerById(bes);
			assertEquals(1, server.getSrpConnectedState());
			assertEquals(5, registry.getService(HangingThreadsService.class)
					.getHangingThreadByThreadId(bes.getId(), bes.getBesSqlServerId(), "77").getWaitCount());
			assertEquals("BB Dispatcher", besService.getLatestServiceRestarts(server, 1)[0].getService());
			assertEquals(1, registry.getService(MessageTrackingService.class)
					.getMessageTrackingDBBeansForServer(bes.getBesSqlServerId(), bes.getId()).length);
			assertEquals(2048, besService.getBESUser(1L, bes.getBesSqlServerId()).getCMIMETO());

			PerformanceData data = new PerformanceData();
			// The sample is stamped with the current time; one sample gives one row in each
			// performance table.
			data.setTimeStamp(new GregorianCalendar());
			data.setProcessTimes(new ProcessTime[] { new ProcessTime("BlackBerryDispatcher", 12) });
			data.setDiskPerformances(new DiskPerformance[] { new DiskPerformance("C:", 5, 1) });
			MemoryUsage memory = new MemoryUsage();
			memory.setCommittedBytes(512L * 1024 * 1024);
			memory.setPagesPerSecond(3);
			data.setMemoryUsage(memory);
			NetworkUsage network = new NetworkUsage();
			network.setInterfaceName("LAN");
			network.setTotalBytesPerSecond(4096);
			data.setNetworkUsage(new NetworkUsage[] { network });
			// The message wraps a list of samples; here the list holds just the one.
			agent.send(new PerformanceMessage(Arrays.asList(data)));

			PerformanceService performanceService = registry.getService(PerformanceService.class);
			// Each table is read back by the host's id, so the rows are linked to the host the
			// agent belongs to.
			assertEquals("BlackBerryDispatcher", performanceService.getProcessTimesByHostId(host.getId())[0].getProcessName());
			assertEquals(1, performanceService.getDiskPerformancesByHostId(host.getId()).length);
			assertEquals(512L * 1024 * 1024, performanceService.getMemoryUsagesByHostId(host.getId())[0].getCommittedBytes());
			assertEquals(4096, performanceService.getNetworkUsagesByHostId(host.getId())[0].getTotalBytesPerSecond());
		} finally {
			agent.stop();
		}
	}
}
