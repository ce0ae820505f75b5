/*
 * Checks the self-update path. lib is seeded with three jars, and the test monitor offers kept.jar
 * with the same bytes and new.jar, plus a build past the agent's full version. The agent must then
 * reload and leave its instructions in lib/changes.txt. The finally block puts the shared
 * TestMonitor fields back and deletes the seeded files so later tests start from a clean lib.
 */
package de.cyranix.agent.updater;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.cyranix.Version;
import de.cyranix.agent.BNatorAgent;
import de.cyranix.agent.TestMonitor;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * Self-update: the web application names a newer build, the agent fetches the file list,
 * downloads what differs and writes lib/changes.txt for BNatorAgentPlatform, then reloads.
 */
public class AgentUpdaterTest {

	@Test
	public void newerBuildWritesChangesAndReloads() throws Exception {
		TestMonitor.start();
		File lib = new File(TestMonitor.AGENT_DIR, "lib");
		Files.write(new File(lib, "kept.jar").toPath(), "kept".getBytes());
		Files.write(new File(lib, "old.jar").toPath(), "old".getBytes());
		Files.write(new File(lib, "BNatorAgentPlatform-2.1.6.jar").toPath(), "platform".getBytes());
		TestMonitor.updateFiles.put("kept.jar", "kept".getBytes());
		TestMonitor.updateFiles.put("new.jar", "new".getBytes());
		// Appending .999 makes the offered build differ from the running one, e.g. full version
		// 3.0.12 becomes build 3.0.12.999.
		TestMonitor.agentBuild = Version.getFullVersion() + ".999";
		TestMonitor.Controller controller = new TestMonitor.Controller();
		BNatorAgent agent = TestMonitor.startAgent(TestMonitor.config(), controller);
		try {
			assertTrue(controller.awaitReload());
			List<String> changes = new ArrayList<>();
			String renamed = null;
			for (String line : Files.readAllLines(new File(lib, "changes.txt").toPath())) {
				// new.jar is not written under its final name: its rename line has the form
				// rename:<downloaded file>:new.jar, and the downloaded file is read and deleted
				// below.
				if (line.startsWith("rename:") && line.endsWith(":new.jar")) {
					renamed = line.split(":")[1];
				} else {
					changes.add(line);
				}
			}
			assertEquals("new", new String(Files.readAllBytes(new File(lib, renamed).toPath())));
			assertTrue(changes.toString(), changes.contains("delete:old.jar"));
			// kept.jar already holds the served bytes, so it needs no line, and the platform jar
			// must not be touched even though the server doesn't list it.
			assertTrue(changes.toString(), !changes.toString().contains("kept.jar"));
			assertTrue(changes.toString(), !changes.toString().contains("BNatorAgentPlatform"));
			new File(lib, renamed).delete();
		} finally {
			TestMonitor.stopAgent(agent);
			// Restores the agent's own build so later tests see no pending update.
			TestMonitor.agentBuild = Version.getBuild("agent");
			TestMonitor.updateFiles.clear();
			for (String name : new String[] {"kept.jar", "old.jar", "BNatorAgentPlatform-2.1.6.jar", "changes.txt"}) {
				new File(lib, name).delete();
			}
		}
	}
}
