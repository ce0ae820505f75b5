package de.cyranix.services.impl.bes;

import com.drarivel.hibernate.services.impl.BaseServiceImpl;
import com.drarivel.serviceregistry.ServiceRegistry;
import de.cyranix.materials.BESSqlServerDBBean;
import de.cyranix.materials.bes.BBApplication;
import de.cyranix.materials.bes.BESServerDBBean;
import de.cyranix.materials.bes.BESServerPermissions;
import de.cyranix.materials.bes.BESUserDBBean;
import de.cyranix.materials.bes.BESUserPermissions;
import de.cyranix.materials.domino.DominoServer;
import de.cyranix.services.ItemNotFoundException;
import de.cyranix.services.PermissionService;
import de.cyranix.services.bes.BESService;
import de.cyranix.services.bes.BESServiceException;
import de.cyranix.services.bes.BESUserFilter;
import de.cyranix.services.bes.BESUserFilterRestriction;
import de.cyranix.services.crypto.PasswordService;
import de.cyranix.services.impl.BNatorServiceImpl;
import de.cyranix.services.impl.hibernate.CriteriaIterable;
import de.cyranix.utils.TimesHelper;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;
import org.hibernate.Criteria;
import org.hibernate.Session;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;
import org.hibernate.criterion.Subqueries;
import org.hibernate.transform.AliasToBeanResultTransformer;

/**
 * Service for BES servers, their SQL databases and BES users. It uses Hibernate sessions through
 * SessionWrapper for entity work and plain JDBC through ConnectionWrapper for column-level updates
 * and counts. User rows are keyed by Id together with BESSqlServerId, so an Id is unique only
 * within one SQL server.
 */
class BESServiceImpl
    extends BNatorServiceImpl<Object, Serializable>
    implements BESService
{
    /**
     * Used to look up the PermissionService that adds view restrictions to user and server
     * queries. It must be set before those queries run.
     */
    private ServiceRegistry serviceRegistry;

    /**
     * Overwrites all message counters of one user on one SQL server. A null forward or sent time
     * clears that column, while MsgsSetTime is always written.
     */
    public void setBESUserMsgStats(final Long userId,
                                   final Long besSqlServerId,
                                   final GregorianCalendar msgsSetTime,
                                   final long msgsForwarded,
                                   final long msgsSent,
                                   final long msgsPending,
                                   final long msgsExpired,
                                   final long msgsFiltered,
                                   final long msgsFailed,
                                   final GregorianCalendar lastMsgFwdTime,
                                   final GregorianCalendar lastMsgSentTime)
        throws BESServiceException
    {
        try
        {
            new ConnectionWrapper<Void>()
            {
                @Override
                protected Void doWork(Connection connection)
                    throws SQLException
                {
                    StringBuffer statement = new StringBuffer();
                    statement.append("UPDATE besuser SET ");
                    statement.append(" MsgsSetTime = '");
                    statement.append(TimesHelper.getTimestampString(msgsSetTime));
                    statement.append("'");
                    if (lastMsgFwdTime != null)
                    {
                        statement.append(", LastMsgFwdTime = '");
                        statement.append(TimesHelper.getTimestampString(lastMsgFwdTime));
                        statement.append("'");
                    }
                    else
                    {
                        statement.append(", LastMsgFwdTime = NULL");
                    }
                    if (lastMsgSentTime != null)
                    {
                        statement.append(", LastMsgSentTime = '");
                        statement.append(TimesHelper.getTimestampString(lastMsgSentTime));
                        statement.append("'");
                    }
                    else
                    {
                        statement.append(", LastMsgSentTime = NULL");
                    }

                    statement.append(", MsgsForwarded = ");
                    statement.append(msgsForwarded);
                    statement.append(", MsgsSent = ");
                    statement.append(msgsSent);
                    statement.append(", MsgsPending = ");
                    statement.append(msgsPending);
                    statement.append(", MsgsFiltered = ");
                    statement.append(msgsFiltered);
                    statement.append(", MsgsExpired = ");
                    statement.append(msgsExpired);
                    statement.append(", MsgsFailed = ");
                    statement.append(msgsFailed);

                    statement.append(" WHERE Id = ");
                    statement.append(userId);
                    statement.append(" AND BESSqlServerId = ");
                    statement.append(besSqlServerId);

                    Statement stat = connection.createStatement();
                    stat.execute(statement.toString());
                    stat.close();
                    return null;
                }
            }.work();
        }
        catch (Throwable thrown)
        {
            // sneakyThrow never returns normally. The "throw" is there only so the compiler sees
            // that the method ends here.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Overwrites all twelve traffic counters, a TO and FROM pair per category, for one user on one
     * SQL server.
     */
    public void setBESUserTrafficStats(final Long userId,
                                       final Long besSqlServerId,
                                       final long CICALTO,
                                       final long CICALFROM,
                                       final long CMIMETO,
                                       final long CMIMEFROM,
                                       final long MDSTO,
                                       final long MDSFROM,
                                       final long OTASYNCTO,
                                       final long OTASYNCFROM,
                                       final long MISCTO,
                                       final long MISCFROM)
        throws BESServiceException
    {
        try
        {
            new ConnectionWrapper<Void>()
            {
                @Override
                protected Void doWork(Connection connection)
                    throws SQLException
                {
                    StringBuffer statement = new StringBuffer();
                    statement.append("UPDATE besuser SET ");
                    statement.append("CICALTO = ");
                    statement.append(CICALTO);
                    statement.append(", CICALFROM = ");
                    statement.append(CICALFROM);
                    statement.append(", CMIMETO = ");
                    statement.append(CMIMETO);
                    statement.append(", CMIMEFROM = ");
                    statement.append(CMIMEFROM);
                    statement.append(", MDSTO = ");
                    statement.append(MDSTO);
                    statement.append(", MDSFROM = ");
                    statement.append(MDSFROM);
                    statement.append(", OTASYNCTO  = ");
                    statement.append(OTASYNCTO);
                    statement.append(", OTASYNCFROM  = ");
                    statement.append(OTASYNCFROM);
                    statement.append(", MISCTO = ");
                    statement.append(MISCTO);
                    statement.append(", MISCFROM = ");
                    statement.append(MISCFROM);

                    statement.append(" WHERE Id = ");
                    statement.append(userId);
                    statement.append(" AND BESSqlServerId = ");
                    statement.append(besSqlServerId);

                    Statement stat = connection.createStatement();
                    stat.execute(statement.toString());
                    stat.close();
                    return null;
                }
            }.work();
        }
        catch (Throwable thrown)
        {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Only MDSDisabledTimeStamp is written; the other columns are left unchanged.
     */
    public void setLastMDSDisable(final Long besUserId,
                                  final Long besSqlServerId,
                                  final GregorianCalendar time)
        throws BESServiceException
    {
        try
        {
            new ConnectionWrapper<Void>()
            {
                @Override
                protected Void doWork(Connection connection)
                    throws SQLException
                {
                    StringBuffer statement = new StringBuffer();
                    statement.append("UPDATE besuser SET ");
                    statement.append("MDSDisabledTimeStamp = '");
                    statement.append(TimesHelper.getTimestampString(time));
                    statement.append("' ");

                    statement.append("WHERE Id = ");
                    statement.append(besUserId);
                    statement.append(" AND BESSqlServerId = ");
                    statement.append(besSqlServerId);

                    Statement stat = connection.createStatement();
                    stat.execute(statement.toString());
                    stat.close();
                    return null;
                }
            }.work();
        }
        catch (Throwable thrown)
        {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Only LastTrafficExceeded is written; the other columns are left unchanged.
     */
    public void setLastTrafficExceeded(final Long besUserId,
                                       final Long besSqlServerId,
                                       final GregorianCalendar time)
        throws BESServiceException
    {
        try
        {
            new ConnectionWrapper<Void>()
            {
                @Override
                protected Void doWork(Connection connection)
                    throws SQLException
                {
                    StringBuffer statement = new StringBuffer();
                    statement.append("UPDATE besuser SET ");
                    statement.append("LastTrafficExceeded = '");
                    statement.append(TimesHelper.getTimestampString(time));
                    statement.append("' ");

                    statement.append("WHERE Id = ");
                    statement.append(besUserId);
                    statement.append(" AND BESSqlServerId = ");
                    statement.append(besSqlServerId);

                    Statement stat = connection.createStatement();
                    stat.execute(statement.toString());
                    stat.close();
                    return null;
                }
            }.work();
        }
        catch (Throwable thrown)
        {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * session.update attaches the given detached bean and writes all of its mapped columns.
     * Hibernate refuses it if another instance with the same id is already in that session.
     */
    public void updateBESServer(final BESServerDBBean besServer)
        throws BESServiceException
    {
        new SessionWrapper<Void>(this)
        {
            protected Void doWork(Session session)
            {
                session.update(besServer);
                return null;
            }
        }.work();
    }

    public void updateBESSqlServer(final BESSqlServerDBBean sqlServer)
        throws BESServiceException
    {
        try
        {
            new ConnectionWrapper<Void>()
            {
                @Override
                protected Void doWork(Connection connection)
                    throws SQLException
                {
                    StringBuffer statement = new StringBuffer();
                    // text values are bound as statement parameters, in the order of their placeholders
                    List<String> parameters = new ArrayList<String>();
                    statement.append("UPDATE bessqlserver SET ");
                    statement.append("HostId = ");
                    statement.append(sqlServer.getHostId());
                    // When ModuleId is null the column is left out, so the stored ModuleId keeps
                    // its current value instead of being cleared.
                    if (sqlServer.getModuleId() != null)
                    {
                        statement.append(", ModuleId = ");
                        statement.append(sqlServer.getModuleId());
                    }
                    statement.append(", DBName = ?");
                    parameters.add(String.valueOf(sqlServer.getDbName()));
                    statement.append(", Port = ");
                    statement.append(sqlServer.getPort());
                    statement.append(", Username = ");
                    if (sqlServer.getUsername() != null)
                    {
                        statement.append("?");
                        // Username and password are stored encrypted through PasswordService.
                        // Domain and the file paths are stored as given.
                        parameters.add(String.valueOf(PasswordService.getInstance().encrypt(sqlServer.getUsername())));
                    }
                    else
                    {
                        statement.append("NULL");
                    }
                    statement.append(", Password = ");
                    if (sqlServer.getPassword() != null)
                    {
                        statement.append("?");
                        parameters.add(String.valueOf(PasswordService.getInstance().encrypt(sqlServer.getPassword())));
                    }
                    else
                    {
                        statement.append("NULL");
                    }

                    statement.append(", Domain = ");

                    if (sqlServer.getDomain() != null)
                    {
                        statement.append("?");
                        parameters.add(String.valueOf(sqlServer.getDomain()));
                    }
                    else
                    {
                        statement.append("NULL");
                    }

                    statement.append(", DBSize = ");
                    statement.append(sqlServer.getDbSize());
                    statement.append(", LogSize = ");
                    statement.append(sqlServer.getLogSize());
                    statement.append(", DBFileName = ");
                    if (sqlServer.getDbPath() != null)
                    {
                        statement.append("?");
                        parameters.add(String.valueOf(sqlServer.getDbPath()));
                    }
                    else
                    {
                        statement.append("NULL");
                    }
                    statement.append(", LogFileName = ");
                    if (sqlServer.getLogPath() != null)
                    {
                        statement.append("?");
                        parameters.add(String.valueOf(sqlServer.getLogPath()));
                    }
                    else
                    {
                        statement.append("NULL");
                    }

                    // The boolean flag is stored as 1 or 0.
                    if (sqlServer.isLoginFailure())
                    {
                        statement.append(", LoginFailure = 1");
                    }
                    else
                    {
                        statement.append(", LoginFailure = 0");
                    }

                    // DBVersion and MSDEVersion always get a placeholder, so a null version is
                    // stored as an empty string rather than NULL. Domain and the file names
                    // instead write a literal NULL and bind nothing.
                    statement.append(", DBVersion = ?");
                    if (sqlServer.getDbVersion() != null)
                    {
                        parameters.add(String.valueOf(sqlServer.getDbVersion()));
                    }
                    else
                    {
                        parameters.add("");
                    }

                    statement.append(", MSDEVersion = ?");
                    if (sqlServer.getMsdeVersion() != null)
                    {
                        parameters.add(String.valueOf(sqlServer.getMsdeVersion()));
                    }
                    else
                    {
                        parameters.add("");
                    }

                    statement.append(" WHERE Id = ");
                    statement.append(sqlServer.getId());

                    PreparedStatement stat = connection.prepareStatement(statement.toString());
                    for (int i = 0; i < parameters.size(); i++)
                    {
                        stat.setString(i + 1, parameters.get(i));
                    }
                    stat.execute();
                    stat.close();
                    return null;
                }
            }.work();
        }
        catch (Throwable thrown)
        {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Same as updateBESServer. All mapped columns of the user bean are written, replacing what is
     * stored.
     */
    public void updateBESUser(final BESUserDBBean userBean)
        throws BESServiceException
    {
        new SessionWrapper<Void>(this)
        {
            protected Void doWork(Session session)
            {
                session.update(userBean);
                return null;
            }
        }.work();
    }

    /**
     * The query methods cast their filter to BESUserFilterImpl, so filters passed to them should
     * come from here.
     */
    public BESUserFilterImpl createBESUserFilter()
    {
        return new BESUserFilterImpl();
    }

    private Criteria createUserFilterCriteria(Session session, BESUserFilterImpl filter)
    {
        // The alias "user" is referenced by the application subquery and by the permission
        // restriction below. Renaming it means changing both.
        Criteria criteria = session.createCriteria(BESUserDBBean.class, "user");

        for (Criterion criterion : filter.getCriteria())
        {
            criteria.add(criterion);
        }

        if (filter.getAppName() != null)
        {
            // Counts BBApplication rows with the requested name that belong to this user.
            // Requiring the count to be nonzero keeps only users that have at least one such
            // application.
            DetachedCriteria apps = DetachedCriteria.forClass(BBApplication.class);
            apps.add(Restrictions.eq("name", filter.getAppName()));
            apps.add(Restrictions.eqProperty("besUser", "user.id"));
            apps.setProjection(Projections.rowCount());
            criteria.add(Subqueries.ne(0, apps));
        }

        // The view permission restriction is always added, so lists, iterables and counts built
        // from a filter only include users the permission service allows to be viewed.
        BESUserPermissions besUserPermissions = new BESUserPermissions();
        besUserPermissions.setView(true);

        ((PermissionService) serviceRegistry.getService(PermissionService.class))
            .addTargetRestriction(criteria, besUserPermissions, "user");
        return criteria;
    }

    /**
     * The filter must have been created by createBESUserFilter. If assertions are disabled, a
     * different implementation fails at the cast with ClassCastException.
     */
    public List<BESUserDBBean> getBESUsers(BESUserFilter _filter)
        throws BESServiceException
    {
        assert (_filter instanceof BESUserFilterImpl);
        final BESUserFilterImpl filter = ((BESUserFilterImpl) _filter);

        return new SessionWrapper<List<BESUserDBBean>>(this)
        {
            protected List<BESUserDBBean> doWork(Session session)
            {
                Criteria criteria = createUserFilterCriteria(session, filter);
                if (filter.getOrder() != null)
                    criteria.addOrder(filter.getOrder());
                criteria.setFirstResult(filter.getFirstResult());
                // A maxResults of -1 means no limit. The first result offset is always applied.
                if (filter.getMaxResults() != -1)
                    criteria.setMaxResults(filter.getMaxResults());
                return criteria.list();
            }
        }.work();
    }

    /**
     * Builds the same criteria as getBESUsers, including order and paging, but returns results
     * through a CriteriaIterable instead of a list.
     */
    public Iterable<BESUserDBBean> getBESUserIterable(BESUserFilter _filter)
    {
        assert (_filter instanceof BESUserFilterImpl);
        final BESUserFilterImpl filter = ((BESUserFilterImpl) _filter);

        return new SessionWrapper<Iterable<BESUserDBBean>>(this)
        {
            protected Iterable<BESUserDBBean> doWork(Session session)
            {
                Criteria criteria = createUserFilterCriteria(session, filter);
                if (filter.getOrder() != null)
                    criteria.addOrder(filter.getOrder());
                criteria.setFirstResult(filter.getFirstResult());
                if (filter.getMaxResults() != -1)
                    criteria.setMaxResults(filter.getMaxResults());
                return new CriteriaIterable<BESUserDBBean>(criteria);
            }
        }.work();
    }

    public Iterator<BESUserDBBean> getBESUsersIterator(BESUserFilter filter)
    {
        return getBESUserIterable(filter).iterator();
    }

    /**
     * Uses the same criteria as getBESUsers but ignores order and paging, so the count is the
     * total number of matching users.
     */
    public int getBESUserCount(BESUserFilter _filter)
        throws BESServiceException
    {
        assert (_filter instanceof BESUserFilterImpl);
        final BESUserFilterImpl filter = ((BESUserFilterImpl) _filter);

        return new SessionWrapper<Integer>(this)
        {
            protected Integer doWork(Session session)
            {
                Criteria criteria = createUserFilterCriteria(session, filter);
                criteria.setProjection(Projections.rowCount());
                // Relies on the row count projection returning an Integer.
                return ((Integer) criteria.uniqueResult());
            }
        }.work();
    }

    public List<BESUserDBBean> getBESUsersWithActiveEA()
        throws BESServiceException
    {
        return new SessionWrapper<List<BESUserDBBean>>(this)
        {
            protected List<BESUserDBBean> doWork(Session session)
            {
                Criteria criteria = session.createCriteria(BESUserDBBean.class);
                // Activation steps strictly between 0 and 11, that is 1 to 10.
                criteria.add(Restrictions.gt("activationStep", 0));
                criteria.add(Restrictions.lt("activationStep", 11));
                // In SQL, ne excludes rows whose deleted column is NULL as well as those set to
                // true.
                criteria.add(Restrictions.ne("deleted", true));
                return criteria.list();
            }
        }.work();
    }

    /**
     * Raw SQL, so unlike the filter-based counts, no view permission restriction is applied here.
     */
    public int getBESUserCountByServer(final Long besServerId, final Long besSqlServerId)
        throws BESServiceException
    {
        try
        {
            return new ConnectionWrapper<Integer>()
            {
                @Override
                protected Integer doWork(Connection connection)
                    throws SQLException
                {
                    int result = 0;

                    StringBuffer statement = new StringBuffer();
                    statement.append("SELECT ");
                    statement.append("COUNT(*) ");
                    statement.append(" FROM besuser ");
                    statement.append(" WHERE BESServerId = ");
                    statement.append(besServerId);
                    statement.append(" AND BESSqlServerId = ");
                    statement.append(besSqlServerId);
                    // Counts only rows not flagged as deleted.
                    statement.append(" AND deleted!=1");

                    Statement stat = connection.createStatement();
                    ResultSet resultSet = stat.executeQuery(statement.toString());
                    // COUNT(*) always yields exactly one row, so next() is not checked.
                    resultSet.next();
                    result = resultSet.getInt(1);
                    resultSet.close();
                    stat.close();
                    return result;
                }
            }.work();
        }
        catch (Throwable thrown)
        {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * A PIN that is null, empty or "0" all count as no PIN. Here KEY_DATE must be set. The pending
     * variant uses the same PIN test with KEY_DATE null, so the two differ only in that condition.
     */
    public BESUserFilterRestriction[] getBESUserWithoutPinRestrictions()
    {
        return new BESUserFilterRestriction[]
            { BESUserFilterRestriction.or(
                BESUserFilterRestriction.isNull(BESUserFilter.Field.PIN),
                BESUserFilterRestriction.eq(BESUserFilter.Field.PIN, ""),
                BESUserFilterRestriction.eq(BESUserFilter.Field.PIN, "0")),
                BESUserFilterRestriction.isNotNull(BESUserFilter.Field.KEY_DATE) };
    }

    public int getBESUserWithoutPinCount(BESServerDBBean besServer)
        throws BESServiceException
    {
        BESUserFilter filter = createBESUserFilter();
        filter.add(BESUserFilterRestriction.eq(BESUserFilter.Field.BES_SERVER_ID, besServer.getId()));
        filter.add(getBESUserWithoutPinRestrictions());
        return getBESUserCount(filter);
    }

    /**
     * Same PIN test as getBESUserWithoutPinRestrictions, but KEY_DATE must be null.
     */
    public BESUserFilterRestriction[] getPendingBESUserCountRestrictions()
    {
        return new BESUserFilterRestriction[]
            { BESUserFilterRestriction.or(
                BESUserFilterRestriction.isNull(BESUserFilter.Field.PIN),
                BESUserFilterRestriction.eq(BESUserFilter.Field.PIN, ""),
                BESUserFilterRestriction.eq(BESUserFilter.Field.PIN, "0")),
                BESUserFilterRestriction.isNull(BESUserFilter.Field.KEY_DATE) };
    }

    public int getPendingBESUserCount(BESServerDBBean besServer)
        throws BESServiceException
    {
        BESUserFilter filter = createBESUserFilter();
        filter.add(BESUserFilterRestriction.eq(BESUserFilter.Field.BES_SERVER_ID, besServer.getId()));
        filter.add(getPendingBESUserCountRestrictions());
        return getBESUserCount(filter);
    }

    public List<BESUserDBBean.Id> getBESUserIdsByDatabase(final BESSqlServerDBBean besDatabase)
    {
        return new SessionWrapper<List<BESUserDBBean.Id>>(this)
        {
            protected List<BESUserDBBean.Id> doWork(Session session)
            {
                Criteria criteria = session.createCriteria(BESUserDBBean.class);
                criteria.add(Restrictions.eq("id.besSqlServerId", besDatabase.getId()));
                criteria.add(Restrictions.ne("deleted", true));
                // The aliases must match the property names of BESUserDBBean.Id, because
                // AliasToBeanResultTransformer sets bean properties by alias.
                criteria.setProjection(Projections.projectionList()
                    .add(Projections.property("id.itemId"), "itemId")
                    .add(Projections.property("id.besSqlServerId"), "besSqlServerId"));
                criteria.setResultTransformer(new AliasToBeanResultTransformer(BESUserDBBean.Id.class));

                return criteria.list();
            }
        }.work();
    }

    public BESServerDBBean[] getBESServersForDominoServer(final DominoServer dominoServer)
    {
        List<BESServerDBBean> result = new SessionWrapper<List<BESServerDBBean>>(this)
        {
            protected List<BESServerDBBean> doWork(Session session)
            {
                Criteria criteria = session.createCriteria(BESServerDBBean.class, "bes");

                criteria.add(Restrictions.eq("dominoServer", dominoServer));

                BESServerPermissions permissions = new BESServerPermissions();
                permissions.setView(true);

                // The permission service may return no restriction. In that case all servers of
                // the Domino server are returned.
                Criterion criterion = ((PermissionService) serviceRegistry.getService(PermissionService.class))
                    .getTargetRestriction(permissions, "bes");

                if (criterion != null)
                {
                    criteria.add(criterion);
                }

                return criteria.list();
            }
        }.work();
        // Returns an empty array, never null, when no server matches.
        return result.toArray(new BESServerDBBean[result.size()]);
    }

    /**
     * The identifier depends on the mail store type of the user's BES server. Type 1 uses the
     * mailbox SMTP address, types 2 and 3 use the user name, and any other type yields null.
     * ItemNotFoundException comes from looking up that server.
     */
    public String getBESUserIdentifier(BESUserDBBean user)
        throws ItemNotFoundException
    {
        BESServerDBBean besServer = getBESServerById((BESServerDBBean.Id) user.getBESServer().getId());
        switch (besServer.getMailStoreType())
        {
            case 1:
            {
                return user.getMailboxSMTPAddress();
            }
            case 2:
            case 3:
            {
                return user.getUserName();
            }
            default:
            {
                return null;
            }
        }
    }

    /**
     * Highest item id among this SQL server's users, deleted ones included. With no rows the
     * maximum is null, which cannot be unboxed into the long result, so at least one user row is
     * expected.
     */
    public long getLastBESUserId(final BESSqlServerDBBean besSqlServer)
    {
        return new SessionWrapper<Long>(this)
        {
            protected Long doWork(Session session)
            {
                Criteria criteria = session.createCriteria(BESUserDBBean.class);
                criteria.add(Restrictions.eq("id.besSqlServerId", besSqlServer.getId()));
                criteria.setProjection(Projections.max("id.itemId"));
                return ((Long) criteria.uniqueResult());
            }
        }.work();
    }

    /**
     * Rethrows the given throwable unchanged, without it having to be declared by the caller.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown)
        throws T
    {
        // Because of erasure, the cast to T is unchecked and never fails at runtime. Callers infer
        // T as RuntimeException, so checked exceptions such as SQLException pass through without
        // being declared or wrapped.
        throw (T) thrown;
    }
}
