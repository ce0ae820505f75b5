/*
 * Serves the detail page of a host that runs BES SQL servers. It loads the host and its SQL
 * servers, collects the hosts of every BES server using them and picks up database versions. Along
 * the way it decides whether the user may view the page. Denied users are forwarded to the
 * access-denied page. Otherwise an admin service action may run, then host, service and hard-disk
 * details are added and the bean goes to the JSP.
 */
package de.cyranix.web.modules.detail;

import com.drarivel.serviceregistry.ServiceRegistry;

import de.cyranix.db.materials.BESSqlServerUserRightsDBBean;
import de.cyranix.materials.BESSqlServerDBBean;
import de.cyranix.materials.HostDBBean;
import de.cyranix.materials.bes.BESServerDBBean;
import de.cyranix.services.ItemNotFoundException;
import de.cyranix.services.LanguageService;
import de.cyranix.services.UserService;
import de.cyranix.services.bes.BESService;
import de.cyranix.services.bes.MSSQLHostServiceFilter;
import de.cyranix.services.host.HostService;
import de.cyranix.services.host.HostServicesFilter;
import de.cyranix.web.beans.AccessDeniedBean;
import de.cyranix.web.beans.SessionBean;
import de.cyranix.web.modules.WebServlet;

import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public class BESSQLDetailServlet extends WebServlet {
	private static final long serialVersionUID = 3978709501765302069L;
	private final Logger logger = Logger.getLogger(BESSQLDetailServlet.class);
	
	@Override
	protected void doWork(HttpServletRequest req, HttpServletResponse resp) throws Exception {	
		
		BESSQLDetailBean bessqlDetailBean = new BESSQLDetailBean();

		// The session is expected to hold a SessionBean, because it is read without a null check.
		SessionBean sessionBean = (SessionBean) req.getSession().getAttribute("sessionBean");

		ServiceRegistry registry = getServiceRegistry();
		HostService hostService = registry.getService(HostService.class);
		BESService besService = registry.getService(BESService.class);
		UserService userService = registry.getService(UserService.class);
		// Without an id the empty bean is forwarded, and no permission check or lookup happens.
		if (req.getParameter("id") != null) {
			// A non-numeric id throws NumberFormatException out of doWork.
			Long hostId = new Long(Long.parseLong(req.getParameter("id")));
			try {
				HostDBBean hostbean = hostService.getHost(hostId);
				bessqlDetailBean.setHostName(hostbean.getHost());

				ArrayList<HostDBBean> result = new ArrayList<HostDBBean>();
				// Admins are always allowed to view. Others are allowed if they have the view
				// right on at least one SQL server of the host.
				boolean allowedToView = sessionBean.isAdmin();
				String dbVersion = "";
				String msdeVersion = "";

				// Alle SQL-Server mit hostID auslesen
				BESSqlServerDBBean[] sqlServersDBBean = besService.getBESSqlServersByHostId(hostId);				
				
				for (int i=0; i<sqlServersDBBean.length; i++) {
					BESSqlServerDBBean bean = sqlServersDBBean[i];
					
					BESSqlServerUserRightsDBBean sqlRights = userService.getSQLServerUserRights(sessionBean.getUserId(), bean.getId());
					// The OR accumulates, so a view right on any one SQL server of this host opens
					// the whole page.
					allowedToView = allowedToView || sqlRights.isAllowView();
					
					BESServerDBBean[] besServers = besService.getBESServersBySqlServerId(bean.getId());
					// Hosts ermitteln, die Teil des BESClusters sind
					for (int j=0; j<besServers.length; j++){
						BESServerDBBean element = besServers[j];
						// Each lookup can throw ItemNotFoundException. That skips the rest of this
						// block, so the JSP gets a bean holding only what was set before the
						// throw.
						result.add(hostService.getHost(element.getHostId()));
					}
					
					// DatenbankVersion und MSDEVersion ermitteln
					if (bean.getDbVersion() != null)
						dbVersion = bean.getDbVersion();
					if (bean.getMsdeVersion() != null)
						msdeVersion = bean.getMsdeVersion();
				}
				
				bessqlDetailBean.setDbVersion(dbVersion);
				bessqlDetailBean.setMsdeVersion(msdeVersion);
				// If the host has no SQL servers, the loop never runs and a non-admin is refused.
				if (!allowedToView) {
					// User ist nicht autorisiert auf dieses Modul zuzugreifen
					AccessDeniedBean accessDeniedBean = new AccessDeniedBean();
					accessDeniedBean.setMessage(LanguageService.getString(sessionBean.getLanguageType(), "accessdenied.sql", new Object[0]));
					req.setAttribute("accessDeniedBean", accessDeniedBean);
					getServletContext().getRequestDispatcher("/accessdenied.jsp").forward(req, resp);
					return;
				}
				
				// The service action runs before the detail creators, so the services and status
				// shown afterwards are read after the action.
				if (sessionBean.isAdmin() && "service".equals(req.getParameter("act"))) {
					executeCommand(new ServiceActionCommand(hostId), req, resp);
				}

				HostDBBean[] resultArray = result.toArray(new HostDBBean[result.size()]);
				bessqlDetailBean.setAffectedBesServers(resultArray);
				bessqlDetailBean.setDatabases(sqlServersDBBean);
				
				bessqlDetailBean.setHostDBBean(hostbean);				
				bessqlDetailBean.setHostDetails(new HostDetailCreator(registry, hostbean).create());
				// The services section is built with an MSSQLHostServiceFilter handed to the
				// services creator, not the unfiltered list.
				HostServicesFilter filter = new MSSQLHostServiceFilter();
				bessqlDetailBean.setServicesDetails(new ServicesDetailCreator(registry, hostbean, filter).create());
				bessqlDetailBean.setHarddiskDetails(new HarddiskDetailCreator(registry, hostbean).create());
				logUserAction(sessionBean.getUsername(), "view BESSqlServer " + bessqlDetailBean.getHostName());
			} catch (ItemNotFoundException e) {
				// The page is still forwarded below with whatever the bean held at that point.
				logger.error("<BESSQLDetailServlet> host not found", e);
			}
		}
		
		req.setAttribute("besSqlDetailBean", bessqlDetailBean);
		getServletContext().getRequestDispatcher("/detail/bessqldetail.jsp").forward(req, resp);	
	}
}
