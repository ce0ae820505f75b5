/*
 * Serves the BES overview. doWork loads the active BES servers, sorts them with
 * ServerHostnameComparator, and passes them to doOverview (status table) or doCharts (chart form).
 * Each path builds a fresh OverviewBean, stores it as the "overviewBean" request attribute, logs
 * the user action and forwards to its JSP. An admin with no active servers is sent to AdminServlet
 * instead.
 */
package de.cyranix.web.modules.overview;

import com.drarivel.serviceregistry.ServiceRegistry;

import de.cyranix.domainvalues.HostStatus;
import de.cyranix.materials.HostDBBean;
import de.cyranix.materials.bes.BESServerDBBean;
import de.cyranix.materials.bes.BESServerStatsDBBean;
import de.cyranix.services.ConfigService;
import de.cyranix.services.bes.BESService;
import de.cyranix.services.bes.LogService;
import de.cyranix.services.host.HostService;
import de.cyranix.utils.TimesHelper;
import de.cyranix.web.beans.SessionBean;
import de.cyranix.web.datasetproducers.OverviewStatsChartData;
import de.cyranix.web.modules.WebServlet;
import de.cyranix.web.modules.charts.BackgroundColorChartPostProcessor;
import de.cyranix.web.modules.detail.BESDetailBean;
import de.cyranix.web.services.StatusService;
import de.cyranix.web.utils.ServerHostnameComparator;

import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.LinkedList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class OverviewServlet extends WebServlet {
	
	private static final long serialVersionUID = 3258128042420286514L;

	@Override
	protected void doWork(HttpServletRequest req, HttpServletResponse resp)
			throws Exception {
		SessionBean sessionBean = getSessionBean(req);
		
		BESService besService = getServiceRegistry().getService(BESService.class);
		BESServerDBBean[] besServers = besService.getActiveBESServers();
		
		// Only admins are redirected here. A non-admin with zero active servers falls through and
		// gets an overview with no rows.
		if (besServers.length == 0 && sessionBean.isAdmin()) {
			// no active BES were found
			getServletContext().getNamedDispatcher("AdminServlet").forward(req, resp);
			// The forward has already produced the response, so returning here keeps the overview
			// or chart JSP from being forwarded on top of it.
			return;
		}
		
		// Sorting before dispatch gives both views the same server order, and the besDetails
		// arrays keep that order index for index.
		Arrays.sort(besServers, new ServerHostnameComparator());
		
		// Any other value, including a missing submod parameter, shows the tabular overview.
		if ("charts".equals(req.getParameter("submod")))
			doCharts(req, resp, besServers);
		else
			doOverview(req, resp, besServers);
		
	}
	
	private void doOverview(HttpServletRequest req, HttpServletResponse resp, BESServerDBBean[] besServers) throws Exception {
		
		ServiceRegistry registry = getServiceRegistry();
		
		HostService hostService = registry
				.getService(HostService.class);
		
		BESService besService = registry
		    .getService(BESService.class);
		
		LogService logService = registry
		    .getService(LogService.class);
		
		ConfigService configService = registry
		    .getService(ConfigService.class);
		
		// The thresholds are read once per request. A value of zero or below disables that warning
		// colour, because the checks below test threshold > 0 first.
		int userCountThreshold = configService
		    .getIntegerValue(ConfigService.ConfigKey.USER_COUNT_THRESHOLD);
		
		int pendingMsgsThreshold = configService
		    .getIntegerValue(ConfigService.ConfigKey.PENDING_MESSAGES_THRESHOLD);
		
		// The config value is cast unchecked to a list of strings and passed as the filters when
		// counting unacknowledged log entries.
		@SuppressWarnings("unchecked")
		List<String> filters = (List<String>) configService
		    .getValue(ConfigService.ConfigKey.ERROR_NUMBER_FILTERS);
		
		OverviewBean overviewBean = new OverviewBean();
		
		//get information of each BES server
		BESDetailBean[] besDetails = new BESDetailBean[besServers.length];
		// Each server costs several service calls here: host lookup, user counts, pending
		// messages, last stats, ping status and log count.
		for (int i = 0; i < besServers.length; i++) {
			BESServerDBBean besServer = besServers[i];
			
			HostDBBean hostBean = hostService
			    .getHost(besServer.getHostId());
			
			besDetails[i] = new BESDetailBean();
			besDetails[i].setHostDBBean(hostBean);
			besDetails[i].setBesServerDBBean(besServer);
			besDetails[i].setBesSqlServerId(besServer.getBesSqlServerId());
			besDetails[i].setBesServerId(besServer.getBesId());
			
			besDetails[i].setBesUsers(besService
			    .getBESUserCountByServer(besServer.getBesId(), besServer
			        .getBesSqlServerId()));
			
			besDetails[i].setPendingBesUsers(besService.getPendingBESUserCount(besServer));
			
			besDetails[i].setBesUsersWithoutPin(besService.getBESUserWithoutPinCount(besServer));
			
			besDetails[i].setPendingMessages(besService
                  .getPendingMessagesForBESServerByUserSum(besServer.getBesId(), besServer
					      .getBesSqlServerId()));			
			
			BESServerStatsDBBean besServerStats = besService
			    .getLastBESServerStatsForServer(besServer.getBesId(), besServer.getBesSqlServerId());
			
			besDetails[i].setCurrentBesServerStatsDBBean(besServerStats);
			
			
			
			HostStatus pingStatus = hostService
			    .getPingStatus(hostBean);
			besDetails[i].setPingStatePic(StatusService
			    .getHostStatusImage(pingStatus));				
			
			//These are used for displaying warning colors:
			if (userCountThreshold > 0
			    && besDetails[i].getBesUsers() > userCountThreshold)
				besDetails[i].setUserCountStatePic("yellow.png");
			else
				besDetails[i].setUserCountStatePic("green.png");
			
			// A value must be strictly above the threshold to turn yellow. With a threshold of
			// 100, 150 pending messages give yellow and exactly 100 give green.
			if (pendingMsgsThreshold > 0
			    && besDetails[i].getPendingMessages() > pendingMsgsThreshold)
				besDetails[i].setPendingMsgsStatePic("yellow.png");
			else
				besDetails[i].setPendingMsgsStatePic("green.png");
			
			besDetails[i].setLogFileEntryCount(logService
					.getUnacknowledgedLogFileEntriesCount(besServer.getBesId(),
                    besServer.getBesSqlServerId(), filters, null, null));
			
			// Any unacknowledged log entry at all, even one, marks the server yellow.
			if (besDetails[i].getLogFileEntryCount() > 0)
				besDetails[i].setLogFileEntryCountStatePic("yellow.png");
			else
				besDetails[i].setLogFileEntryCountStatePic("green.png");
			
			// aggregate values:
			overviewBean.addPendingMessagesSum(besDetails[i]
			    .getPendingMessages());
			// Each server's current forwarded and sent counts are read back from its detail bean
			// after the stats bean is set on it. After the loop the overview holds sums across all
			// servers.
			overviewBean.addTotalForwarded(besDetails[i]
			    .getCurrentForwardedMessages());
			overviewBean.addTotalSent(besDetails[i].getCurrentSentMessages());
			overviewBean.addActiveUserCount(besDetails[i].getBesUsers());

		}
		
		// The details are attached only after the loop, so the bean never holds a partly filled
		// array.
		overviewBean.setBesServers(besDetails);
		
		logUserAction(req, "view overview");
		
		req.setAttribute("overviewBean", overviewBean);
		
		getServletContext().getRequestDispatcher("/overview.jsp").forward(req,
				resp);
	}
	
	
	/**
	 * Builds the chart form. The selection and date range come either from submitted parameters or
	 * from defaults. The chart data objects placed in the request fetch their own figures.
	 */
	private void doCharts(HttpServletRequest req, HttpServletResponse resp, BESServerDBBean[] besServers) throws Exception {
		HostService hostService = getServiceRegistry()
		    .getService(HostService.class);
		
		SessionBean session = getSessionBean(req);
		
		
		OverviewBean overviewBean = new OverviewBean();
		// These detail beans carry only the host record and the ids and no counts, because the
		// chart form needs only those.
		BESDetailBean[] besDetails = new BESDetailBean[besServers.length];
		for (int i=0; i<besServers.length; ++i) {
			BESServerDBBean besServer = besServers[i];
			besDetails[i] = new BESDetailBean();
			besDetails[i].setBesServerDBBean(besServer);
			besDetails[i].setBesServerId(besServer.getBesId());
			besDetails[i].setBesSqlServerId(besServer.getBesSqlServerId());
			
			HostDBBean hostBean = hostService
			    .getHost(besServer.getHostId());
			besDetails[i].setHostDBBean(hostBean);
		}
		overviewBean.setBesServers(besDetails);
		GregorianCalendar end;
		GregorianCalendar start;
		LinkedList<Long> selectedServers=new LinkedList<Long>();
		boolean showSum;
		
		// A "show" parameter means the form was submitted. Without it, every server is selected
		// and the last 31 days are shown with sums on.
		if (req.getParameter("show") != null) {
			if (req.getParameter("show")!=null) {				
				String[] ids = req.getParameterValues("bes");
				if (ids!=null) {
                    for (String id : ids) {
                        // Long.valueOf throws NumberFormatException for a non-numeric "bes" value.
                        // If no "bes" values are sent, the selection stays empty.
                        selectedServers.add(Long.valueOf(id));
                    }
				}
			}
			String endString = req.getParameter("end");
			end = TimesHelper.getGregorianCalendar(endString, session.getTimeZone());
			// Setting 23:59:59.999 moves end to the last millisecond of the chosen day, so the
			// whole end day falls inside the range.
			end.set(Calendar.HOUR_OF_DAY, 23);
			end.set(Calendar.MINUTE, 59);
			end.set(Calendar.SECOND, 59);
			end.set(Calendar.MILLISECOND, 999);
			
			String startString = req.getParameter("start");
			start = TimesHelper.getGregorianCalendar(startString, session.getTimeZone());
			// Only a start after the end is corrected: start becomes 31 days before end. A start
			// equal to end is kept.
			if ( start.after(end)) {
				start = (GregorianCalendar)end.clone();
				start.add(Calendar.DATE, -31);
			}
			
			// The sum flag depends only on whether a "sum" parameter is present, whatever its
			// value.
			showSum = req.getParameter("sum") != null;
		} else {
			for (BESDetailBean besDetail : besDetails) {
				// The default selection is filled with each server's host id, whereas a submitted
				// selection uses the "bes" parameter values.
				selectedServers.add(besDetail.getBesServerDBBean().getHostId());
			}
			
			overviewBean.setSelectedServers(selectedServers);
			// The default end is the current time in the user's time zone, moved below to the last
			// millisecond of today.
			end = new GregorianCalendar(session.getTimeZone());
			end.set(Calendar.HOUR_OF_DAY, 23);
			end.set(Calendar.MINUTE, 59);
			end.set(Calendar.SECOND, 59);
			end.set(Calendar.MILLISECOND, 999);
			
			start = (GregorianCalendar)end.clone();
			start.add(Calendar.DATE, -31);
			showSum = true;
		}
		
		overviewBean.setSelectedServers(selectedServers);
		overviewBean.setStart(start);
		overviewBean.setEnd(end);
		overviewBean.setShowSum(showSum);
		
		logUserAction(req, "view overview charts");
		
		// Each chart gets its own OverviewStatsChartData built on the service registry.
		req.setAttribute("overviewUserCount", new OverviewStatsChartData(getServiceRegistry()));
		req.setAttribute("overviewMessagesForwarded", new OverviewStatsChartData(getServiceRegistry()));
		req.setAttribute("overviewMessagesSent", new OverviewStatsChartData(getServiceRegistry()));
		req.setAttribute("chartPostProcessor", new BackgroundColorChartPostProcessor());
		req.setAttribute("overviewBean", overviewBean);
		
		getServletContext().getRequestDispatcher("/overviewcharts.jsp").forward(req, resp);
	}
}
