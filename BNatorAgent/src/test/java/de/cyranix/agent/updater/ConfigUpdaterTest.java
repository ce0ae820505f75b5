/*
 * Exercises config updates through shared TestMonitor fields. serveConfig sets the config version
 * the server offers and the properties it serves, and agentConfig reads back what the agent wrote
 * to conf/BNatorAgent.properties. One test offers a newer version while the agent starts. The
 * other pushes AgentConfigMessages, first with the version already running and then with a newer
 * one. The @After method stops the agent and resets the served version to 1 with an empty config,
 * which both tests take as the starting state.
 */
package de.cyranix.agent.updater;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.cyranix.agent.BNatorAgent;
import de.cyranix.agent.TestMonitor;
import de.cyranix.comm.agent.AgentConfigMessage;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

import org.junit.After;
import org.junit.Test;

/**
 * Config update: the web application serves the agent's config encrypted as its ConfigCommand
 * does (AES key wrapped with the keystore certificate's public key); the agent decrypts it with
 * the keystore's private key, merges it into conf/BNatorAgent.properties and reloads.
 */
public class ConfigUpdaterTest {
	private BNatorAgent agent;

	@After
	public void stopAgent() {
		TestMonitor.stopAgent(agent);
		TestMonitor.configVersion = "1";
		TestMonitor.serverConfig.clear();
	}

	/**
	 * Returns the shared Properties object itself, so callers read exactly what the server will
	 * serve.
	 */
	private Properties serveConfig(String version) {
		TestMonitor.configVersion = version;
		TestMonitor.serverConfig.setProperty("config.version", version);
		TestMonitor.serverConfig.setProperty("performance.activated", "false");
		return TestMonitor.serverConfig;
	}

	private Properties agentConfig() throws Exception {
		Properties config = new Properties();
		try (InputStream in = new FileInputStream(new File(TestMonitor.CONF_DIR, "BNatorAgent.properties"))) {
			config.load(in);
		}
		return config;
	}

	@Test
	public void newerConfigAtStartIsWrittenAndReloaded() throws Exception {
		TestMonitor.start();
		Properties config = TestMonitor.config();
		serveConfig("2");
		TestMonitor.Controller controller = new TestMonitor.Controller();
		agent = TestMonitor.startAgent(config, controller);

		assertTrue(controller.awaitReload());
		Properties written = agentConfig();
		assertEquals("2", written.getProperty("config.version"));
		assertEquals("false", written.getProperty("performance.activated"));
		// A key the served config lacks keeps its value from the start config, so the agent merges
		// rather than replaces the file.
		assertEquals(config.getProperty("bnator"), written.getProperty("bnator"));
	}

	@Test
	public void configPushedByTheServerIsFetched() throws Exception {
		TestMonitor.start();
		TestMonitor.Controller controller = new TestMonitor.Controller();
		agent = TestMonitor.startAgent(TestMonitor.config(), controller);
		AgentConfigMessage same = new AgentConfigMessage();
		same.setConfig("1");
		// sendMessageSync waits for the agent's answer, so this push of the current version is
		// handled before version 3 is served.
		TestMonitor.client.sendMessageSync(TestMonitor.agentDestination(), same);

		serveConfig("3");
		AgentConfigMessage newer = new AgentConfigMessage();
		newer.setConfig("3");
		TestMonitor.client.sendMessageSync(TestMonitor.agentDestination(), newer);
		assertTrue(controller.awaitReload());
		assertEquals("3", agentConfig().getProperty("config.version"));
		// the push of the version the agent has started no update
		assertEquals(0, controller.reloads.availablePermits());
	}
}
