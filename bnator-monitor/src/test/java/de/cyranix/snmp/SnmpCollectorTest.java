/*
 * Runs the SNMP collector module against test SNMP agents, which answer from property files of OID
 * = value lines, and checks what lands in the BES, Domino and host records. Each agent is started
 * before the collector runs and closed in finally, so its port is free again for the next test.
 * The collector is run until the build or release it reads shows up, which marks a completed poll.
 * The other values are then read once from that poll.
 */
package de.cyranix.snmp;

import static org.junit.Assert.*;

import com.drarivel.serviceregistry.ServiceRegistry;

import de.cyranix.TestMonitor;
import de.cyranix.materials.HostDBBean;
import de.cyranix.materials.bes.BESServerDBBean;
import de.cyranix.materials.domino.DominoServer;
import de.cyranix.services.bes.BESService;
import de.cyranix.services.domino.DominoServerService;
import de.cyranix.services.host.HostService;

import java.io.File;
import java.io.IOException;
import java.net.BindException;
import java.nio.file.Files;

import org.junit.Test;

import stubs.snmp.SnmpAgent;

/**
 * The SNMP collector reads the BES and Domino values from the SNMP agents of their hosts
 * (stubs/snmp) and stores them. The collectors always ask UDP port 161: the agents listen there
 * on 127.0.0.4 (BES) and 127.0.0.5 (Domino), which needs root.
 */
public class SnmpCollectorTest {

	@Test
	public void besAndDominoValuesAreStored() throws Exception {
		ServiceRegistry registry = TestMonitor.start();
		BESService besService = registry.getService(BESService.class);
		DominoServerService dominoServerService = registry.getService(DominoServerService.class);
		// The BES agent answers with a build plus the three counts that the license and device
		// connection assertions expect, each under its own OID.
		SnmpAgent bes = agent("127.0.0.4", "1.3.6.1.4.1.3530.5.20.1.14.1 = 4.1.6.31\n1.3.6.1.4.1.3530.5.50.1.38.1 = 180\n"
				+ "1.3.6.1.4.1.3530.5.50.1.37.1 = 20\n1.3.6.1.4.1.3530.5.25.1.60.1 = 42\n");
		SnmpAgent domino = agent("127.0.0.5", "1.3.6.1.4.1.334.72.100.1.0 = Release 8.5.3FP6\n"
				+ "1.3.6.1.4.1.334.72.1.1.6.2.4.0 = 8.5.3\n");
		try {
			HostDBBean besHost = snmpHost("m4-bes", "127.0.0.4");
			BESServerDBBean.Id besId = TestMonitor.addBES("m4-bes", besHost).getId();
			HostDBBean dominoHost = snmpHost("m4-domino", "127.0.0.5");
			// The Domino server record is created inside a transaction and only its id is kept, so
			// each later read loads fresh state through the service.
			Integer dominoId = TestMonitor.inTransaction(() -> dominoServerService.getOrCreateServersByHost(dominoHost).getId());

			// Both conditions must hold, because the BES values and the Domino values are stored
			// separately and may arrive in different passes.
			assertTrue(TestMonitor.runUntil("SnmpCollector", () -> "4.1.6.31".equals(besService.getBESServerById(besId).getBuild())
					&& "8.5.3".equals(dominoServerService.getObject(dominoId).getRelease())));
			BESServerDBBean server = besService.getBESServerById(besId);
			assertEquals(180, server.getLicensesUsed());
			assertEquals(20, server.getLicensesFree());
			assertEquals(42, server.getMdsDeviceConnections());
			DominoServer dominoServer = dominoServerService.getObject(dominoId);
			assertEquals("Release 8.5.3FP6", dominoServer.getVersion());
			HostDBBean host = TestMonitor.host("m4-bes");
			// A successful poll also sets the host's SNMP status and its last contact time.
			assertTrue(host.isSnmpStatus());
			assertNotNull(host.getLastSNMPContact());
		} finally {
			bes.close();
			domino.close();
		}
	}

	@Test
	public void byteCounterBeyondIntDoesNotLoseTheUpdate() throws Exception {
		ServiceRegistry registry = TestMonitor.start();
		BESService besService = registry.getService(BESService.class);
		// The byte counter of 3000000000 exceeds Integer.MAX_VALUE (2147483647). The test passes
		// only if the build from the same poll is still stored despite the counter's size.
		SnmpAgent bes = agent("127.0.0.4", "1.3.6.1.4.1.3530.5.20.1.14.1 = 4.1.6.32\n1.3.6.1.4.1.3530.5.25.1.62.1 = 3000000000\n");
		try {
			BESServerDBBean.Id besId = TestMonitor.addBES("m4-bytes", snmpHost("m4-bytes", "127.0.0.4")).getId();
			assertTrue(TestMonitor.runUntil("SnmpCollector", () -> "4.1.6.32".equals(besService.getBESServerById(besId).getBuild())));
		} finally {
			bes.close();
		}
	}

	/**
	 * Adds a host with the community "public", the same one the agents use, and saves it so the
	 * collector polls it.
	 */
	private static HostDBBean snmpHost(String name, String ip) throws Exception {
		HostDBBean host = TestMonitor.addHost(name, ip);
		host.setSnmpCommunity("public");
		TestMonitor.start().getService(HostService.class).updateHost(host);
		return host;
	}

	/**
	 * Writes the agent's data file under ../snmp, named after the address, then starts an agent on
	 * that address at port 161 with the community "public". A BindException is rethrown with the
	 * address and port, so a failed bind explains itself.
	 */
	private static SnmpAgent agent(String address, String data) throws IOException {
		File file = new File("../snmp/" + address + ".properties");
		file.getParentFile().mkdirs();
		// The data is encoded as ISO-8859-1, the encoding java.util.Properties files use.
		Files.write(file.toPath(), data.getBytes("ISO-8859-1"));
		try {
			return new SnmpAgent(file, address, 161, "public");
		} catch (BindException e) {
			throw new IllegalStateException("the SNMP agent stand-in cannot listen on UDP " + address
					+ ":161 (taken, or not root): " + e.getMessage(), e);
		}
	}
}
