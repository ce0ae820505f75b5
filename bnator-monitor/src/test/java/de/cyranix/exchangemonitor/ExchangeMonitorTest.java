/*
 * Sets up a host with a BES server, its Exchange server and one BES user, then has an agent on
 * that host send server, mailbox, storage group and logon messages. Each send waits for the
 * monitor's response, so the stored state can be checked right after. The mailbox replies tell a
 * BES user's DN from an unknown one. At the end, server data is read back through the host's
 * Exchange server, and mailbox and logon data through the BES user.
 */
package de.cyranix.exchangemonitor;

import static org.junit.Assert.*;

import com.drarivel.serviceregistry.ServiceRegistry;

import de.cyranix.TestMonitor;
import de.cyranix.comm.exchangemonitor.ExchangeLogonInformationMessage;
import de.cyranix.comm.exchangemonitor.ExchangeMailboxInformationMessage;
import de.cyranix.comm.exchangemonitor.ExchangeMailboxInformationResponse;
import de.cyranix.comm.exchangemonitor.ExchangeServerInformationMessage;
import de.cyranix.comm.exchangemonitor.ExchangeStorageGroupInformationMessage;
import de.cyranix.materials.HostDBBean;
import de.cyranix.materials.bes.BESServerDBBean;
import de.cyranix.materials.bes.BESUserDBBean;
import de.cyranix.materials.mail.ExchangeServer;
import de.cyranix.materials.mail.StorageGroup;
import de.cyranix.services.bes.BESService;
import de.cyranix.services.mail.MailServerService;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

/**
 * The Exchange monitor stores what the agent on an Exchange server reports: the server, a
 * mailbox (answered with whether it belongs to a BlackBerry user), the storage groups and a
 * client logon.
 */
public class ExchangeMonitorTest {

	@Test
	public void exchangeMessagesAreStored() throws Exception {
		ServiceRegistry registry = TestMonitor.start();
		BESService besService = registry.getService(BESService.class);
		MailServerService mailServerService = registry.getService(MailServerService.class);
		HostDBBean host = TestMonitor.addHost("m11-exchange", "127.0.0.1");
		// The Exchange server addBES creates on this host is the one the server and storage group
		// data must end up on.
		BESServerDBBean.Id bes = TestMonitor.addBES("m11-exchange", host).getId();
		// Gives the user the mailbox DN "/o=Example/cn=m11-alice", which the mailbox and logon
		// messages below name.
		TestMonitor.addBESUser(bes, 1, "m11-alice", "2100011A");
		TestMonitor.Agent agent = new TestMonitor.Agent("m11-exchange");
		try {
			ExchangeServerInformationMessage server = new ExchangeServerInformationMessage();
			server.setExchangeVersion("6.5.7638.1");
			server.setAdministrativeGroup("First Administrative Group");
			server.setFqdn("m11-exchange.example.org");
			agent.send(server);

			ExchangeMailboxInformationMessage mailbox = new ExchangeMailboxInformationMessage();
			// Matches the DN of the user added above, so the reply marks a BES user.
			mailbox.setLegacyDN("/o=Example/cn=m11-alice");
			// 52428800 bytes is 50 × 1024 × 1024; the same number must appear as the user's
			// mailbox size.
			mailbox.setSize(52428800);
			mailbox.setTotalItems(1200);
			mailbox.setStorageGroupName("First Storage Group");
			mailbox.setStoreName("Mailbox Store");
			mailbox.setMailboxDisplayName("Alice");
			assertTrue(((ExchangeMailboxInformationResponse) agent.send(mailbox)).isBlackBerryUser());
			mailbox = new ExchangeMailboxInformationMessage();
			// No user has this DN, so the reply is false.
			mailbox.setLegacyDN("/o=Example/cn=m11-nobody");
			assertFalse(((ExchangeMailboxInformationResponse) agent.send(mailbox)).isBlackBerryUser());

			ExchangeStorageGroupInformationMessage storageGroups = new ExchangeStorageGroupInformationMessage();
			Map<String, ExchangeStorageGroupInformationMessage.StorageGroupInformation> groups =
					new HashMap<String, ExchangeStorageGroupInformationMessage.StorageGroupInformation>();
			ExchangeStorageGroupInformationMessage.StorageGroupInformation group =
					new ExchangeStorageGroupInformationMessage.StorageGroupInformation();
			group.setMailUsers(40);
			group.setBlackBerryUsers(1);
			// Groups are keyed by name; the stored group must keep the name and its 40 mail users.
			groups.put("First Storage Group", group);
			storageGroups.setStorageGroups(groups);
			agent.send(storageGroups);

			ExchangeLogonInformationMessage logon = new ExchangeLogonInformationMessage();
			logon.setMailboxLegacyDN("/o=Example/cn=m11-alice");
			logon.setClientVersion("11.0.8000.0");
			// The client version is expected on the user whose mailbox DN the logon names.
			agent.send(logon);

			// The storage groups are reached through the Exchange server, so they are read inside
			// one transaction.
			TestMonitor.inTransaction(() -> {
				ExchangeServer exchange = mailServerService.getExchangeServer(host);
				assertEquals("6.5.7638.1", exchange.getVersion());
				assertEquals("m11-exchange.example.org", exchange.getFQDN());
				StorageGroup storageGroup = exchange.getStorageGroups().iterator().next();
				assertEquals("First Storage Group", storageGroup.getName());
				assertEquals(40, storageGroup.getMailUsers());
				return null;
			});
			// User 1 is looked up under the BES SQL server that addBES created.
			BESUserDBBean user = besService.getBESUser(1L, bes.getBesSqlServerId());
			assertEquals(52428800, user.getMailboxSize());
			assertEquals("First Storage Group", user.getStorageGroupName());
			assertEquals("11.0.8000.0", user.getClientVersion());
		} finally {
			// The agent's connection is stopped even when an assertion fails.
			agent.stop();
		}
	}
}
