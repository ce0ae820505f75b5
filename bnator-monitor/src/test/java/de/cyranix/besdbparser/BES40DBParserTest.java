/*
 * Starts the shared test monitor, builds a BES configuration database on the H2 server with one
 * row set per table the parser reads, registers its SQL server with a parser module, and starts
 * that module over the module manager's MBean. The assertions then check what one run stored, from
 * database file sizes down to the admin command of a single user. Agent messages for a changed
 * user and for added users are sent next. A second, forced run checks that changed machine names
 * replace the stored ones. The module reads the BES database only while the H2 connection `bes`
 * stays open, so it is closed last.
 */
package de.cyranix.besdbparser;

import static org.junit.Assert.*;

import com.drarivel.serviceregistry.ServiceRegistry;

import de.cyranix.TestDatabase;
import de.cyranix.TestMonitor;
import de.cyranix.comm.agent.UsersAddedMessage;
import de.cyranix.comm.agent.UsersChangedMessage;
import de.cyranix.materials.BESSqlServerDBBean;
import de.cyranix.materials.HostDBBean;
import de.cyranix.materials.ModuleConfig;
import de.cyranix.materials.bes.BESGroup;
import de.cyranix.materials.bes.BESITAdminCommand;
import de.cyranix.materials.bes.BESServerDBBean;
import de.cyranix.materials.bes.BESUserDBBean;
import de.cyranix.module.ModuleType;
import de.cyranix.modulemanager.ModuleManagerMBean;
import de.cyranix.services.ConfigService;
import de.cyranix.services.ModuleService;
import de.cyranix.services.bes.BESGroupService;
import de.cyranix.services.bes.BESService;
import de.cyranix.services.bes.IMServerService;
import de.cyranix.services.bes.ITPolicyService;
import de.cyranix.services.bes.MDSService;
import de.cyranix.services.bes.RouterService;

import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.GregorianCalendar;

import org.h2.tools.RunScript;
import org.junit.Test;

/**
 * The BES database parser reads a BES configuration database (stubs/sqlserver: the jTDS URL
 * it builds reaches an H2 database made here) and fills the monitor's tables; agents' database
 * change messages refresh and add users.
 * <p>
 * Without a licence the licensed BlackBerry count is 0: the parser adds no new user once the
 * monitor holds any (BESUserCheck), so user 1 is stored as an earlier run would have left it, and
 * the new user 2 is refused.
 */
public class BES40DBParserTest {

	/**
	 * Server DN given to both BES users' mailboxes; the stored user's mail server must carry it
	 * after parsing.
	 */
	private static final String EXCHANGE = "/o=Example/ou=Site/cn=Configuration/cn=Servers/cn=m3-exchange";

	@Test
	public void parserFillsTheMonitorsTables() throws Exception {
		ServiceRegistry registry = TestMonitor.start();
		BESService besService = registry.getService(BESService.class);
		ConfigService configService = registry.getService(ConfigService.class);

		// the BES database on the H2 server of the test database
		String url = TestDatabase.settings("besm3").getProperty("sqlURL");
		int port = Integer.parseInt(url.replaceFirst("jdbc:jtds:sqlserver://localhost:(\\d+)/.*", "$1"));
		Connection bes = DriverManager.getConnection("jdbc:jtds:sqlserver://127.0.0.1:" + port + "/besm3", "sa", "sa");
		// Creates the BES schema from the test resource; the inserts below assume its column
		// order, since most give no column list.
		RunScript.execute(bes, new InputStreamReader(getClass().getResourceAsStream("/stubs/sqlserver/bes.sql")));
		Statement sql = bes.createStatement();
		// One data file and one log file row, whose sizes come back as the SQL server's database
		// and log size.
		sql.execute("INSERT INTO sysfiles VALUES (1000, 'D:\\BES\\BESMgmt.mdf'), (250, 'D:\\BES\\BESMgmt_log.LDF')");
		sql.execute("INSERT INTO LicenseKeys VALUES ('m3-key-1', 1)");
		sql.execute("INSERT INTO ITPolicy2 VALUES (5, 'Default', 1, 0)");
		// Group 3 points at IT policy 5 above, so the stored group is expected to reach the policy
		// named "Default".
		sql.execute("INSERT INTO GroupConfig VALUES (3, 'Sales', 'sales team', NOW(), 5)");
		sql.execute("INSERT INTO ServerConfig VALUES (1, 'S/M3', 'm3-bes1', 'BlackBerryServer_M3', 'BES M3', '4.1.6', "
				+ "'srp.example', 'S12345', 'Exchange')");
		sql.execute("INSERT INTO MDSConfig (Id, ServerConfigId, MDSHost, WebServerListenPort, Version, MachineName) "
				+ "VALUES (1, 1, 'm3-mds', 8300, '4.1.6', 'm3-mds')");
		sql.execute("INSERT INTO ServerBBRMap VALUES (1, 1, 'm3-router', 3101, 1)");
		sql.execute("INSERT INTO IMConfig VALUES (1, 1, 'm3-im', 'IM M3', 1, NULL, 5222, 0, 'example.org', '1.0')");
		// User 1 sits in group 3 and user 2 in no group; both belong to server config 1 and the
		// mailbox server DN above.
		sql.execute("INSERT INTO UserConfig VALUES (1, 1, 3, 'alice', 'Alice', '2100000A', 1, 'alice@example.org', "
				+ "'/o=Example/cn=alice', '" + EXCHANGE + "', 5, 1, NOW(), 0, NULL, NULL), (2, 1, NULL, 'bob', 'Bob', '2100000B', 1, "
				+ "'bob@example.org', '/o=Example/cn=bob', '" + EXCHANGE + "', 5, 1, NOW(), 0, NULL, NULL)");
		sql.execute("INSERT INTO SyncDeviceMgmtSummary VALUES (1, '8800', '4.2.1', '+49 170 1', '35300', 'Net', '64MB')");
		// Queue entry for user 1, checked further down through the stored user's IT policy command
		// status.
		sql.execute("INSERT INTO ITAdminQueue VALUES (1, 3, 4, NOW(), NOW())");
		// The 20 in this row is the server's sent count asserted after the first run.
		sql.execute("INSERT INTO ServerStats VALUES (1, 10, 20, 3, 0, 1, 0)");
		// The 7 in this row becomes user 1's sent count, which the wait below uses as its sign
		// that the parser has run.
		sql.execute("INSERT INTO UserStats VALUES (1, 4, 7, 0, 0, 0, 0, NOW(), NOW(), NOW())");

		// the BES SQL server as the web's host page registers it, with its parser module
		HostDBBean host = TestMonitor.addHost("m3-sql", "127.0.0.1");
		final ModuleConfig module = new ModuleConfig();
		// Without autostart the module runs only once it is started over the MBean further down.
		module.setAutostart(false);
		module.setType(ModuleType.BES40DBPARSER);
		// The module is added first in the same transaction so that its id exists when the SQL
		// server row refers to it.
		TestMonitor.inTransaction(() -> {
			registry.getService(ModuleService.class).addModule(module);
			BESSqlServerDBBean database = new BESSqlServerDBBean();
			database.setDbName("besm3");
			database.setPort(port);
			database.setUsername("sa");
			database.setPassword("sa");
			database.setHostId(host.getId());
			database.setModuleId(module.getId());
			besService.addBESSqlServer(database);
			return null;
		});
		// Read back to get the id the SQL server was stored under; the first match is taken.
		BESSqlServerDBBean database = besService.getBESSqlDB(host.getId(), "besm3")[0];
		// User 1 stored with only its id, as an earlier run would have left it, so the monitor
		// already holds a user and the parser refuses new ones.
		BESUserDBBean alice = new BESUserDBBean();
		alice.setId(new BESUserDBBean.Id(1L, database));
		alice.setBesSqlServer(database);
		besService.addBESUser(alice);
		// Cleared so that the later assertion shows the parser itself set the exceeded flag.
		configService.setValue(ConfigService.ConfigKey.USER_COUNT_EXCEEDED, false);

		TestMonitor.mbean("com.drarivel.bnator:type=ModuleManager", ModuleManagerMBean.class).startModule(module.getId());
		// Waits up to two minutes in 200 ms steps.
		assertTrue("parser run", TestMonitor.await(() -> besService.getBESUser(1L, database.getId()).getMsgsSent() == 7));

		BESSqlServerDBBean parsed = besService.getBESSqlServer(database.getId());
		// Sizes are expected as pages times 8 KiB: 1000 × 8 × 1024 = 8,192,000 bytes, and for the
		// log 250 × 8192 = 2,048,000.
		assertEquals(1000 * 8 * 1024, parsed.getDbSize());
		assertEquals(250 * 8 * 1024, parsed.getLogSize());
		assertEquals("m3-key-1", besService.getLicenseKeys(database)[0].getLicenseKey());
		assertEquals("Default", registry.getService(ITPolicyService.class).getITPolicyMapForSqlServer(database.getId()).get(5L)
				.getPolicyName());
		BESGroup group = registry.getService(BESGroupService.class).getBESGroupsByServer(database.getId()).get(3L);
		assertEquals("Sales", group.getName());
		assertEquals("Default", group.getITPolicy().getPolicyName());
		BESServerDBBean server = besService.getBESServersBySqlServerId(database.getId())[0];
		assertEquals("m3-bes1", server.getName());
		assertEquals("S12345", server.getSrpIdentifier());
		// The server's host is read inside a transaction; its name is the machine name from
		// ServerConfig.
		assertEquals("m3-bes1", TestMonitor.inTransaction(() -> server.getHost().getHost()));
		assertEquals(1, registry.getService(MDSService.class).getMDSServerIds(database).size());
		assertEquals("m3-router", registry.getService(RouterService.class).getRouterMap(database.getId()).values().iterator().next()
				.getHostname());
		IMServerService imServerService = registry.getService(IMServerService.class);
		assertEquals("example.org", imServerService.getIMServersForBESSqlServer(database.getId())[0].getDomainName());
		// Tomorrow as the bound lets today's stats row count.
		GregorianCalendar tomorrow = new GregorianCalendar();
		tomorrow.add(GregorianCalendar.DAY_OF_MONTH, 1);
		assertEquals(20, besService.getBESServerStatsBefore(1L, database.getId(), tomorrow)[0].getMsgsSent());

		BESUserDBBean user = TestMonitor.inTransaction(() -> {
			BESUserDBBean stored = besService.getBESUser(1L, database.getId());
			// Touches the command collection while the transaction is open so it can still be read
			// after it ends.
			stored.getITAdminCommands().size();
			return stored;
		});
		assertEquals("Alice", user.getDisplayName());
		assertEquals("2100000A", user.getPin());
		assertEquals("Sales", user.getBESGroup().getName());
		assertEquals("8800", user.getModelName());
		assertEquals(EXCHANGE, user.getMailServer().getServerDN());
		assertEquals(BESITAdminCommand.Status.APPLIED_SUCCESSFULLY,
				user.getITAdminCommands().get(BESITAdminCommand.Type.SEND_IT_POLICY).getStatus());
		// the licence's count: no new user
		assertEquals(1, besService.getBESUserIdsByDatabase(database).size());
		assertTrue((Boolean) configService.getValue(ConfigService.ConfigKey.USER_COUNT_EXCEEDED));

		// an agent on the BES reports a changed user and added users
		sql.execute("UPDATE UserConfig SET DisplayName = 'Alice Smith' WHERE Id = 1");
		// Cleared again so the added-users message below has to set it once more.
		configService.setValue(ConfigService.ConfigKey.USER_COUNT_EXCEEDED, false);
		// The agent connects over SSL under the BES machine's name.
		TestMonitor.Agent agent = new TestMonitor.Agent("m3-bes1");
		try {
			// Sending waits for the monitor's response, so the changed display name can be checked
			// at once.
			agent.send(new UsersChangedMessage("BlackBerryServer_M3", 1L));
			assertEquals("Alice Smith", besService.getBESUser(1L, database.getId()).getDisplayName());
			// Asks for the added users again; user 2 is refused as before and the flag comes back
			// true.
			agent.send(new UsersAddedMessage("BlackBerryServer_M3"));
			assertTrue((Boolean) configService.getValue(ConfigService.ConfigKey.USER_COUNT_EXCEEDED));
			assertEquals(1, besService.getBESUserIdsByDatabase(database).size());

			// a second run updates what the first stored: no SRP host any more, new machine names
			sql.execute("UPDATE ServerConfig SET SRPHostName = NULL");
			sql.execute("UPDATE MDSConfig SET MachineName = 'm3-mds2'");
			sql.execute("UPDATE IMConfig SET MachineName = 'm3-im2'");
			// Forces the parser module every ten seconds; a second stats row before tomorrow shows
			// the second run has finished.
			assertTrue("second run", TestMonitor.runUntil("BES40DBParser",
					() -> besService.getBESServerStatsBefore(1L, database.getId(), tomorrow).length >= 2));
			MDSService mdsService = registry.getService(MDSService.class);
			assertEquals("m3-mds2", TestMonitor.inTransaction(() -> mdsService.getObject(mdsService.getMDSServerIds(database).get(0))
					.getMachineName()));
			// The new MDS machine name also appears as a host row of its own.
			assertEquals("m3-mds2", TestMonitor.host("m3-mds2").getHost());
			assertEquals("m3-im2", imServerService.getIMServersForBESSqlServer(database.getId())[0].getMachineName());
		} finally {
			// Stopping the agent's provider and closing the BES connection run even when an
			// assertion fails.
			agent.stop();
			bes.close();
		}
	}
}
