/*
 * Builds the log page for one BES server, whose server bean is fixed at construction while
 * everything else is read per request. Admins may first add or remove error-number filters in the
 * shared configuration. Admins, or users with admin rights on this server, may then acknowledge
 * entries by page, all, error number or single id. Counts, the current page of unacknowledged
 * entries and the service list are then put into a BESLogsBean, which goes to a JSP. Filter
 * changes come before acknowledgement and acknowledgement comes before counting, so the page shown
 * already reflects both.
 */
package de.cyranix.web.modules.detail;

import com.drarivel.bnator.web.JSPCommand;
import com.drarivel.bnator.web.ServletCommand;

import de.cyranix.db.materials.BESServerUserRightsDBBean;
import de.cyranix.db.materials.LogDBBean;
import de.cyranix.materials.bes.BESServerDBBean;
import de.cyranix.services.ConfigService;
import de.cyranix.services.ItemNotFoundException;
import de.cyranix.services.UserService;
import de.cyranix.services.bes.LogService;
import de.cyranix.web.beans.SessionBean;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class BESLogsCommand extends ServletCommand {
	
	private BESServerDBBean besServer;
	
	public BESLogsCommand(BESServerDBBean besServer) {
		this.besServer = besServer;
	}
	
	@Override
	public ServletCommand execute(HttpServletRequest req, HttpServletResponse resp) {
		ConfigService configservice = getServiceRegistry().getService(ConfigService.class);
		LogService logService = getServiceRegistry().getService(LogService.class);
		UserService userService = getServiceRegistry().getService(UserService.class);
		
		SessionBean sessionBean = getSessionBean(req);
		BESServerUserRightsDBBean besRights = userService.getBESServerUserRights(sessionBean.getUserId(), besServer
				.getBesId(), besServer.getBesSqlServerId());
		String searchString = req.getParameter("searchString");
		// An empty search box is normalised to null, so the log service gets one "no search" value
		// instead of two.
		if (searchString == null || searchString.length() == 0)
			searchString = null;
		String selectedService = req.getParameter("service");
		// The value "ALL" from the service drop-down means the same as no parameter: no
		// restriction by service.
		if (selectedService == null || selectedService.length() == 0 || "ALL".equals(selectedService))
			selectedService = null;

		List<String> filters = (List<String>) configservice.getValue(ConfigService.ConfigKey.ERROR_NUMBER_FILTERS);
		if (sessionBean.isAdmin()) {
			if ("filterlog".equals(req.getParameter("act")) && req.getParameter("errornumber") != null) {
				String filter = req.getParameter("errornumber");
				configservice.addLogFileFilter(filter);
				logUserAction(req, "add log filter " + filter + " on BESServer " + besServer.getName());
				// The list is re-read after the change so that acknowledgement, counts and the
				// page below all use the updated filters.
				filters = (List<String>) configservice.getValue(ConfigService.ConfigKey.ERROR_NUMBER_FILTERS);
			}
			if ("removefilter".equals(req.getParameter("act")) && req.getParameter("filter") != null) {
				String filter = req.getParameter("filter");
				configservice.removeLogFileFilter(filter);
				logUserAction(req, "remove log filter " + filter + " on BESServer " + besServer.getName());
				filters = (List<String>) configservice.getValue(ConfigService.ConfigKey.ERROR_NUMBER_FILTERS);
			}
		}
		
		BESLogsBean bean = new BESLogsBean();
		bean.setBesServer(besServer);

		bean.setLogFilter(filters.toArray(new String[filters.size()]));
		bean.setSearchString(searchString);
		bean.setSelectedService(selectedService);

		int showNumErrors = configservice.getIntegerValue(ConfigService.ConfigKey.SHOW_NUM_ERRORS);

		int page = 0;
		
		// The request page is 1-based and the internal index is 0-based, so page=3 becomes 2 and
		// an offset of 2 * showNumErrors. A non-numeric value throws NumberFormatException.
		if (req.getParameter("page") != null)
			page = Integer.parseInt(req.getParameter("page")) - 1;
		
		if ((sessionBean.isAdmin() || besRights.isAllowAdmin()) && "acklog".equals(req.getParameter("act"))) {
			// Log-Einträge bestätigen
			if (req.getParameter("scope")!=null) {
				if (req.getParameter("scope").equals("page")) {
					// Acknowledges exactly the slice the user was shown, using the same offset,
					// length, filters, search and service as the listing query. It uses the page
					// index before it is clamped below.
					logService.acknowledgeLogEntries(besServer.getBesId(), besServer.getBesSqlServerId(), page
							* showNumErrors, showNumErrors, filters, searchString, selectedService);
					logUserAction(req, "acknowledge log entries on BESServer "+besServer.getName());
				} else if (req.getParameter("scope").equals("all")) {
					logService.acknowledgeAllLogEntries(besServer.getBesId(), besServer.getBesSqlServerId(), filters,
							searchString, selectedService);
					logUserAction(req, "acknowledge all log entries on BESServer "+besServer.getName());
				} else if (req.getParameter("scope").equals("errornumber") && req.getParameter("errornumber")!=null) {
					String errorNumber = req.getParameter("errornumber");
					// Unlike the page and all scopes, this call gets no error-number filter list,
					// only the error number, search and service.
					logService.acknowledgeLogErrorEntries(besServer.getBesId(), besServer.getBesSqlServerId(), errorNumber,
									searchString, selectedService);
					logUserAction(req, "acknowledge log entries for error with number "+errorNumber+" on BESServer "+besServer.getName());
				}
			} else if (req.getParameter("logid")!=null) {
				Long logId = new Long(Long.parseLong(req.getParameter("logid")));
				// An id that no longer exists is ignored, and in that case no user action is
				// logged.
				try {
					logService.acknowledgeLogEntry(logId);
					logUserAction(req, "acknowledge log entry with id "+logId+" on BESServer "+besServer.getName());
				} catch (ItemNotFoundException e) {
					// do nothing
				}
			}
		}
		bean.setLogFileCount(logService.getUnacknowledgedLogFileEntriesCount(besServer.getBesId(), besServer
				.getBesSqlServerId(), filters, searchString, selectedService));
		// Rounds up so that a partial page counts: 45 entries at 20 per page gives 2.25, which
		// becomes 3 pages.
		bean.setTotalPages((int) Math.ceil((double) bean.getLogFileCount() / (double) showNumErrors));

		if (bean.getTotalPages() == 0) {
			page = 0;
		} else if (page >= bean.getTotalPages()) {
			page = (bean.getTotalPages() > 0 ? bean.getTotalPages() - 1 : 0);
		}

		// Passing an empty filter list counts entries regardless of error-number filters. Search
		// and service still apply, so the JSP can compare this count with the filtered one.
		bean.setLogFileCountUnfiltered(logService.getUnacknowledgedLogFileEntriesCount(besServer.getBesId(), besServer
				.getBesSqlServerId(), new ArrayList<String>(), searchString, selectedService));
		bean
				.setLogFileErrorNumberCounts(logService
						.getLogEntryErrorNumberCounts(besServer.getBesId(), besServer.getBesSqlServerId(),
								searchString, selectedService));
		LogDBBean[] logBeans = logService.getUnacknowledgedLogFileEntries(besServer.getBesId(), besServer
				.getBesSqlServerId(), page * showNumErrors, showNumErrors, filters, searchString, selectedService);
		bean.setLogs(logBeans);
		// The page is stored back as 1-based, matching the request parameter.
		bean.setPage(page + 1);
		bean.setLogsPerPage(showNumErrors);

		// Service-Auswahl
		List<String> services = logService.getServices(besServer.getBesId(), besServer.getBesSqlServerId());
		// Keeps a selected service in the drop-down even when the log service no longer reports
		// it, so the current choice stays visible.
		if (selectedService != null && !services.contains(selectedService))
			services.add(selectedService);

		bean.setServices(services.toArray(new String[services.size()]));

		req.setAttribute("bean", bean);
		logUserAction(req, "show logs on BES "+besServer.getName());
		return new JSPCommand("/detail/bes/beslogs.jsp");
	}
}
