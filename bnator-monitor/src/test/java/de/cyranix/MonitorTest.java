/*
 * Runs its tests against one monitor started once for the class by TestMonitor, so all of them
 * share its registry, database and module manager. One test drives an agent's heartbeat, version
 * and config messages through the broker and checks the answers and the stored host data,
 * including the restart request sent for a message the broker cannot deserialize. The other tests
 * check the autostart modules, their MBeans and log-level changes, and that a stopped autostart
 * module is restarted as a new instance.
 */
package de.cyranix;

import static org.junit.Assert.*;

import com.drarivel.serviceregistry.ServiceRegistry;

import de.cyranix.comm.Message;
import de.cyranix.comm.Response;
import de.cyranix.comm.VoidResponse;
import de.cyranix.comm.agent.AgentConfigMessage;
import de.cyranix.comm.agent.AgentRestartMessage;
import de.cyranix.comm.agent.AgentVersionMessage;
import de.cyranix.comm.agent.HeartbeatMessage;
import de.cyranix.comm.agent.UpdateAgent;
import de.cyranix.comm.agent.UpdateConfig;
import de.cyranix.materials.ModuleConfig;
import de.cyranix.module.Module;
import de.cyranix.module.ModuleMBean;
import de.cyranix.module.ModuleState;
import de.cyranix.module.ModuleType;
import de.cyranix.modulemanager.ModuleManager;
import de.cyranix.modulemanager.ModuleManagerMBean;
import de.cyranix.services.ModuleService;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URI;
import java.util.EnumSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Behind the licence gate the broker takes the agents' messages over SSL to the monitor's
 * handlers, answers an unreadable one with a restart request, and the module manager starts the
 * modules.
 */
public class MonitorTest {

	private static ServiceRegistry registry;

	@BeforeClass
	public static void start() throws Exception {
		registry = TestMonitor.start();
	}

	/** a message an agent of another build might send: it carries a class the broker does not trust */
	static class ForeignMessage extends Message {
		private static final long serialVersionUID = 1L;
		/**
		 * java.net.URI lies outside the broker's trusted packages, and that is what makes this
		 * message unreadable.
		 */
		URI payload = URI.create("urn:unknown");
	}

	@Test
	public void agentMessagesGetTheirAnswers() throws Exception {
		TestMonitor.addHost("m2-agent", "127.0.0.1");
		String fullVersion = Version.getFullVersion();
		// The installer's agent jar says build 7, so for full version V the newest agent version
		// is V.7. A V.6 agent therefore gets an UpdateAgent naming V.7, while a V.7 agent gets
		// only a VoidResponse.
		installer(fullVersion, "7");
		TestMonitor.Agent agent = new TestMonitor.Agent("m2-agent");
		try {
			assertTrue(agent.send(new HeartbeatMessage(60000)) instanceof VoidResponse);
			assertNotNull(TestMonitor.host("m2-agent").getAgentLastContact());

			AgentVersionMessage version = new AgentVersionMessage();
			version.setVersion(fullVersion + ".6");
			Response response = agent.send(version);
			assertEquals(fullVersion + ".7", ((UpdateAgent) response).getNewestVersion());
			// The reported version is stored on the host even when the answer is an update.
			assertEquals(fullVersion + ".6", TestMonitor.host("m2-agent").getAgentVersion());
			version = new AgentVersionMessage();
			version.setVersion(fullVersion + ".7");
			assertTrue(agent.send(version) instanceof VoidResponse);

			AgentConfigMessage config = new AgentConfigMessage();
			config.setConfig("3");
			assertTrue(agent.send(config) instanceof UpdateConfig);
			config = new AgentConfigMessage();
			config.setConfig("0");
			assertTrue(agent.send(config) instanceof VoidResponse);

			// The callback is a no-op because the restart request arrives asynchronously among the
			// agent's received messages, so the test polls with await.
			agent.client.sendMessage("Monitor", new Message[] { new ForeignMessage() }, r -> { });
			assertTrue(TestMonitor.await(() -> agent.received.stream().anyMatch(m -> m instanceof AgentRestartMessage)));
		} finally {
			agent.stop();
		}
	}

	@Test
	public void moduleManagerStartsTheAutostartModules() throws Exception {
		ModuleConfig[] modules = TestMonitor.inTransaction(() -> registry.getService(ModuleService.class).getModules());
		EnumSet<ModuleType> types = EnumSet.noneOf(ModuleType.class);
		for (ModuleConfig module : modules) {
			types.add(module.getType());
			if (module.isAutostart()) {
				// Each autostart module must be running in the manager and registered as an MBean
				// whose ObjectName pattern matches its id.
				assertNotNull(module.getType() + " runs", ModuleManager.getInstance().getModule(module.getId()));
				assertEquals(module.getId(), TestMonitor.mbean("com.drarivel.bnator:type=Module,id=" + module.getId() + ",*",
						ModuleMBean.class).getId());
			}
		}
		// The configuration holds every module type except BES40DBPARSER.
		assertEquals(EnumSet.complementOf(EnumSet.of(ModuleType.BES40DBPARSER)), types);

		ModuleManagerMBean manager = TestMonitor.mbean("com.drarivel.bnator:type=ModuleManager", ModuleManagerMBean.class);
		manager.changeLogLevel("WARN");
		assertEquals(Level.WARN, Logger.getLogger("de.cyranix").getLevel());
		// Resets the level to DEBUG so later tests on the shared monitor keep debug logging.
		manager.changeLogLevel("DEBUG");
	}

	@Test
	public void stoppedModuleIsStartedAgain() throws Exception {
		ModuleManager manager = ModuleManager.getInstance();
		Long id = TestMonitor.inTransaction(() -> registry.getService(ModuleService.class)
				.getModulesByType(ModuleType.EXCHANGEMONITOR)[0].getId());
		Module exchangeMonitor = manager.getModule(id);
		// the web's "stop module" on the module's MBean; the manager starts an autostart module again
		TestMonitor.mbean("com.drarivel.bnator:type=Module,subtype=ExchangeMonitor,*", ModuleMBean.class).stopModule();
		// Waits until the old instance reports STOPPED and the manager again holds a module under
		// that id; assertNotSame then proves the module is a new instance.
		assertTrue(TestMonitor.await(() -> exchangeMonitor.getState() == ModuleState.STOPPED && manager.getModule(id) != null));
		assertNotSame(exchangeMonitor, manager.getModule(id));
	}

	/**
	 * ../web/agent/BNatorAgentInstall-&lt;version&gt;.jar as the build lays it out: the agent
	 * installer holding the agent jar, which holds the agent's build properties.
	 */
	static void installer(String fullVersion, String build) throws IOException {
		// Builds the inner agent jar in memory with one entry, build=<build>, written in
		// ISO-8859-1 as Properties files use.
		ByteArrayOutputStream agentJar = new ByteArrayOutputStream();
		try (ZipOutputStream agent = new ZipOutputStream(agentJar)) {
			agent.putNextEntry(new ZipEntry("de/cyranix/build_agent.properties"));
			agent.write(("build=" + build + "\n").getBytes("ISO-8859-1"));
		}
		// The path is relative to the working directory, and the parent directory is created so
		// the write also works when ../web/agent does not exist yet.
		File file = new File("../web/agent/BNatorAgentInstall-" + fullVersion + ".jar");
		file.getParentFile().mkdirs();
		try (ZipOutputStream installer = new ZipOutputStream(new FileOutputStream(file))) {
			installer.putNextEntry(new ZipEntry("BNator/agent/lib/BNatorAgent-" + fullVersion + ".jar"));
			installer.write(agentJar.toByteArray());
		}
	}
}
