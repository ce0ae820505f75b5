/*
 * Raises or clears a host's missing-services notification. For each service marked as needed,
 * HostService is asked for its status, and services in ERROR are collected. A non-empty list is
 * passed to the Notificator, and otherwise the host's notification is cleared.
 */
package de.cyranix.hostmonitor;

import de.cyranix.domainvalues.HostStatus;
import de.cyranix.materials.HostDBBean;
import de.cyranix.notification.Notificator;
import de.cyranix.services.host.HostService;
import de.drarivel.bnator.materials.host.Service;

import java.util.ArrayList;
import java.util.List;

public class ServiceStatusCheck extends DelayableCheck {

	@Override
	protected void run(HostDBBean host) {

		HostService hostService = getServiceRegistry().getService(
				HostService.class);

		List<Service> servicesWithWarning = new ArrayList<Service>();

		for (Service service : host.getServices()) {

			// Services not marked as needed never raise a notification.
			if (!service.isNeeded())
				continue;
			
			HostStatus status = hostService.getServiceStatus(host, service);

			// Only ERROR counts here. A WARN status does not add the service, unlike the harddisk
			// check.
			if (status == HostStatus.ERROR) {
				servicesWithWarning.add(service);
			}
		}

		if (servicesWithWarning.size() > 0)
			Notificator.getInstance().addMissingServicesNotification(host.getId(),
					host.getHost(), servicesWithWarning);
		else
			Notificator.getInstance().clearMissingServicesNotification(
					host.getId(), host.getHost());

	}

}
