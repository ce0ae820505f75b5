/*
 * Serves IdokorroServer entities with most operations reduced to fixed answers. Deleting, fetching
 * by id and listing all delegate to the generic ServerServiceImpl methods and are final. Adding
 * and looking up by ip throw, status is UNKNOWN, counts are 0 and lists are empty.
 * IdokorroServerServiceImpl overrides these non-final members with real queries.
 */
package de.cyranix.services.impl.idokorro;

import com.drarivel.hibernate.services.impl.DatabaseService;
import com.drarivel.serviceregistry.ServiceRegistry;

import de.cyranix.domainvalues.HostStatus;
import de.cyranix.materials.idokorro.IdokorroLogEntry;
import de.cyranix.materials.idokorro.IdokorroManagedHost;
import de.cyranix.materials.idokorro.IdokorroPermissions;
import de.cyranix.materials.idokorro.IdokorroServer;
import de.cyranix.materials.idokorro.IdokorroUser;
import de.cyranix.services.idokorro.IdokorroServerService;
import de.cyranix.services.idokorro.IdokorroServerServiceException;
import de.cyranix.services.impl.ServerServiceImpl;

import java.util.ArrayList;
import java.util.List;

class IdokorroServerServiceRestrictedImpl
		extends
		ServerServiceImpl<IdokorroServer, Integer, IdokorroPermissions>
		implements IdokorroServerService {

	IdokorroServerServiceRestrictedImpl(DatabaseService dbService,
			ServiceRegistry serviceRegistry) {
		super(dbService, IdokorroServer.class, serviceRegistry);
	}

	@Override
	public void addServer(IdokorroServer idokorroServer)
			throws IdokorroServerServiceException {
		// RuntimeException is unchecked, so this escapes the declared
		// IdokorroServerServiceException and callers catching only that will not catch it.
		throw new RuntimeException("not licensed");
	}

	@Override
	public final void deleteServer(IdokorroServer idokorroServer)
			throws IdokorroServerServiceException {
		deleteObject(idokorroServer);
	}

	@Override
	public final IdokorroServer getServer(int id)
			throws IdokorroServerServiceException {
		return getObject(id);
	}

	@Override
	public IdokorroServer getServer(String ip)
			throws IdokorroServerServiceException {
		throw new RuntimeException("not licensed");
	}

	@Override
	public HostStatus getServerStatus(IdokorroServer server)
			throws IdokorroServerServiceException {
		return HostStatus.UNKNOWN;
	}

	@Override
	public final IdokorroServer[] getServers()
			throws IdokorroServerServiceException {
		// An empty table yields a zero-length array.
		List<IdokorroServer> result = getObjects();
		return result.toArray(new IdokorroServer[result.size()]);
	}

	public int getManagedHostsCount(IdokorroServer server) {
		return 0;
	}

	public int getUsersCount(IdokorroServer server) {
		return 0;
	}

	/**
	 * Each call returns a new empty mutable list, whatever the paging or order arguments.
	 */
	public List<IdokorroLogEntry> getLogs(IdokorroServer server, int first,
			int limit, String order) {
		return new ArrayList<IdokorroLogEntry>();
	}

	public List<IdokorroManagedHost> getManagedHosts(IdokorroServer server,
			int first, int limit, String order) {
		return new ArrayList<IdokorroManagedHost>();
	}

	public List<IdokorroUser> getUsers(IdokorroServer server, int first,
			int limit, String order) {
		return new ArrayList<IdokorroUser>();
	}

	@Override
	public IdokorroPermissions newPermissions() {
		return new IdokorroPermissions();
	}
}
