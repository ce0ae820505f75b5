/*
 * Checks that BESService writes and reads the BES tables consistently, both through its mapped
 * entities and through the plain-SQL queries. It first registers a parser module and a host, then
 * a BES database record for them, a BES server and a user on that server. It then checks user
 * counts, message statistics and daily statistics, and finally deletes the server and the database
 * record. The deletion must take the users and the parser module with them.
 */
package de.cyranix.services.impl.bes;

import static org.junit.Assert.*;

import de.cyranix.TestDatabase;
import de.cyranix.materials.BESSqlServerDBBean;
import de.cyranix.materials.HostDBBean;
import de.cyranix.materials.ModuleConfig;
import de.cyranix.materials.bes.BESServerDBBean;
import de.cyranix.materials.bes.BESUserDBBean;
import de.cyranix.materials.bes.BESUserStatsDBBean;
import de.cyranix.module.ModuleType;
import de.cyranix.services.ItemNotFoundException;
import de.cyranix.services.ModuleService;
import de.cyranix.services.bes.BESService;
import de.cyranix.services.host.HostService;

import java.util.Date;
import java.util.GregorianCalendar;

import org.junit.Test;

/**
 * The BES tables on the stand-in database: BESService writes and reads the same rows through the
 * Hibernate mappings and through its plain SQL, and keeps the tables only plain SQL uses.
 */
public class BESTablesTest {

	@Test
	public void mappedAndPlainSqlAgreeOnTheBESTables() throws Exception {
		BESService besService = TestDatabase.registry().getService(BESService.class);

		// as the admin page adds a BES database: its parser module and a host known only by its IP
		ModuleConfig module = new ModuleConfig();
		module.setType(ModuleType.BES40DBPARSER);
		ModuleService modules = TestDatabase.registry().getService(ModuleService.class);
		modules.addModule(module);
		HostDBBean host = new HostDBBean();
		// With an empty hostname, the lookup by module id below is expected to return the IP
		// instead.
		host.setHostname("");
		host.setIp("127.0.0.31");
		TestDatabase.registry().getService(HostService.class).addHost(host);
		BESSqlServerDBBean database = new BESSqlServerDBBean();
		database.setModuleId(module.getId());
		database.setHostId(host.getId());
		database.setDbName("BESTablesTest");
		database.setPort(1433);
		database.setUsername("besadmin");
		besService.addBESSqlServer(database);
		// The stored record is found by its database name and replaces the local bean, so the id
		// and fields checked next are the ones read back.
		for (BESSqlServerDBBean candidate : besService.getBESSqlServers()) {
			if ("BESTablesTest".equals(candidate.getDbName())) {
				database = candidate;
			}
		}
		assertEquals("besadmin", database.getUsername());
		assertEquals("127.0.0.31", besService.getHostnameByModuleId(module.getId()));
		Long databaseId = database.getId();

		BESServerDBBean server = new BESServerDBBean();
		// A server's id pairs its number within the BES database, here 1, with the database
		// record's id.
		server.setId(new BESServerDBBean.Id(1L, databaseId));
		server.setName("BES1");
		besService.addBESServer(server);
		BESUserDBBean user = new BESUserDBBean();
		user.setId(new BESUserDBBean.Id(10L, database));
		user.setBesSqlServer(database);
		user.setBESServer(server);
		user.setPin("2100000A");
		besService.addBESUser(user);
		// Both the total and the active user count for server 1 of this database see the one user
		// just added.
		assertEquals(1, besService.getBESUserCountForServer(1L, databaseId));
		assertEquals(1, besService.getActiveBESUserCount(1L, databaseId));

		// The user is addressed by its number 10 and the database id; the user read back is
		// expected to show 3 sent messages.
		besService.setBESUserMsgStats(10L, databaseId, new GregorianCalendar(), 4, 3, 0, 0, 0, 0, null, null);
		BESUserDBBean read = besService.getBESUser(10L, databaseId);
		assertEquals(3, read.getMsgsSent());
		assertEquals("BES1", read.getBESServer().getName());

		BESUserStatsDBBean stats = new BESUserStatsDBBean();
		stats.setBesUserId(10L);
		stats.setBesSqlServerId(databaseId);
		stats.setInsertTime(new Date());
		stats.setMsgsSent(3);
		besService.addDailyBESUserStats(stats);
		// A window from one day ago to now holds the statistics row inserted now.
		GregorianCalendar from = new GregorianCalendar();
		from.add(GregorianCalendar.DAY_OF_MONTH, -1);
		assertEquals(3, besService.getDailyBESUserStats(read.getId(), from, new GregorianCalendar())[0].getMsgsSent());

		// Deleting the server also removes its users, so the count drops to zero.
		besService.deleteBESServer(1L, databaseId);
		assertEquals(0, besService.getBESUserCountForServer(1L, databaseId));
		besService.deleteBESSqlServer(databaseId);
		for (BESSqlServerDBBean candidate : besService.getBESSqlServers()) {
			assertFalse(databaseId.equals(candidate.getId()));
		}
		try {
			modules.getModule(module.getId());
			fail();
		} catch (ItemNotFoundException e) {
			// its parser module went with it
		}
	}
}
