/*
 * Copies the jars of the built agent into a separate tree with its own conf folder, writes a
 * config with host monitoring on, and starts the agent as a separate Java process through Procrun,
 * with stub commands placed first on PATH. TestMonitor has to be running before the launch,
 * because the agent connects to it at start-up. The tests then wait for the messages the agent
 * sends to that monitor. The teardown ends the launched process and also any process whose pid the
 * stubs wrote to a file.
 */
package de.cyranix.agent;

import static org.junit.Assert.assertTrue;

import de.cyranix.Version;
import de.cyranix.comm.agent.AgentRestartMessage;
import de.cyranix.comm.agent.AgentVersionMessage;
import de.cyranix.comm.agent.HeartbeatMessage;
import de.cyranix.comm.hostmonitor.OperatingSystemMessage;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The start and restart of the agent as its users start it, from the tree the build lays out
 * (target/agent): in agent/lib, "java -cp BNatorAgentPlatform-&lt;version&gt;.jar:commons-daemon-&lt;v&gt;.jar
 * de.drarivel.bnator.Procrun de.drarivel.bnator.agent.BNatorAgentPlatform &lt;service&gt;", with the
 * stand-ins of stubs/bin (cmd.exe, net) on its PATH. Runs after the package phase.
 */
public class AgentProcessIT {
	private static final String SERVICE = "BNatorAgentTest";
	/**
	 * Given to the stubs as NET_SERVICES; stopAgent looks there for SERVICE + ".pid".
	 */
	private static final File NET_SERVICES = new File(TestMonitor.AGENT_DIR, "net-services");
	private static Process agent;

	@BeforeClass
	public static void startAgent() throws Exception {
		TestMonitor.start();
		File tree = new File(TestMonitor.AGENT_DIR, "../it-agent");
		File lib = new File(tree, "lib");
		File conf = new File(tree, "conf");
		lib.mkdirs();
		conf.mkdirs();
		String commonsDaemon = null;
		for (File jar : new File(TestMonitor.AGENT_DIR, "../agent/lib").listFiles()) {
			Files.copy(jar.toPath(), new File(lib, jar.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
			commonsDaemon = jar.getName().startsWith("commons-daemon-") ? jar.getName() : commonsDaemon;
		}
		Files.copy(new File(TestMonitor.CONF_DIR, "keystore").toPath(), new File(conf, "keystore").toPath(),
				StandardCopyOption.REPLACE_EXISTING);
		// With host monitoring enabled, HostMonitor starts and sends the OperatingSystemMessage
		// that the first test waits for.
		TestMonitor.writeConfig(conf, TestMonitor.config("hostmonitoring.enabled", "true"));
		TestMonitor.clear();
		ProcessBuilder command = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
				"BNatorAgentPlatform-" + Version.getFullVersion() + ".jar" + File.pathSeparator + commonsDaemon,
				"de.drarivel.bnator.Procrun", "de.drarivel.bnator.agent.BNatorAgentPlatform", SERVICE);
		command.environment().put("PATH", TestMonitor.STUBS_BIN + File.pathSeparator + System.getenv("PATH"));
		command.environment().put("NET_SERVICES", NET_SERVICES.getPath());
		// The working directory is lib, so the agent's relative "../conf/BNatorAgent.properties"
		// resolves to tree/conf, where the config was just written.
		agent = command.directory(lib).redirectErrorStream(true).redirectOutput(new File(tree, "procrun.out")).start();
	}

	@AfterClass
	public static void stopAgent() throws Exception {
		agent.destroy();
		File pid = new File(NET_SERVICES, SERVICE + ".pid");
		if (pid.exists()) {
			// The pid file holds a number, possibly with surrounding whitespace; ifPresent skips
			// the destroy when that process has already ended.
			ProcessHandle.of(Long.parseLong(new String(Files.readAllBytes(pid.toPath())).trim())).ifPresent(ProcessHandle::destroy);
			pid.delete();
		}
	}

	@Test
	public void startsConnectsAndSendsHeartbeats() throws Exception {
		TestMonitor.await(AgentVersionMessage.class);
		TestMonitor.await(OperatingSystemMessage.class);
		// The agent schedules its first heartbeat 60 seconds after its message client starts, so
		// this wait cannot finish sooner.
		TestMonitor.await(HeartbeatMessage.class);
	}

	@Test
	public void restartMessageRestartsTheService() throws Exception {
		// Counts the version messages before the restart, so the second await can require one more
		// than that.
		int versionMessages = TestMonitor.await(AgentVersionMessage.class, 1).size();
		TestMonitor.client.sendMessageSync(TestMonitor.agentDestination(), new AgentRestartMessage());

		// True only if the started process ended within 300 seconds after the restart message.
		assertTrue(agent.waitFor(300, TimeUnit.SECONDS));
		TestMonitor.await(AgentVersionMessage.class, versionMessages + 1);
	}
}
