/*
 * Starts the agent with performance sampling switched on and checks the first PerformanceMessage
 * that the test monitor receives. The batch must hold 1 to 20 samples. Its first sample must
 * report nonzero committed memory and at least one disk entry. It must also report network usage
 * for exactly the interfaces listed under /sys/class/net.
 */
package de.cyranix.agent.perfmon;

import static org.junit.Assert.assertTrue;

import de.cyranix.agent.BNatorAgent;
import de.cyranix.agent.TestMonitor;
import de.cyranix.comm.perf.NetworkUsage;
import de.cyranix.comm.perf.PerformanceData;
import de.cyranix.comm.perf.PerformanceMessage;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;

/**
 * Performance monitor: samples of memory, disks, network interfaces and processes from the
 * WMI stand-in, sent to the monitor in batches of at most 20.
 */
public class PerformanceMonitorTest {

	@Test
	public void samplesAreSentInBatches() throws Exception {
		TestMonitor.start();
		BNatorAgent agent = TestMonitor.startAgent(TestMonitor.config("performance.activated", "true",
				"performance.sendinterval", "60000", "performance.updateinterval", "1000"), new TestMonitor.Controller());
		try {
			List<PerformanceData> batch = TestMonitor.await(PerformanceMessage.class).getPerformanceData();
			assertTrue(batch.size() >= 1 && batch.size() <= 20);
			PerformanceData sample = batch.get(0);
			assertTrue(sample.getMemoryUsage().getCommittedBytes() > 0);
			Set<String> interfaces = new HashSet<>();
			for (NetworkUsage usage : sample.getNetworkUsage()) {
				interfaces.add(usage.getInterfaceName());
			}
			// Both sides are sets, so the order of the entries and any repeated interface names
			// don't matter; only the set of names must match the host's sysfs folder.
			assertTrue(interfaces.equals(new HashSet<>(Arrays.asList(new File("/sys/class/net").list()))));
			assertTrue(sample.getDiskPerformances().length > 0);
		} finally {
			// Stopping in finally keeps a failed assertion from leaving the agent running for the
			// tests that follow.
			TestMonitor.stopAgent(agent);
		}
	}
}
