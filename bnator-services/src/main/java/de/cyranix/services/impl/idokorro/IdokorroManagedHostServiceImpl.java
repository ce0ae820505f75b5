/*
 * Manages IdokorroManagedHost entities. Adding and deleting go through the inherited generic
 * object methods, and the two lookups build Hibernate Criteria inside a SessionWrapper whose
 * work() returns the result of doWork.
 */
package de.cyranix.services.impl.idokorro;

import com.drarivel.hibernate.services.impl.DatabaseService;
import com.drarivel.hibernate.services.impl.ObjectServiceImpl;

import de.cyranix.materials.idokorro.IdokorroManagedHost;
import de.cyranix.services.idokorro.IdokorroManagedHostService;
import de.cyranix.services.idokorro.IdokorroManagedHostServiceException;

import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.Session;
import org.hibernate.criterion.Expression;

class IdokorroManagedHostServiceImpl extends
		ObjectServiceImpl<IdokorroManagedHost, Long> implements
		IdokorroManagedHostService {

	IdokorroManagedHostServiceImpl(final DatabaseService dbService) {
		super(dbService, IdokorroManagedHost.class);
	}

	public IdokorroManagedHost[] getIdokorroManagedHosts(
			final Integer serverId) throws IdokorroManagedHostServiceException {
		return new SessionWrapper<IdokorroManagedHost[]>(this) {
			@Override
			protected IdokorroManagedHost[] doWork(final Session session) {
				Criteria crit = session.createCriteria(IdokorroManagedHost.class);
				// The server.id path filters on the id of the associated server.
				crit.add(Expression.eq("server.id", serverId));
				List result = crit.list();
				// crit.list() is a raw List, so the cast happens when it is copied into the array.
				// With no matches the result is a zero-length array.
				return (IdokorroManagedHost[]) result
						.toArray(new IdokorroManagedHost[result.size()]);
			}
		}.work();
	}

	public void addIdokorroManagedHost(final IdokorroManagedHost managedHost)
			throws IdokorroManagedHostServiceException {
		addObject(managedHost);
	}

	public void deleteIdokorroManagedHost(final IdokorroManagedHost managedHost)
			throws IdokorroManagedHostServiceException {
		deleteObject(managedHost);
	}

	public IdokorroManagedHost getManagedHost(final String host)
			throws IdokorroManagedHostServiceException {
		return new SessionWrapper<IdokorroManagedHost>(this) {
			@Override
			protected IdokorroManagedHost doWork(final Session session) {
				Criteria crit = session.createCriteria(IdokorroManagedHost.class);
				crit.add(Expression.eq("hostname", host));
				// uniqueResult gives null when no host has this hostname, and Hibernate throws if
				// more than one does.
				return (IdokorroManagedHost) crit.uniqueResult();
			}
		}.work();
	}
}
