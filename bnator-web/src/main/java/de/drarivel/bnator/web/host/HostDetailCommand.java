package de.drarivel.bnator.web.host;

import com.drarivel.serviceregistry.ServiceRegistry;

import de.cyranix.materials.HostDBBean;
import de.cyranix.services.host.HostService;
import de.cyranix.services.host.HostServicesFilter;
import de.cyranix.utils.TimesHelper;
import de.cyranix.web.beans.SessionBean;
import de.cyranix.web.datasetproducers.HostDownTimeChartData;
import de.cyranix.web.datasetproducers.HostPingtimeChartData;
import de.cyranix.web.modules.ServletCommand;
import de.cyranix.web.modules.charts.BackgroundColorChartPostProcessor;
import de.cyranix.web.modules.charts.PerformanceChartsCommand;
import de.cyranix.web.modules.detail.HarddiskDetailCreator;
import de.cyranix.web.modules.detail.HostDetailBean;
import de.cyranix.web.modules.detail.HostDetailCreator;
import de.cyranix.web.modules.detail.ServiceActionCommand;
import de.cyranix.web.modules.detail.ServicesDetailCreator;

import java.util.Calendar;
import java.util.GregorianCalendar;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Detail page of one host (/BNator/host?id=&lt;host id&gt;), the page the navigation links the
 * other servers to: host state, downtimes between start and end (default: the last 31 days),
 * services, hard disks, and the ping and downtime charts. With a "type" parameter (and no service
 * action) the host's performance pages are shown instead.
 */
public class HostDetailCommand extends ServletCommand
{
  @Override
  protected void execute(HttpServletRequest req, HttpServletResponse resp) throws Exception
  {
    ServiceRegistry registry = getServiceRegistry();
    HostService hostService = registry.getService(HostService.class);
    SessionBean sessionBean = getSessionBean(req);

    HostDBBean host = hostService.getHost(Long.valueOf(req.getParameter("id")));

    // A service action carries its own "type" (start, stop, restart); it is offered to
    // administrators only.
    if ("service".equals(req.getParameter("act")))
    {
      if (sessionBean.isAdmin())
      {
        executeCommand(new ServiceActionCommand(host.getId()), req, resp);
      }
    }
    else if (req.getParameter("type") != null)
    {
      executeCommand(new PerformanceChartsCommand(host), req, resp);
      return;
    }

    GregorianCalendar end = TimesHelper.getGregorianCalendar(req.getParameter("end"), sessionBean.getTimeZone());
    if (end == null)
    {
      end = new GregorianCalendar(sessionBean.getTimeZone());
    }
    GregorianCalendar start = TimesHelper.getGregorianCalendar(req.getParameter("start"), sessionBean.getTimeZone());
    if (start == null)
    {
      start = (GregorianCalendar) end.clone();
      start.add(Calendar.DAY_OF_MONTH, -31);
    }

    HostDetailBean hostDetails = new HostDetailCreator(registry, host).create();
    hostDetails.setStart(start);
    hostDetails.setEnd(end);
    hostDetails.setDowntimes(hostService.getDowntimes(host.getId(), start, end));
    hostDetails.setTotalDowntimeForInterval(hostService.getTotalDownTimeInMSForInterval(host.getId(), start, end));
    hostDetails.setShowSnmp(host.isSnmpActive());

    // An other server has no product-specific service names, so every service of the host is
    // listed.
    HostServicesFilter filter = new HostServicesFilter();
    filter.add(HostServicesFilter.snStartsWith(""));

    req.setAttribute("host", host);
    req.setAttribute("hostDetails", hostDetails);
    req.setAttribute("servicesDetails", new ServicesDetailCreator(registry, host, filter, sessionBean.isAdmin()).create());
    req.setAttribute("harddiskDetails", new HarddiskDetailCreator(registry, host).create());
    req.setAttribute("HostDownTimeView", new HostDownTimeChartData(registry));
    req.setAttribute("HostPingtimeView", new HostPingtimeChartData(registry, sessionBean.getTimeZone()));
    req.setAttribute("chartPostProcessor", new BackgroundColorChartPostProcessor());

    logUserAction(req, "view host " + host.getHost());
    forwardJSP(req, resp, "/detail/hostdetail.jsp");
  }
}
