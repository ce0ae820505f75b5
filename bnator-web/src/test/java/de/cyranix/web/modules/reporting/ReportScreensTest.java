/*
 * Builds one BES with two users, their monthly statistics and one admin session in the class
 * setup, then posts report forms to /test and checks the answers. The pdf helper posts a form,
 * asserts a 200 answer of type application/pdf whose body starts with %PDF, and returns the bytes.
 * The text helper joins the raw content streams of all pages, so tests can search a report for
 * strings. Some tests add their own data to the shared BES: downtimes, a contact time, a server
 * version and a software bundle. The remaining tests check the user page reached without a period,
 * the report form's year lists, out of coverage, updates and release notes.
 */
package de.cyranix.web.modules.reporting;

import static org.junit.Assert.*;

import com.lowagie.text.pdf.PdfReader;

import de.cyranix.db.materials.DowntimeBean;
import de.cyranix.materials.SoftwareVersionInformation;
import de.cyranix.materials.User;
import de.cyranix.materials.bes.ArchivedBESServerStatsDBBean;
import de.cyranix.materials.bes.BESUserDBBean;
import de.cyranix.materials.bes.BESUserStatsDBBean;
import de.cyranix.services.UpdateService;
import de.cyranix.services.bes.BESService;
import de.cyranix.services.host.HostService;
import de.cyranix.web.NamedBES;
import de.cyranix.web.WebApp;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The reports as PDF (user, SLA, network management, disaster recovery, BES snapshot, server),
 * out of coverage, updates and release notes, as an administrator behind the gate.
 */
public class ReportScreensTest {

	/**
	 * One BES for all tests, created in the class setup.
	 */
	private static NamedBES bes;

	/**
	 * The user with id 1 and PIN 25000001, the id the report forms send; the out of coverage test
	 * changes its contact time.
	 */
	private static BESUserDBBean user;

	/**
	 * The admin session used by every report except the German one.
	 */
	private static WebApp.Browser admin;

	@BeforeClass
	public static void besWithUsersAndStats() throws Exception {
		bes = new NamedBES("w5bes");
		user = bes.user(1, "w5user", "25000001");
		bes.user(2, "w5other", "25000002");
		BESService besService = bes.registry.getService(BESService.class);
		// the maintainer's monthly statistics of the user for this month
		BESUserStatsDBBean stats = new BESUserStatsDBBean();
		// User id 1 matches the first user created above and the id the report forms send.
		stats.setBesUserId(1L);
		stats.setBesSqlServerId(bes.sqlServer.getId());
		stats.setInsertTime(new GregorianCalendar().getTime());
		stats.setMsgsSent(12);
		besService.addMonthlyBESUserStats(stats);
		// and of the server for this month and the one before (the monthly server report compares them)
		for (int month = 0; month >= -1; month--) {
			ArchivedBESServerStatsDBBean serverStats = new ArchivedBESServerStatsDBBean();
			serverStats.setBesServerId(1L);
			serverStats.setBesSqlServerId(bes.sqlServer.getId());
			GregorianCalendar time = new GregorianCalendar();
			// GregorianCalendar.add also moves the year back when the current month is January.
			time.add(GregorianCalendar.MONTH, month);
			serverStats.setInsertTime(time);
			serverStats.setMsgsSent(100 + month);
			serverStats.setUserCount(2);
			besService.addMonthlyBESServerStats(serverStats);
		}
		admin = new WebApp.Browser("w5admin", User.Type.ADMIN);
	}

	/**
	 * Shorthand for the shared admin session.
	 */
	private byte[] pdf(String... form) throws Exception {
		return pdf(admin, form);
	}

	private static byte[] pdf(WebApp.Browser browser, String... form) throws Exception {
		browser.post("/test", form);
		assertEquals(200, browser.response.statusCode());
		assertEquals("application/pdf", browser.contentType());
		byte[] body = browser.response.body();
		// The first four bytes, read as ISO-8859-1, must be the PDF header, so an error page sent
		// with a PDF content type still fails.
		assertEquals("%PDF", new String(body, 0, 4, StandardCharsets.ISO_8859_1));
		return body;
	}

	@Test
	public void reportsArePdfs() throws Exception {
		GregorianCalendar now = new GregorianCalendar();
		// The monthly report forms send the month with two digits; the SLA form further down sends
		// it without a leading zero.
		String month = new SimpleDateFormat("MM-yyyy").format(now.getTime());
		String year = String.valueOf(now.get(GregorianCalendar.YEAR));
		String sqlId = String.valueOf(bes.sqlServer.getId());
		byte[] monthly = pdf("mod", "reports", "submod", "monthlyuser", "id", "1", "sqlServerId", sqlId, "displayname", "W5USER",
				"monthlies", month);
		assertTrue(new PdfReader(monthly).getNumberOfPages() >= 1);
		pdf("mod", "reports", "submod", "annualuser", "id", "1", "sqlServerId", sqlId, "displayname", "W5USER", "annuals", year);
		// besserver is the BES id, a dash and the SQL server id; my=m picks a month and my=y a
		// year, and the field not used is sent empty.
		pdf("mod", "reports", "submod", "slareport", "reporttype", "bes", "besserver", "1-" + sqlId, "my", "m", "month",
				new SimpleDateFormat("M-yyyy").format(now.getTime()), "year", "");
		pdf("mod", "reports", "submod", "slareport", "reporttype", "all", "besserver", "1-" + sqlId, "my", "y", "month", "", "year", year);
		pdf("mod", "reports", "submod", "nmreport", "reporttype_nm", "all", "besserver_nm", "1-" + sqlId, "my_nm", "y", "month_nm", "",
				"year_nm", year);
		// The disaster recovery report takes no further parameters.
		pdf("mod", "reports", "submod", "desasterrecovery");
		String today = new SimpleDateFormat("dd.MM.yyyy").format(now.getTime());
		// The snapshot covers today only, written as dd.MM.yyyy.
		pdf("mod", "reports", "submod", "bessnapshot", "besid", bes.bes.getId().toString(), "start", today, "end", today);
		// For the server reports novalue marks the period that is not chosen: the monthly report
		// sends only monthlies, the annual one only annuals.
		pdf("mod", "reports", "besid", bes.bes.getId().toString(), "submod", "monthlyserver", "monthlies", month, "annuals", "novalue");
		pdf("mod", "reports", "besid", bes.bes.getId().toString(), "submod", "annualserver", "monthlies", "novalue", "annuals", year);
	}

	@Test
	public void slaAvailabilityCountsEveryDayOfTheMonth() throws Exception {
		// one day down in January of 31 days gives 96.77 %; a downtime still open has no duration yet
		int year = new GregorianCalendar().get(GregorianCalendar.YEAR);
		HostService hosts = bes.registry.getService(HostService.class);
		DowntimeBean down = new DowntimeBean();
		down.setHostId(bes.host.getId());
		// Month 0 is January; from the 10th to the 11th is one full day down, and 30 of 31 days up
		// gives 30/31 = 96.77 %.
		down.setStart(new GregorianCalendar(year, 0, 10));
		hosts.addDowntime(down);
		down.setEnd(new GregorianCalendar(year, 0, 11));
		hosts.finishDowntime(down);
		DowntimeBean open = new DowntimeBean();
		open.setHostId(bes.host.getId());
		open.setStart(new GregorianCalendar(year, 0, 20));
		// This downtime is added without finishDowntime, so it has no end.
		hosts.addDowntime(open);
		String besServer = "1-" + bes.sqlServer.getId();
		// The month report for January shows 96.77 %, and the year report must show the same
		// figure.
		assertTrue(text(pdf("mod", "reports", "submod", "slareport", "reporttype", "bes", "besserver", besServer, "my", "m", "month",
				"1-" + year, "year", "")).contains("(96.77%)"));
		assertTrue(text(pdf("mod", "reports", "submod", "slareport", "reporttype", "bes", "besserver", besServer, "my", "y", "month", "",
				"year", String.valueOf(year))).contains("(96.77%)"));
	}

	@Test
	public void performanceReportIsInTheSessionsLanguage() throws Exception {
		WebApp.Browser german = new WebApp.Browser("w5german", User.Type.ADMIN);
		// The language is switched for this session only; the shared admin session keeps English.
		german.get("/test?act=changelanguage&language=de");
		assertTrue(text(pdf(german, "mod", "reports", "submod", "nmreport", "reporttype_nm", "all", "besserver_nm",
				"1-" + bes.sqlServer.getId(), "my_nm", "y", "month_nm", "", "year_nm",
				String.valueOf(new GregorianCalendar().get(GregorianCalendar.YEAR)))).contains("Leistungsbericht"));
	}

	/**
	 * Reads each page's raw content stream, with pages numbered from 1, and decodes it as
	 * ISO-8859-1, so each byte becomes one character.
	 */
	private static String text(byte[] pdf) throws Exception {
		PdfReader reader = new PdfReader(pdf);
		StringBuilder text = new StringBuilder();
		for (int page = 1; page <= reader.getNumberOfPages(); page++) {
			text.append(new String(reader.getPageContent(page), StandardCharsets.ISO_8859_1));
		}
		return text.toString();
	}

	@Test
	public void userReportWithoutMonthOpensTheUserAgain() throws Exception {
		// the user detail page's report form sent with no month or year chosen
		String page = admin.post("/test", "mod", "reports", "submod", "monthlyuser", "id", "1", "sqlServerId",
				String.valueOf(bes.sqlServer.getId()), "displayname", "W5USER", "monthlies", "novalue", "annuals", "novalue");
		assertEquals(200, admin.response.statusCode());
		assertTrue(page, page.contains("<tr><td>User name</td><td>w5user</td></tr>"));
	}

	@Test
	public void reportPageOffersTheReports() throws Exception {
		// its year lists come from T-SQL (CONVERT with a style number), which the SQL Server stand-in translates
		String page = admin.get("/test?mod=reports");
		assertEquals(200, admin.response.statusCode());
		// Both year lists must be there: the SLA one and the network management one.
		assertTrue(page, page.contains("<select name=\"year\">") && page.contains("<select name=\"year_nm\">"));
	}

	@Test
	public void outOfCoverageListsProvidersAndTheirSilentUsers() throws Exception {
		GregorianCalendar hourAgo = new GregorianCalendar();
		// After this update w5user, last contacted an hour ago, is listed for the provider and
		// w5other is not; the row shows 2 users, 1, and 1 of 2 as 50.
		hourAgo.add(GregorianCalendar.HOUR_OF_DAY, -1);
		user.setLastContactTime(hourAgo);
		bes.registry.getService(BESService.class).updateBESUser(user);

		// The provider name is sent form-encoded: Net+W5BES stands for Net W5BES.
		String page = admin.get("/test?mod=outofcoverage&act=show&provider=Net+W5BES");
		assertEquals(200, admin.response.statusCode());
		assertTrue(page, page.contains("provider=Net W5BES\">Net W5BES</a></td>\n<td>2</td><td>1</td><td>50</td>"));
		assertTrue(page, page.contains(">W5USER</a>"));
		assertFalse(page, page.contains(">W5OTHER</a>"));
	}

	@Test
	public void updatesAreShownAndAcknowledged() throws Exception {
		// The BES runs bundle 12 of 4.1.6, and bundle 14 of the same version is added as known
		// software, so the update page flags the newer one.
		bes.bes.setVersion("4.1.6 (Bundle 12)");
		bes.bes.setMailStoreType(1);
		bes.registry.getService(BESService.class).updateBESServer(bes.bes);
		SoftwareVersionInformation bundle = new SoftwareVersionInformation();
		bundle.setSoftware("BES");
		bundle.setType("BESX");
		bundle.setVersion(4);
		bundle.setSubVersion(1);
		bundle.setServicePack(6);
		bundle.setBundle(14);
		UpdateService updates = bes.registry.getService(UpdateService.class);
		updates.addObject(bundle);

		String page = admin.get("/test?mod=update");
		assertTrue(page, page.contains("<td>W5BES</td><td>4.1.6 (Bundle 12)"));
		// The newer bundle gets a yellow marker and a link to acknowledge it; after acknowledging,
		// the link reads mark as new instead.
		assertTrue(page, page.contains("<img src=\"images/yellow.png\" alt=\"\"> 4.1.6 (Bundle 14) <a href=\"BNator?mod=update&amp;act=ack&amp;id="
				+ bundle.getId() + "\">acknowledge</a>"));
		page = admin.get("/test?mod=update&act=ack&id=" + bundle.getId());
		assertTrue(page, page.contains("4.1.6 (Bundle 14) <a href=\"BNator?mod=update&amp;act=deack&amp;id=" + bundle.getId() + "\">mark as new</a>"));

		// The release notes are a submodule of the same update module.
		page = admin.get("/test?mod=update&submod=releasenotes");
		assertTrue(page, page.contains("<h1>Release notes"));
	}
}
