package de.cyranix.services.impl.bes;

import com.drarivel.hibernate.services.impl.BaseServiceImpl;
import com.drarivel.serviceregistry.ServiceRegistry;
import de.cyranix.materials.BESSqlServerDBBean;
import de.cyranix.materials.bes.BESServerDBBean;
import de.cyranix.materials.bes.BESUserDBBean;
import de.cyranix.materials.bes.BESUserPermissions;
import de.cyranix.materials.bes.BESUserStatsDBBean;
import de.cyranix.services.ItemNotFoundException;
import de.cyranix.services.PermissionService;
import de.cyranix.services.bes.BESService;
import de.cyranix.services.bes.BESServiceException;
import de.cyranix.services.impl.BNatorServiceImpl;
import de.cyranix.utils.TimesHelper;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import org.hibernate.Criteria;
import org.hibernate.NonUniqueResultException;
import org.hibernate.Session;
import org.hibernate.criterion.Restrictions;

/**
 * BES lookups. Most are Hibernate criteria queries through SessionWrapper. The listings, counts
 * and monthly statistics are plain SQL through ConnectionWrapper.
 */
class BESServiceImpl extends BNatorServiceImpl<Object, Serializable> implements BESService {

    private ServiceRegistry serviceRegistry;

    /**
     * Returns every row of bessqlserver. The array is empty when the table has no rows.
     */
    public BESSqlServerDBBean[] getBESSqlServers() throws BESServiceException {
        try {
            List<BESSqlServerDBBean> result = new ConnectionWrapper<List<BESSqlServerDBBean>>() {

                @Override
                protected List<BESSqlServerDBBean> doWork(Connection connection) throws SQLException {
                    ArrayList<BESSqlServerDBBean> result = new ArrayList<BESSqlServerDBBean>();

                    String statement = "SELECT Id, HostId, ModuleId, DBName, Port, Username, Password, DBSize, LogSize, DBFileName, LogFileName, LoginFailure, DBVersion, MSDEVersion, domain " +
                            " FROM bessqlserver";

                    Statement stat = getConnection().createStatement();
                    ResultSet resultSet = stat.executeQuery(statement.toString());

                    while (resultSet.next()) {
                        result.add(getBESSqlServerDBBeanFromResultSet(resultSet));
                    }
                    resultSet.close();
                    stat.close();

                    return result;
                }
            }.work();
            return result.toArray(new BESSqlServerDBBean[result.size()]);
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    /**
     * Returns only the SQL servers whose HostId equals id. The array is empty when none match.
     */
    public BESSqlServerDBBean[] getBESSqlServersByHostId(final Long id)
            throws BESServiceException {
        try {
            List<BESSqlServerDBBean> result = new ConnectionWrapper<List<BESSqlServerDBBean>>() {
                protected List<BESSqlServerDBBean> doWork(Connection connection)
                        throws SQLException {
                    List<BESSqlServerDBBean> result = new ArrayList<BESSqlServerDBBean>();

                    String statement = "SELECT Id, HostId, ModuleId, DBName, Port, Username, Password, DBSize, LogSize, DBFileName, LogFileName, LoginFailure, DBVersion, MSDEVersion, domain " +
                            " FROM bessqlserver WHERE HostId = " + id;

                    Statement stat = connection.createStatement();
                    ResultSet resultSet = stat.executeQuery(statement.toString());

                    while (resultSet.next()) {
                        result.add(getBESSqlServerDBBeanFromResultSet(resultSet));
                    }
                    resultSet.close();
                    stat.close();

                    return result;
                }
            }.work();
            return result
                    .toArray(new BESSqlServerDBBean[result.size()]);
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    /**
     * The user is keyed by a composite id of its own id and the owning SQL server entity. load
     * only supplies that entity reference for the key. get then returns null for a missing user,
     * which is turned into ItemNotFoundException.
     */
    public BESUserDBBean getBESUser(final Long besUserId,final Long besSqlServerId) throws BESServiceException,
            ItemNotFoundException {
        BESUserDBBean result = new BaseServiceImpl.SessionWrapper<BESUserDBBean>(this) {

            @Override
            protected BESUserDBBean doWork(Session session) {
                BESSqlServerDBBean besDatabase = (BESSqlServerDBBean) session.load(BESSqlServerDBBean.class, besSqlServerId);
                return (BESUserDBBean) session.get(BESUserDBBean.class, new BESUserDBBean.Id(besUserId,besDatabase));
            }
        }.work();

        if (result == null) {
            throw new ItemNotFoundException("BESUser with id " + besUserId + ", sqlServerId + " + besSqlServerId + " not found");
        }

        return result;
    }

    /**
     * Splits the composite id and looks the user up by its two parts.
     */
    public BESUserDBBean getBESUser(BESUserDBBean.Id userId) throws BESServiceException, ItemNotFoundException{
        return this.getBESUser(userId.getItemId(), userId.getBesSqlServerId());
    }

    /**
     * Matches on the composite BES server id and display name, and excludes deleted users. As in
     * SQL, ne also drops rows whose deleted is NULL.
     */
    public BESUserDBBean getBESUserByDisplayName(final Long besSqlServerId,final Long besServerId, final String displayName)
            throws ItemNotFoundException, BESServiceException {
        try {
            BESUserDBBean besUser = new BaseServiceImpl.SessionWrapper<BESUserDBBean>(this) {

                @Override
                protected BESUserDBBean doWork(Session session) {
                    Criteria criteria = session.createCriteria(BESUserDBBean.class);
                    criteria.add(Restrictions.eq("BESServer.id", new BESServerDBBean.Id(besServerId, besSqlServerId)));
                    criteria.add(Restrictions.eq("displayName", displayName));
                    criteria.add(Restrictions.ne("deleted", true));
                    return (BESUserDBBean) criteria.uniqueResult();
                }
            }.work();

            if (besUser == null) {
                throw new ItemNotFoundException("BESUser with DisplayName " + displayName + ", besServerId " +  besServerId + ", sqlServerId " + besSqlServerId + " not found");
            }
            return besUser;
        } catch (NonUniqueResultException e) {
            throw new ItemNotFoundException(
                    "Found more than one BESUser with DisplayName " + displayName);
        }
    }

    public BESUserDBBean getBESUserByMailboxDN(final String mailboxDN)
            throws BESServiceException, ItemNotFoundException {
        // A list is used instead of uniqueResult so duplicates can be reported without an
        // exception from Hibernate.
        List<BESUserDBBean> result = new BaseServiceImpl.SessionWrapper<List<BESUserDBBean>>(this) {

            @Override
            protected List<BESUserDBBean> doWork(Session session) {
                Criteria criteria = session.createCriteria(BESUserDBBean.class);
                criteria.add(Restrictions.eq("mailboxDN", mailboxDN));
                criteria.add(Restrictions.ne("deleted", true));
                return (criteria.list());
            }
        }.work();
        // Exactly one match is required. Zero and several both raise ItemNotFoundException, with
        // different messages.
        if (result.size() == 1) {
            return result.get(0);
        } else if (result.size() > 1) {
            throw new ItemNotFoundException(
                    "Multiple BESUser with mailboxDN " + mailboxDN
                            + " found, no unique result returned");
        } else {
            throw new ItemNotFoundException("BESUser with mailboxDN "
                    + mailboxDN + " not found");
        }
    }

    public BESUserDBBean getBESUserByMailboxSMTPAddr(
            final String mailboxSMTPAddr) throws BESServiceException,
            ItemNotFoundException {
        BESUserDBBean result = new BaseServiceImpl.SessionWrapper<BESUserDBBean>(this) {

            @Override
            protected BESUserDBBean doWork(Session session) {
                // The alias "user" is passed to addTargetRestriction below, so the two must stay
                // the same.
                Criteria criteria = session
                        .createCriteria(BESUserDBBean.class, "user");
                criteria.add(Restrictions.eq("mailboxSMTPAddress",
                        mailboxSMTPAddr));
                criteria.add(Restrictions.ne("deleted", true));

                // Only users that the permission restriction admits for view access can be found.
                BESUserPermissions permissions = new BESUserPermissions();
                permissions.setView(true);

                PermissionService permissionService = (PermissionService) serviceRegistry
                        .getService(PermissionService.class);
                permissionService.addTargetRestriction(criteria, permissions,
                        "user");
                // More than one match makes uniqueResult throw NonUniqueResultException. It is not
                // converted to ItemNotFoundException here.
                return (BESUserDBBean) criteria.uniqueResult();
            }
        }.work();

        if (result == null) {
            throw new ItemNotFoundException("BESUser with mailboxSMTPAddr "
                    + mailboxSMTPAddr + " not found");
        }
        return result;
    }

    /**
     * Like the address lookup above, but scoped to one BES server and without the permission
     * restriction. Exactly one non-deleted match is required.
     */
    public BESUserDBBean getBESUserByMailboxSMTPAddrAndBesId(final Long besSqlServerId, final Long besServerId, final String mailboxSMTPAddr)
            throws BESServiceException, ItemNotFoundException {
        List<BESUserDBBean> result = new BaseServiceImpl.SessionWrapper<List<BESUserDBBean>>(this) {

            @Override
            protected List<BESUserDBBean> doWork(Session session) {
                Criteria criteria = session
                        .createCriteria(BESUserDBBean.class);
                criteria.add(Restrictions.eq("BESServer.id", new BESServerDBBean.Id(besServerId, besSqlServerId)));
                criteria.add(Restrictions.eq("mailboxSMTPAddress",
                        mailboxSMTPAddr));
                criteria.add(Restrictions.ne("deleted", true));
                return (criteria.list());
            }
        }.work();

        if (result.size() == 0) {
            throw new ItemNotFoundException("BESUser with mailboxSMTPAddr "
                    + mailboxSMTPAddr + " not found");
        }

        if (result.size() > 1) {
            throw new ItemNotFoundException("Multiple BESUser with mailboxSMTPAddr "
                    + mailboxSMTPAddr + " found");
        }

        return (BESUserDBBean) result.get(0);
    }

    /**
     * Unlike the other lookups, this returns null when no user has the pin instead of throwing.
     * More than one match is not caught here.
     */
    public BESUserDBBean getBESUserByPin(final String pin)
            throws BESServiceException {
        BESUserDBBean result = new BaseServiceImpl.SessionWrapper<BESUserDBBean>(this) {

            @Override
            protected BESUserDBBean doWork(Session session) {
                Criteria criteria = session.createCriteria(BESUserDBBean.class);
                criteria.add(Restrictions.eq("pin", pin));
                criteria.add(Restrictions.ne("deleted", true));
                return (BESUserDBBean) criteria.uniqueResult();
            }
        }.work();
        return result;
    }

    /**
     * There is no deleted filter here, so deleted users can be returned. More than one match on
     * the server is reported as ItemNotFoundException.
     */
    public BESUserDBBean getBESUserByUserName(final String userName,final Long besServerId, final Long besSqlServerId)
            throws ItemNotFoundException, BESServiceException {
        try {

            BESUserDBBean besUser = new BaseServiceImpl.SessionWrapper<BESUserDBBean>(this) {

                @Override
                protected BESUserDBBean doWork(Session session) {
                    Criteria criteria = session.createCriteria(BESUserDBBean.class);
                    criteria.add(Restrictions.eq("userName", userName));
                    criteria.add(Restrictions.eq("BESServer.id", new BESServerDBBean.Id(besServerId, besSqlServerId)));
                    return (BESUserDBBean) criteria.uniqueResult();
                }

            }.work();

            if (besUser == null) {
                throw new ItemNotFoundException(
                        "BESUser with UserName " + userName + " not found");
            }

            return besUser;
        } catch (NonUniqueResultException e) {
            throw new ItemNotFoundException(
                    "Found more than one BESUser with UserName " + userName);
        }
    }

    /**
     * Searches across all servers and includes deleted users. Any name present on more than one
     * server counts as not found.
     */
    public BESUserDBBean getBESUserByUserName(final String userName)
            throws ItemNotFoundException, BESServiceException {
        try {

            BESUserDBBean besUser = new BaseServiceImpl.SessionWrapper<BESUserDBBean>(this) {

                @Override
                protected BESUserDBBean doWork(Session session) {
                    Criteria criteria = session.createCriteria(BESUserDBBean.class);
                    criteria.add(Restrictions.eq("userName", userName));
                    return (BESUserDBBean) criteria.uniqueResult();
                }

            }.work();

            if (besUser == null) {
                throw new ItemNotFoundException(
                        "BESUser with UserName " + userName
                                + " not found");
            }

            return besUser;
        } catch (NonUniqueResultException e) {
            throw new ItemNotFoundException(
                    "Found more than one BESUser with UserName " + userName);
        }
    }

    /**
     * Counts users across all servers whose deleted is not 1. Rows with a NULL deleted are not
     * counted.
     */
    public int getBESUserCount() throws BESServiceException {
        try {
            int result = new ConnectionWrapper<Integer>() {

                @Override
                protected Integer doWork(Connection connection) throws SQLException {
                    int result = 0;
                    StringBuffer statement = new StringBuffer();
                    statement.append("SELECT COUNT(Id) FROM besuser WHERE deleted!=1");
                    Statement stat = connection.createStatement();
                    ResultSet resultSet = stat.executeQuery(statement.toString());
                    // COUNT always yields one row. The 0 default is only kept if no row comes
                    // back.
                    if (resultSet.next()) {
                        result = resultSet.getInt(1);
                    }

                    resultSet.close();
                    stat.close();

                    return result;
                }
            }.work();
            return result;
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    /**
     * Only rows with deleted exactly 0 are counted, for one BES server identified by both ids.
     */
    public int getBESUserCountForServer(final Long besServerId, final Long besSqlServerId) throws BESServiceException {
        try {
            int result = new ConnectionWrapper<Integer>() {

                @Override
                protected Integer doWork(Connection connection) throws SQLException {
                    int result = 0;
                    String statement = "SELECT COUNT(Id) FROM besuser" +
                            " WHERE BESServerId = " + besServerId +
                            " AND BESSqlServerId = " + besSqlServerId +
                            " AND deleted = 0";
                    Statement stat = connection.createStatement();
                    ResultSet resultSet = stat.executeQuery(statement.toString());
                    if (resultSet.next()) {
                        result = resultSet.getInt(1);
                    }

                    resultSet.close();
                    stat.close();

                    return result;
                }
            }.work();
            return result;
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    /**
     * Returns counters for a month or a whole year. The stored monthly values are cumulative, so a
     * month's figures are the difference to the previous month.
     */
    public BESUserStatsDBBean getBESUserStatsForMonthAndYear(
            final Long besUserId, final Long besSqlServerId,String monthYear) throws BESServiceException {
        try {
            BESUserStatsDBBean result = new ConnectionWrapper<BESUserStatsDBBean>() {

                @Override
                protected BESUserStatsDBBean doWork(Connection connection) throws SQLException {
                    BESUserStatsDBBean result = new BESUserStatsDBBean();
                    result.setBesUserId(besUserId);
                    result.setBesSqlServerId(besSqlServerId);


                    // The argument is either a year alone or a year and a month joined by a dash,
                    // with the month as 1 to 12. Anything else makes split or parseInt throw, and
                    // that failure goes through rethrow$.
                    String shortDate = monthYear;
                    int month = 0;
                    boolean isAnnual = true;

                    // With a dash, the part after it is the month and the part before it is the
                    // year. Without a dash, month stays 0 and the whole string is taken as the
                    // year.
                    if(shortDate.contains("-")) {
                        String[] dateElements = shortDate.split("-");
                        String monthString = dateElements[1];
                        month = Integer.parseInt(monthString);
                        isAnnual = false;
                        shortDate = dateElements[0];
                    }


                    int year = Integer.parseInt(shortDate);

                    Calendar start = Calendar.getInstance();
                    if (isAnnual) {
                        // In the annual case month is still 0, and Calendar.MONTH 0 is January, so
                        // the range starts on the first day of the year.
                        start.set(Calendar.MONTH, month);
                        start.set(Calendar.DAY_OF_MONTH, 1);
                    } else {
                        // Calendar months are zero-based, so a month argument of 4 becomes
                        // Calendar.MONTH 3.
                        start.set(Calendar.MONTH, month-1);
                        start.set(Calendar.DAY_OF_MONTH, 1);
                    }
                    start.set(Calendar.YEAR, year);
                    // Calendar.getInstance carries the current time of day. Clearing hour through
                    // millisecond makes the range start at midnight.
                    start.set(Calendar.HOUR_OF_DAY, 0);
                    start.set(Calendar.MINUTE, 0);
                    start.set(Calendar.SECOND, 0);
                    start.set(Calendar.MILLISECOND, 0);

                    // The returned bean is stamped with the start of the requested period.
                    result.setInsertTime(start.getTime());

                    Calendar end;
                    if (isAnnual) {
                        // The end bound is exclusive. Annual ranges span one year, monthly ranges
                        // span one month. For month 12, adding a month rolls end into January of
                        // the following year.
                        end = (Calendar) start.clone();
                        end.add(Calendar.YEAR, 1);
                    } else {
                        end = (Calendar) start.clone();
                        end.add(Calendar.MONTH, 1);
                        end.set(Calendar.DAY_OF_MONTH, 1);
                    }
                    // Rows are selected with the half-open range start <= Monthstamp < end.
                    String monthstampString = "Monthstamp >= '"
                            + TimesHelper.getTimestampString(start)
                            + "' AND " + "Monthstamp < '"
                            + TimesHelper.getTimestampString(end) + "'";


                    long msgsForwarded = 0;
                    long msgsSent = 0;
                    long msgsFiltered = 0;
                    long msgsExpired = 0;
                    long msgsFailed = 0;
                    long cicalTo = 0;
                    long cicalFrom = 0;
                    long cmimeTo = 0;
                    long cmimeFrom = 0;
                    long mdsTo = 0;
                    long mdsFrom = 0;
                    long otasyncTo = 0;
                    long otasyncFrom = 0;
                    long miscTo = 0;
                    long miscFrom = 0;

                    StringBuffer statement = new StringBuffer();
                    statement.append("SELECT BESUserId, BESSqlServerId, ");
                    statement.append("MsgsForwarded, ");
                    statement.append("MsgsSent, ");
                    statement.append("MsgsFiltered, ");
                    statement.append("MsgsExpired, ");
                    statement.append("MsgsFailed, ");
                    statement.append("CICALTO, ");
                    statement.append("CICALFROM, ");
                    statement.append("CMIMETO, ");
                    statement.append("CMIMEFROM, ");
                    statement.append("MDSTO, ");
                    statement.append("MDSFROM, ");
                    statement.append("OTASYNCTO, ");
                    statement.append("OTASYNCFROM, ");
                    statement.append("MISCTO, ");
                    statement.append("MISCFROM ");
                    statement.append(" FROM monthlybesuserstats");
                    statement.append(" WHERE BESUserId = ");
                    statement.append(besUserId);
                    statement.append(" AND BESSqlServerId = ");
                    statement.append(besSqlServerId);
                    statement.append(" AND ");
                    statement.append(monthstampString);

                    // Newest first, so the single row read below is the latest Monthstamp inside
                    // the range.
                    statement.append(" ORDER BY Monthstamp DESC");


                    Statement stat = connection.createStatement();
                    ResultSet resultSet = stat.executeQuery(statement.toString());
                    // If no row matches, every counter stays 0 and a bean of zeros is returned
                    // rather than an exception.
                    if (resultSet.next()) {
                        // Indexes 3 to 17 follow the SELECT column order, and the two id columns
                        // are skipped. Reordering the column list requires changing these indexes
                        // too.
                        msgsForwarded = resultSet.getLong(3);
                        msgsSent =resultSet.getLong(4);
                        msgsFiltered =resultSet.getLong(5);
                        msgsExpired =resultSet.getLong(6);
                        msgsFailed =resultSet.getLong(7);
                        cicalTo = resultSet.getLong(8);
                        cicalFrom =resultSet.getLong(9);
                        cmimeTo =resultSet.getLong(10);
                        cmimeFrom =resultSet.getLong(11);
                        mdsTo =resultSet.getLong(12);
                        mdsFrom =resultSet.getLong(13);
                        otasyncTo =resultSet.getLong(14);
                        otasyncFrom =resultSet.getLong(15);
                        miscTo =resultSet.getLong(16);
                        miscFrom =resultSet.getLong(17);

                        // monthly values are cumulative: subtract the previous month's counters
                        if(!isAnnual) {
                            // Both bounds move back one month, so the range now covers the month
                            // before the requested one. For month 1, this moves into December of
                            // the previous year.
                            start.add(Calendar.MONTH,-1);
                            end.add(Calendar.MONTH,-1);
                            monthstampString = "Monthstamp >= '"
                                    + TimesHelper.getTimestampString(start)
                                    + "' AND " + "Monthstamp < '"
                                    + TimesHelper.getTimestampString(end) + "'";

                            statement = new StringBuffer();
                            statement.append("SELECT BESUserId, BESSqlServerId, ");
                            statement.append("MsgsForwarded, ");
                            statement.append("MsgsSent, ");
                            statement.append("MsgsFiltered, ");
                            statement.append("MsgsExpired, ");
                            statement.append("MsgsFailed, ");
                            statement.append("CICALTO, ");
                            statement.append("CICALFROM, ");
                            statement.append("CMIMETO, ");
                            statement.append("CMIMEFROM, ");
                            statement.append("MDSTO, ");
                            statement.append("MDSFROM, ");
                            statement.append("OTASYNCTO, ");
                            statement.append("OTASYNCFROM, ");
                            statement.append("MISCTO, ");
                            statement.append("MISCFROM ");
                            statement.append(" FROM monthlybesuserstats");
                            statement.append(" WHERE BESUserId = ");
                            statement.append(besUserId);
                            statement.append(" AND BESSqlServerId = ");
                            statement.append(besSqlServerId);
                            statement.append(" AND ");
                            statement.append(monthstampString);

                            statement.append(" ORDER BY Monthstamp DESC");

                            // The first statement and result set are closed here because the
                            // variables are reused. Only the second pair is closed at the end.
                            resultSet.close();
                            stat.close();
                            stat = connection.createStatement();
                            resultSet = stat.executeQuery(statement.toString());
                            // If the previous month has no row, nothing is subtracted and the
                            // cumulative value is returned as is. If the earlier row holds larger
                            // counters, the result is negative. Annual requests never subtract, so
                            // they return the latest cumulative row in the year.
                            if (resultSet.next()) {
                                msgsForwarded -= resultSet.getLong(3);
                                msgsSent -=resultSet.getLong(4);
                                msgsFiltered -=resultSet.getLong(5);
                                msgsExpired -=resultSet.getLong(6);
                                msgsFailed -=resultSet.getLong(7);
                                cicalTo -= resultSet.getLong(8);
                                cicalFrom -=resultSet.getLong(9);
                                cmimeTo -=resultSet.getLong(10);
                                cmimeFrom -=resultSet.getLong(11);
                                mdsTo -=resultSet.getLong(12);
                                mdsFrom -=resultSet.getLong(13);
                                otasyncTo -=resultSet.getLong(14);
                                otasyncFrom -=resultSet.getLong(15);
                                miscTo -=resultSet.getLong(16);
                                miscFrom -=resultSet.getLong(17);
                            }
                        }
                    }

                    result.setMsgsForwarded(msgsForwarded);
                    result.setMsgsSent(msgsSent);
                    result.setMsgsExpired(msgsExpired);
                    result.setMsgsFiltered(msgsFiltered);
                    result.setMsgsFailed(msgsFailed);
                    result.setCICALTO(cicalTo);
                    result.setCICALFROM(cicalFrom);
                    result.setCMIMETO(cmimeTo);
                    result.setCMIMEFROM(cmimeFrom);
                    result.setMDSTO(mdsTo);
                    result.setMDSFROM(mdsFrom);
                    result.setOTASYNCTO(otasyncTo);
                    result.setOTASYNCFROM(otasyncFrom);
                    result.setMISCTO(miscTo);
                    result.setMISCFROM(miscFrom);

                    resultSet.close();
                    stat.close();

                    return result;
                }

            }.work();

            return result;
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }


}
