/*
 * Serves the host performance pages for one host. The command reads the "type" request parameter
 * and hands "networkusage", "memoryusage", "diskperformance" or "processtime" to a matching
 * method. Any other value, or no value, forwards to an overview JSP that gets all four dataset
 * producers. Each matching method fills a chart bean from the request and stores it, the producer
 * and a background post-processor as request attributes. It then forwards to its own JSP. Every
 * method derives the date range from the request in the same way.
 */
package de.cyranix.web.modules.charts;

import com.drarivel.serviceregistry.ServiceRegistry;

import de.cyranix.materials.HostDBBean;
import de.cyranix.services.host.PerformanceService;
import de.cyranix.services.host.PerformanceServiceException;
import de.cyranix.utils.TimesHelper;
import de.cyranix.web.datasetproducers.HostDiskPerformanceChartProducer;
import de.cyranix.web.datasetproducers.HostMemoryUsageChartProducer;
import de.cyranix.web.datasetproducers.HostNetworkUsageChartProducer;
import de.cyranix.web.datasetproducers.HostProcessTimeChartProducer;
import de.cyranix.web.modules.ServletCommand;

import java.io.IOException;
import java.util.Calendar;
import java.util.GregorianCalendar;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Each instance is tied to one host and uses it for every request it executes.
 */
public class PerformanceChartsCommand extends ServletCommand {

	/**
	 * Set once in the constructor; supplies the id and hostname passed to every chart method.
	 */
	private HostDBBean host = null;

	public PerformanceChartsCommand( HostDBBean host) {
		this.host = host;
	}

	@Override
	protected void execute(HttpServletRequest req, HttpServletResponse resp)
			throws Exception {

		// Exposed to all JSPs, including the overview, before the type dispatch.
		req.setAttribute("host", host);

		// Exact, case-sensitive matches; the first match handles the request and returns, so no
		// chart JSP is followed by a second forward.
		if (req.getParameter("type") != null
				&& req.getParameter("type").equals("networkusage")) {
			doNetworkUsageChart(host.getId(), host.getHost(), req, resp);
			return;
		}

		if (req.getParameter("type") != null
				&& req.getParameter("type").equals("memoryusage")) {
			doMemoryUsageChart(host.getId(), host.getHost(), req, resp);
			return;
		}

		if (req.getParameter("type") != null
				&& req.getParameter("type").equals("diskperformance")) {
			doDiskPerformanceChart(host.getId(), host.getHost(), req, resp);
			return;
		}

		if (req.getParameter("type") != null
				&& req.getParameter("type").equals("processtime")) {
			doProcessTimeChart(host.getId(), host.getHost(), req, resp);
			return;
		}
		
		// default
		ServiceRegistry registry = getServiceRegistry();
		// Overview: one producer for each of the four chart types, all sharing this request's
		// service registry.
		req.setAttribute("hostNetworkUsageChartProducer", 
				new HostNetworkUsageChartProducer(registry));
		req.setAttribute("hostMemoryUsageChartProducer", 
				new HostMemoryUsageChartProducer(registry));
		req.setAttribute("hostDiskPerformanceChartProducer", 
				new HostDiskPerformanceChartProducer(registry));
		req.setAttribute("hostProcessTimeChartProducer", 
				new HostProcessTimeChartProducer(registry));
		req.setAttribute("chartPostProcessor",
				new BackgroundColorChartPostProcessor());
		// Reached only when "type" matched none of the four chart names.
		getServletContext()
		.getRequestDispatcher("/performance/overview.jsp")
		.forward(req, resp);

	}

	/**
	 * Builds the process-time chart bean; unlike the disk and network pages it queries no
	 * PerformanceService, so it does not declare PerformanceServiceException.
	 */
	private void doProcessTimeChart(Long hostId, String hostname, HttpServletRequest req,
			HttpServletResponse resp) throws ServletException, IOException {

		BESProcessTimeChartBean bean = new BESProcessTimeChartBean();
		try {

			bean.setHostId(hostId);
			bean.setHostName(hostname);

			// If "start" or "end" is missing, or TimesHelper returns null for it, a default is
			// used: end is now, start is 31 days before now.
			GregorianCalendar start = null;
			if (req.getParameter("start") != null) {
				String startString = req.getParameter("start");
				start = TimesHelper.getGregorianCalendar(startString);
			}
			GregorianCalendar end = null;
			if (req.getParameter("end") != null) {
				String endString = req.getParameter("end");
				end = TimesHelper.getGregorianCalendar(endString);
			}
			if (end == null) {
				end = new GregorianCalendar();
			}
			if (start == null) {
				start = new GregorianCalendar();
				start.add(Calendar.DAY_OF_MONTH, -31);
			}
			// The calendars are handed to the bean first and then widened in place to whole days.
			bean.setStart(start);
			bean.setEnd(end);

			// Start is set to 00:00:00.000 and end to 23:59:59.999 of their own dates, so both
			// boundary days are fully covered. A start at 14:37 becomes midnight of that day, and
			// an end at 09:10 becomes the last millisecond of its day.
			start.set(Calendar.HOUR_OF_DAY, 0);
			start.set(Calendar.MINUTE, 0);
			start.set(Calendar.SECOND, 0);
			start.set(Calendar.MILLISECOND, 0);
			end.set(Calendar.HOUR_OF_DAY, 23);
			end.set(Calendar.MINUTE, 59);
			end.set(Calendar.SECOND, 59);
			end.set(Calendar.MILLISECOND, 999);

			// The checkbox flag is only set when the form is submitted with "Go"; otherwise the
			// bean keeps its own default.
			if ( req.getParameter("go") != null
					&& req.getParameter("go").equals("Go")) {
				// True only if the parameter's value equals its own name; a missing or different
				// value gives false.
				boolean detailedProcesses = "detailedprocesses".equals(req
						.getParameter("detailedprocesses"));
				bean.setDetailedProcesses(detailedProcesses);
			}

		} catch (NumberFormatException e) {
			bean.setMessage("Can not resolve BESServer");
		}

		req.setAttribute("hostProcessTimeChartProducer", 
				new HostProcessTimeChartProducer(getServiceRegistry()));
		req.setAttribute("chartPostProcessor",
				new BackgroundColorChartPostProcessor());
		req.setAttribute("processTimesBean", bean);
		getServletContext()
		.getRequestDispatcher("/performance/processtimes.jsp").forward(req, resp);

	}

	/**
	 * Like the process-time page, but it also loads the host's disk names for selection and reads
	 * a disk filter. A PerformanceServiceException from that lookup is not caught and propagates
	 * to the caller.
	 */
	private void doDiskPerformanceChart(Long hostId, String hostname, HttpServletRequest req,
			HttpServletResponse resp) throws ServletException, IOException, PerformanceServiceException {

		BESDiskPerformanceChartBean bean = new BESDiskPerformanceChartBean();
		try {
			
			// Looked up on each request from the registry; it is needed only for the disk-name
			// list.
			PerformanceService performanceService =
				getServiceRegistry().getService(PerformanceService.class);

			bean.setHostId(hostId);
			bean.setHostName(hostname);

			GregorianCalendar start = null;
			if (req.getParameter("start") != null) {
				String startString = req.getParameter("start");
				start = TimesHelper.getGregorianCalendar(startString);
			}
			GregorianCalendar end = null;
			if (req.getParameter("end") != null) {
				String endString = req.getParameter("end");
				end = TimesHelper.getGregorianCalendar(endString);
			}
			if (end == null) {
				end = new GregorianCalendar();
			}
			if (start == null) {
				start = new GregorianCalendar();
				start.add(Calendar.DAY_OF_MONTH, -31);
			}
			bean.setStart(start);
			bean.setEnd(end);

			
			// Loaded before the "go" check, so the selection list is present on the first visit as
			// well.
			bean.setDisks(performanceService.getDiskNames(hostId));
			
			start.set(Calendar.HOUR_OF_DAY, 0);
			start.set(Calendar.MINUTE, 0);
			start.set(Calendar.SECOND, 0);
			start.set(Calendar.MILLISECOND, 0);
			end.set(Calendar.HOUR_OF_DAY, 23);
			end.set(Calendar.MINUTE, 59);
			end.set(Calendar.SECOND, 59);
			end.set(Calendar.MILLISECOND, 999);

			
			// The disk-time and average-queue-length flags are only read on a "Go" submission.
			if ( req.getParameter("go") != null
					&& req.getParameter("go").equals("Go")) {
				boolean diskTime = "disktime".equals(req
						.getParameter("disktime"));

				boolean avgQueueLength = "avgqueuelength".equals(req
						.getParameter("avgqueuelength"));

				String diskName = req.getParameter("diskname");

				bean.setDiskTime(diskTime);
				bean.setAvgQueueLength(avgQueueLength);
				// The form sends disks as "disk:" plus the name. "disk:C" becomes "C" (5
				// characters removed). Any value without the prefix, including a missing one, sets
				// the name to null.
				if (diskName != null && diskName.startsWith("disk:")){
					bean.setDiskName(diskName.substring(5));
				} else {
					bean.setDiskName(null);
				}
				
			}
		} catch (NumberFormatException e) {
			bean.setMessage("Can not resolve BESServer");
		}
		req.setAttribute("hostDiskPerformanceChartProducer", 
				new HostDiskPerformanceChartProducer(getServiceRegistry()));
		req.setAttribute("chartPostProcessor",
				new BackgroundColorChartPostProcessor());
		req.setAttribute("diskPerformanceBean", bean);
		getServletContext().getRequestDispatcher("/performance/diskperformance.jsp")
				.forward(req, resp);

	}

	/**
	 * Memory page with the same range handling as the others; its two flags are committed bytes
	 * and pages per second. It needs no service lookup.
	 */
	private void doMemoryUsageChart(Long hostId, String hostname, HttpServletRequest req,
			HttpServletResponse resp) throws ServletException, IOException {

		BESMemoryUsageChartBean bean = new BESMemoryUsageChartBean();
		try {

			bean.setHostId(hostId);
			bean.setHostName(hostname);

			// Same range defaults as the other pages: end now, start 31 days back when a bound is
			// absent or parses to null.
			GregorianCalendar start = null;
			if (req.getParameter("start") != null) {
				String startString = req.getParameter("start");
				start = TimesHelper.getGregorianCalendar(startString);
			}
			GregorianCalendar end = null;
			if (req.getParameter("end") != null) {
				String endString = req.getParameter("end");
				end = TimesHelper.getGregorianCalendar(endString);
			}
			if (end == null) {
				end = new GregorianCalendar();
			}
			if (start == null) {
				start = new GregorianCalendar();
				start.add(Calendar.DAY_OF_MONTH, -31);
			}
			bean.setStart(start);
			bean.setEnd(end);

			
			start.set(Calendar.HOUR_OF_DAY, 0);
			start.set(Calendar.MINUTE, 0);
			start.set(Calendar.SECOND, 0);
			start.set(Calendar.MILLISECOND, 0);
			end.set(Calendar.HOUR_OF_DAY, 23);
			end.set(Calendar.MINUTE, 59);
			end.set(Calendar.SECOND, 59);
			end.set(Calendar.MILLISECOND, 999);

			
			// Each flag is true only when its parameter equals its own name on a "Go" submission.
			if ( req.getParameter("go") != null
					&& req.getParameter("go").equals("Go")) {
				boolean commitedBytes = "commitedbytes".equals(req
						.getParameter("commitedbytes"));

				boolean pagesPerSecond = "pagespersecond".equals(req
						.getParameter("pagespersecond"));

				bean.setCommitedBytes(commitedBytes);
				bean.setPagesPerSecond(pagesPerSecond);
			}
		} catch (NumberFormatException e) {
			bean.setMessage("Can not resolve BESServer");
		}
		req.setAttribute("hostMemoryUsageChartProducer", 
				new HostMemoryUsageChartProducer(getServiceRegistry()));
		req.setAttribute("chartPostProcessor",
				new BackgroundColorChartPostProcessor());
		// The attribute name must match what memoryusage.jsp reads.
		req.setAttribute("memoryUsageBean", bean);
		getServletContext().getRequestDispatcher("/performance/memoryusage.jsp")
				.forward(req, resp);

	}
	
	/**
	 * Network page: loads the host's interface names and reads five metric flags and an optional
	 * interface filter. A PerformanceServiceException from the lookup propagates.
	 */
	private void doNetworkUsageChart(Long hostId, String hostname, HttpServletRequest req,
			HttpServletResponse resp) throws ServletException, IOException, PerformanceServiceException {

		BESNetworkUsageChartBean bean = new BESNetworkUsageChartBean();
		try {
			
			PerformanceService performanceService =
				getServiceRegistry().getService(PerformanceService.class);


			bean.setHostId(hostId);
			bean.setHostName(hostname);

			GregorianCalendar start = null;
			if (req.getParameter("start") != null) {
				String startString = req.getParameter("start");
				start = TimesHelper.getGregorianCalendar(startString);
			}
			GregorianCalendar end = null;
			if (req.getParameter("end") != null) {
				String endString = req.getParameter("end");
				end = TimesHelper.getGregorianCalendar(endString);
			}
			if (end == null) {
				end = new GregorianCalendar();
			}
			if (start == null) {
				start = new GregorianCalendar();
				start.add(Calendar.DAY_OF_MONTH, -31);
			}
			bean.setStart(start);
			bean.setEnd(end);

			
			// Filled before the "go" check, so the interface list is available on the initial page
			// view.
			bean.setInterfaces(performanceService.getInterfaceNames(hostId));
			
			// Widens the range to whole days, in place, after the calendars were handed to the
			// bean.
			start.set(Calendar.HOUR_OF_DAY, 0);
			start.set(Calendar.MINUTE, 0);
			start.set(Calendar.SECOND, 0);
			start.set(Calendar.MILLISECOND, 0);
			end.set(Calendar.HOUR_OF_DAY, 23);
			end.set(Calendar.MINUTE, 59);
			end.set(Calendar.SECOND, 59);
			end.set(Calendar.MILLISECOND, 999);

			// The five flags are independent; any combination, including none, is passed to the
			// bean.
			if ( req.getParameter("go") != null
					&& req.getParameter("go").equals("Go")) {
				boolean currentbandwidth = "currentbandwidth".equals(req
						.getParameter("currentbandwidth"));

				boolean outputqueuelength = "outputqueuelength".equals(req
						.getParameter("outputqueuelength"));

				boolean packetsoutbounderrors = "packetsoutbounderrors".equals(req
						.getParameter("packetsoutbounderrors"));

				boolean packetspersecond = "packetspersecond".equals(req
						.getParameter("packetspersecond"));

				boolean totalbytespersecond = "totalbytespersecond".equals(req
						.getParameter("totalbytespersecond"));

				String interfaceName = req.getParameter("interfacename");

				bean.setCurrentBandwidth(currentbandwidth);
				bean.setOutputQueueLength(outputqueuelength);
				bean.setPacketsOutboundErrors(packetsoutbounderrors);
				bean.setPacketsPerSecond(packetspersecond);
				bean.setTotalBytesPerSecond(totalbytespersecond);
				// Interface values come as "iface:" plus the name. "iface:eth0" becomes "eth0" (6
				// characters removed); anything else clears the filter to null.
				if (interfaceName != null && interfaceName.startsWith("iface:")){
					bean.setInterfaceName(interfaceName.substring(6));
				} else {
					bean.setInterfaceName(null);
				}
				
			}
		} catch (NumberFormatException e) {
			bean.setMessage("Can not resolve BESServer");
		}
		// The producer is created per request from the current registry, like on the other chart
		// pages.
		req.setAttribute("hostNetworkUsageChartProducer", new HostNetworkUsageChartProducer(getServiceRegistry()));
		req.setAttribute("chartPostProcessor",
				new BackgroundColorChartPostProcessor());
		req.setAttribute("networkUsageBean", bean);
		getServletContext().getRequestDispatcher("/performance/networkusage.jsp")
				.forward(req, resp);

	}

}
