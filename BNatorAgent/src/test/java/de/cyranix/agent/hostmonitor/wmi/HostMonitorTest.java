/*
 * Installs a shell init script as a test service, points the agent at its folder through
 * wmi.services.dir and runs one agent for the whole class. The agent's operating system, disk and
 * service messages are checked against this machine, and start, restart and stop actions are sent
 * with the Monitor's client, which waits for the agent's ServiceResult. Both tests share the agent
 * and the script's pid file; after the class the script is stopped once more.
 */
package de.cyranix.agent.hostmonitor.wmi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.cyranix.agent.BNatorAgent;
import de.cyranix.agent.TestMonitor;
import de.cyranix.comm.actions.services.ServiceAction;
import de.cyranix.comm.actions.services.ServiceAction.ServiceActionType;
import de.cyranix.comm.actions.services.ServiceResult;
import de.cyranix.comm.hostmonitor.HarddiskMessage;
import de.cyranix.comm.hostmonitor.OperatingSystemMessage;
import de.cyranix.comm.hostmonitor.ServicesMessage;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The host monitor and the service actions, answered by the WMI stand-in from this machine; the
 * services are the init scripts of a test folder.
 */
public class HostMonitorTest {
	/**
	 * start backgrounds a 600 second sleep and saves its pid in the script's path plus .pid;
	 * status exits 0 only while that pid lives, otherwise 3; the Short-Description text is what
	 * the test expects as display name.
	 */
	private static final String SERVICE_SCRIPT = "#!/bin/sh\n"
			+ "# Short-Description: B*Nator test service\n"
			+ "pidfile=\"$0.pid\"\n"
			+ "case \"$1\" in\n"
			+ "start) sleep 600 & echo $! > \"$pidfile\" ;;\n"
			+ "stop) kill \"$(cat \"$pidfile\")\" && rm \"$pidfile\" ;;\n"
			+ "status) [ -f \"$pidfile\" ] && kill -0 \"$(cat \"$pidfile\")\" || exit 3 ;;\n"
			+ "esac\n";

	private static BNatorAgent agent;
	private static File services;

	@BeforeClass
	public static void startAgent() throws Exception {
		TestMonitor.start();
		services = new File(TestMonitor.AGENT_DIR, "services");
		services.mkdirs();
		File script = new File(services, "bnatortest");
		Files.write(script.toPath(), SERVICE_SCRIPT.getBytes());
		// Needs the executable bit because the script is run directly, here and in stopAgent.
		script.setExecutable(true);
		System.setProperty("wmi.services.dir", services.getPath());
		agent = TestMonitor.startAgent(TestMonitor.config("hostmonitoring.enabled", "true"), new TestMonitor.Controller());
	}

	@AfterClass
	public static void stopAgent() throws Exception {
		TestMonitor.stopAgent(agent);
		// Ends a sleep left running by a test; when no pid file exists the cat fails and kill does
		// nothing.
		new ProcessBuilder(new File(services, "bnatortest").getPath(), "stop").start().waitFor();
	}

	@Test
	public void hostDataArrives() throws Exception {
		String os = TestMonitor.await(OperatingSystemMessage.class).getOperatingSystem();
		// The reported text must end with this JVM's os.version in the Build suffix.
		assertTrue(os, os.endsWith(" (Build " + System.getProperty("os.version") + ")"));

		Map<String, HarddiskMessage.HarddiskInfo> disks = new HashMap<>();
		for (HarddiskMessage.HarddiskInfo disk : TestMonitor.await(HarddiskMessage.class).getHarddisks()) {
			disks.put(disk.getCaption(), disk);
		}
		File root = new File("/");
		// The disk with caption / must report the root file system's total space.
		assertEquals(root.getTotalSpace(), disks.get("/").getSize());

		// The folder holds one script, so the first service entry is the test service.
		ServicesMessage.ServiceInfo service = TestMonitor.await(ServicesMessage.class).getServices().get(0);
		// Stopped here matches the script's status exit 3 without a pid file.
		assertEquals(Arrays.asList("bnatortest", "B*Nator test service", "Stopped", "OK"), Arrays.asList(
				service.getServiceName(), service.getDisplayName(), service.getState(), service.getStatus()));
	}

	@Test
	public void serviceActionsAreAnswered() throws Exception {
		ServiceResult started = (ServiceResult) TestMonitor.client.sendMessageSync(TestMonitor.agentDestination(),
				new ServiceAction(Arrays.asList("bnatortest", "nothere"), ServiceActionType.START_SERVICE));
		Map<String, String> expected = new HashMap<>();
		expected.put("bnatortest", "Running");
		expected.put("nothere", "Missing");
		assertEquals(expected, started.getServiceStates());

		ServiceResult restarted = (ServiceResult) TestMonitor.client.sendMessageSync(TestMonitor.agentDestination(),
				new ServiceAction("bnatortest", ServiceActionType.RESTART_SERVICE));
		assertEquals("Running", restarted.getServiceStates().get("bnatortest"));

		ServiceResult stopped = (ServiceResult) TestMonitor.client.sendMessageSync(TestMonitor.agentDestination(),
				new ServiceAction("bnatortest", ServiceActionType.STOP_SERVICE));
		assertEquals("Stopped", stopped.getServiceStates().get("bnatortest"));
	}
}
