/*
 * Carries the pieces of one PaperIQ server detail page: the host record plus the host, harddisk
 * and services detail beans. A command fills each part through its setter and the JSP reads them
 * back. It holds no logic of its own.
 */
package de.cyranix.web.modules.paperiq;

import de.cyranix.materials.HostDBBean;
import de.cyranix.web.modules.detail.HarddiskDetailBean;
import de.cyranix.web.modules.detail.HostDetailBean;
import de.cyranix.web.modules.detail.ServicesDetailBean;

public class PaperIQServerDetailBean {

  private HarddiskDetailBean harddiskDetails;
  private HostDetailBean hostDetails;
  /**
   * The raw host record, kept alongside the detail beans derived from it.
   */
  private HostDBBean hostDBBean;
  private ServicesDetailBean servicesDetails;

  public HarddiskDetailBean getHarddiskDetails() {
    return harddiskDetails;
  }

  public HostDBBean getHostDBBean() {
    return hostDBBean;
  }

  public void setHostDBBean(HostDBBean hostDBBean) {
    this.hostDBBean = hostDBBean;
  }

  public void setHarddiskDetails(HarddiskDetailBean harddiskDetails) {
    this.harddiskDetails = harddiskDetails;
  }

  public HostDetailBean getHostDetails() {
    return hostDetails;
  }

  public void setHostDetails(HostDetailBean hostDetails) {
    this.hostDetails = hostDetails;
  }

  public ServicesDetailBean getServicesDetails() {
    return servicesDetails;
  }

  public void setServicesDetails(ServicesDetailBean servicesDetails) {
    this.servicesDetails = servicesDetails;
  }
}
