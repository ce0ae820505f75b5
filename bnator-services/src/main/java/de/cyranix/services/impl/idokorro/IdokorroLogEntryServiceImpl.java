/*
 * Stores, pages through and prunes log entries for a server with Hibernate. Each operation is an
 * anonymous SessionWrapper whose doWork gets a Session, and work() runs it and returns its result.
 * Pruning first removes entries past an age limit, then trims what remains to a maximum count.
 */
package de.cyranix.services.impl.idokorro;

import com.drarivel.hibernate.services.impl.DatabaseService;

import de.cyranix.materials.idokorro.IdokorroLogEntry;
import de.cyranix.materials.idokorro.IdokorroServer;
import de.cyranix.services.idokorro.IdokorroLogEntryService;
import de.cyranix.services.idokorro.IdokorroLogEntryServiceException;
import de.cyranix.services.impl.BNatorServiceImpl;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;
import org.hibernate.Query;
import org.hibernate.Session;

class IdokorroLogEntryServiceImpl extends BNatorServiceImpl<Void, Serializable>
		implements IdokorroLogEntryService {
	private final Logger logger = Logger
			.getLogger(IdokorroLogEntryService.class);

	public IdokorroLogEntryServiceImpl(final DatabaseService dbService) {
		super(dbService, Void.class);
	}

	public void addLogEntry(final IdokorroLogEntry entry)
			throws IdokorroLogEntryServiceException {
		new SessionWrapper<Void>(this) {
			@Override
			protected Void doWork(final Session session) {
				session.save(entry);
				return null;
			}
		}.work();
	}

	public List<IdokorroLogEntry> getLogEntries(final IdokorroServer server,
			final int first, final int limit)
			throws IdokorroLogEntryServiceException {
		return new SessionWrapper<List<IdokorroLogEntry>>(this) {
			@Override
			protected List<IdokorroLogEntry> doWork(final Session session) {
				// Newest entries come first, so first and limit page backwards in time.
				Query query = session
						.createQuery("from IdokorroLogEntry as log "
								+ "where log.host.server = :server "
								+ "order by time desc");
				query.setEntity("server", server);
				query.setFirstResult(first);
				// A limit of zero or below leaves the result unbounded, and only the offset
				// applies.
				if (limit > 0)
					query.setMaxResults(limit);

				return query.list();
			}
		}.work();
	}

	public void cleanLogEntries(final IdokorroServer server,
			final int maxLogEntryAge, final int maxLogEntryCount)
			throws IdokorroLogEntryServiceException {
		new SessionWrapper<Void>(this) {
			// Bulk-deletes in one HQL statement every entry of the server whose time is at or
			// before cutTime, and returns the number of rows removed.
			public int deleteEntriesOlder(final Session session,
					final IdokorroServer server, final Date cutTime) {
				Query query = session
						.createQuery("delete IdokorroLogEntry as log "
								+ "where log.server = :server "
								+ "and log.time <= :cutTime");
				query.setEntity("server", server);
				query.setTimestamp("cutTime", cutTime);
				return query.executeUpdate();
			}

			@Override
			protected Void doWork(final Session session) {
				int deleted = 0;
				// delete old entries
				Calendar cutTime = Calendar.getInstance();
				// The age is given in days and converted to hours. For example, 7 gives a cut time
				// 168 hours before now.
				cutTime.add(Calendar.HOUR, -maxLogEntryAge * 24);

				deleted += deleteEntriesOlder(session, server, cutTime.getTime());

				// delete too many entries
				if (getCollectionSize(server.getLogEntries()) > maxLogEntryCount) {
					// Reading the arguments as offset maxLogEntryCount, one result and time
					// descending, this picks the newest entry just beyond the allowed count.
					// Deleting at or before its time keeps the newest maxLogEntryCount: 150
					// entries with a limit of 100 removes 50. Entries sharing that exact time are
					// removed too.
					IdokorroLogEntry entry = filterCollection(
							server.getLogEntries(), maxLogEntryCount, 1,
							"time desc").get(0);
					deleted += deleteEntriesOlder(session, server, entry.getTime());
				}
				// The count logged sums both deletes.
				logger.info("delete " + deleted + " log entries");
				return null;
			}
		}.work();
	}
}
