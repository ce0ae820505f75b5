/*
 * Gives the full server service by overriding the stubbed members of the restricted base class. It
 * finds servers by ip, derives a server's status from HostService, and serves counts and paged,
 * ordered lists of logs, managed hosts and users. Those lists come from Hibernate collection
 * filters over the server's collections. Each call runs inside a SessionWrapper, and HostService
 * is fetched from the registry at call time.
 */
package de.cyranix.services.impl.idokorro;

import com.drarivel.hibernate.services.impl.DatabaseService;
import com.drarivel.serviceregistry.ServiceRegistry;

import de.cyranix.domainvalues.HostStatus;
import de.cyranix.materials.HostDBBean;
import de.cyranix.materials.idokorro.IdokorroLogEntry;
import de.cyranix.materials.idokorro.IdokorroManagedHost;
import de.cyranix.materials.idokorro.IdokorroServer;
import de.cyranix.materials.idokorro.IdokorroUser;
import de.cyranix.services.ItemNotFoundException;
import de.cyranix.services.host.HostService;
import de.cyranix.services.idokorro.IdokorroHostServiceFilter;
import de.cyranix.services.idokorro.IdokorroServerServiceException;

import java.util.List;

import org.hibernate.Query;
import org.hibernate.Session;

class IdokorroServerServiceImpl extends IdokorroServerServiceRestrictedImpl {

	/**
	 * Kept because getServerStatus looks up HostService from it on every call.
	 */
	private ServiceRegistry registry;

	IdokorroServerServiceImpl(DatabaseService dbService, ServiceRegistry registry) {
		super(dbService, registry);
		this.registry = registry;
	}

	@Override
	public void addServer(IdokorroServer idokorroServer)
			throws IdokorroServerServiceException {
		addObject(idokorroServer);
	}

	@Override
	public IdokorroServer getServer(final String ip)
			throws IdokorroServerServiceException {
		return new SessionWrapper<IdokorroServer>(this) {
			@Override
			protected IdokorroServer doWork(final Session session) {
				Query q = session
						.createQuery("from IdokorroServer as server where server.host.ip = :ip");
				q.setString("ip", ip);
				return (IdokorroServer) q.uniqueResult();
			}
		}.work();
	}

	@Override
	public HostStatus getServerStatus(final IdokorroServer server)
			throws IdokorroServerServiceException {
		return new SessionWrapper<HostStatus>(this) {
			@Override
			protected HostStatus doWork(final Session session) {
				HostService hostService = registry
						.getService(HostService.class);
				// UNKNOWN is only a starting value, because the try block either returns a
				// computed status or throws.
				HostStatus status = HostStatus.UNKNOWN;
				try {
					HostDBBean host = hostService.getHost(server.getHost()
							.getId());
					status = hostService.getHostStatus(host);

					// The host's own status is combined through HostStatus.min with the status of
					// only those services that pass IdokorroHostServiceFilter.
					status = HostStatus.min(status, hostService
							.getServicesStatus(host,
									new IdokorroHostServiceFilter()));

					return status;
				} catch (ItemNotFoundException e) {
					throw new IdokorroServerServiceException(
							"could not get host status", e);
				}
			}
		}.work();
	}

	@Override
	public int getManagedHostsCount(final IdokorroServer server) {
		return new SessionWrapper<Integer>(this) {
			@Override
			protected Integer doWork(final Session session) {
				// A collection filter runs HQL against the elements of server's collection. The
				// count comes back as a Long and is narrowed to int.
				Query filter = session.createFilter(server.getManagedHosts(),
						"select count(*)");
				return ((Long) filter.uniqueResult()).intValue();
			}
		}.work();
	}

	@Override
	public int getUsersCount(final IdokorroServer server) {
		return new SessionWrapper<Integer>(this) {
			@Override
			protected Integer doWork(final Session session) {
				Query filter = session.createFilter(server.getUsers(),
						"select count(*)");
				return ((Long) filter.uniqueResult()).intValue();
			}
		}.work();
	}

	@Override
	public List<IdokorroLogEntry> getLogs(final IdokorroServer server,
			final int first, final int limit, final String order) {
		return new SessionWrapper<List<IdokorroLogEntry>>(this) {
			@Override
			protected List<IdokorroLogEntry> doWork(final Session session) {
				// The order text is appended directly after "order by", so it must be a valid HQL
				// ordering expression. Unlike getLogEntries, the limit is passed to setMaxResults
				// unconditionally.
				Query query = session.createFilter(server.getLogEntries(),
						"order by " + order);
				query.setFirstResult(first);
				query.setMaxResults(limit);
				return query.list();
			}
		}.work();
	}

	@Override
	public List<IdokorroManagedHost> getManagedHosts(
			final IdokorroServer server, final int first, final int limit,
			final String order) {
		return new SessionWrapper<List<IdokorroManagedHost>>(this) {
			@Override
			protected List<IdokorroManagedHost> doWork(final Session session) {
				Query query = session.createFilter(server.getManagedHosts(),
						"order by " + order);
				query.setFirstResult(first);
				query.setMaxResults(limit);
				return query.list();
			}
		}.work();
	}

	@Override
	public List<IdokorroUser> getUsers(final IdokorroServer server,
			final int first, final int limit, final String order) {
		return new SessionWrapper<List<IdokorroUser>>(this) {
			@Override
			protected List<IdokorroUser> doWork(final Session session) {
				Query query = session.createFilter(server.getUsers(),
						"order by " + order);
				query.setFirstResult(first);
				query.setMaxResults(limit);
				return query.list();
			}
		}.work();
	}
}
