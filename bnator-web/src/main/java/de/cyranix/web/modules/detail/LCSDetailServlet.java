/*
 * Serves the detail page of one LCS server, chosen by the id parameter. doWork loads the server
 * and its host and runs a service action when act is service and the permission check returns. It
 * then builds the host, services and harddisk sections, stores the bean as lcsDetailBean and
 * forwards to the lcsdetail JSP. Unlike the Idokorro page, it has no paging or sub-views.
 */
package de.cyranix.web.modules.detail;

import com.drarivel.serviceregistry.ServiceRegistry;

import de.cyranix.materials.HostDBBean;
import de.cyranix.materials.lcs.LCSPermissions;
import de.cyranix.materials.lcs.LCSServer;
import de.cyranix.services.PermissionService;
import de.cyranix.services.host.HostService;
import de.cyranix.services.lcs.LCSHostServiceFilter;
import de.cyranix.services.lcs.LCSServerService;
import de.cyranix.web.modules.WebServlet;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class LCSDetailServlet extends WebServlet {

	private static final long serialVersionUID = -5046921478350060245L;

	@Override
	protected void doWork(HttpServletRequest req, HttpServletResponse resp) throws Exception {
		ServiceRegistry registry = getServiceRegistry();
		HostService hostService = registry.getService(HostService.class);
		LCSServerService lcsServerService = registry.getService(LCSServerService.class);
		PermissionService permissionService = registry.getService(PermissionService.class);

		LCSDetailBean bean = new LCSDetailBean();

		int id = Integer.parseInt(req.getParameter("id"));
		LCSServer server = lcsServerService.getObject(id);
		HostDBBean hostbean = hostService.getHost(server.getHost().getId());

		// The command runs only after checkPermissions returns for view plus administrate on this
		// server. It runs before the sections are built, so they show the state after the action.
		if ("service".equals(req.getParameter("act"))) {
			LCSPermissions permissions = new LCSPermissions();
			permissions.setView(true);
			permissions.setAdministrate(true);
			permissions.setTarget(server);
			permissionService.checkPermissions(permissions);
			this.executeCommand(new ServiceActionCommand(server.getHost().getId()), req, resp);
		}

		bean.setHostDBBean(hostbean);
		bean.setHostDetails(new HostDetailCreator(registry, hostbean).create());
		// The services section receives an LCSHostServiceFilter, where the Idokorro servlet passes
		// its own filter.
		bean.setServicesDetails(new ServicesDetailCreator(registry, hostbean, new LCSHostServiceFilter()).create());
		bean.setHarddiskDetails(new HarddiskDetailCreator(registry, hostbean).create());

		req.setAttribute("lcsDetailBean", bean);
		this.getServletContext().getRequestDispatcher("/detail/lcsdetail.jsp").forward(req, resp);
	}
}
