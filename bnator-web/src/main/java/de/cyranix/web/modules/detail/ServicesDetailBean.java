/*
 * Carries the sorted services of one host, that host, and a flag for showing service controls. It
 * is filled by ServicesDetailCreator and read by the detail pages.
 */
package de.cyranix.web.modules.detail;

import de.cyranix.materials.HostDBBean;
import de.drarivel.bnator.materials.host.Service;

public class ServicesDetailBean {

    private Service[] services;
    private HostDBBean hostDBBean;
    /**
     * Stays false unless the four-argument creator constructor passes true.
     */
    private boolean showControls;

    public Service[] getServices() {
        return services;
    }

    public void setServices(Service[] services) {
        this.services = services;
    }

    public HostDBBean getHostDBBean() {
        return hostDBBean;
    }

    public void setHostDBBean(HostDBBean hostDBBean) {
        this.hostDBBean = hostDBBean;
    }

    public boolean isShowControls() {
        return showControls;
    }

    public void setShowControls(boolean showControls) {
        this.showControls = showControls;
    }


}
