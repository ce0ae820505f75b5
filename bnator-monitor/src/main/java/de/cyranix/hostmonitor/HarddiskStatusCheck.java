/*
 * Raises or clears a host's disk notification from the status of its monitored harddisks. Disks
 * whose status from HarddiskService is WARN or ERROR are collected. A non-empty list is passed to
 * the Notificator, and otherwise the host's disk notification is cleared.
 */
package de.cyranix.hostmonitor;

import de.cyranix.domainvalues.HostStatus;
import de.cyranix.materials.HostDBBean;
import de.cyranix.notification.Notificator;
import de.cyranix.services.host.HarddiskService;
import de.drarivel.bnator.materials.host.Harddisk;

import java.util.ArrayList;
import java.util.List;

public class HarddiskStatusCheck extends DelayableCheck {

	@Override
	protected void run(HostDBBean host) {
		
		HarddiskService harddiskService = getServiceRegistry().getService(HarddiskService.class);

		List<Harddisk> harddisksWithWarning = new ArrayList<Harddisk>();
		
		for (Harddisk harddisk : host.getHarddisks()) {

			// Unmonitored disks neither raise nor keep a notification.
			if (!harddisk.isMonitored())
				continue;
			
			HostStatus status = harddiskService.getHarddiskStatus(harddisk);

			if (status == HostStatus.WARN || status == HostStatus.ERROR) {
				harddisksWithWarning.add(harddisk);
			}
		}
		
		if (harddisksWithWarning.size() > 0)
			Notificator.getInstance().addDiskNotification(host.getId(), host.getHost(), harddisksWithWarning);
		else
			Notificator.getInstance().clearDiskNotification(host.getId(), host.getHost());
		
	}

}
