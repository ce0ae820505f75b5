/*
 * Serves other servers through the shared server service base, which is given the OtherServer
 * entity, Long ids and OtherServerPermissions. It adds only a factory for new permission objects
 * and a status method that returns GOOD without examining the server.
 */
package de.cyranix.services.impl;

import com.drarivel.hibernate.services.impl.DatabaseService;
import com.drarivel.serviceregistry.ServiceRegistry;

import de.cyranix.domainvalues.HostStatus;
import de.cyranix.materials.OtherServer;
import de.cyranix.materials.OtherServerPermissions;
import de.cyranix.services.OtherServerService;

class OtherServerServiceImpl extends ServerServiceImpl<OtherServer, Long, OtherServerPermissions> implements
        OtherServerService {

    /**
     * Creates a new instance
     */
    OtherServerServiceImpl(final DatabaseService dbService, final ServiceRegistry serviceRegistry) {
        super(dbService, OtherServer.class, serviceRegistry);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public OtherServerPermissions newPermissions() {
        // Each call returns a new permissions object built by the no-argument constructor.
        return new OtherServerPermissions();
    }

	@Override
	public HostStatus getServerStatus(OtherServer server) {
		// other servers are always reported as good
		return HostStatus.GOOD;
	}

}
