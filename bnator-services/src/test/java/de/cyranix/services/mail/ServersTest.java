/*
 * Creates servers of each kind on a fresh host through their services and reads them back by host,
 * distinguished name or type. Mail servers, Domino, PaperIQ, iQ.Suite and other servers are stored
 * normally. The LCS and Idokorro services are expected to refuse new servers while their add-on is
 * not licensed.
 */
package de.cyranix.services.mail;

import static org.junit.Assert.*;

import com.drarivel.serviceregistry.ServiceRegistry;

import de.cyranix.TestDatabase;
import de.cyranix.db.materials.HostType;
import de.cyranix.domainvalues.HostStatus;
import de.cyranix.materials.HostDBBean;
import de.cyranix.materials.OtherServer;
import de.cyranix.materials.domino.DominoServer;
import de.cyranix.materials.idokorro.IdokorroServer;
import de.cyranix.materials.iqsuite.IQSuiteServer;
import de.cyranix.materials.lcs.LCSServer;
import de.cyranix.materials.mail.DominoMailServer;
import de.cyranix.materials.mail.ExchangeServer;
import de.cyranix.materials.mail.GroupWiseServer;
import de.cyranix.materials.mail.MailServer;
import de.cyranix.materials.paperiq.PaperIQServer;
import de.cyranix.services.ItemNotFoundException;
import de.cyranix.services.LicenseAndUpdateService;
import de.cyranix.services.LicenseAndUpdateService.BNatorAddon;
import de.cyranix.services.OtherServerService;
import de.cyranix.services.domino.DominoLogFilter;
import de.cyranix.services.domino.DominoServerService;
import de.cyranix.services.host.HostService;
import de.cyranix.services.idokorro.IdokorroServerService;
import de.cyranix.services.iqsuite.IQSuiteServerService;
import de.cyranix.services.lcs.LCSServerService;
import de.cyranix.services.paperiq.PaperIQServerService;

import org.junit.Test;

/**
 * The servers on a monitored host: mail servers of every kind, the Domino server, PaperIQ,
 * iQ.Suite and other servers, and the add-on servers the licence gates (no add-on is licensed
 * here, so their services refuse new servers).
 */
public class ServersTest {

	private final ServiceRegistry registry = TestDatabase.registry();

	/**
	 * Registers a host with only a name set, for the servers below to point to.
	 */
	private HostDBBean addHost(String name) throws Exception {
		HostDBBean host = new HostDBBean();
		host.setHostname(name);
		registry.getService(HostService.class).addHost(host);
		return host;
	}

	@Test
	public void serversOfEveryKindOnAHost() throws Exception {
		HostDBBean host = addHost("s7mail");
		MailServerService mail = registry.getService(MailServerService.class);
		ExchangeServer exchange = new ExchangeServer();
		exchange.setServerDN("/o=S7/cn=Servers/cn=S7EX");
		DominoMailServer domino = new DominoMailServer();
		domino.setServerDN("CN=S7DOM/O=S7");
		GroupWiseServer groupWise = new GroupWiseServer();
		groupWise.setServerDN("s7gw.S7");
		// All three mail server kinds go through the same `addMailServer` call, each tied to the
		// host first.
		for (MailServer server : new MailServer[] { exchange, domino, groupWise }) {
			server.setHost(host);
			mail.addMailServer(server);
		}
		assertEquals(3, mail.getMailServersByHostId(host.getId()).size());
		// The lookup by distinguished name returns the stored subtype, not just a MailServer.
		assertTrue(mail.getMailServerByServerDN("CN=S7DOM/O=S7") instanceof DominoMailServer);
		assertEquals(exchange.getId(), mail.getExchangeServerByHostId(host.getId()).getId());
		try {
			// A name no mail server has is expected to throw ItemNotFoundException.
			mail.getMailServerByServerDN("CN=NONE/O=S7");
			fail();
		} catch (ItemNotFoundException e) {
			// not a known mail server
		}

		DominoServerService dominoServers = registry.getService(DominoServerService.class);
		// A second call for the same host returns the server the first call created, with the same
		// id.
		DominoServer dominoServer = dominoServers.getOrCreateServersByHost(host);
		assertEquals(dominoServer.getId(), dominoServers.getOrCreateServersByHost(host).getId());
		// A new Domino server has no log entries for an empty filter.
		assertEquals(0, dominoServers.getLogCount(dominoServer, new DominoLogFilter()));

		PaperIQServerService paperIQ = registry.getService(PaperIQServerService.class);
		PaperIQServer paperIQServer = new PaperIQServer();
		paperIQServer.setHost(host);
		paperIQ.addObject(paperIQServer);
		assertEquals(1, paperIQ.getServers(host).size());
		IQSuiteServerService iqSuite = registry.getService(IQSuiteServerService.class);
		IQSuiteServer iqSuiteServer = new IQSuiteServer();
		iqSuiteServer.setHost(host);
		iqSuiteServer.setCustomer("S7");
		iqSuite.addObject(iqSuiteServer);
		assertEquals("S7", iqSuite.getServers(host).get(0).getCustomer());
		OtherServerService others = registry.getService(OtherServerService.class);
		OtherServer rim = new OtherServer();
		rim.setHost(host);
		rim.setHostType(HostType.HOST_TYPE_RIM);
		others.addObject(rim);
		// The host type is stored from the RIM constant and read back as its integer value.
		assertEquals(HostType.HOST_TYPE_INT_RIM, others.getServers(host).get(0).getHostType().value);
	}

	@Test
	public void addOnServersAreRefusedWithoutLicensedAddOn() throws Exception {
		HostDBBean host = addHost("s7addons");
		// Both add-ons must be unlicensed for the refusals below to be expected.
		assertFalse(LicenseAndUpdateService.getInstance().isAddonAllowed(BNatorAddon.LCS));
		assertFalse(LicenseAndUpdateService.getInstance().isAddonAllowed(BNatorAddon.ROVEMOBILEADMIN));

		LCSServerService lcs = registry.getService(LCSServerService.class);
		LCSServer lcsServer = new LCSServer();
		lcsServer.setHost(host);
		try {
			// Without the LCS add-on, adding the server throws a RuntimeException whose message is
			// "not licensed".
			lcs.addServer(lcsServer);
			fail();
		} catch (RuntimeException e) {
			assertEquals("not licensed", e.getMessage());
		}
		// A server that was refused has status UNKNOWN.
		assertEquals(HostStatus.UNKNOWN, lcs.getServerStatus(lcsServer));

		IdokorroServerService idokorro = registry.getService(IdokorroServerService.class);
		IdokorroServer idokorroServer = new IdokorroServer();
		idokorroServer.setHost(host);
		try {
			idokorro.addServer(idokorroServer);
			fail();
		} catch (RuntimeException e) {
			assertEquals("not licensed", e.getMessage());
		}
		// After the refusal, nothing is stored for the host.
		assertEquals(0, idokorro.getServers(host).size());
	}
}
