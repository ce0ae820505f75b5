/*
 * Opens the detail pages of the monitored servers as an admin and checks their HTML, redirects,
 * cookies, PDF and mail output. login() builds the test BES and adds an extra host, w3domino,
 * which the tests use as the host of a failover BES, a Domino server, PaperIQ and iQ.Suite servers
 * and the performance pages. Tests first store their data (hanging threads, log entries, servers,
 * services, process times) through the registry's services, then request the pages that show them.
 * The escalation test runs a local GreenMail SMTP server that the configured SMTP host points at,
 * and the Domino log and host service data are written inside PersistenceWrapper.
 */
package de.cyranix.web.modules.detail;

import static org.junit.Assert.*;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import com.drarivel.hibernate.utils.PersistenceWrapper;

import de.cyranix.db.materials.HangingThreadDBBean;
import de.cyranix.db.materials.LogDBBean;
import de.cyranix.materials.HostDBBean;
import de.cyranix.materials.User;
import de.cyranix.materials.bes.BESServerDBBean;
import de.cyranix.materials.domino.DominoLogEntry;
import de.cyranix.materials.domino.DominoServer;
import de.cyranix.materials.iqsuite.IQSuiteServer;
import de.cyranix.materials.mail.DominoMailServer;
import de.cyranix.materials.paperiq.PaperIQServer;
import de.cyranix.services.ConfigService;
import de.cyranix.services.ConfigService.ConfigKey;
import de.cyranix.services.iqsuite.IQSuiteServerService;
import de.cyranix.services.bes.LogService;
import de.cyranix.services.paperiq.PaperIQServerService;
import de.cyranix.services.bes.BESService;
import de.cyranix.services.bes.HangingThreadsService;
import de.cyranix.services.domino.DominoServerService;
import de.cyranix.services.host.HostService;
import de.cyranix.services.host.PerformanceService;
import de.cyranix.services.mail.MailServerService;
import de.cyranix.web.TestBES;
import de.cyranix.web.WebApp;
import de.cyranix.web.WebApp.Browser;
import de.cyranix.web.datasetproducers.HostProcessTimeChartProducer;
import de.drarivel.bnator.materials.host.Service;

import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;

import javax.mail.internet.MimeMessage;

import org.jfree.data.time.Minute;
import org.jfree.data.time.TimeSeriesCollection;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The detail pages of the servers: BES (services, restart, failover, hanging threads), its
 * logs (filter, acknowledge, search) and escalation page (PDF and e-mail), BES SQL server, mail
 * servers (Exchange, Domino) with the Domino logs and replication, PaperIQ, iQ.Suite, and a host
 * with its performance pages.
 */
public class DetailScreensTest {

	/**
	 * Admin session shared by all tests of this class.
	 */
	private static Browser browser;

	/**
	 * Extra host shared by several tests; it gets its id when added in login().
	 */
	private static HostDBBean dominoHost;

	@BeforeClass
	public static void login() throws Exception {
		TestBES.create();
		browser = new Browser("w3admin", User.Type.ADMIN);
		dominoHost = new HostDBBean();
		dominoHost.setHostname("w3domino");
		dominoHost.setActive(true);
		WebApp.registry().getService(HostService.class).addHost(dominoHost);
	}

	/**
	 * Id of the test BES as the text the besid parameter and the /bes/<id> paths take.
	 */
	private static String besid() {
		return String.valueOf(TestBES.bes.getId());
	}

	@Test
	public void besDetailWithServicesRestartFailoverAndHangingThreads() throws Exception {
		// A hanging thread of the test BES, stored so the hanging-threads view has an entry to
		// show.
		HangingThreadDBBean thread = new HangingThreadDBBean();
		thread.setBesServerId(TestBES.bes.getId().getId());
		thread.setBesSqlServerId(TestBES.sqlServer.getId());
		thread.setThreadId("w3thread");
		thread.setServiceId("MAGT");
		thread.setMessage("w3 thread hangs");
		thread.setInsertTimestamp(new GregorianCalendar());
		WebApp.registry().getService(HangingThreadsService.class).addHangingThread(thread);

		// a second BES in the same database: the failover target
		BESServerDBBean target = new BESServerDBBean();
		// Id 2 under the test SQL server, running on w3domino, so it turns up as a failover
		// target.
		target.setId(new BESServerDBBean.Id(2L, TestBES.sqlServer.getId()));
		target.setHost(dominoHost);
		target.setName("W3BES");
		target.setServiceName("BlackBerryServer_W3");
		target.setBuild("");
		target.setVersion("4.1.6 (Bundle 37)");
		WebApp.registry().getService(BESService.class).addBESServer(target);

		String detail = browser.get("/test?mod=besdetail&besid=" + besid());
		assertTrue(detail, detail.contains("<h1>BES WEBBES") && detail.contains("value=\"completerestart\""));
		// The failover choice lists the target BES by name, with its host id as the option value.
		assertTrue(detail, detail.contains("<option value=\"" + dominoHost.getId() + "\">W3BES</option>"));
		detail = browser.post("/test", "mod", "besdetail", "besid", besid(), "act", "completerestart");
		assertEquals(detail, 200, browser.response.statusCode());
		// Failover is posted with the target host id taken from the option above.
		detail = browser.post("/test", "mod", "besdetail", "besid", besid(), "target", String.valueOf(dominoHost.getId()), "failover", "Failover");
		assertEquals(detail, 200, browser.response.statusCode());
		// The page is opened by host id, and the chosen filter comes back in a Set-Cookie header.
		detail = browser.get("/test?mod=besdetail&id=" + TestBES.host.getId() + "&changeShowOnlyFailedAffectedHosts=true&showOnlyFailedAffectedHosts=true");
		assertTrue(detail, detail.contains("<h1>BES WEBBES"));
		assertTrue(browser.response.headers().allValues("Set-Cookie").toString().contains("showOnlyFailedAffectedHosts=true"));
		String threads = browser.get("/test?mod=besdetail&besid=" + besid() + "&act=showhangingthreads");
		assertTrue(threads, threads.contains("w3 thread hangs"));
	}

	@Test
	public void besLogsAreFilteredSearchedAndAcknowledged() throws Exception {
		LogService logs = WebApp.registry().getService(LogService.class);
		// Two entries, each with service, error number and text; the filters below tell them apart
		// by these.
		for (String[] entry : new String[][] { { "MAGT", "3001", "Mailbox w3one not reachable" }, { "SYNC", "3002", "Sync of w3two failed" } }) {
			LogDBBean log = new LogDBBean();
			log.setBesServerId(TestBES.bes.getId().getId());
			log.setBesSqlServerId(TestBES.sqlServer.getId());
			log.setService(entry[0]);
			log.setErrorNumber(entry[1]);
			log.setLogEntry(entry[2]);
			log.setTimestamp(new Date());
			logs.insertLogfileEntries("BES", log);
		}
		String path = "/test/bes/" + besid() + "/logs";
		String page = browser.get(path);
		assertTrue(page, page.contains("Mailbox w3one not reachable") && page.contains("Sync of w3two failed"));
		// searchString matches the entry text, so only the first entry is left.
		page = browser.get(path + "?searchString=reachable");
		assertTrue(page, page.contains("Mailbox w3one") && !page.contains("Sync of w3two"));
		// The service filter keeps only SYNC entries.
		page = browser.get(path + "?service=SYNC");
		assertTrue(page, !page.contains("Mailbox w3one") && page.contains("Sync of w3two"));
		// Filtering an error number hides its entries and adds a [remove] link for the filter.
		page = browser.get(path + "?act=filterlog&errornumber=3001");
		assertTrue(page, page.contains("filter=3001\">[remove]") && !page.contains("Mailbox w3one"));
		// Removing the filter brings the hidden entries back.
		page = browser.get(path + "?act=removefilter&filter=3001");
		assertTrue(page, !page.contains("filter=3001\">[remove]") && page.contains("Mailbox w3one"));
		// Acknowledging by error number hides only the entries with 3002.
		page = browser.get(path + "?act=acklog&scope=errornumber&errornumber=3002");
		assertTrue(page, page.contains("Mailbox w3one") && !page.contains("Sync of w3two"));
		// scope=all acknowledges the rest, including 3001.
		page = browser.get(path + "?act=acklog&scope=all");
		assertFalse(page, page.contains("Mailbox w3one"));
	}

	@Test
	public void escalationPageAsPDFAndEMail() throws Exception {
		String page = browser.get("/test?mod=besdetail&submod=escalation&besid=" + besid());
		assertTrue(page, page.contains("name=\"recentchanges\"") && page.contains("WEBBES"));
		// The PDF button returns the escalation report as a PDF instead of a page.
		browser.post("/test", "mod", "besdetail", "submod", "escalation", "act", "send", "besid", besid(), "recentchanges", "w3 patch", "pdf", "PDF");
		assertEquals("application/pdf", browser.contentType());
		assertEquals("%PDF", new String(browser.response.body(), 0, 4, "ISO-8859-1"));

		// the Notificator sends to port 25 of smtpHost
		GreenMail smtp = new GreenMail(new ServerSetup(25, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
		smtp.start();
		try {
			ConfigService config = WebApp.registry().getService(ConfigService.class);
			config.setValue(ConfigKey.SMTP_HOST, "127.0.0.1");
			config.setValue(ConfigKey.SMTP_FROM_ADDRESS, "monitor@example.org");
			// "0" for SMTP_AUTH: the local server is reached without authentication.
			config.setValue(ConfigKey.SMTP_AUTH, "0");
			page = browser.post("/test", "mod", "besdetail", "submod", "escalation", "act", "send", "besid", besid(), "recentchanges", "w3 patch",
					"receiver", "support@example.org", "email", "Send");
			assertTrue(page, page.contains("w3 patch"));
			// Mail is sent apart from the request, so the test waits up to 60 s for one message.
			assertTrue(smtp.waitForIncomingEmail(60000, 1));
			MimeMessage mail = smtp.getReceivedMessages()[0];
			assertEquals("support@example.org", mail.getAllRecipients()[0].toString());
			assertTrue(String.valueOf(mail.getContent()).contains("w3 patch"));
		} finally {
			// Stopped in finally, so port 25 is freed even when an assert fails.
			smtp.stop();
		}
	}

	@Test
	public void besSqlAndMailServerDetailWithDominoLogsAndReplication() throws Exception {
		String sql = browser.get("/test?mod=bessqldetail&id=" + TestBES.host.getId());
		// The SQL server page is opened by host id and lists the database and the BES on it.
		assertTrue(sql, sql.contains("<li>webbesDB</li>") && sql.contains("<h2>BES servers</h2>\n<ul><li>webbes</li>"));
		String exchange = browser.get("/test?mod=maildetail&mailServerId=" + TestBES.exchange.getId());
		assertTrue(exchange, exchange.contains("Mail server webbes"));

		// Gets the Domino server of w3domino, creating it when there is none.
		DominoServer domino = WebApp.registry().getService(DominoServerService.class).getOrCreateServersByHost(dominoHost);
		DominoMailServer dominoMail = new DominoMailServer();
		dominoMail.setServerDN("CN=W3DOM/O=Web");
		dominoMail.setHost(dominoHost);
		dominoMail.setDominoServer(domino);
		WebApp.registry().getService(MailServerService.class).addMailServer(dominoMail);
		String detail = browser.get("/test?mod=maildetail&mailServerId=" + dominoMail.getId());
		assertTrue(detail, detail.contains("w3domino"));
		// a log entry as the Domino monitor stores it with its server
		DominoServerService dominoServers = WebApp.registry().getService(DominoServerService.class);
		// The server is read again by id inside doWork, and the entry is added to that object's
		// logs.
		new PersistenceWrapper<Void>() {
			protected Void doWork() {
				DominoServer stored = dominoServers.getObject(domino.getId());
				DominoLogEntry entry = new DominoLogEntry();
				entry.setDominoServer(stored);
				entry.setServer("CN=W3DOM/O=Web");
				entry.setText("w3 Router: Unable to deliver message");
				entry.setTime(new Date());
				entry.setSeverity(DominoLogEntry.Severity.FAILURE);
				entry.setType(DominoLogEntry.Type.MAIL);
				stored.getLogs().add(entry);
				return null;
			}
		}.work(WebApp.registry());
		// The log page filters by text w3 with all severities and types, and shows the server DN
		// next to the text.
		String logs = browser.get("/test/domino/logs?id=" + domino.getId() + "&searchText=w3&severity=all&type=all");
		assertTrue(logs, logs.contains("<td>CN=W3DOM/O=Web</td><td>w3 Router: Unable to deliver message</td>"));
		assertEquals(200, browser.response.statusCode());
		browser.get("/test/domino/replication?id=" + domino.getId());
		assertEquals(200, browser.response.statusCode());
	}

	@Test
	public void paperIQAndIQSuiteDetail() throws Exception {
		// Both servers sit on w3domino; their pages are found by the ids set on add.
		PaperIQServer paperIQ = new PaperIQServer();
		paperIQ.setHost(dominoHost);
		WebApp.registry().getService(PaperIQServerService.class).addObject(paperIQ);
		IQSuiteServer iqSuite = new IQSuiteServer();
		iqSuite.setHost(dominoHost);
		iqSuite.setCustomer("W3 customer");
		WebApp.registry().getService(IQSuiteServerService.class).addObject(iqSuite);

		String page = browser.get("/test?mod=paperiqdetail&id=" + paperIQ.getId());
		assertTrue(page, page.contains("w3domino"));
		page = browser.get("/test?mod=iqsuitedetail&id=" + iqSuite.getId());
		assertTrue(page, page.contains("<h1>iQSuite server w3domino</h1>"));
	}

	@Test
	public void hostDetailWithPerformancePages() throws Exception {
		String page = browser.get("/test/host?id=" + dominoHost.getId());
		assertTrue(page, page.contains("w3domino"));
		// Each performance type is opened on the host page, and its charts are requested without
		// counting them.
		for (String type : new String[] { "networkusage", "memoryusage", "diskperformance", "processtime" }) {
			page = browser.get("/test/host?id=" + dominoHost.getId() + "&type=" + type);
			assertEquals(type + ": " + page, 200, browser.response.statusCode());
			assertTrue(type + ": " + page, page.contains("w3domino"));
			browser.charts(page);
		}

		// a restart of the attachment service keeps its short name, as start and stop do
		HostService hosts = WebApp.registry().getService(HostService.class);
		new PersistenceWrapper<Void>() {
			protected Void doWork() {
				HostDBBean host = hosts.getObject(dominoHost.getId());
				// The service is stored under its short name, BBAttachServer, with a display name
				// beside it.
				Service attach = new Service(new Service.Id(host, "BBAttachServer"));
				attach.setServiceDN("BlackBerry Attachment Service");
				attach.setState("Running");
				host.getServices().add(attach);
				return null;
			}
		}.work(WebApp.registry());
		browser.get("/test/host?id=" + dominoHost.getId() + "&act=service&type=restart&service=BBAttachServer");
		// After the restart request, the service found by its short name has state UNKNOWN.
		assertEquals("UNKNOWN", hosts.getService(dominoHost.getId(), "BBAttachServer").getState());

		// the process time chart plots a record at its own minute
		GregorianCalendar noon = new GregorianCalendar();
		// Seconds and milliseconds stay at their current values, so the record falls inside the
		// 12:00 minute but not at its start.
		noon.set(GregorianCalendar.HOUR_OF_DAY, 12);
		noon.set(GregorianCalendar.MINUTE, 0);
		// A process time of 12 for w3process at that instant.
		WebApp.registry().getService(PerformanceService.class).addProcessorTime(dominoHost.getId(), "w3process", 12, noon);
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("hostid", dominoHost.getId());
		params.put("Day", noon);
		params.put("LanguageType", 0);
		TimeSeriesCollection chart = (TimeSeriesCollection) new HostProcessTimeChartProducer(WebApp.registry()).produceDataset(params);
		// The first point has to start at the first millisecond of the record's minute,
		// 12:00:00.000.
		assertEquals(new Minute(noon.getTime()).getFirstMillisecond(), chart.getSeries(0).getTimePeriod(0).getFirstMillisecond());
	}
}
