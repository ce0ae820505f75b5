/*
 * Serves the detail page of one Idokorro server, chosen by the id request parameter. doWork loads
 * the server and its host and, if asked, runs a service action after a permission check. It then
 * fills an IdokorroDetailBean with the host sections and server facts and loads one page of users,
 * managed hosts or log entries depending on submod. The bean is stored as the idokorroDetailBean
 * request attribute and the request is forwarded to the idokorrodetail JSP.
 */
package de.cyranix.web.modules.detail;

import com.drarivel.serviceregistry.ServiceRegistry;

import de.cyranix.materials.HostDBBean;
import de.cyranix.materials.bes.BESUserDBBean;
import de.cyranix.materials.idokorro.IdokorroLogEntry;
import de.cyranix.materials.idokorro.IdokorroManagedHost;
import de.cyranix.materials.idokorro.IdokorroPermissions;
import de.cyranix.materials.idokorro.IdokorroServer;
import de.cyranix.materials.idokorro.IdokorroUser;
import de.cyranix.services.ItemNotFoundException;
import de.cyranix.services.PermissionService;
import de.cyranix.services.bes.BESService;
import de.cyranix.services.host.HostService;
import de.cyranix.services.idokorro.IdokorroHostServiceFilter;
import de.cyranix.services.idokorro.IdokorroServerService;
import de.cyranix.web.modules.WebServlet;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class IdokorroDetailServlet extends WebServlet {
	/**
	 * The row count for each of the three lists, and also the size a page must reach for showNext
	 * to be set.
	 */
	private static final int PAGE_SIZE = 20;

	private static final long serialVersionUID = -5046921478350060245L;

	@Override
	protected void doWork(HttpServletRequest req, HttpServletResponse resp) throws Exception {
		ServiceRegistry registry = getServiceRegistry();
		HostService hostService = registry.getService(HostService.class);
		BESService besService = registry.getService(BESService.class);
		IdokorroServerService idokorroServerService = registry.getService(IdokorroServerService.class);
		PermissionService permissionService = registry.getService(PermissionService.class);

		IdokorroDetailBean bean = new IdokorroDetailBean();

		// A missing or non-numeric id makes Integer.parseInt throw NumberFormatException. The host
		// is then loaded again through HostService using the id of the server's host.
		int id = Integer.parseInt(req.getParameter("id"));
		IdokorroServer server = idokorroServerService.getObject(id);
		HostDBBean hostbean = hostService.getHost(server.getHost().getId());

		// The command runs only after checkPermissions returns for view and administrate rights on
		// this server. Because it runs before the bean is built, the sections below reflect the
		// state after the action.
		if ("service".equals(req.getParameter("act"))) {
			IdokorroPermissions permissions = new IdokorroPermissions();
			permissions.setView(true);
			permissions.setAdministrate(true);
			permissions.setTarget(server);
			permissionService.checkPermissions(permissions);
			this.executeCommand(new ServiceActionCommand(server.getHost().getId()), req, resp);
		}

		bean.setHostDBBean(hostbean);
		bean.setServer(server);
		bean.setHostDetails(new HostDetailCreator(registry, hostbean).create());
		// The services section is built with an IdokorroHostServiceFilter; the LCS servlet passes
		// its own filter at this point.
		bean.setServicesDetails(new ServicesDetailCreator(registry, hostbean, new IdokorroHostServiceFilter()).create());
		bean.setHarddiskDetails(new HarddiskDetailCreator(registry, hostbean).create());

		bean.setSerial(server.getSerial());
		bean.setVersion(server.getVersion());
		bean.setLicensedHosts(server.getLicensedHosts());
		bean.setUserCount(idokorroServerService.getUsersCount(server));
		bean.setManagedHostCount(idokorroServerService.getManagedHostsCount(server));

		// start defaults to 0 when the parameter is absent. For example, start=20 sets showPrev
		// and start=0 leaves it false.
		int start = 0;
		if (req.getParameter("start") != null)
			start = Integer.parseInt(req.getParameter("start"));

		bean.setPageSize(PAGE_SIZE);
		bean.setStart(start);
		bean.setShowPrev(start > 0);

		// submod chooses the list: userlist is sorted by username, hostlist by hostname, and any
		// other value, or none, shows logs sorted by time descending. With PAGE_SIZE 20, a page of
		// 20 rows sets showNext and a page of 7 rows clears it.
		if ("userlist".equals(req.getParameter("submod"))) {
			List<IdokorroUser> list = idokorroServerService.getUsers(server, start, PAGE_SIZE, "username");
			bean.setUsers(list);
			bean.setShowNext(list.size() == PAGE_SIZE);
		} else if ("hostlist".equals(req.getParameter("submod"))) {
			List<IdokorroManagedHost> list = idokorroServerService.getManagedHosts(server, start, PAGE_SIZE, "hostname");
			bean.setManagedHosts(list);
			bean.setShowNext(list.size() == PAGE_SIZE);
		} else {
			List<IdokorroLogEntry> list = idokorroServerService.getLogs(server, start, PAGE_SIZE, "time desc");
			for (IdokorroLogEntry log : list) {
				BESUserDBBean besuser = null;
				// Entries that reference a BES user are resolved to the full record. An
				// ItemNotFoundException leaves besuser null, and the entry is still added, so the
				// page keeps every fetched row.
				if (log.getBesUser() != null) {
					try {
						besuser = besService.getBESUser(log.getBesUser().getId());
					} catch (ItemNotFoundException e) {
						// unknown BES user: show the entry without one
					}
				}
				bean.addLog(log, besuser);
			}
			bean.setShowNext(list.size() == PAGE_SIZE);
		}

		req.setAttribute("idokorroDetailBean", bean);
		this.getServletContext().getRequestDispatcher("/detail/idokorrodetail.jsp").forward(req, resp);
	}
}
