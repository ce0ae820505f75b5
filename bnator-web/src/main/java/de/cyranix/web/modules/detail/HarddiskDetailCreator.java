/*
 * Fills a HarddiskDetailBean for one host. It asks the hard-disk service for the host's monitored
 * disks and maps each disk's status to an image name, keeping the service's order.
 */
package de.cyranix.web.modules.detail;

import com.drarivel.serviceregistry.ServiceRegistry;

import de.cyranix.materials.HostDBBean;
import de.cyranix.services.host.HarddiskService;
import de.cyranix.web.services.StatusService;
import de.drarivel.bnator.materials.host.Harddisk;

import java.util.List;

public class HarddiskDetailCreator {
	private final ServiceRegistry serviceRegistry;
	private HostDBBean host;
	
	public HarddiskDetailCreator(ServiceRegistry serviceRegistry, HostDBBean host) {
		this.serviceRegistry = serviceRegistry;
		this.host = host;
	}
	
	public HarddiskDetailBean create() {
		HarddiskService harddiskService = serviceRegistry.getService(HarddiskService.class);

		HarddiskDetailBean harddiskBean = new HarddiskDetailBean();
		List<Harddisk> harddisks = harddiskService.getMonitoredHardDisks(host);
		for (Harddisk harddisk : harddisks) {
			// The disk status is mapped with the same image lookup used for host status, so disks
			// and hosts share icons.
			String statusPic = StatusService.getHostStatusImage(harddiskService.getHarddiskStatus(harddisk));
			harddiskBean.addHarddisk(harddisk, statusPic);
		}
		
		return harddiskBean;
	}
}
