/*
 * Builds the update overview page. A request may first be routed to the release notes command, or
 * apply an acknowledge or unacknowledge action. Acknowledgement state is read only after the
 * actions, so the page already shows the change. It then fills an UpdateBean with the
 * application's own update status, one entry per BES server whose version string parses, and one
 * entry per device version, each checked against a record from the update service. Finally it
 * forwards the bean to update.jsp; POST is handled like GET.
 */
package de.cyranix.web.modules.update;

import de.cyranix.Version;
import de.cyranix.db.materials.DeviceVersionDBBean;
import de.cyranix.materials.SoftwareVersionInformation;
import de.cyranix.materials.bes.BESServerDBBean;
import de.cyranix.services.ItemNotFoundException;
import de.cyranix.services.LicenseAndUpdateService;
import de.cyranix.services.UpdateService;
import de.cyranix.services.bes.BESService;
import de.cyranix.web.beans.SessionBean;
import de.cyranix.web.modules.WebServlet;
import de.cyranix.web.utils.ServerHostnameComparator;

import java.io.IOException;
import java.util.Arrays;
import java.util.NoSuchElementException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public class UpdateServlet extends WebServlet {

	private static final long serialVersionUID = -8559990425570845765L;
	
	private final Logger logger = Logger.getLogger(UpdateServlet.class);

	@Override
	protected void doWork(HttpServletRequest req, HttpServletResponse resp) throws Exception {
		
		// Used only for the user name passed to logUserAction.
		SessionBean sessionBean = (SessionBean) req.getSession().getAttribute("sessionBean");

		UpdateBean updateBean = new UpdateBean();
		BESService besService = getServiceRegistry().getService(BESService.class);
		UpdateService updateService = getServiceRegistry().getService(UpdateService.class);
		
		
		// Returns right after the command has forwarded, so no action below runs and no second
		// forward is attempted.
		if ("releasenotes".equals(req.getParameter("submod"))) {
			executeCommand(new ReleaseNotesCommand(), req, resp);
			return;
		}
		
		// getParameter yields a single act value, so at most one of the four action blocks runs
		// per request.
		if ("bndeack".equals(req.getParameter("act"))) {
			LicenseAndUpdateService.getInstance().setVersionAcknowledged(false);
			
			logUserAction(sessionBean.getUsername(), "deaknowledge b*nator update");
		}
		
		if ("bnack".equals(req.getParameter("act"))) {
			LicenseAndUpdateService.getInstance().setVersionAcknowledged(true);
			
			logUserAction(sessionBean.getUsername(), "aknowledge b*nator update");
		}
		
		// A missing or non-numeric id makes Long.valueOf throw NumberFormatException, which is
		// swallowed; the action is then skipped and not logged, but the page still renders.
		if ("deack".equals(req.getParameter("act"))) {
			try {
				Long id = Long.valueOf(req.getParameter("id"));
				updateService.setUpdateAcknowledged(id, false);
				
				logUserAction(sessionBean.getUsername(), "deaknowledge update (Id: " + id + ")");
			} catch (NumberFormatException e) {
			}
		}
		
		if ("ack".equals(req.getParameter("act"))) {
			try {
				Long id = Long.valueOf(req.getParameter("id"));
				updateService.setUpdateAcknowledged(id, true);
				
				logUserAction(sessionBean.getUsername(), "aknowledge update (Id: " + id + ")");
			} catch (NumberFormatException e) {
			}
		}

		// Runs after the actions above, so an acknowledgement made in this request already hides
		// the pending update.
		updateBean.setBnatorUpdate(LicenseAndUpdateService.getInstance().updatesAvailable() && !LicenseAndUpdateService.getInstance().isVersionAcknowledged());
		updateBean.setBnatorVersion(Version.getFullVersion());
		updateBean.setBnatorVersionAcknowledged(LicenseAndUpdateService.getInstance().isVersionAcknowledged());
		updateBean.setBnatorCurrentVersion(LicenseAndUpdateService.getInstance().getCurrentVersion());
		updateBean.setBnatorDownloadURL(LicenseAndUpdateService.getInstance().getDownloadURL());
		
		
		BESServerDBBean[] besServers = besService.getBESServers();

		// Sorts the array in place with ServerHostnameComparator, so the BES list follows that
		// order.
		Arrays.sort(besServers, new ServerHostnameComparator());

		for (int i = 0; i < besServers.length; i++) {
			BESServerDBBean besServer = besServers[i];

			String software = "BES";
			// Stays null for any mail store type other than 1, 2 or 3 and is passed to both
			// lookups as null.
			String besType = null;
			
			// mail store type: 1 = Exchange, 2 = Domino, 3 = GroupWise
			switch (besServer.getMailStoreType()) {
			case 2:
				besType = "BESN";
				break;
			case 1:
				besType = "BESX";
				break;
			case 3:
				besType = "BESG";
				break;

			default:
				break;
			}

			String serverVersionString = besServer.getVersion();

			// Servers without a version string are left off the page.
			if (serverVersionString != null) {
				try {
					// Needs three dot-separated numbers, a space, any text and a closing "(Bundle
					// n)". For example, "4.1.6 MR5 (Bundle 23)" gives version 4, subversion 1,
					// service pack 6 and bundle 23. A string that does not match in full skips the
					// server without a log entry.
					Pattern pattern = Pattern.compile("(\\d+)\\.(\\d+)\\.(\\d+) .*\\(Bundle (\\d+)\\)");
					Matcher matcher = pattern.matcher(serverVersionString);

					if (matcher.matches()) {
						// The digit groups can still overflow int, for example "99999999999",
						// which throws NumberFormatException and is logged at debug below.
						int serverVersion = Integer.parseInt(matcher.group(1));
						int serverSubVersion = Integer.parseInt(matcher.group(2));
						int serverServicePack = Integer.parseInt(matcher.group(3));
						int serverBundle = Integer.parseInt(matcher.group(4));

						BESUpdateBean besUpdateBean = new BESUpdateBean();

						besUpdateBean.setBesHostId(besServer.getHostId());
						besUpdateBean.setBesServerId(besServer.getBesId());
						besUpdateBean.setBesSqlServerId(besServer.getBesSqlServerId());
						besUpdateBean.setBesName(besServer.getName());
						besUpdateBean.setBesVersion(besServer.getVersion());
						besUpdateBean.setBesBuild(besServer.getBuild());

						try {
							// The record is stored even when it is not newer. Yellow is set only
							// when its bundle is higher and it is unacknowledged, for example
							// record bundle 25 against server bundle 23.
							SoftwareVersionInformation updateDBBean = updateService.getUpdate(software, besType, serverVersion, serverSubVersion, serverServicePack);

							if (updateDBBean.getBundle() > serverBundle && !updateDBBean.isAcknowledged()) {
								besUpdateBean.setBundleStatusPic("yellow.png");
							}
							besUpdateBean.setBundleUpdate(updateDBBean);
						} catch (ItemNotFoundException e) {
						}

						try {
							// Lookup by version and subversion only. Unlike the bundle record,
							// this one is stored only when its service pack is higher, for example
							// 7 against 6; yellow also needs it to be unacknowledged.
							SoftwareVersionInformation updateDBBean = updateService.getUpdate(software, besType, serverVersion, serverSubVersion);

							if (updateDBBean.getServicePack() > serverServicePack) {

								if (!updateDBBean.isAcknowledged()) {
									besUpdateBean.setVersionStatusPic("yellow.png");
								}
								besUpdateBean.setVersionUpdate(updateDBBean);
							}
						} catch (ItemNotFoundException e) {
						}

						// Added even when both lookups found nothing, so every server whose
						// version parses is listed.
						updateBean.getBesUpdates().add(besUpdateBean);

					}
				} catch (NumberFormatException e) {
					logger.debug("unable to parse version " + serverVersionString + " for bes server " + besServer.getName());
				} catch (NoSuchElementException e) {
					logger.debug("unable to parse version " + serverVersionString + " for bes server " + besServer.getName());
				}
			}

		}
		
		DeviceVersionDBBean[] deviceVersion = besService.getDeviceVersions();
		
		// Every device version row gets an entry, whether or not a firmware record exists.
		for (int i=0; i<deviceVersion.length; i++) {
			DeviceVersionDBBean bean = deviceVersion[i];
			
			DeviceUpdateBean deviceUpdateBean = new DeviceUpdateBean();
			deviceUpdateBean.setDeviceType(bean.getDevice());
			
			deviceUpdateBean.setVersion(bean.getVersion());
			deviceUpdateBean.setSubVersion(bean.getSubVersion());
			deviceUpdateBean.setServicePack(bean.getServicePack());
			deviceUpdateBean.setRelease(bean.getRelease());
			
			SoftwareVersionInformation updateDBBean = null;
			
			try {
				updateDBBean = updateService.getUpdate("Firmware", bean.getDevice());
				
				// Acknowledged records keep the green picture without any version comparison.
				if (!updateDBBean.isAcknowledged()) {
					// Both versions are built from the same four fields in the same order
					// (version, subversion, service pack, release), so compareTo compares matching
					// positions.
					de.cyranix.domainvalues.Version newestVersion = new de.cyranix.domainvalues.Version(new int[] {updateDBBean.getVersion(), updateDBBean.getSubVersion(), updateDBBean.getServicePack(),updateDBBean.getRelease()});
					de.cyranix.domainvalues.Version currentVersion = new de.cyranix.domainvalues.Version(new int[] {bean.getVersion(), bean.getSubVersion(), bean.getServicePack(),bean.getRelease()});
					
					if (currentVersion.compareTo(newestVersion) < 0) {
						deviceUpdateBean.setStatusPic("yellow.png");
					}
				}
				
				// Reached only when the lookup succeeded; the record is kept whether or not it is
				// newer or acknowledged.
				deviceUpdateBean.setUpdateDBBean(updateDBBean);
				
			} catch (ItemNotFoundException e) {
			}
			

			updateBean.getDeviceUpdates().add(deviceUpdateBean);
		}
		
		// Logged on every page view, including views that follow an action.
		logUserAction(sessionBean.getUsername(), "view updates");

		// Set before the forward so update.jsp can read it under the name updateBean.
		req.setAttribute("updateBean", updateBean);

		getServletContext().getRequestDispatcher("/update.jsp").forward(req, resp);

	}

	/**
	 * Sends POST requests through doGet, so acknowledge actions sent by POST get the same handling
	 * as GET.
	 */
	@Override
	protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		doGet(req, resp);
	}

	

	


}
