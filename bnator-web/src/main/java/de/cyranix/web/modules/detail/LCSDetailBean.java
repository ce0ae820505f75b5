/*
 * Holds the host record and the host, services and harddisk sections that LCSDetailServlet builds
 * for one LCS server. It has no server-specific fields, so the page sees the server only through
 * its host.
 */
package de.cyranix.web.modules.detail;

import de.cyranix.materials.HostDBBean;

public class LCSDetailBean {
	
	private HostDBBean hostDBBean;
	private HostDetailBean hostDetails;
	private ServicesDetailBean servicesDetails;
	private HarddiskDetailBean harddiskDetails;



	public HarddiskDetailBean getHarddiskDetails() {
		return harddiskDetails;
	}

	public void setHarddiskDetails(HarddiskDetailBean harddiskDetails) {
		this.harddiskDetails = harddiskDetails;
	}

	public HostDBBean getHostDBBean() {
		return hostDBBean;
	}

	public void setHostDBBean(HostDBBean hostDBBean) {
		this.hostDBBean = hostDBBean;
	}

	public ServicesDetailBean getServicesDetails() {
		return servicesDetails;
	}

	public void setServicesDetails(ServicesDetailBean servicesDetails) {
		this.servicesDetails = servicesDetails;
	}

	public HostDetailBean getHostDetails() {
		return hostDetails;
	}

	public void setHostDetails(HostDetailBean hostDetails) {
		this.hostDetails = hostDetails;
	}

}
