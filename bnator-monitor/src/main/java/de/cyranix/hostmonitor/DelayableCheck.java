/*
 * Base for a check that runs as a Runnable against one host, identified only by its id. Before it
 * runs, it must be given the service registry, the host id and the shared map of pending checks,
 * as runHostCheck does. run removes its own entry from that map, reloads the host by id inside a
 * PersistenceWrapper and passes it to the subclass's run(HostDBBean). A host that is no longer
 * found is skipped.
 */
package de.cyranix.hostmonitor;

import com.drarivel.hibernate.utils.PersistenceWrapper;
import com.drarivel.serviceregistry.ServiceRegistry;

import de.cyranix.materials.HostDBBean;
import de.cyranix.services.ItemNotFoundException;
import de.cyranix.services.host.HostService;

import java.util.Map;
import java.util.concurrent.Future;

abstract class DelayableCheck implements Runnable {

	private ServiceRegistry serviceRegistry;

	private long hostId;

	/**
	 * Map of pending delayed checks keyed by host id, owned by the handler that scheduled this
	 * check.
	 */
	private Map<Long, Future<?>> delayedChecks;

	protected ServiceRegistry getServiceRegistry() {
		return serviceRegistry;
	}

	void setServiceRegistry(ServiceRegistry serviceRegistry) {
		this.serviceRegistry = serviceRegistry;
	}

	protected long getHostId() {
		return hostId;
	}

	void setHostId(long hostId) {
		this.hostId = hostId;
	}

	Map<Long, Future<?>> getDelayedChecks() {
		return delayedChecks;
	}

	void setDelayedChecks(Map<Long, Future<?>> delayedChecks) {
		this.delayedChecks = delayedChecks;
	}

	@Override
	public final void run() {
		// Removing the entry first lets runHostCheck accept a new check for this host again, even
		// if the host lookup below fails.
		delayedChecks.remove(hostId);

		final HostService hostService = serviceRegistry
				.getService(HostService.class);

		new PersistenceWrapper<Void>() {

			@Override
			protected Void doWork() {
				try {
					// Only the id is kept, so the host is loaded fresh inside the persistence
					// context when the check actually runs, which may be later and on another
					// thread.
					HostDBBean host = hostService.getHost(getHostId());
					DelayableCheck.this.run(host);
				} catch (ItemNotFoundException e) {

				}
				return null;
			}

		}.work(serviceRegistry);
	}

	protected abstract void run(HostDBBean host);
}
