/*
 * Builds the detail page for one PaperIQ server. It reads the "id" parameter, loads the server and
 * then its host through HostService. It feeds that host to the host, services and harddisk detail
 * creators, stores the result as "paperIQDetailBean" and forwards to the server detail JSP.
 */
package de.cyranix.web.modules.paperiq;

import com.drarivel.serviceregistry.ServiceRegistry;

import de.cyranix.materials.HostDBBean;
import de.cyranix.materials.paperiq.PaperIQServer;
import de.cyranix.services.host.HostService;
import de.cyranix.services.paperiq.PaperIQHostServiceFilter;
import de.cyranix.services.paperiq.PaperIQServerService;
import de.cyranix.web.modules.ServletCommand;
import de.cyranix.web.modules.detail.HarddiskDetailCreator;
import de.cyranix.web.modules.detail.HostDetailCreator;
import de.cyranix.web.modules.detail.ServicesDetailCreator;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class PaperIQServerDetailCommand extends ServletCommand {

  @Override
  protected void execute(HttpServletRequest req, HttpServletResponse resp)
      throws Exception {

    ServiceRegistry registry = getServiceRegistry();
    PaperIQServerService paperIQService = registry
        .getService(PaperIQServerService.class);
    HostService hostService = registry
        .getService(HostService.class);

    PaperIQServerDetailBean bean = new PaperIQServerDetailBean();

    // Integer.parseInt throws NumberFormatException when "id" is missing or not numeric, so the
    // page fails before any lookup.
    int id = Integer.parseInt(req.getParameter("id"));

    PaperIQServer server = paperIQService.getObject(id);

    // The host is loaded again through HostService using the server's host id, and that record is
    // what every creator below receives.
    HostDBBean hostbean = hostService.getHost(server.getHost().getId());

    bean.setHostDBBean(hostbean);

    bean.setHostDetails(new HostDetailCreator(registry, hostbean).create());

    bean.setServicesDetails(new ServicesDetailCreator(registry, hostbean,
        new PaperIQHostServiceFilter()).create());

    bean.setHarddiskDetails(new HarddiskDetailCreator(registry, hostbean).create());

    req.setAttribute("paperIQDetailBean", bean);

    forwardJSP(req, resp, "/paperiq/serverdetail.jsp");

  }
}
