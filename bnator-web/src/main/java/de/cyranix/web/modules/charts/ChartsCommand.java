/*
 * Builds the data behind four summary charts and passes it to a JSP page. execute loads the BES
 * servers once, sorts them with ServerHostnameComparator, and hands that one sorted array to three
 * builders; the mail-server builder loads its own list. Each builder fills a chart bean with
 * per-server counts and their total, then stores the bean and a producer wrapping it as request
 * attributes. The background post-processor is stored the same way. Only then are the action
 * logged and the request forwarded to /charts.jsp, so every attribute must be set before
 * forwardJSP.
 */
package de.cyranix.web.modules.charts;

import de.cyranix.materials.HostDBBean;
import de.cyranix.materials.bes.BESServerDBBean;
import de.cyranix.materials.bes.BESServerStatsDBBean;
import de.cyranix.materials.mail.MailServer;
import de.cyranix.services.ItemNotFoundException;
import de.cyranix.services.bes.BESService;
import de.cyranix.services.bes.BESServiceException;
import de.cyranix.services.host.HostService;
import de.cyranix.services.host.HostServiceException;
import de.cyranix.services.mail.MailServerService;
import de.cyranix.services.mail.MailServerServiceException;
import de.cyranix.web.datasetproducers.charts.MsgsForwardedChartBean;
import de.cyranix.web.datasetproducers.charts.MsgsForwardedChartProducer;
import de.cyranix.web.datasetproducers.charts.MsgsSentChartBean;
import de.cyranix.web.datasetproducers.charts.MsgsSentChartProducer;
import de.cyranix.web.datasetproducers.charts.UserBESServerChartBean;
import de.cyranix.web.datasetproducers.charts.UserBESServerChartProducer;
import de.cyranix.web.datasetproducers.charts.UserMailServerChartBean;
import de.cyranix.web.datasetproducers.charts.UserMailServerChartProducer;
import de.cyranix.web.modules.ServletCommand;
import de.cyranix.web.utils.ServerHostnameComparator;

import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ChartsCommand extends ServletCommand
{
	protected void execute(HttpServletRequest req, HttpServletResponse resp) throws Exception
	{
		BESService besService = getServiceRegistry().getService(BESService.class);

		BESServerDBBean[] besServers = besService.getBESServers();
		// Sorts in place before any builder runs, so all three BES charts get the servers in the
		// same hostname order.
		Arrays.sort(besServers, new ServerHostnameComparator());

		// execute has no catch, so a service exception from any builder leaves the method. The
		// remaining charts are not built and the page is not forwarded.
		createUserBESServerChart(req, besServers);
		createUserMailServerChart(req);
		createMsgsForwardedChart(req, besServers);
		createMsgsSentChartProducer(req, besServers);
		// Uses the no-argument constructor, so the charts get the default background colour.
		req.setAttribute("chartPostProcessor", new BackgroundColorChartPostProcessor());

		this.logUserAction(req, "view charts");
		this.forwardJSP(req, resp, "/charts.jsp");
	}

	/**
	 * Asks the BES service for the active user count of each server, keyed by its BES id and SQL
	 * server id, and stores the per-server map and the sum in the bean.
	 */
	private void createUserBESServerChart(HttpServletRequest req, BESServerDBBean[] besServers) throws BESServiceException
	{
		BESService besService = getServiceRegistry().getService(BESService.class);

		UserBESServerChartBean bean = new UserBESServerChartBean();

		bean.setBesServers(besServers);

		int total = 0;

		// The map keeps no order. Order is carried only by the sorted array already passed to
		// setBesServers.
		Map<BESServerDBBean, Integer> userCounts = new HashMap<BESServerDBBean, Integer>();
		for (BESServerDBBean besServer : besServers)
		{
			int userCount = besService.getActiveBESUserCount(besServer.getBesId(), besServer.getBesSqlServerId());
			userCounts.put(besServer, userCount);
			// For example, two servers with 40 and 60 active users give map entries of 40 and 60
			// and a total of 100.
			total += userCount;
		}
		bean.setUserCounts(userCounts);
		bean.setTotalUsers(total);

		req.setAttribute("UserBESServerChartBean", bean);
		req.setAttribute("UserBESServerChartProducer", new UserBESServerChartProducer(bean));
	}

	/**
	 * Counts active BES users per mail server, resolves a host name for each server, sorts the
	 * servers by that name, and publishes the bean and its producer.
	 */
	private void createUserMailServerChart(HttpServletRequest req) throws MailServerServiceException, BESServiceException,
			HostServiceException, ItemNotFoundException
	{
		HostService hostService = getServiceRegistry().getService(HostService.class);
		BESService besService = getServiceRegistry().getService(BESService.class);
		MailServerService mailServerService = getServiceRegistry().getService(MailServerService.class);

		UserMailServerChartBean bean = new UserMailServerChartBean();

		MailServer[] mailServers = mailServerService.getMailServers();

		// Declared final so the anonymous comparator below may read it, as Java requires for
		// locals captured by an anonymous class.
		final Map<MailServer, String> hostNames = new HashMap<MailServer, String>();
		Map<MailServer, Integer> userCounts = new HashMap<MailServer, Integer>();
		int total = 0;
		for (MailServer mailServer : mailServers)
		{
			int count = besService.getActiveBESUserCountForMailServer(mailServer.getId());
			userCounts.put(mailServer, count);
			total += count;

			// Both branches store a name, so every mail server has an entry by the time the
			// comparator runs.
			if (mailServer.getHostId() != null)
			{
				// A failed host lookup leaves the method as one of its declared exceptions and
				// stops the page.
				HostDBBean host = hostService.getHost(mailServer.getHostId());
				hostNames.put(mailServer, host.getHost());
			}
			else
			{
				hostNames.put(mailServer, "Unknown");
			}
		}

		// Must run after the loop because the comparator reads names filled in there. The
		// comparison ignores case, so alpha sorts before Beta, and Unknown sorts among the real
		// names.
		Arrays.sort(mailServers, new Comparator<MailServer>()
		{

			public int compare(MailServer o1, MailServer o2)
			{
				return hostNames.get(o1).compareToIgnoreCase(hostNames.get(o2));
			}

		});

		bean.setMailServers(mailServers);
		bean.setUserCounts(userCounts);
		bean.setHostNames(hostNames);
		bean.setTotalUsers(total);

		req.setAttribute("UserMailServerChartBean", bean);
		req.setAttribute("UserMailServerChartProducer", new UserMailServerChartProducer(bean));
	}

	/**
	 * Reads the forwarded-message count from the stats record the service returns for each server,
	 * and stores the per-server counts and their sum.
	 */
	private void createMsgsForwardedChart(HttpServletRequest req, BESServerDBBean[] besServers) throws BESServiceException
	{
		BESService besService = getServiceRegistry().getService(BESService.class);

		MsgsForwardedChartBean bean = new MsgsForwardedChartBean();

		bean.setBesServers(besServers);

		int total = 0;

		Map<BESServerDBBean, Long> mailCounts = new HashMap<BESServerDBBean, Long>();
		for (BESServerDBBean besServer : besServers)
		{
			BESServerStatsDBBean statsBean = besService.getLastBESServerStatsForServer(besServer.getBesId(), besServer
					.getBesSqlServerId());

			long mails = statsBean.getMsgsForwarded();
			mailCounts.put(besServer, mails);

			// Sums each server's count, for example 1200 and 800 forwarded give a total of 2000.
			total += mails;
		}
		bean.setMailCounts(mailCounts);
		bean.setTotalMails(total);

		req.setAttribute("MsgsForwardedChartBean", bean);
		req.setAttribute("MsgsForwardedChartProducer", new MsgsForwardedChartProducer(bean));
	}

	/**
	 * Same steps as the forwarded chart, but takes getMsgsSent from each server's stats record and
	 * stores the result under the MsgsSent attribute names.
	 */
	private void createMsgsSentChartProducer(HttpServletRequest req, BESServerDBBean[] besServers) throws BESServiceException
	{
		BESService besService = getServiceRegistry().getService(BESService.class);

		MsgsSentChartBean bean = new MsgsSentChartBean();

		bean.setBesServers(besServers);

		int total = 0;

		Map<BESServerDBBean, Long> mailCounts = new HashMap<BESServerDBBean, Long>();
		for (BESServerDBBean besServer : besServers)
		{
			BESServerStatsDBBean statsBean = besService.getLastBESServerStatsForServer(besServer.getBesId(), besServer
					.getBesSqlServerId());

			long mails = statsBean.getMsgsSent();
			mailCounts.put(besServer, mails);
			total += mails;
		}
		bean.setMailCounts(mailCounts);
		bean.setTotalMails(total);

		req.setAttribute("MsgsSentChartBean", bean);
		req.setAttribute("MsgsSentChartProducer", new MsgsSentChartProducer(bean));
	}
}
