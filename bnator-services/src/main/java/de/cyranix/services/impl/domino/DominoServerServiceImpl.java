/*
 * Hibernate-backed service for Domino servers. Each query is an anonymous
 * BaseServiceImpl.SessionWrapper: calling work() runs its doWork with a Session and hands back
 * that method's result. The service finds DIIOP-enabled servers on active hosts, derives a server
 * status from its tasks, and pages log entries filtered by text, severity and type. It also checks
 * for replication monitoring. Log filtering is built once in getCriteria and shared by counting
 * and paging, so both see the same rows. Deleting a server first removes its replication targets,
 * and cleanLogEntries trims a server's logs by age and then by count.
 */
package de.cyranix.services.impl.domino;

import com.drarivel.hibernate.services.impl.BaseServiceImpl;
import com.drarivel.hibernate.services.impl.DatabaseService;
import com.drarivel.serviceregistry.ServiceRegistry;

import de.cyranix.domainvalues.HostStatus;
import de.cyranix.materials.HostDBBean;
import de.cyranix.materials.ServerPermissions;
import de.cyranix.materials.domino.DominoLogEntry;
import de.cyranix.materials.domino.DominoLogEntry.Severity;
import de.cyranix.materials.domino.DominoReplicationTarget;
import de.cyranix.materials.domino.DominoServer;
import de.cyranix.materials.domino.DominoTask;
import de.cyranix.services.domino.DominoLogFilter;
import de.cyranix.services.domino.DominoServerService;
import de.cyranix.services.domino.DominoServerServiceException;
import de.cyranix.services.impl.ServerServiceImpl;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Criteria;
import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;

/**
 * Generic persistence such as addObject, deleteObject and getServers(host) comes from
 * ServerServiceImpl, keyed by Integer ids; class and constructor are package-private, so code
 * outside this package reaches it only through ServicesFactory.
 */
class DominoServerServiceImpl extends ServerServiceImpl<DominoServer, Integer, ServerPermissions<DominoServer, Integer>> implements DominoServerService {

    private final Log logger = LogFactory.getLog(DominoServerService.class);

    DominoServerServiceImpl(DatabaseService databaseService, ServiceRegistry serviceRegistry){
        super(databaseService, DominoServer.class, serviceRegistry);
    }

    @Override
    public ServerPermissions<DominoServer, Integer> newPermissions() {
        return null;
    }

    @Override
    public void deleteObject(final DominoServer server) throws DominoServerServiceException {
        // Replication targets that reference the server are deleted in their own session work
        // before super.deleteObject runs, so none is left pointing at the removed server.
        new BaseServiceImpl.SessionWrapper<Void>(this){
            @Override @SuppressWarnings("unchecked")
            protected Void doWork(Session session) {
                Criteria criteria = session.createCriteria(DominoReplicationTarget.class);
                criteria.add(Restrictions.eq("server", server));
                List<DominoReplicationTarget> targets = criteria.list();
                for(DominoReplicationTarget target : targets)
                    session.delete(target);
                
                return null;
            }
        }.work();
        super.deleteObject(server);
    }

    /**
     * Status comes only from tasks: one required task with a count of 0 yields ERROR, otherwise
     * GOOD, which also holds for a server with no tasks.
     */
    private HostStatus getProcessStatus(DominoServer server) {
        for (DominoTask dominoProcess : server.getTasks())
            if (dominoProcess.isRequired() && dominoProcess.getCount() == 0)
                return HostStatus.ERROR;

        return HostStatus.GOOD;
    }

    public HostStatus getServerStatus(DominoServer server) throws DominoServerServiceException {
        return getProcessStatus(server);
    }

    @SuppressWarnings("unchecked")
    public List<DominoServer> getDominoServersDIIOPEnabled() throws DominoServerServiceException {
        return new BaseServiceImpl.SessionWrapper<List<DominoServer>>(this){
            @Override
            protected List<DominoServer> doWork(Session session) {
                // The alias join on host lets the owning host's active flag be tested in the same
                // query as the server's own DIIOP flag.
                Criteria criteria = session.createCriteria(DominoServer.class);
                criteria.add(Restrictions.eq("diiopEnabled", true));
                
                // only consider servers of active hosts
                criteria.createAlias("host", "h");
                criteria.add(Restrictions.eq("h.active", true));
                
                return criteria.list();
            }
        }.work();
    }

    public DominoTask getDominoTask(final int id) throws DominoServerServiceException {
        return new BaseServiceImpl.SessionWrapper<DominoTask>(this){
            @Override
            protected DominoTask doWork(Session session) {
                // session.load may return a proxy without reading the database, so an unknown id
                // can surface only when the task's state is first accessed.
                return (DominoTask) session.load(DominoTask.class, id);
            }
        }.work();
    }

    /**
     * Returns the host's first server, creating and persisting one through addObject when the host
     * has none, so callers always get a server; any further servers of the host are ignored.
     */
    public DominoServer getOrCreateServersByHost(HostDBBean host) throws DominoServerServiceException {
        List<DominoServer> dominoServers = getServers(host);
        if (dominoServers.size() == 0) {
            DominoServer dominoServer = new DominoServer();
            dominoServer.setHost(host);
            addObject(dominoServer);
            dominoServers.add(dominoServer);
        }
        assert dominoServers.size() > 0;
        return dominoServers.get(0);
    }

    /**
     * The filter must not be null; each non-null filter field adds one restriction and null fields
     * leave that aspect unrestricted. Search text is wrapped in % for a substring match, so "disk"
     * becomes "%disk%".
     */
    private Criteria getCriteria(Session session, DominoServer dominoServer, DominoLogFilter filter) {
        Criteria criteria = session.createCriteria(DominoLogEntry.class);
        criteria.add(Restrictions.eq("dominoServer", dominoServer));
        if (filter.getSearchText() != null)
            criteria.add(Restrictions.like("text", "%" + filter.getSearchText() + "%"));
        // The severity filter is a minimum: every Severity for which isMoreSevereOrEqual to the
        // chosen one holds goes into an IN list.
        if (filter.getSeverity() != null) {
            List<Severity> severities = new ArrayList<Severity>();
            for(Severity s : Severity.values())
                if (s.isMoreSevereOrEqual(filter.getSeverity()))
                    severities.add(s);
            criteria.add(Restrictions.in("severity", severities));
        }
        if (filter.getType() != null)
            criteria.add(Restrictions.eq("type", filter.getType()));
        return criteria;
    }
   
    public int getLogCount(final DominoServer dominoServer, final DominoLogFilter filter) {
        return new BaseServiceImpl.SessionWrapper<Integer>(this){
            @Override
            protected Integer doWork(Session session) {
                Criteria criteria = getCriteria(session, dominoServer, filter);
                // Same criteria as getLogs, projected to a row count, so the total matches the
                // pages getLogs returns.
                criteria.setProjection(Projections.rowCount());
                
                return (Integer) criteria.uniqueResult();
            }
        }.work();
    }

    @SuppressWarnings("unchecked")
    public List<DominoLogEntry> getLogs(final DominoServer dominoServer, final int start, final int limit, final DominoLogFilter filter) {
        return new BaseServiceImpl.SessionWrapper<List<DominoLogEntry>>(this){
            @Override
            protected List<DominoLogEntry> doWork(Session session) {
                Criteria criteria = getCriteria(session, dominoServer, filter);
                // Newest first; start is a zero-based offset and limit the page size, so start 40
                // with limit 20 returns the 41st to 60th newest matching entries.
                criteria.addOrder(Order.desc("time"));
                criteria.setFirstResult(start);
                criteria.setMaxResults(limit);
                return criteria.list();
            }
        }.work();
    }

    public boolean hasDominoServers() {
        return new BaseServiceImpl.SessionWrapper<Boolean>(this){
            @Override
            protected Boolean doWork(Session session) {
                Criteria criteria = session.createCriteria(DominoServer.class);
                criteria.setProjection(Projections.rowCount());
                // Counts all Domino server rows, regardless of host state, and reports whether
                // there is at least one.
                return ((Integer) criteria.uniqueResult()) > 0;
            }
        }.work();
    }

    /**
     * Deletes log entries that are too old or exceed the maximum number of entries kept.
     * @param maxLogEntryAge age in days when the log entries will be deleted
     */
    public void cleanLogEntries(final DominoServer server, final int maxLogEntryAge, final int maxLogEntryCount) {
        new BaseServiceImpl.SessionWrapper<Void>(this){
            // Bulk HQL delete of this server's entries whose time is at or before cutTime; returns
            // the number of rows removed.
            public int deleteEntriesOlder(Session session, DominoServer server, Date cutTime){
                Query query = session.createQuery("delete DominoLogEntry as log where log.dominoServer = :dominoServer and log.time <= :cutTime");
                query.setEntity("dominoServer", server);
                query.setTimestamp("cutTime", cutTime);
                return query.executeUpdate();
            }
            
            @Override
            protected Void doWork(Session session) {
                int deleted = 0;
                
                Calendar cutTime = Calendar.getInstance();
                // Age is given in days and applied in hours: maxLogEntryAge 7 moves the cut time
                // back 168 hours from now.
                cutTime.add(Calendar.HOUR, -(maxLogEntryAge * 24));
                deleted += deleteEntriesOlder(session, server, cutTime.getTime());
                
                // Count limit: with entries sorted newest first, the entry at offset
                // maxLogEntryCount is the first one beyond the limit. With a limit of 100 and 150
                // entries it is the 101st newest, and deleting everything at or before its time
                // keeps at most the 100 newer ones; entries with that exact same time are removed
                // as well.
                if(server.getLogs().size() > maxLogEntryCount){
                    Query filter = session.createFilter(server.getLogs(), "order by time desc");
                    filter.setFirstResult(maxLogEntryCount);
                    filter.setMaxResults(1);
                    List<DominoLogEntry> entries = filter.list();
                    if(entries.size() > 0)
                        deleted += deleteEntriesOlder(session, server, entries.get(0).getTime());
                }
                
                logger.info("delete " + deleted + " log entries");
                
                return null;
            }
        }.work();
    }

    public boolean hasReplicationMonitoring(final DominoServer dominoServer) {
        return new BaseServiceImpl.SessionWrapper<Boolean>(this){
            @Override
            protected Boolean doWork(Session session) {
                // A collection filter counts the server's replication monitorings with a query
                // instead of loading the collection's elements.
                Query query = session.createFilter(dominoServer.getReplicationMonitorings(), "select count(*)");
                return (Long) query.uniqueResult() > 0;
            }
        }.work();
    }
}
