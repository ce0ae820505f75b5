package de.cyranix.services.impl.bes;

import com.drarivel.hibernate.services.impl.BaseServiceImpl;
import com.drarivel.serviceregistry.ServiceRegistry;
import de.cyranix.db.materials.identifier.BESSqlServerIdentifier;
import de.cyranix.materials.BESSqlServerDBBean;
import de.cyranix.materials.bes.BESServerDBBean;
import de.cyranix.materials.bes.BESServerPermissions;
import de.cyranix.materials.bes.BESServerStatsDBBean;
import de.cyranix.materials.bes.BESUserDBBean;
import de.cyranix.services.ItemNotFoundException;
import de.cyranix.services.PermissionService;
import de.cyranix.services.bes.BESServerService;
import de.cyranix.services.bes.BESService;
import de.cyranix.services.bes.BESServiceException;
import de.cyranix.services.impl.BNatorServiceImpl;
import de.cyranix.utils.TimesHelper;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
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
 * BES Service Implementation
 */
class BESServiceImpl extends BNatorServiceImpl<Object, Serializable> implements BESService {
    
    /** The service registry. */
    private ServiceRegistry serviceRegistry;
    
        
    /**
     * Retrieves all months where a BESServer has statistics.
     */
    public Date[] getAllBESServerStatsMonths(final Long besServerId, final Long besSqlServerId) throws BESServiceException {
        try {
            List<Date> result = new ConnectionWrapper<List<Date>>() {
                @Override
                protected List<Date> doWork(Connection connection) throws SQLException {
                    List<Date> result = new ArrayList<Date>();
                    // construct statement
                    StringBuffer statement = new StringBuffer();
                    // There is no ORDER BY, so months come back in whatever order the database
                    // returns them. getAllBESUserStatsMonths sorts newest first.
                    statement.append("SELECT Monthstamp ");
                    statement.append(" FROM monthlybesserverstats");
                    statement.append(" WHERE BESServerId = ");
                    statement.append(besServerId);
                    statement.append(" AND BESSqlServerId = ");
                    statement.append(besSqlServerId);
                    Statement stat = connection.createStatement();
                    
                    // execute statement
                    ResultSet resultSet = stat.executeQuery(statement.toString());
        
                    while (resultSet.next()) {
                        // Copies the millisecond value into a plain Date, so callers never receive
                        // a java.sql.Timestamp. Every row needs a non-null Monthstamp, because
                        // getTimestamp returns null for SQL NULL and getTime is then called on it.
                        Date currentMonth = new Date(resultSet.getTimestamp("Monthstamp").getTime());
                        
                        result.add(currentMonth);
                    }
                    
                    // close statements
                    resultSet.close();
                    stat.close();
                    
                    return result;
                }
            }.work();
            
            // An empty result gives an empty array, never null.
            return result.toArray(new Date[result.size()]);
        } catch (Throwable throwable) {
            // Every Throwable, including runtime errors, goes through rethrow$.
            throw rethrow$(throwable);
        }
    }
    
    
    /**
     * Retrieves all months where a BESUser has statistics.
     */
    public String[] getAllBESUserStatsMonths(final Long besUserId, final Long besSqlServerId) throws BESServiceException {
        try {
            List<String> result = new ConnectionWrapper<List<String>>() {
                @Override
                protected List<String> doWork(Connection connection) throws SQLException {
                    List<String> result = new ArrayList<String>();
                    // construct statement
                    StringBuffer statement = new StringBuffer();
                    statement.append("SELECT Monthstamp ");
                    statement.append(" FROM monthlybesuserstats");
                    statement.append(" WHERE BESUserId = ");
                    statement.append(besUserId);
                    statement.append(" AND BESSqlServerId = ");
                    statement.append(besSqlServerId);
                    // Newest month first.
                    statement.append(" ORDER BY Monthstamp DESC");
                    Statement stat = connection.createStatement();
                    
                    // execute statement
                    ResultSet resultSet = stat.executeQuery(statement.toString());
                    
                    while (resultSet.next()) {
                        // Returns the driver's text form of the Monthstamp value, not a Date, so
                        // the string format is whatever the driver produces.
                        String currentMonth = resultSet.getString("Monthstamp");
                        
                        result.add(currentMonth);
                    }
                    
                    // close statements
                    resultSet.close();
                    stat.close();
                    
                    return result;
                }
            }.work();
            
            return result.toArray(new String[result.size()]);
        } catch (Throwable throwable) {
            throw rethrow$(throwable);
        }
    }
    
    
    /**
     * Gets all distinct application names on installedapplications.
     * @see de.cyranix.services.bes.BESService#getApplications()
     */
    public String[] getApplications() throws BESServiceException {
        try {
            List<String> result = new ConnectionWrapper<List<String>>() {
                @Override
                protected List<String> doWork(Connection connection) throws SQLException {
                    List<String> result = new ArrayList<String>();
                    // construct statement
                    StringBuffer statement = new StringBuffer();
                    // DISTINCT with ORDER BY needs the sort expression in the select list, hence
                    // the extra SortKey column. SortKey depends only on ApplicationName, so there
                    // is still one row per distinct name. Names that differ only in case, such as
                    // "Mail" and "mail", both appear and sort next to each other under "MAIL".
                    statement.append("SELECT DISTINCT ApplicationName, UPPER(ApplicationName) AS SortKey");
                    statement.append(" FROM installedapplications ");
                    statement.append(" ORDER BY SortKey");
                    Statement stat = connection.createStatement();
                    
                    // execute statement
                    ResultSet resultSet = stat.executeQuery(statement.toString());
                    
                    while (resultSet.next()) {
                        // Only column 1 is read; SortKey exists solely for the ORDER BY.
                        String application = resultSet.getString(1);
                    
                        result.add(application);
                    }
                    
                    // close statements
                    resultSet.close();
                    stat.close();
                    
                    return result;
                }
            }.work();
            
            return result.toArray(new String[result.size()]);
        } catch (Throwable throwable) {
            throw rethrow$(throwable);
        }
    }
    
    
    /*
     * (non-Javadoc)
     * @see de.cyranix.services.bes.BESService#getBESServerByHostId(java.lang.Long)
     */
    public BESServerDBBean getBESServerByHostId(final Long hostId) throws BESServiceException, ItemNotFoundException {
        // execute query
        BESServerDBBean result = new BaseServiceImpl.SessionWrapper<BESServerDBBean>(this) {
            @Override
            protected BESServerDBBean doWork(Session session) {
                Criteria criteria = session.createCriteria(BESServerDBBean.class);
                
                criteria.add(Restrictions.eq("host.id", hostId));
                
                List<BESServerDBBean> result = criteria.list();
                
                // Several servers may match. The first entry of the unordered list is returned, so
                // which one is not fixed.
                if (result.size() > 0) {
                    return result.get(0);
                }
                
                return null;
            }
        }.work();
        

        // A null from the wrapper means no match, so this method never returns null.
        if (result == null) {
            throw new ItemNotFoundException("BESServer with HostId " + hostId + " not found");
        }
        
        return result;
    }
    
    
    /**
     * Retrieves a BESServerDBBean via its id from the database.
     */
    public BESServerDBBean getBESServerById(BESServerDBBean.Id id) throws BESServiceException, ItemNotFoundException 
    {
        // Unpacks the composite key and delegates to the lookup by both parts.
        return getBESServerById(id.getId(), id.getBesSqlServerId());
    }
    
    
    /**
     * Retrieves a BESServer via its id from the database.
     * @param serverId id of the BES server
     * @param besSqlServerId id of the BES SQL server
     * @see de.cyranix.services.bes.BESService#getBESServerById(java.lang.Long, java.lang.Long)
     */
    public BESServerDBBean getBESServerById(Long serverId, Long besSqlServerId) throws BESServiceException, ItemNotFoundException {
        // The service is looked up from the registry on each call.
        BESServerService besService = (BESServerService)serviceRegistry.getService(BESServerService.class);
        
        BESServerDBBean result = besService.getObject(new BESServerDBBean.Id(serverId, besSqlServerId));
        
        // The lookup uses the composite key (serverId, besSqlServerId), so both parts must match
        // the same row.
        if (result == null) {
            throw new ItemNotFoundException("BESServer with id " + serverId + " not found");
        }
            
        return result;
    }


    /**
     * Gets an BESServer by its service name from the database.
     */
    public BESServerDBBean getBESServerByServiceName(final String name) throws BESServiceException, ItemNotFoundException {
        BESServerDBBean result = new BaseServiceImpl.SessionWrapper<BESServerDBBean>(this) {
            @Override
            protected BESServerDBBean doWork(Session session) {
                Criteria criteria = session.createCriteria(BESServerDBBean.class);
                
                criteria.add(Restrictions.eq("serviceName", name));
                
                List<BESServerDBBean> result = criteria.list();
                
                // Several servers may share a serviceName. The first entry of the unordered list
                // is returned.
                if (result.size() > 0) {
                    return result.get(0);
                }
                
                return null;
            }
        }.work();
        

        // A null means no server had this exact serviceName; the method never returns null.
        if (result == null) {
            throw new ItemNotFoundException("BESServer with serviceName " + name + " not found");
        }
        
        return result;
    }


    /**
     * Gets all BESServerIds from the database, without any permission checks!
     */
    public List<BESServerDBBean.Id> getBESServerIds() {
        // execute query
        return new BaseServiceImpl.SessionWrapper<List<BESServerDBBean.Id>>(this) {
            @Override
            protected List<BESServerDBBean.Id> doWork(Session session) {
                // No permission restriction is added here, unlike getBESServers, so every server
                // row is returned.
                Criteria criteria = session.createCriteria(BESServerDBBean.class);
                
                // only retrieve these fields
                criteria.setProjection(
                        Projections.projectionList()
                        .add(Projections.property("id.id"), "id")
                        .add(Projections.property("id.besSqlServerId"), "besSqlServerId")
                );
                
                // AliasToBeanResultTransformer sets the properties named by the aliases "id" and
                // "besSqlServerId" on each new Id. Those aliases must match Id's property names.
                criteria.setResultTransformer(new AliasToBeanResultTransformer(BESServerDBBean.Id.class));
                
                return criteria.list();
            }
        }.work();
    }
    
    
    /**
     * Retrieves BESServerStats in the given range
     */
    public BESServerStatsDBBean[] getBESServerStats(final Long besServerId, final Long besSqlServerId,  final GregorianCalendar start, final GregorianCalendar end) throws BESServiceException {
        try {
            List<BESServerStatsDBBean> result = new ConnectionWrapper<List<BESServerStatsDBBean>>() {
                @Override
                protected List<BESServerStatsDBBean> doWork(Connection connection) throws SQLException {
                    List<BESServerStatsDBBean> result = new ArrayList<BESServerStatsDBBean>();
                    
                    // create statement
                    StringBuffer statement = new StringBuffer();
                    statement.append("SELECT Id, BESServerId, BESSqlServerId, InsertTimestamp, MsgsForwarded, MsgsSent, MsgsPending, MsgsExpired, MsgsFiltered, MsgsFailed FROM besserverstats ");
                    statement.append(" WHERE BESServerId = ");
                    statement.append(besServerId);
                    statement.append(" AND BESSqlServerId = ");
                    statement.append(besSqlServerId);
                    // Both bounds are inclusive, so a row stamped exactly at end is returned. They
                    // are compared as quoted literals built by TimesHelper.getTimestampString, so
                    // the database must read that string format as a timestamp. The query has no
                    // ORDER BY, so row order is up to the database.
                    statement.append(" AND InsertTimestamp >= '");
                    statement.append(TimesHelper.getTimestampString(start));
                    statement.append("' AND InsertTimestamp <= '");
                    statement.append(TimesHelper.getTimestampString(end));
                    statement.append("'");
                    Statement stat = connection.createStatement();
                    
                    // execute query
                    ResultSet resultSet = stat.executeQuery(statement.toString());
                    
                    // read data rows
                    while (resultSet.next()) {
                        // getLong returns 0 for SQL NULL, so a missing id or counter arrives as 0,
                        // never as null. The same holds for the message counters in columns 5 to
                        // 10.
                        Long id = new Long(resultSet.getLong(1));
                        Long serverId = new Long(resultSet.getLong(2));
                        Long sqlServerId = new Long(resultSet.getLong(3));
                        // Unlike the numeric columns, getTimestamp returns null for SQL NULL, so
                        // insertTime may be null.
                        Date insertTime = resultSet.getTimestamp(4);
                        
                        // msgs forwarded
                        long msgsForwarded = resultSet.getLong(5);
                        // msgs sent
                        long msgsSent = resultSet.getLong(6);
                        // msgs pending
                        long msgsPending = resultSet.getLong(7);
                        // msgs expired
                        long msgsExpired = resultSet.getLong(8);
                        // msgs filtered
                        long msgsFiltered = resultSet.getLong(9);
                        // msgs failed
                        long msgsFailed = resultSet.getLong(10);
                        
                        BESServerStatsDBBean bean = new BESServerStatsDBBean();
                        bean.setId(id);
                        bean.setBesServerId(serverId);
                        bean.setBesSqlServerId(sqlServerId);
                        bean.setInsertTime(insertTime);
                        bean.setMsgsForwarded(msgsForwarded);
                        bean.setMsgsSent(msgsSent);
                        bean.setMsgsPending(msgsPending);
                        bean.setMsgsExpired(msgsExpired);
                        bean.setMsgsFiltered(msgsFiltered);
                        bean.setMsgsFailed(msgsFailed);
                        
                        result.add(bean);
                    }
                    
                    // close objects
                    resultSet.close();
                    stat.close();
                    
                    return result;
                }
            }.work();
            
            return result.toArray(new BESServerStatsDBBean[result.size()]);
        } catch (Throwable throwable) {
            throw rethrow$(throwable);
        }
    }
    
    
    /**
     * Retrieves BESServerStats before a given date.
     */
    public BESServerStatsDBBean[] getBESServerStatsBefore(final Long besServerId, final Long besSqlServerId, final GregorianCalendar beforeDate) throws BESServiceException {
        try {
            List<BESServerStatsDBBean> result = new ConnectionWrapper<List<BESServerStatsDBBean>>() {
                @Override
                protected List<BESServerStatsDBBean> doWork(Connection connection) throws SQLException {
                    List<BESServerStatsDBBean> result = new ArrayList<BESServerStatsDBBean>();
                    
                    // create statement
                    StringBuffer statement = new StringBuffer();
                    statement.append("SELECT Id, BESServerId, BESSqlServerId, InsertTimestamp, MsgsForwarded, MsgsSent, MsgsPending, MsgsExpired, MsgsFiltered, MsgsFailed FROM besserverstats ");
                    statement.append(" WHERE BESServerId = ");
                    statement.append(besServerId);
                    statement.append(" AND BESSqlServerId = ");
                    statement.append(besSqlServerId);
                    // Strictly before: a row stamped exactly at beforeDate is excluded, whereas
                    // getBESServerStats includes both bounds. Passing the same date as beforeDate
                    // here and as start there therefore splits the rows with no overlap and no
                    // gap.
                    statement.append(" AND InsertTimestamp < '");
                    statement.append(TimesHelper.getTimestampString(beforeDate));
                    statement.append("' ORDER BY Id");
                    Statement stat = connection.createStatement();
                    
                    // execute query
                    ResultSet resultSet = stat.executeQuery(statement.toString());
                    
                    // read data rows
                    while (resultSet.next()) {
                        
                        // Same mapping as in getBESServerStats: NULL numbers become 0, and a NULL
                        // timestamp stays null.
                        Long id = new Long(resultSet.getLong(1));
                        Long serverId = new Long(resultSet.getLong(2));
                        Long sqlServerId = new Long(resultSet.getLong(3));
                        Date insertTime = resultSet.getTimestamp(4);
                        
                        // msgs forwarded
                        long msgsForwarded = resultSet.getLong(5);
                        // msgs sent
                        long msgsSent = resultSet.getLong(6);
                        // msgs Pending
                        long msgsPending = resultSet.getLong(7);
                        // msgs expired
                        long msgsExpired = resultSet.getLong(8);
                        // msgs filtered
                        long msgsFiltered = resultSet.getLong(9);
                        // msgs failed
                        long msgsFailed = resultSet.getLong(10);
                        
                        BESServerStatsDBBean bean = new BESServerStatsDBBean();
                        bean.setId(id);
                        bean.setBesServerId(serverId);
                        bean.setBesSqlServerId(sqlServerId);
                        bean.setInsertTime(insertTime);
                        bean.setMsgsForwarded(msgsForwarded);
                        bean.setMsgsSent(msgsSent);
                        bean.setMsgsPending(msgsPending);
                        bean.setMsgsExpired(msgsExpired);
                        bean.setMsgsFiltered(msgsFiltered);
                        bean.setMsgsFailed(msgsFailed);
                        
                        result.add(bean);
                    }
                    
                    // close objects
                    resultSet.close();
                    stat.close();
                    
                    return result;
                }
            }.work();
            
            return result.toArray(new BESServerStatsDBBean[result.size()]);
        } catch (Throwable throwable) {
            throw rethrow$(throwable);
        }
    }
    
    
    /*
     * (non-Javadoc)
     * @see de.cyranix.services.bes.BESService#getBESServers()
     */
    public BESServerDBBean[] getBESServers() throws BESServiceException {
        
        List<BESServerDBBean> result = new BaseServiceImpl.SessionWrapper<List<BESServerDBBean>>(this) {
            @Override
            protected List<BESServerDBBean> doWork(Session session) {
                Criteria criteria = session.createCriteria(BESServerDBBean.class, "besServer");
                
                
                // have permission to view the besServer?
                BESServerPermissions permissions = new BESServerPermissions();
                permissions.setView(true);
                // The alias passed here must match "besServer" from createCriteria above. When no
                // restriction comes back, nothing is added and every server is listed.
                Criterion criterion = ((PermissionService)serviceRegistry.getService(PermissionService.class)).getTargetRestriction(permissions, "besServer");
                if (criterion != null) {
                    criteria.add(criterion);
                }
                
                return criteria.list();
            }
        }.work();
        
        // There is no try here, so failures from SessionWrapper reach the caller without passing
        // through rethrow$.
        return result.toArray(new BESServerDBBean[result.size()]);
    }
    
    
    /*
     * (non-Javadoc)
     * @see de.cyranix.services.bes.BESService#getBESServersBySqlServerId(java.lang.Long)
     */
    public BESServerDBBean[] getBESServersBySqlServerId(final Long sqlServerId) throws BESServiceException {
        
        List<BESServerDBBean> result = new BaseServiceImpl.SessionWrapper<List<BESServerDBBean>>(this) {
            @Override
            protected List<BESServerDBBean> doWork(Session session) {
                Criteria criteria = session.createCriteria(BESServerDBBean.class, "besServer");
                
                // Filters on the besSqlServerId part of the composite id; the view permission
                // check below applies as well.
                criteria.add(Restrictions.eq("id.besSqlServerId", sqlServerId));

                
                // have permission to view the besServer?
                BESServerPermissions permissions = new BESServerPermissions();
                permissions.setView(true);
                // The alias must match "besServer" above. A null restriction leaves only the SQL
                // server filter in place.
                Criterion criterion = ((PermissionService)serviceRegistry.getService(PermissionService.class)).getTargetRestriction(permissions, "besServer");
                if (criterion != null) {
                    criteria.add(criterion);
                }
                
                return criteria.list();
            }
        }.work();
        
        return result.toArray(new BESServerDBBean[result.size()]);
    }
    
    
    /**
     * Get all BESServers for a given MailServer.
     */
    public BESServerDBBean[] getBESServersForMailServer(final Long mailServerId) throws BESServiceException {
        // get all besServers which have a BESUser which is mapped to the given mailserver
        List<BESServerDBBean> result = new BaseServiceImpl.SessionWrapper<List<BESServerDBBean>>(this) {
            @Override
            protected List<BESServerDBBean> doWork(Session session) {
                Criteria criteria = session.createCriteria(BESServerDBBean.class, "bes");
                
                DetachedCriteria userCriteria = DetachedCriteria.forClass(BESUserDBBean.class);
                // Ties the subquery to the outer criteria through the alias "bes" given to
                // createCriteria above. Renaming one alias without the other breaks the query.
                userCriteria.add(Restrictions.eqProperty("BESServer.id", "bes.id"));
                userCriteria.add(Restrictions.eq("mailServer.id", mailServerId));
                // In SQL, NULL <> true is not true, so a user whose deleted column is NULL is left
                // out just like a deleted one.
                userCriteria.add(Restrictions.ne("deleted", true));
                userCriteria.setProjection(Projections.rowCount());
                
                // Keeps a server only when the correlated count is not zero, that is, when it has
                // at least one matching user. For example, a server with two users on this mail
                // server, one of them deleted, counts 1 and is returned.
                criteria.add(Subqueries.ne(0, userCriteria));
                
                // have permission to view the besServer?
                BESServerPermissions permissions = new BESServerPermissions();
                permissions.setView(true);
                // The alias must match "bes" above. A null restriction leaves only the mail server
                // subquery in place.
                Criterion criterion = ((PermissionService)serviceRegistry.getService(PermissionService.class)).getTargetRestriction(permissions, "bes");
                if (criterion != null) {
                    criteria.add(criterion);
                }
                
                return criteria.list();
            }
        }.work();
        
        return result.toArray(new BESServerDBBean[result.size()]);
    }

    
    /**
     * Retrieves Information about a BESSqlDB from the database.
     */ 
    public BESSqlServerDBBean[] getBESSqlDB(final Long hostId, final String dbName) throws BESServiceException {
        try {
            List<BESSqlServerDBBean> result = new ConnectionWrapper<List<BESSqlServerDBBean>>() {
                @Override
                protected List<BESSqlServerDBBean> doWork(Connection connection) throws SQLException {
                    List<BESSqlServerDBBean> result = new ArrayList<BESSqlServerDBBean>();
                    // hostId is written into the SQL text, while dbName is bound as parameter 1.
                    // The column list must stay the same as in getBESSqlServer and
                    // getBESSqlServerByModuleId, since all three pass their rows to
                    // getBESSqlServerDBBeanFromResultSet.
                    String statement = "SELECT Id, HostId, ModuleId, DBName, Port, Username, Password, DBSize, LogSize, DBFileName, LogFileName, LoginFailure, DBVersion, MSDEVersion, domain  FROM bessqlserver WHERE HostId = " + hostId + " AND DBName = ?";
                    PreparedStatement stat = connection.prepareStatement(statement);
                    stat.setString(1, dbName);
                    
                    // execute statement
                    ResultSet resultSet = stat.executeQuery();
                    
                    // Only the first matching row is read, so the array holds at most one element.
                    // When nothing matches, the result is an empty array, not an exception.
                    if (resultSet.next()) {
                        result.add(getBESSqlServerDBBeanFromResultSet(resultSet));
                    }
                    
                    resultSet.close();
                    stat.close();
                    
                    return result;
                }
            }.work();
            
            return result.toArray(new BESSqlServerDBBean[result.size()]);
        } catch (Throwable throwable) {
            throw rethrow$(throwable);
        }
    }
    
    
    /**
     * Retrieves Information about a SQL Server from the database.
     */ 
    public BESSqlServerDBBean getBESSqlServer(final Long id) throws BESServiceException, ItemNotFoundException {
        try {
            BESSqlServerDBBean result = new ConnectionWrapper<BESSqlServerDBBean>() {
                @Override
                protected BESSqlServerDBBean doWork(Connection connection) throws SQLException {
                    BESSqlServerDBBean result;
                    String statement = "SELECT Id, HostId, ModuleId, DBName, Port, Username, Password, DBSize, LogSize, DBFileName, LogFileName, LoginFailure, DBVersion, MSDEVersion, domain  FROM bessqlserver WHERE Id = " + id;
                    Statement stat = connection.createStatement();
                    
                    // execute statement
                    ResultSet resultSet = stat.executeQuery(statement.toString());
                    
                    if (resultSet.next()) {
                        result = getBESSqlServerDBBeanFromResultSet(resultSet);
                    } else {
                        result = null;
                    }
                    
                    resultSet.close();
                    stat.close();
                    
                    return result;
                }
            }.work();
            
            // This throw sits inside the try, so the ItemNotFoundException is caught below and
            // handed to rethrow$ like any SQL failure. In getBESServerByHostId, by contrast, it is
            // thrown outside any catch.
            if (result == null) {
                throw new ItemNotFoundException("BESSqlServer with id " + id + " not found");
            }
            
            return result;
        } catch (Throwable throwable) {
            throw rethrow$(throwable);
        }
    }
    
    
    /**
     * Retrieves a BESSqlServer by its module id.
     * @param moduleId not null
     */
    public BESSqlServerDBBean getBESSqlServerByModuleId(final Long moduleId) throws BESServiceException, ItemNotFoundException {
        try {
            BESSqlServerDBBean result = new ConnectionWrapper<BESSqlServerDBBean>() {
                @Override
                protected BESSqlServerDBBean doWork(Connection connection) throws SQLException {
                    BESSqlServerDBBean result;
                    String statement = "SELECT Id, HostId, ModuleId, DBName, Port, Username, Password, DBSize, LogSize, DBFileName, LogFileName, LoginFailure, DBVersion, MSDEVersion, domain  FROM bessqlserver WHERE ModuleId = " + moduleId;
                    Statement stat = connection.createStatement();
                    
                    // execute statement
                    ResultSet resultSet = stat.executeQuery(statement.toString());
                    
                    if (resultSet.next()) {
                        result = getBESSqlServerDBBeanFromResultSet(resultSet);
                    } else {
                        result = null;
                    }
                    
                    resultSet.close();
                    stat.close();
                    
                    return result;
                }
            }.work();
            
            // As in getBESSqlServer, the not-found exception is thrown inside the try and so
            // passes through rethrow$ before it reaches the caller.
            if (result == null) {
                throw new ItemNotFoundException("BESSqlServer with moduleId " + moduleId + " not found");
            }
            
            return result;
        } catch (Throwable throwable) {
            throw rethrow$(throwable);
        }
    }
    
    
    /**
     * Gets all sql Server with Hostnames.
     * @see de.cyranix.services.bes.BESService#getBESSqlServerIdentifier()
     */
    public BESSqlServerIdentifier[] getBESSqlServerIdentifier() throws BESServiceException {
        try {
            List<BESSqlServerIdentifier> result = new ConnectionWrapper<List<BESSqlServerIdentifier>>() {
                @Override
                protected List<BESSqlServerIdentifier> doWork(Connection connection) throws SQLException {
                    List<BESSqlServerIdentifier> result = new ArrayList<BESSqlServerIdentifier>();
                    // This is an inner join, so SQL servers without a matching host are left out.
                    // A host with several SQL servers appears once per server, and rows are sorted
                    // by host name.
                    String command = "SELECT hosts.Id, hosts.Host, bessqlserver.Id FROM hosts, bessqlserver WHERE hosts.Id = bessqlserver.HostId ORDER BY hosts.Host";
                    
                    Statement stat = connection.createStatement();
                    
                    // execute query
                    ResultSet resultSet = stat.executeQuery(command);
                    // read ids
                    while (resultSet.next()) {
                        Long hostId = new Long(resultSet.getLong(1));
                        String hostname = resultSet.getString(2);
                        Long besSqlServerId = new Long(resultSet.getLong(3));
                        
                        result.add(new BESSqlServerIdentifier(hostId, hostname, besSqlServerId));
                    }
                    
                    // close objects
                    resultSet.close();
                    stat.close();
                    
                    return result;
                }
            }.work();
            
            return result.toArray(new BESSqlServerIdentifier[result.size()]);
        } catch (Throwable throwable) {
            throw rethrow$(throwable);
        }
    }
}
