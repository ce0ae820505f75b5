/*
 * Implements the mail server service on Hibernate: each operation builds an anonymous
 * SessionWrapper whose doWork receives a Session, and work() returns doWork's result. List queries
 * go through the private getMailServers helper, which adds the caller's criteria and a
 * view-permission restriction from the PermissionService in the registry. Single lookups go
 * through getMailServer, which turns an empty result into ItemNotFoundException. The Exchange and
 * Domino variants reuse these helpers with their own subclass as the Criteria root. Deletion and
 * the BlackBerry user count use plain SQL through a ConnectionWrapper.
 */
package de.cyranix.services.impl.mail;

import com.drarivel.hibernate.services.impl.DatabaseService;
import com.drarivel.serviceregistry.ServiceRegistry;

import de.cyranix.domainvalues.HostStatus;
import de.cyranix.materials.HostDBBean;
import de.cyranix.materials.bes.BESServerDBBean;
import de.cyranix.materials.bes.BESUserDBBean;
import de.cyranix.materials.domino.DominoServer;
import de.cyranix.materials.mail.DominoMailServer;
import de.cyranix.materials.mail.ExchangeServer;
import de.cyranix.materials.mail.MailServer;
import de.cyranix.materials.mail.MailServerPermissions;
import de.cyranix.services.ItemNotFoundException;
import de.cyranix.services.PermissionService;
import de.cyranix.services.impl.ServerServiceImpl;
import de.cyranix.services.mail.MailServerService;
import de.cyranix.services.mail.MailServerServiceException;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.Session;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;
import org.hibernate.criterion.Subqueries;

/**
 * The class is package-private, so outside code reaches it only through the MailServerService key
 * that ServicesFactory registers.
 */
class MailServerServiceImpl extends ServerServiceImpl<MailServer, Long, MailServerPermissions> implements
        MailServerService {

    /**
     * A copy of the registry is kept here as well as in the superclass so the anonymous doWork
     * bodies can look up the PermissionService each time a query runs.
     */
    private ServiceRegistry serviceRegistry;

    MailServerServiceImpl(DatabaseService dbService, ServiceRegistry serviceRegistry) {
        super(dbService, MailServer.class, serviceRegistry);
        this.serviceRegistry = serviceRegistry;
    }

    @Override
    public void addMailServer(final MailServer mailServer) throws MailServerServiceException {
        new SessionWrapper<Void>(this) {

            @Override
            protected Void doWork(Session session) {
                session.save(mailServer);
                // Flushing makes the insert SQL run inside doWork, so database errors such as
                // constraint violations surface from this call rather than later.
                session.flush();
                return null;
            }
        }.work();
    }

    @Override
    public void updateMailServer(final MailServer mailServer) throws MailServerServiceException {
        new SessionWrapper<Void>(this) {

            @Override
            protected Void doWork(Session session) {
                // update reattaches the detached object that was passed in, so every mapped field
                // is written from that instance.
                session.update(mailServer);
                return null;
            }
        }.work();

    }

    @Override
    public void deleteMailServer(final Long mailServerId) throws MailServerServiceException {
        try {
            new ConnectionWrapper<Void>() {
                @Override
                protected Void doWork(Connection connection) throws SQLException {
                    String statement = null;
                    Statement stmt = this.createStatement();
                    // set the mailserverId to null, so the constraint goes away.
                    statement = "UPDATE besuser SET MailServerId = NULL WHERE MailServerId = " + mailServerId;
                    stmt.execute(statement);

                    // Rows in storagegroups and mailmessageflowaverage keyed to this server are
                    // deleted, while besuser rows are kept and only detached.
                    statement = "DELETE FROM storagegroups WHERE ExchangeServerId = " + mailServerId;
                    stmt.execute(statement);

                    statement = "DELETE FROM mailmessageflowaverage WHERE MailServerId = " + mailServerId;

                    stmt.execute(statement);

                    stmt.close();
                    return null;

                }
            }.work();

            // This runs after the SQL clean-up, so the rows that carry this server's id are
            // already gone when Hibernate deletes the mail server itself.
            new SessionWrapper<Void>(this) {

                @Override
                protected Void doWork(Session session) {
                    MailServer mailServer = (MailServer) session.load(MailServer.class, mailServerId);
                    session.delete(mailServer);
                    return null;
                }
            }.work();
        } catch (Throwable thrown) {
            // Whatever either work() call throws leaves unchanged through rethrow, checked or not,
            // so callers see the original exception type.
            throw rethrow(thrown);
        }
    }

    @Override
    public MailServer[] getMailServers() throws MailServerServiceException {
        // Returns only servers that have a host. getMailServersWithoutHost returns the rest, and
        // both pass the same permission filter.
        List<MailServer> result = getMailServers(MailServer.class, Restrictions.isNotNull("host"));
        return result.toArray(new MailServer[result.size()]);
    }

    @Override
    public MailServer[] getMailServersWithoutHost() throws MailServerServiceException {
        List<MailServer> result = getMailServers(MailServer.class, Restrictions.isNull("host"));
        return result.toArray(new MailServer[result.size()]);
    }

    @Override
	public MailServer[] getMailServersForBESServer(final Long besServerId, final Long besSqlServerId)
			throws MailServerServiceException {
        return new SessionWrapper<MailServer[]>(this) {

			@SuppressWarnings("unchecked")
			@Override
			protected MailServer[] doWork(Session session) {
				// The alias "mailServer" must match the alias passed to getTargetRestriction
				// below, or the permission criterion cannot resolve its properties.
				Criteria criteria = session.createCriteria(MailServer.class, "mailServer");

				// The subquery collects the mail server ids of BES users on the given BES server
				// that are not flagged deleted. A mail server used by several such users still
				// appears once, because the outer query filters by id.
				DetachedCriteria userMailServerIds = DetachedCriteria.forClass(BESUserDBBean.class);
				// The BES server key is composite, so both ids are needed. For example, (5, 2)
				// matches only users of server 5 on SQL server 2.
				userMailServerIds.add(Restrictions.eq("BESServer.id", new BESServerDBBean.Id(besServerId, besSqlServerId)));
				userMailServerIds.add(Restrictions.ne("deleted", true));
				userMailServerIds.setProjection(Projections.property("mailServer.id"));

				criteria.add(Subqueries.propertyIn("id", userMailServerIds));

				// permission filter
				MailServerPermissions permissions = new MailServerPermissions();
				permissions.setView(true);
				// A null criterion means the current permissions need no restriction, so all
				// matches are returned.
				Criterion criterion = serviceRegistry.getService(PermissionService.class)
						.getTargetRestriction(permissions, "mailServer");
				if (criterion != null)
					criteria.add(criterion);

				List<MailServer> mailServer = criteria.list();
				return mailServer.toArray(new MailServer[mailServer.size()]);
			}
		}.work();
	}

    @Override
    public MailServer getMailServerById(final Long mailServerId) throws MailServerServiceException, ItemNotFoundException {
        return new SessionWrapper<MailServer>(this) {
            @Override
            protected MailServer doWork(Session session) {
                // session.load can return an uninitialised proxy without querying. An id with no
                // row then shows up as a Hibernate error when the proxy is first used, not as
                // ItemNotFoundException.
                return (MailServer) session.load(MailServer.class, mailServerId);
            }
        }.work();
    }

    @Override
    public MailServer getMailServerByServerDN(String serverDN) throws MailServerServiceException, ItemNotFoundException {
        return this.getMailServer(MailServer.class, Restrictions.eq("serverDN", serverDN));
    }

    @Override
    public List<MailServer> getMailServersByHostId(final Long hostId) throws MailServerServiceException {
        return this.getMailServers(MailServer.class, Restrictions.eq("host.id", hostId));
    }

    @Override
    public synchronized void addExchangeServer(final ExchangeServer exchangeServer) throws MailServerServiceException {
        this.addMailServer(exchangeServer);
    }

    @Override
    public void updateExchangeServer(final ExchangeServer exchangeServer) throws MailServerServiceException {
        this.updateMailServer(exchangeServer);
    }

    @Override
    public ExchangeServer[] getExchangeServers() throws MailServerServiceException {
        // No extra criteria are given, so the Criteria root class alone limits the result to
        // ExchangeServer rows, still after the permission filter.
        List<ExchangeServer> result = getMailServers(ExchangeServer.class);
        return result.toArray(new ExchangeServer[result.size()]);
    }

    @Override
    public ExchangeServer getExchangeServerByHostId(final Long hostIdParam) throws MailServerServiceException,
            ItemNotFoundException {
        return this.getMailServer(ExchangeServer.class, Restrictions.eq("host.id", hostIdParam));
    }

    @Override
    public ExchangeServer getExchangeServerByMailServerId(final Long mailServerId) throws MailServerServiceException,
            ItemNotFoundException {
        return this.getMailServer(ExchangeServer.class, Restrictions.eq("id", mailServerId));
    }

    @Override
    public void addDominoServer(final DominoMailServer dominoServer) throws MailServerServiceException {
        addMailServer(dominoServer);
    }

    @Override
    public void updateDominoServer(final DominoMailServer dominoServer) throws MailServerServiceException {
        this.updateMailServer(dominoServer);
    }

    @SuppressWarnings("unchecked")
    private <T extends MailServer> List<T> getMailServers(final Class<T> klass, final Criterion... criterions)
            throws MailServerServiceException {
        return new SessionWrapper<List<T>>(this) {

            @Override
            protected List<T> doWork(Session session) {
                // Using klass as the root lets one helper serve MailServer and each subclass, and
                // the alias ties in the permission criterion added below.
                Criteria criteria = session.createCriteria(klass, "mailServer");
                for (Criterion criterion : criterions) {
                    criteria.add(criterion);
                }
                // Only the view flag is set, so the restriction asks for the servers the caller
                // may view.
                MailServerPermissions permissions = new MailServerPermissions();
                permissions.setView(true);

                Criterion criterion = serviceRegistry.getService(PermissionService.class)
                        .getTargetRestriction(permissions, "mailServer");
                if (criterion != null)
                    criteria.add(criterion);

                return criteria.list();
            }
        }.work();
    }

    @Override
    public DominoMailServer[] getDominoServers() throws MailServerServiceException {
        List<DominoMailServer> result = getMailServers(DominoMailServer.class);
        return result.toArray(new DominoMailServer[result.size()]);
    }

    @SuppressWarnings("unchecked")
    private <T extends MailServer> T getMailServer(final Class<T> klass, final Criterion... criterions)
            throws MailServerServiceException, ItemNotFoundException {
        // Unlike getMailServers, no permission restriction is added here, so lookups by id, host,
        // DN or Domino server are not filtered by view rights.
        T result = new SessionWrapper<T>(this) {

            @Override
            protected T doWork(Session session) {
                Criteria criteria = session.createCriteria(klass, "mailServer");
                for (Criterion criterion : criterions) {
                    criteria.add(criterion);
                }
                // uniqueResult returns null when nothing matches and fails when more than one row
                // matches the criteria.
                return (T) criteria.uniqueResult();
            }
        }.work();

        if (result == null) {
            throw new ItemNotFoundException("MailServer not found");
        }
        return result;
    }

    @Override
    public DominoMailServer getDominoServerByHostId(long hostId) throws MailServerServiceException,
            ItemNotFoundException {
        return this.getMailServer(DominoMailServer.class, Restrictions.eq("host.id", hostId));
    }

    @Override
    public DominoMailServer getDominoServerByMailServerId(long mailServerId) throws MailServerServiceException,
            ItemNotFoundException {
        return this.getMailServer(DominoMailServer.class, Restrictions.eq("id", mailServerId));
    }

    @Override
    public long getBlackBerryUserCount(final Long mailServerId) throws MailServerServiceException {
        try {
            return new ConnectionWrapper<Long>() {
                @Override
                protected Long doWork(Connection connection) throws SQLException {
                    // No deleted filter is applied here, so every besuser row for the id counts. A
                    // server with no users yields 0.
                    String statement = "SELECT COUNT(Id) FROM besuser WHERE MailServerId = " + mailServerId;

                    Statement stmt = this.createStatement();
                    ResultSet resultSet = stmt.executeQuery(statement.toString());

                    if (resultSet.next()) {
                        long count = resultSet.getLong(1);
                        return count;
                    }
                    // COUNT returns one row even for no matches, so -1 is reached only if the
                    // result set has no row at all.
                    return -1L;
                }
            }.work();
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }

    }

    @Override
    public DominoMailServer getDominoMailServerByDominoServer(DominoServer dominoServer)
            throws MailServerServiceException, ItemNotFoundException {
        // Restricting on the dominoServer association compares by the given object's identifier,
        // so the object must carry its id.
        return getMailServer(DominoMailServer.class, Restrictions.eq("dominoServer", dominoServer));
    }

    @Override
    public ExchangeServer getExchangeServer(HostDBBean host) throws ItemNotFoundException {
        // A null host fails on getId(). MailServerServiceException is not declared here, so it
        // must be unchecked for this delegation to compile.
        return this.getExchangeServerByHostId(host.getId());
    }

    @Override
    public MailServerPermissions newPermissions() {
        return new MailServerPermissions();
    }

    @Override
    public HostStatus getServerStatus(MailServer server) {
        // The status is GOOD for every mail server; the argument is not read.
        return HostStatus.GOOD;
    }

    // Rethrows the given throwable unchanged without having to declare it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
