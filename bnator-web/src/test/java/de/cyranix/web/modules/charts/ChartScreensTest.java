/*
 * Requests the chart pages of the web app as an admin and counts the chart images each page holds:
 * the overview and its chart page with a date range, the charts page, the charts of one BES by
 * type and with form options, the mail server's message flow and one user's traffic and message
 * charts. The test BES is built once per class and all tests share one admin Browser. One test
 * also stores BES statistics and calls the day chart's dataset producer directly to check the
 * values it plots.
 */
package de.cyranix.web.modules.charts;

import static org.junit.Assert.*;

import de.cyranix.materials.User;
import de.cyranix.materials.bes.BESServerStatsDBBean;
import de.cyranix.services.bes.BESService;
import de.cyranix.web.TestBES;
import de.cyranix.web.WebApp;
import de.cyranix.web.WebApp.Browser;
import de.cyranix.web.datasetproducers.BESServerDayMsgChartData;

import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;

import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The overview and its charts, the charts page, the BES charts, the mail server's message
 * flow chart and a user's traffic and message charts; each chart image is fetched from cewolf's
 * renderer in the page's session.
 */
public class ChartScreensTest {

	/**
	 * Admin session shared by all tests of this class.
	 */
	private static Browser browser;

	@BeforeClass
	public static void login() throws Exception {
		TestBES.create();
		browser = new Browser("w2admin", User.Type.ADMIN);
	}

	@Test
	public void overviewListsTheBESAndItsCharts() throws Exception {
		String overview = browser.get("/test?mod=overview");
		assertTrue(overview, overview.contains("besid=" + TestBES.bes.getId() + "\">WEBBES</a>") && overview.contains("<td>webbes</td>"));

		String charts = browser.get("/test?mod=overview&submod=charts");
		assertTrue(charts, charts.contains("value=\"" + TestBES.host.getId() + "\" checked> WEBBES"));
		// browser.charts gives the number of charts on the page; the overview's chart page has
		// three.
		assertEquals(3, browser.charts(charts));
		// Dates are sent as dd.MM.yyyy; after this post the host box is no longer checked but the
		// start date is kept.
		charts = browser.post("/test", "mod", "overview", "submod", "charts", "start", "01.01.2020", "end", "31.01.2020", "show", "Show");
		assertTrue(charts, charts.contains("value=\"" + TestBES.host.getId() + "\"> WEBBES") && charts.contains("value=\"01.01.2020\""));
		assertEquals(3, browser.charts(charts));
	}

	@Test
	public void chartsPageShowsItsPieCharts() throws Exception {
		assertEquals(4, browser.charts(browser.get("/test/charts")));
	}

	@Test
	public void besChartsOfEachType() throws Exception {
		String path = "/test/bes/" + TestBES.bes.getId() + "/charts";
		String charts = browser.get(path);
		assertTrue(charts, charts.contains("Charts: WEBBES"));
		assertEquals(4, browser.charts(charts));
		// Each chart type is requested on the same path and has to show at least one chart.
		for (String type : new String[] { "day", "month", "pending", "usercount", "msgflow", "mailroundtrip" }) {
			String page = browser.get(path + "?type=" + type);
			assertTrue(type + ": " + page, browser.charts(page) > 0);
		}
		// the month chart's form: cumulative lines instead of bars
		String month = browser.post(path, "type", "month", "start", "01.01.2020", "end", "31.01.2020", "sent", "sent", "cummulative",
				"cummulative", "go", "Go");
		// The form comes back with the chosen options checked and shows a single chart.
		assertTrue(month, month.contains("value=\"cummulative\" checked") && month.contains("value=\"sent\" checked"));
		assertEquals(1, browser.charts(month));
		String users = browser.post(path, "type", "usercount", "usercount", "usercount", "go", "Go");
		assertTrue(users, users.contains("value=\"usercount\" checked"));
		assertEquals(1, browser.charts(users));

		// the day chart plots at each sample the change since the sample before
		GregorianCalendar day = new GregorianCalendar();
		// Samples start at 10 o'clock today, at 0, 5 and 10 minutes (300000 ms apart).
		day.set(GregorianCalendar.HOUR_OF_DAY, 10);
		// Running totals: the deltas are 130 - 100 = 30 and 190 - 130 = 60, which the asserts
		// below expect at series positions 0 and 1.
		long[] forwardedTotals = { 100, 130, 190 };
		for (int i = 0; i < forwardedTotals.length; i++) {
			BESServerStatsDBBean stats = new BESServerStatsDBBean();
			// A BES server id of its own, 77, which the parameters below select.
			stats.setBesServerId(77L);
			stats.setBesSqlServerId(TestBES.sqlServer.getId());
			stats.setInsertTime(new Date(day.getTimeInMillis() + i * 300000L));
			stats.setMsgsForwarded(forwardedTotals[i]);
			WebApp.registry().getService(BESService.class).addBESServerStats(stats);
		}
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("BESServerId", 77L);
		params.put("BESSqlServerId", TestBES.sqlServer.getId());
		params.put("Day", day);
		params.put("LanguageType", 0);
		// The producer is called without a page; its dataset is a TimeSeriesCollection whose first
		// series holds the forwarded counts.
		TimeSeries forwarded = ((TimeSeriesCollection) new BESServerDayMsgChartData(WebApp.registry()).produceDataset(params)).getSeries(0);
		assertEquals(30, forwarded.getValue(0).intValue());
		assertEquals(60, forwarded.getValue(1).intValue());
	}

	@Test
	public void mailServerMessageFlowAndUserCharts() throws Exception {
		String flow = browser.get("/test?mod=maildetail&mailServerId=" + TestBES.exchange.getId() + "&type=msgflow");
		assertTrue(flow, browser.charts(flow) > 0);
		String user = "/test?mod=userdetail&id=" + TestBES.users[0].getId() + "&act=showchart&type=";
		String traffic = browser.get(user + "traffic");
		assertTrue(traffic, traffic.contains("Web User 1"));
		assertEquals(1, browser.charts(traffic));
		// The sum and mdsto options are passed on the URL and come back checked, still as one
		// chart.
		traffic = browser.get(user + "traffic&go=Go&sum=sum&mdsto=mdsto");
		assertTrue(traffic, traffic.contains("value=\"mdsto\" checked"));
		assertEquals(1, browser.charts(traffic));
		assertEquals(1, browser.charts(browser.get(user + "msgs")));
	}
}
