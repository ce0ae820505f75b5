/*
 * Provides the PaperIQ server service on the shared ServerServiceImpl base. Its status check
 * reloads the server's host through the HostService in the registry, using the host's id. It then
 * combines the host's own status with the status of its services, as selected by
 * PaperIQHostServiceFilter, using HostStatus.min.
 */
package de.cyranix.services.impl.paperiq;

import com.drarivel.hibernate.services.impl.DatabaseService;
import com.drarivel.serviceregistry.ServiceRegistry;

import de.cyranix.domainvalues.HostStatus;
import de.cyranix.materials.HostDBBean;
import de.cyranix.materials.paperiq.PaperIQPermissions;
import de.cyranix.materials.paperiq.PaperIQServer;
import de.cyranix.services.ItemNotFoundException;
import de.cyranix.services.host.HostService;
import de.cyranix.services.impl.ServerServiceImpl;
import de.cyranix.services.paperiq.PaperIQHostServiceFilter;
import de.cyranix.services.paperiq.PaperIQServerService;
import de.cyranix.services.paperiq.PaperIQServiceException;

import org.hibernate.Session;

/**
 * The class is package-private, so other packages reach it only through the PaperIQServerService
 * key registered by this package's ServicesFactory.
 */
class PaperIQServerServiceImpl extends ServerServiceImpl<PaperIQServer, Integer, PaperIQPermissions> implements
		PaperIQServerService {
	
	private ServiceRegistry registry;
	
	PaperIQServerServiceImpl(DatabaseService dbService, ServiceRegistry registry) {
		super(dbService, PaperIQServer.class, registry);
		this.registry = registry;
	}

	@Override
	public HostStatus getServerStatus(final PaperIQServer server) throws PaperIQServiceException {
		
		return new SessionWrapper<HostStatus>(this) {

			@Override
			protected HostStatus doWork(Session session) {
				HostService hostService = registry.getService(HostService.class);
				
				HostStatus status = HostStatus.UNKNOWN;
				try {
					// The host is fetched again by id, so its current stored state is used. An id
					// with no host leads to the catch below.
					HostDBBean host = hostService.getHost(server.getHost().getId());
					status = hostService.getHostStatus(host);
					status = HostStatus.min(status, hostService.getServicesStatus(host, new PaperIQHostServiceFilter()));
					
					return status;
				} catch (ItemNotFoundException e) {
					// The doWork override declares no checked exceptions, so
					// PaperIQServiceException must be unchecked to be thrown here.
					throw new PaperIQServiceException("could not get host status", e);
				}
			}
		}.work();
	}

	@Override
	public PaperIQPermissions newPermissions() {
		return new PaperIQPermissions();
	}

}
