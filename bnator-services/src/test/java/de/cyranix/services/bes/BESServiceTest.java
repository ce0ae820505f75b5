/*
 * Checks the BES services against one data set built once before all tests: a host, a BES SQL
 * server, one BES server and five users on one mail server, where user 5 has no PIN. The tests
 * page through and search the user filter, and store and query one object of each other
 * BES-related service. They also check the exports: the user list, a Top 20 list and a CSV file of
 * server statistics. The last test pushes a user's traffic page to a local MDS push server and
 * reads the request it received from a file. Tests that need language texts initialise them and
 * destroy them again in finally.
 */
package de.cyranix.services.bes;

import static org.junit.Assert.*;

import com.drarivel.serviceregistry.ServiceRegistry;

import com.drarivel.bnator.utils.resources.FactoryResourceBundleProvider;
import com.drarivel.bnator.utils.resources.ResourceBundleProvider;
import com.drarivel.hibernate.utils.PersistenceWrapper;

import de.cyranix.TestDatabase;
import de.cyranix.export.TableCell;
import de.cyranix.export.TableRow;
import de.cyranix.export.Top20ListGenerator;
import de.cyranix.export.UserListGenerator;
import de.cyranix.export.csv.BESServerStatsCSVData;
import de.cyranix.export.csv.FileCSVCreator;
import de.cyranix.db.materials.HangingThreadDBBean;
import de.cyranix.db.materials.LogDBBean;
import de.cyranix.materials.BESSqlServerDBBean;
import de.cyranix.materials.HostDBBean;
import de.cyranix.materials.IMServerDBBean;
import de.cyranix.materials.RouterDBBean;
import de.cyranix.materials.bes.BESGroup;
import de.cyranix.materials.bes.BESSMSLogEntry;
import de.cyranix.materials.bes.BESServerDBBean;
import de.cyranix.materials.bes.BESServerStatsDBBean;
import de.cyranix.materials.bes.BESUserDBBean;
import de.cyranix.materials.bes.MailRoundTripMail;
import de.cyranix.materials.bes.MDSServerDBBean;
import de.cyranix.materials.mail.ExchangeServer;
import de.cyranix.services.ItemNotFoundException;
import de.cyranix.services.LanguageService;
import de.cyranix.services.TrafficPushService;
import de.cyranix.services.bes.BESUserFilterRestriction.EqualsRestriction;
import de.cyranix.services.bes.BESUserFilterRestriction.SearchRestriction;
import de.cyranix.services.host.HostService;
import de.cyranix.services.mail.MailServerService;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import stubs.mds.MdsPushServer;

/**
 * A BES configuration database with its BES server and users as the BES database parser
 * stores them, the user list's filter with paging and count, and one query of each other BES
 * service. The exports made of them: the rows of the user list and the Top 20 lists (the web
 * application writes them as CSV and PDF), and the maintainer's CSV file of server statistics.
 * A user's traffic page pushed through the MDS push server of his BES (the stand-in).
 */
public class BESServiceTest {

	/**
	 * Static, so the class-level setup and every test share the servers and users added once.
	 */
	private static final ServiceRegistry registry = TestDatabase.registry();

	private static final BESService besService = registry.getService(BESService.class);

	/**
	 * The SQL server as read back after adding, so it carries the stored id.
	 */
	private static BESSqlServerDBBean sqlServer;

	/**
	 * Its id pairs the number 1 with the SQL server's id; the tests use bes.getId().getId() for
	 * the number.
	 */
	private static BESServerDBBean bes;

	private static HostDBBean host;

	/**
	 * A fresh folder for each test, removed afterwards, for the CSV file and the received pushes.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@BeforeClass
	public static void addServersAndUsers() throws Exception {
		host = new HostDBBean();
		host.setHostname("s6bes");
		registry.getService(HostService.class).addHost(host);
		// as the web's "add BES SQL server" does; the service keeps user and password encrypted
		BESSqlServerDBBean added = new BESSqlServerDBBean();
		added.setHostId(host.getId());
		added.setDbName("BESMgmt");
		added.setPort(1433);
		added.setUsername("besadmin");
		added.setPassword("bespass");
		besService.addBESSqlServer(added);
		// Read back by host and database name so the stored id is known.
		sqlServer = besService.getBESSqlDB(host.getId(), "BESMgmt")[0];

		bes = new BESServerDBBean();
		bes.setId(new BESServerDBBean.Id(1L, sqlServer.getId()));
		bes.setHost(host);
		bes.setName("S6BES");
		bes.setServiceName("BlackBerryServer_S6");
		bes.setBuild("");
		besService.addBESServer(bes);
		// the users' mailboxes: a BES user is listed with his mail server
		ExchangeServer exchange = new ExchangeServer();
		exchange.setHost(host);
		exchange.setServerDN("/o=S6/cn=Servers/cn=S6MAIL");
		registry.getService(MailServerService.class).addMailServer(exchange);
		for (long i = 1; i <= 5; i++) {
			BESUserDBBean user = new BESUserDBBean();
			user.setId(new BESUserDBBean.Id(i, sqlServer));
			user.setBesSqlServer(sqlServer);
			user.setBESServer(bes);
			user.setMailServer(exchange);
			user.setDeleted(false);
			user.setDisplayName("S6 User " + i);
			user.setUserName("s6user" + i);
			// User 5 gets no PIN; users 1 to 4 get "2000000" followed by their number, so user 2
			// has 20000002.
			user.setPin(i == 5 ? null : "2000000" + i);
			user.setMailboxSMTPAddress("s6user" + i + "@example.org");
			// Ten times the user's number: user 5 sent 50 and user 4 sent 40, the top two of the
			// sent-messages list.
			user.setMsgsSent(i * 10);
			besService.addBESUser(user);
		}
	}

	@Test
	public void serversAndUsersThroughTheFilter() throws Exception {
		assertEquals("besadmin", besService.getBESSqlServer(sqlServer.getId()).getUsername());
		// The password is read back as it was given.
		assertEquals("bespass", sqlServer.getPassword());
		assertEquals(bes.getId(), besService.getBESServerByServiceName("BlackBerryServer_S6").getId());
		assertEquals(1, besService.getBESServersBySqlServerId(sqlServer.getId()).length);

		// the user list: one server's users by name, a page of two, and the count of all
		BESUserFilter filter = besService.createBESUserFilter();
		filter.add(new EqualsRestriction(BESUserFilter.Field.BES_SQL_SERVER_ID, sqlServer.getId()));
		// With true the order is descending by display name: User 5, 4, 3, 2, 1.
		filter.setOrder(BESUserFilter.Field.DISPLAY_NAME, true);
		// First result 1 skips User 5, and max results 2 leaves User 4 and User 3.
		filter.setFirstResult(1);
		filter.setMaxResults(2);
		List<String> names = new ArrayList<String>();
		for (BESUserDBBean user : besService.getBESUsers(filter)) {
			names.add(user.getDisplayName());
		}
		assertEquals(List.of("S6 User 4", "S6 User 3"), names);
		// The count ignores the paging and counts all five users that the restriction matches.
		assertEquals(5, besService.getBESUserCount(filter));
		// a page past the end is empty
		filter.setFirstResult(5);
		assertEquals(0, besService.getBESUsers(filter).size());

		BESUserFilter search = besService.createBESUserFilter();
		// The search term matches user 2's PIN.
		search.add(new SearchRestriction("20000002"));
		assertEquals("s6user2", besService.getBESUsers(search).get(0).getUserName());
		// One user counts as pending, matching user 5, the only one without a PIN.
		assertEquals(1, besService.getPendingBESUserCount(bes));

		assertEquals("S6 User 3", besService.getBESUser(new BESUserDBBean.Id(3L, sqlServer)).getDisplayName());
		try {
			// Only users 1 to 5 exist, so id 99 is unknown.
			besService.getBESUser(new BESUserDBBean.Id(99L, sqlServer));
			fail();
		} catch (ItemNotFoundException e) {
			// an unknown user
		}
	}

	@Test
	public void oneQueryOfEachOtherBesService() throws Exception {
		Long sqlId = sqlServer.getId();
		// The BES server's number within its SQL server, the first part of its id pair.
		Long besId = bes.getId().getId();

		BESGroupService groups = registry.getService(BESGroupService.class);
		BESGroup group = new BESGroup();
		group.setId(new BESGroup.Id(7L, sqlServer));
		group.setBesSqlServer(sqlServer);
		group.setName("Sales");
		groups.addBESGroup(group);
		// Groups come back as a map keyed by their number within the SQL server.
		assertEquals("Sales", groups.getBESGroupsByServer(sqlId).get(7L).getName());

		// as the BES database parser stores them
		ITPolicyService policies = registry.getService(ITPolicyService.class);
		policies.addITPolicy(5L, sqlId, "S6 Policy", true, false);
		assertEquals("S6 Policy", policies.getITPoliciesForSqlServer(sqlId)[0].getPolicyName());

		RouterService routers = registry.getService(RouterService.class);
		RouterDBBean router = new RouterDBBean();
		// A router id pairs its number 3 with the SQL server's id.
		router.setId(new RouterDBBean.Id(3, sqlId));
		router.setBesServerId(besId);
		router.setHostname("s6bes");
		router.setPort(3101);
		routers.addRouter(router);
		assertEquals(3101, routers.getRoutersForBESSqlServerId(sqlId)[0].getPort());

		IMServerService imServers = registry.getService(IMServerService.class);
		IMServerDBBean imServer = new IMServerDBBean();
		imServer.setId(4L);
		imServer.setBesSqlServerId(sqlId);
		imServer.setBesServerId(besId);
		imServer.setHostId(host.getId());
		imServer.setDisplayName("S6 IM");
		imServers.addIMServer(imServer);
		assertEquals("S6 IM", imServers.getIMServersForBESSqlServer(sqlId)[0].getDisplayName());

		MDSService mdsServers = registry.getService(MDSService.class);
		MDSServerDBBean mdsServer = new MDSServerDBBean();
		mdsServer.setId(new MDSServerDBBean.Id(6, sqlServer));
		mdsServer.setMachineName("s6mds");
		mdsServer.setHost(host);
		mdsServers.addObject(mdsServer);
		assertTrue(mdsServers.getMDSServerIds(sqlServer).contains(mdsServer.getId()));

		HangingThreadsService threads = registry.getService(HangingThreadsService.class);
		HangingThreadDBBean thread = new HangingThreadDBBean();
		thread.setBesSqlServerId(sqlId);
		// a BES id other than the database's, so that the order of the two ids counts
		long threadsBesId = sqlId + 100;
		thread.setBesServerId(threadsBesId);
		thread.setServiceId("Dispatcher");
		thread.setThreadId("4711");
		thread.setMessage("thread hangs");
		thread.setInsertTimestamp(new GregorianCalendar());
		threads.addHangingThread(thread);
		// The count takes the BES id before the SQL server id; Date(0), the epoch, lies before the
		// thread's insert time.
		assertEquals(1, threads.getHangingThreadsCount(threadsBesId, sqlId, new Date(0)));

		// the BES log page's search: Lucene query syntax over the log fields
		LogService logs = registry.getService(LogService.class);
		addLog(logs, "MAGT", "1234", "Mailbox s6user1 not reachable");
		addLog(logs, "MAGT", "2000", "Mailbox s6user2 polled");
		addLog(logs, "SYNC", "1234", "Sync of s6user1 failed");
		List<String> none = new ArrayList<String>();
		// An empty list and two nulls give all three entries; the fourth argument is the search,
		// so "s6user1" finds the two entries naming that user, and the field query narrows the
		// result to the one SYNC entry with 1234.
		assertEquals(3, logs.getUnacknowledgedLogFileEntriesCount(besId, sqlId, none, null, null));
		assertEquals(2, logs.getUnacknowledgedLogFileEntriesCount(besId, sqlId, none, "s6user1", null));
		assertEquals(1, logs.getUnacknowledgedLogFileEntriesCount(besId, sqlId, none, "errno:1234 AND service:SYNC", null));
		// With 1234 in the list and "Mailbox" as the search, only the polled entry is left.
		assertEquals("Mailbox s6user2 polled",
				logs.getUnacknowledgedLogFileEntries(besId, sqlId, 0, 10, List.of("1234"), "Mailbox", null)[0].getLogEntry());

		// as the agent log parser and the mail round trip monitor store them
		BESUserDBBean user = besService.getBESUser(new BESUserDBBean.Id(1L, sqlServer));
		MessageTrackingService tracking = registry.getService(MessageTrackingService.class);
		tracking.updateMessageFlow30085(bes, user, "s6user1@example.org", "S6MESSAGE", new Date());
		assertEquals("S6MESSAGE", tracking.getMessageTrackingDBBeansForServer(sqlId, besId)[0].getEntryId());
		MailRoundTripService roundTrips = registry.getService(MailRoundTripService.class);
		MailRoundTripMail mail = new MailRoundTripMail();
		mail.setBesServer(bes);
		mail.setMessageId("s6-round-trip");
		mail.setSendTime(new Date());
		roundTrips.addObject(mail);
		assertEquals(bes.getId(), roundTrips.getMailRoundTripMail("s6-round-trip").getBesServer().getId());
		BESComplianceLogEntryService compliance = registry.getService(BESComplianceLogEntryService.class);
		BESSMSLogEntry sms = new BESSMSLogEntry();
		sms.setBESUser(user);
		sms.setUid("S6SMS");
		sms.setViolation(true);
		compliance.addObject(sms);
		// The entry is marked as a violation, so it is listed among the user's violations.
		assertEquals("S6SMS", compliance.getViolations(user).get(0).getUid());
	}

	@Test
	public void userListsAndServerStatsAreExported() throws Exception {
		// Only the bundled texts are needed, for the column headers; destroy runs in finally even
		// when a check fails, because other tests here initialise the service again.
		LanguageService.initialize(registry, new ResourceBundleProvider[] { new FactoryResourceBundleProvider("de.cyranix.messages.default") });
		try {
			// the rows are read while the list is written, in the request's transaction (TransactionFilter)
			new PersistenceWrapper<Void>() {
				protected Void doWork() {
					exportUserLists();
					return null;
				}
			}.work(registry);
		} finally {
			LanguageService.getInstance().destroy();
		}

		// the maintainer's daily export of older server statistics
		BESServerStatsDBBean stats = new BESServerStatsDBBean();
		stats.setBesServerId(bes.getId().getId());
		stats.setBesSqlServerId(sqlServer.getId());
		// Two days before now (172,800,000 ms), so the statistics come before the current time
		// passed below.
		stats.setInsertTime(new Date(System.currentTimeMillis() - 2 * 24 * 3600 * 1000L));
		stats.setMsgsSent(17);
		besService.addBESServerStats(stats);
		BESServerStatsDBBean[] older = besService.getBESServerStatsBefore(bes.getId().getId(), sqlServer.getId(),
				new GregorianCalendar());
		File file = folder.newFile("S6BES.csv");
		new FileCSVCreator(file.getPath(), ";", new BESServerStatsCSVData(older)).createCSV();
		List<String> lines = Files.readAllLines(file.toPath());
		assertEquals("Id;BESUserId;BESSqlServerId;Timestamp;MsgsForwarded;MsgsSent;MsgsPending;MsgsExpired;MsgsFiltered;MsgsFailed", lines.get(0));
		// The second column holds 1, the BES server's number; after the time come 0 forwarded and
		// 17 sent, and every other count is 0.
		assertTrue(lines.get(1), lines.get(1).matches("\\d+;1;" + sqlServer.getId() + ";[^;]+;0;17;0;0;0;0"));
	}

	@Test
	public void trafficPushReachesTheMdsStandIn() throws Exception {
		File pushes = folder.newFolder("mds");
		// Port 0 lets the system pick a free port; the socket is closed so the push server can
		// bind that port.
		int port;
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		MdsPushServer mds = new MdsPushServer(port, pushes);
		LanguageService.initialize(registry, new ResourceBundleProvider[] { new FactoryResourceBundleProvider("de.cyranix.messages.default") });
		try {
			// the MDS push server of the BES configuration database, as the BES database parser stores it
			HostDBBean mdsHost = new HostDBBean();
			mdsHost.setHostname("s15mds");
			// The push goes to this loopback address, at the port set below.
			mdsHost.setIp("127.0.0.1");
			registry.getService(HostService.class).addHost(mdsHost);
			MDSServerDBBean mdsServer = new MDSServerDBBean();
			mdsServer.setId(new MDSServerDBBean.Id(1, sqlServer));
			mdsServer.setHost(mdsHost);
			mdsServer.setWebServerListenPort(port);
			mdsServer.setPushServer(true);
			registry.getService(MDSService.class).addObject(mdsServer);

			BESUserDBBean user = besService.getBESUser(new BESUserDBBean.Id(1L, sqlServer));
			// The push is built for user 1 and goes to the MDS server marked as push server for
			// his SQL server.
			registry.getService(TrafficPushService.class).doPushForUser(user);
		} finally {
			// The texts and the port are released even if the push fails; the received request is
			// read only after this.
			LanguageService.getInstance().destroy();
			mds.stop();
		}
		// The file for the first received request is expected under the name push-1.txt.
		String push = new String(Files.readAllBytes(new File(pushes, "push-1.txt").toPath()), "UTF-8");
		// DESTINATION carries user 1's PIN, 20000001.
		assertTrue(push, push.startsWith("POST /push?DESTINATION=20000001&PORT=7874&REQUESTURI=/\r\n"));
		assertTrue(push, push.contains("X-rim-push-type: Browser-Channel\r\n"));
		// The link carries the PIN and the user's traffic info key, read again from the service
		// after the push.
		assertTrue(push, push.contains("/uss-mobile/trafficinfo?pin=20000001&key=" + besService.getBESUser(new BESUserDBBean.Id(1L, sqlServer)).getTrafficInfoKey()));
		assertTrue(push, push.contains("<h3>Traffic statistics</h3>"));
	}

	/**
	 * Runs inside the caller's transaction, because the list reads its rows from an iterator while
	 * turning them into cells.
	 */
	private void exportUserLists() {
		BESUserFilter filter = besService.createBESUserFilter();
		filter.add(new EqualsRestriction(BESUserFilter.Field.USERNAME, "s6user2"));
		UserListGenerator list = new UserListGenerator(besService.getBESUsersIterator(filter), registry, Locale.ENGLISH,
				List.of(BESUserFilter.Field.DISPLAY_NAME, BESUserFilter.Field.PIN, BESUserFilter.Field.BES_SERVER_ID));
		assertEquals(List.of("Display name", "PIN", "BES"), List.of(list.getHeaders(Locale.ENGLISH)));
		// The cells follow the chosen fields in order; the BES column shows the server's name,
		// S6BES, not its id.
		assertEquals(List.of("S6 User 2", "20000002", "S6BES"), cells(list.getRows().iterator().next()));

		// A sent-messages list for this BES server; with 2 passed, two rows come back: users 5 and
		// 4.
		Top20ListGenerator top = new Top20ListGenerator(Top20ListGenerator.Type.SENT_MESSAGES, 2, bes.getId().getId(),
				sqlServer.getId(), registry, Locale.ENGLISH);
		List<String> sent = new ArrayList<String>();
		for (TableRow<BESUserDBBean> row : top.getRows()) {
			sent.add(cells(row).get(0) + " " + cells(row).get(1));
		}
		// The first cell of each row is the count and the second is the display name.
		assertEquals(List.of("50 S6 User 5", "40 S6 User 4"), sent);
	}

	private static List<String> cells(TableRow<BESUserDBBean> row) {
		List<String> cells = new ArrayList<String>();
		for (TableCell cell : row.getCells()) {
			cells.add(cell.getContent());
		}
		return cells;
	}

	/**
	 * Every entry belongs to the shared BES server and SQL server, so the log counts above see
	 * these three entries.
	 */
	private void addLog(LogService logs, String service, String errorNumber, String text) {
		LogDBBean entry = new LogDBBean();
		entry.setBesServerId(bes.getId().getId());
		entry.setBesSqlServerId(sqlServer.getId());
		entry.setService(service);
		entry.setErrorNumber(errorNumber);
		entry.setLogEntry(text);
		entry.setTimestamp(new Date());
		logs.insertLogfileEntries("BES", entry);
	}
}
