package de.cyranix.services.impl.bes;

import de.cyranix.db.materials.BESSnapshotDBBean;
import de.cyranix.db.materials.DeviceVersionDBBean;
import de.cyranix.materials.bes.ArchivedBESServerStatsDBBean;
import de.cyranix.materials.bes.BESUserDBBean;
import de.cyranix.materials.bes.BESUserStatsDBBean;
import de.cyranix.services.ItemNotFoundException;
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
import java.util.GregorianCalendar;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

/**
 * Each query runs inside a ConnectionWrapper and returns an array, never null; an empty result
 * gives an empty array, and any failure goes through rethrow$, whose result is what gets thrown.
 */
class BESServiceImpl extends BNatorServiceImpl<Object, Serializable> implements BESService {

    public String[] getClientVersions() throws BESServiceException {
        try {
            ConnectionWrapper<List<String>> wrapper = new ConnectionWrapper<List<String>>() {
                @Override
                protected List<String> doWork(Connection connection) throws SQLException {
                    List<String> result = new ArrayList<>();
                    StringBuffer statement = new StringBuffer();
                    statement.append("SELECT DISTINCT ClientVersion");
                    // This compares against the literal text 'null'. Rows whose ClientVersion is
                    // SQL NULL drop out too, because a comparison with NULL is never true.
                    statement.append(" FROM besuser WHERE ClientVersion != 'null'");
                    // Deleted users are left out. Rows where deleted is NULL are also dropped,
                    // because NULL != 1 is not true in SQL.
                    statement.append(" AND deleted!=1");
                    statement.append(" ORDER BY ClientVersion");
                    Statement stat = connection.createStatement();
                    ResultSet resultSet = stat.executeQuery(statement.toString());
                    while (resultSet.next()) {
                        String version = resultSet.getString(1);
                        result.add(version);
                    }
                    resultSet.close();
                    stat.close();
                    return result;
                }
            };
            List<String> result = (List<String>) wrapper.work();
            return (String[]) result.toArray(new String[result.size()]);
        } catch (Throwable thrown) {
            // Throwable is caught, so unchecked exceptions and errors also pass through rethrow$.
            throw rethrow$(thrown);
        }
    }

    /**
     * Unlike getDailyBESSnapshot, this takes besServerId before besSqlServerId, so callers must
     * not swap the two Long arguments.
     */
    public ArchivedBESServerStatsDBBean[] getDailyBESServerStats(Long besServerId, Long besSqlServerId, GregorianCalendar start, GregorianCalendar end) throws BESServiceException {
        try {
            ConnectionWrapper<List<ArchivedBESServerStatsDBBean>> wrapper = new ConnectionWrapper<List<ArchivedBESServerStatsDBBean>>() {
                @Override
                protected List<ArchivedBESServerStatsDBBean> doWork(Connection connection) throws SQLException {
                    List<ArchivedBESServerStatsDBBean> result = new ArrayList<>();
                    StringBuffer statement = new StringBuffer();
                    // The column order here fixes the getLong and getInt indexes below; adding or
                    // moving a column means renumbering them.
                    statement.append("SELECT Id, BESServerId, BESSqlServerId, Daystamp, MsgsForwarded, MsgsSent, MsgsExpired, MsgsFiltered, MsgsFailed, UserCount, PendingUsers, WithoutPINUsers FROM dailybesserverstats ");
                    statement.append(" WHERE BESServerId = ");
                    statement.append(besServerId);
                    statement.append(" AND BESSqlServerId = ");
                    statement.append(besSqlServerId);
                    // Both bounds are inclusive and use day-level strings, so a range from one day
                    // to the same day returns that day's row.
                    statement.append(" AND Daystamp >= '");
                    statement.append(TimesHelper.getDayTimestampString(start));
                    statement.append("' AND Daystamp <= '");
                    statement.append(TimesHelper.getDayTimestampString(end));
                    statement.append("' ORDER BY Daystamp");
                    Statement stat = connection.createStatement();
                    ResultSet resultSet = stat.executeQuery(statement.toString());
                    while (resultSet.next()) {
                        // getLong and getInt return 0 for SQL NULL, so a missing value shows up as
                        // 0 in the bean, not as null.
                        Long id = new Long(resultSet.getLong(1));
                        Long serverId = new Long(resultSet.getLong(2));
                        Long sqlServerId = new Long(resultSet.getLong(3));
                        // The Daystamp column is stored as the bean's insert time.
                        GregorianCalendar insertTime = TimesHelper.getGregorianCalendar(resultSet.getTimestamp(4));
                        long msgsForwarded = resultSet.getLong(5);
                        long msgsSent = resultSet.getLong(6);
                        long msgsExpired = resultSet.getLong(7);
                        long msgsFiltered = resultSet.getLong(8);
                        long msgsFailed = resultSet.getLong(9);
                        int userCount = resultSet.getInt(10);
                        int pendingUsers = resultSet.getInt(11);
                        int withoutPINUsers = resultSet.getInt(12);
                        ArchivedBESServerStatsDBBean bean = new ArchivedBESServerStatsDBBean();
                        bean.setId(id);
                        bean.setBesServerId(serverId);
                        bean.setBesSqlServerId(sqlServerId);
                        bean.setInsertTime(insertTime);
                        bean.setMsgsForwarded(msgsForwarded);
                        bean.setMsgsSent(msgsSent);
                        bean.setMsgsExpired(msgsExpired);
                        bean.setMsgsFiltered(msgsFiltered);
                        bean.setMsgsFailed(msgsFailed);
                        bean.setUserCount(userCount);
                        bean.setPendingUsers(pendingUsers);
                        bean.setWithoutPINUsers(withoutPINUsers);
                        result.add(bean);
                    }
                    resultSet.close();
                    stat.close();
                    return result;
                }
            };
            List<ArchivedBESServerStatsDBBean> results = (List<ArchivedBESServerStatsDBBean>) wrapper.work();
            return (ArchivedBESServerStatsDBBean[]) results.toArray(new ArchivedBESServerStatsDBBean[results.size()]);
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    /**
     * The argument order is besSqlServerId, then besServerId, the reverse of
     * getDailyBESServerStats.
     */
    public BESSnapshotDBBean getDailyBESSnapshot(Long besSqlServerId, Long besServerId, final GregorianCalendar dayStamp) throws BESServiceException, ItemNotFoundException {
        try {
            ConnectionWrapper<BESSnapshotDBBean> wrapper = new ConnectionWrapper<BESSnapshotDBBean>() {
                @Override
                protected BESSnapshotDBBean doWork(Connection connection) throws SQLException {
                    BESSnapshotDBBean result;
                    StringBuffer statement = new StringBuffer();
                    statement.append("SELECT Id, BESSqlServerId, BESServerId, Daystamp, Version, Build, LicensesUsed, LicensesFree, mdac, msado15dll, cdodll, mapi32dll, emsmdb32dll, DispatcherVersion, UserAdminServiceVersion, AttachmentServiceVersion, MDSConnectionServiceVersion, DatabaseConsitencyServiceVersion, PolicyServiceVersion, SynchronizationServiceVersion, RouterVersion, ControllerVersion, AlertVersion, AgentVersion FROM dailybessnapshot WHERE ");
                    statement.append("BESSqlServerId = ");
                    statement.append(besSqlServerId);
                    statement.append(" AND BESServerId = ");
                    statement.append(besServerId);
                    // This matches exactly one day, formatted the same way as the range queries.
                    statement.append(" AND DayStamp = '");
                    statement.append(TimesHelper.getDayTimestampString(dayStamp));
                    statement.append("'");
                    Statement stat = connection.createStatement();
                    ResultSet resultSet = stat.executeQuery(statement.toString());
                    // Only the first row is read; any further rows for the same day are ignored.
                    // No row gives null, which is handled after work() returns.
                    if (resultSet.next()) {
                        result = getBESSnapshotDBBeanFromResultSet(resultSet);
                    } else {
                        result = null;
                    }
                    resultSet.close();
                    stat.close();
                    return result;
                }
            };
            BESSnapshotDBBean result = (BESSnapshotDBBean) wrapper.work();
            // This exception is raised inside the try, so it passes through rethrow$ like any
            // other failure.
            if (result == null) {
                throw new ItemNotFoundException("no BES snapshot for this date");
            }
            return result;
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    public BESSnapshotDBBean[] getDailyBESSnapshots(Long besSqlServerId, Long besServerId) throws BESServiceException {
        try {
            ConnectionWrapper<List<BESSnapshotDBBean>> wrapper = new ConnectionWrapper<List<BESSnapshotDBBean>>() {
                @Override
                protected List<BESSnapshotDBBean> doWork(Connection connection) throws SQLException {
                    List<BESSnapshotDBBean> result = new ArrayList<>();
                    StringBuffer statement = new StringBuffer();
                    statement.append("SELECT Id, BESSqlServerId, BESServerId, Daystamp, Version, Build, LicensesUsed, LicensesFree, mdac, msado15dll, cdodll, mapi32dll, emsmdb32dll, DispatcherVersion, UserAdminServiceVersion, AttachmentServiceVersion, MDSConnectionServiceVersion, DatabaseConsitencyServiceVersion, PolicyServiceVersion, SynchronizationServiceVersion, RouterVersion, ControllerVersion, AlertVersion, AgentVersion FROM dailybessnapshot WHERE ");
                    statement.append("BESSqlServerId = ");
                    statement.append(besSqlServerId);
                    statement.append(" AND BESServerId = ");
                    statement.append(besServerId);
                    // Newest snapshots come first.
                    statement.append(" ORDER BY Daystamp DESC");
                    Statement stat = connection.createStatement();
                    ResultSet resultSet = stat.executeQuery(statement.toString());
                    while (resultSet.next()) {
                        result.add(getBESSnapshotDBBeanFromResultSet(resultSet));
                    }
                    resultSet.close();
                    stat.close();
                    return result;
                }
            };
            List<BESSnapshotDBBean> result = (List<BESSnapshotDBBean>) wrapper.work();
            return (BESSnapshotDBBean[]) result.toArray(new BESSnapshotDBBean[result.size()]);
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    public BESUserStatsDBBean[] getDailyBESUserStats(Long besUserId, Long besSqlServerId, GregorianCalendar start, GregorianCalendar end) throws BESServiceException {
        try {
            ConnectionWrapper<List<BESUserStatsDBBean>> wrapper = new ConnectionWrapper<List<BESUserStatsDBBean>>() {
                @Override
                protected List<BESUserStatsDBBean> doWork(Connection connection) throws SQLException {
                    List<BESUserStatsDBBean> result = new ArrayList<>();
                    StringBuffer statement = new StringBuffer();
                    statement.append("SELECT Id, BESUserId, BESSqlServerId, Daystamp, MsgsForwarded, MsgsSent, MsgsExpired, MsgsFiltered, MsgsFailed, CICALTO, CICALFROM, CMIMETO, CMIMEFROM, MDSTO, MDSFROM, OTASYNCTO, OTASYNCFROM, MISCTO, MISCFROM FROM dailybesuserstats ");
                    statement.append(" WHERE BESUserId = ");
                    statement.append(besUserId);
                    statement.append(" AND BESSqlServerId = ");
                    statement.append(besSqlServerId);
                    statement.append(" AND Daystamp >= '");
                    statement.append(TimesHelper.getDayTimestampString(start));
                    statement.append("' AND Daystamp <= '");
                    statement.append(TimesHelper.getDayTimestampString(end));
                    // This is ordered by Id, not by Daystamp, so the rows are in insert order, not
                    // necessarily in date order.
                    statement.append("' ORDER BY Id");
                    Statement stat = connection.createStatement();
                    ResultSet resultSet = stat.executeQuery(statement.toString());
                    while (resultSet.next()) {
                        BESUserStatsDBBean bean = getBesUserStatsDBBeanFromDailyResultSet(resultSet);
                        result.add(bean);
                    }
                    resultSet.close();
                    stat.close();
                    return result;
                }
            };
            List<BESUserStatsDBBean> result = (List<BESUserStatsDBBean>) wrapper.work();
            return (BESUserStatsDBBean[]) result.toArray(new BESUserStatsDBBean[result.size()]);
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    public BESUserStatsDBBean[] getDailyBESUserStats(BESUserDBBean.Id besUserId, GregorianCalendar start, GregorianCalendar end) throws BESServiceException {
        // besUserId must not be null; its item id and SQL server id are passed on in that order.
        return this.getDailyBESUserStats(besUserId.getItemId(), besUserId.getBesSqlServerId(), start, end);
    }

    public BESUserStatsDBBean[] getDailyBESUserStatsForServer(Long besServerId, Long besSqlServerId, GregorianCalendar beforeDate)
            throws BESServiceException {
        try {
            ConnectionWrapper<List<BESUserStatsDBBean>> wrapper = new ConnectionWrapper<List<BESUserStatsDBBean>>() {
                @Override
                protected List<BESUserStatsDBBean> doWork(Connection connection) throws SQLException {
                    List<BESUserStatsDBBean> result = new ArrayList<>();
                    StringBuffer statement = new StringBuffer();
                    statement.append("SELECT dailybesuserstats.Id, dailybesuserstats.BESUserId, dailybesuserstats.BESSqlServerId, dailybesuserstats.Daystamp, dailybesuserstats.MsgsForwarded, dailybesuserstats.MsgsSent, dailybesuserstats.MsgsExpired, dailybesuserstats.MsgsFiltered, dailybesuserstats.MsgsFailed, dailybesuserstats.CICALTO, dailybesuserstats.CICALFROM, dailybesuserstats.CMIMETO, dailybesuserstats.CMIMEFROM, dailybesuserstats.MDSTO, dailybesuserstats.MDSFROM, dailybesuserstats.OTASYNCTO, dailybesuserstats.OTASYNCFROM, dailybesuserstats.MISCTO, dailybesuserstats.MISCFROM ");
                    statement.append(" FROM dailybesuserstats, besuser ");
                    statement.append(" WHERE dailybesuserstats.BESUserId = besuser.Id ");
                    // User rows are matched on both Id and BESSqlServerId, so the same Id under
                    // another SQL server does not join.
                    statement.append(" AND dailybesuserstats.BESSqlServerId = besuser.BESSqlServerId ");
                    statement.append(" AND besuser.BESServerId = ");
                    statement.append(besServerId);
                    statement.append(" AND besuser.BESSqlServerId = ");
                    statement.append(besSqlServerId);
                    // This bound is strict and uses the full timestamp string, not the day string
                    // used elsewhere, so a row stamped exactly at beforeDate is left out.
                    statement.append(" AND Daystamp < '");
                    statement.append(TimesHelper.getTimestampString(beforeDate));
                    statement.append("' ORDER BY dailybesuserstats.Id");
                    Statement stat = connection.createStatement();
                    ResultSet resultSet = stat.executeQuery(statement.toString());
                    while (resultSet.next()) {
                        BESUserStatsDBBean bean = getBesUserStatsDBBeanFromDailyResultSet(resultSet);
                        result.add(bean);
                    }
                    resultSet.close();
                    stat.close();
                    return result;
                }
            };
            List<BESUserStatsDBBean> result = (List<BESUserStatsDBBean>) wrapper.work();
            return (BESUserStatsDBBean[]) result.toArray(new BESUserStatsDBBean[result.size()]);
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    public String[] getDeviceTypes() throws BESServiceException {
        try {
            ConnectionWrapper<List<String>> wrapper = new ConnectionWrapper<List<String>>() {
                @Override
                protected List<String> doWork(Connection connection) throws SQLException {
                    List<String> result = new ArrayList<>();
                    StringBuffer statement = new StringBuffer();
                    statement.append("SELECT DISTINCT ModelName");
                    // Both NULL and empty model names are left out, and deleted users are
                    // excluded.
                    statement.append(" FROM besuser WHERE ModelName IS NOT NULL AND ModelName != '' ");
                    statement.append(" AND deleted!=1");
                    statement.append(" ORDER BY ModelName");
                    Statement stat = connection.createStatement();
                    ResultSet resultSet = stat.executeQuery(statement.toString());
                    while (resultSet.next()) {
                        String version = resultSet.getString(1);
                        result.add(version);
                    }
                    resultSet.close();
                    stat.close();
                    return result;
                }
            };
            List<String> result = (List<String>) wrapper.work();
            return (String[]) result.toArray(new String[result.size()]);
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    public DeviceVersionDBBean[] getDeviceVersions() throws BESServiceException {
        try {
            ConnectionWrapper<List<DeviceVersionDBBean>> wrapper = new ConnectionWrapper<List<DeviceVersionDBBean>>() {
                @Override
                protected List<DeviceVersionDBBean> doWork(Connection connection) throws SQLException {
                    List<DeviceVersionDBBean> result = new ArrayList<>();
                    Statement stat = connection.createStatement();
                    // This query has no deleted filter, so models and versions of deleted users
                    // are included. The literal text 'null' is excluded along with SQL NULL and
                    // empty names.
                    ResultSet resultSet = stat.executeQuery(
                            "SELECT DISTINCT ModelName, AppsVer " +
                                    "FROM besuser " +
                                    "WHERE (ModelName IS NOT NULL) AND (ModelName <> 'null') AND (ModelName <> '') " +
                                    "ORDER BY ModelName, AppsVer");
                    while (resultSet.next()) {
                        String modelName = resultSet.getString(1);
                        String versionString = resultSet.getString(2);
                        int version;
                        int subVersion;
                        int servicePack;
                        int release;
                        StringTokenizer tok;
                        try {
                            if (versionString != null) {
                                tok = new StringTokenizer(versionString, ".");
                                version = Integer.parseInt(tok.nextToken());
                                subVersion = Integer.parseInt(tok.nextToken());
                                servicePack = Integer.parseInt(tok.nextToken());
                                release = Integer.parseInt(tok.nextToken());
                                result.add(new DeviceVersionDBBean(modelName, version, subVersion, servicePack, release));
                            }
                        } catch (NoSuchElementException e) {
                            // do nothing - just ignore
                        } catch (NumberFormatException e) {
                            // do nothing - just ignore
                        }
                    }
                    stat.close();
                    resultSet.close();
                    return result;
                }
            };
            // Distinct AppsVer strings can parse to the same four numbers, so the array may hold
            // equal entries for one model.
            List<DeviceVersionDBBean> result = (List<DeviceVersionDBBean>) wrapper.work();
            return (DeviceVersionDBBean[]) result.toArray(new DeviceVersionDBBean[result.size()]);
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    public String[] getEmailDomains() throws BESServiceException {
        try {
            ConnectionWrapper<List<String>> wrapper = new ConnectionWrapper<List<String>>() {
                @Override
                protected List<String> doWork(Connection connection) throws SQLException {
                    List<String> result = new ArrayList<>();
                    String statement =
                            "SELECT DISTINCT SUBSTRING(MailboxSMTPAddr, CHARINDEX('@', MailboxSMTPAddr) + 1, 999) AS emailDomain " +
                                    "FROM besuser " +
                                    "WHERE deleted <> 1 " +
                                    "ORDER BY emailDomain";
                    Statement stat = connection.createStatement();
                    ResultSet resultSet = stat.executeQuery(statement);
                    while (resultSet.next()) {
                        result.add(resultSet.getString(1));
                    }
                    resultSet.close();
                    stat.close();
                    return result;
                }
            };
            List<String> result = (List<String>) wrapper.work();
            return (String[]) result.toArray(new String[result.size()]);
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    public String[] getHandheldVersions() throws BESServiceException {
        try {
            ConnectionWrapper<List<String>> wrapper = new ConnectionWrapper<List<String>>() {
                @Override
                protected List<String> doWork(Connection connection) throws SQLException {
                    List<String> result = new ArrayList<>();
                    StringBuffer statement = new StringBuffer();
                    statement.append("SELECT DISTINCT AppsVer");
                    // Both NULL and empty versions are left out, and deleted users are excluded.
                    statement.append(" FROM besuser WHERE AppsVer IS NOT NULL AND AppsVer != '' ");
                    statement.append(" AND deleted!=1");
                    statement.append(" ORDER BY AppsVer");
                    Statement stat = connection.createStatement();
                    ResultSet resultSet = stat.executeQuery(statement.toString());
                    while (resultSet.next()) {
                        String version = resultSet.getString(1);
                        result.add(version);
                    }
                    resultSet.close();
                    stat.close();
                    return result;
                }
            };
            List<String> result = (List<String>) wrapper.work();
            return (String[]) result.toArray(new String[result.size()]);
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    public String[] getHomeNetworks() throws BESServiceException {
        try {
            ConnectionWrapper<List<String>> wrapper = new ConnectionWrapper<List<String>>() {
                @Override
                protected List<String> doWork(Connection connection) throws SQLException {
                    List<String> result = new ArrayList<>();
                    StringBuffer statement = new StringBuffer();
                    statement.append("SELECT DISTINCT HomeNetwork");
                    // Both NULL and empty networks are left out, and deleted users are excluded.
                    statement.append(" FROM besuser WHERE HomeNetwork IS NOT NULL AND HomeNetwork != '' ");
                    statement.append(" AND deleted!=1");
                    statement.append(" ORDER BY HomeNetwork");
                    Statement stat = connection.createStatement();
                    ResultSet resultSet = stat.executeQuery(statement.toString());
                    while (resultSet.next()) {
                        String homeNetwork = resultSet.getString(1);
                        result.add(homeNetwork);
                    }
                    resultSet.close();
                    stat.close();
                    return result;
                }
            };
            List<String> result = (List<String>) wrapper.work();
            return (String[]) result.toArray(new String[result.size()]);
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    public String getHostnameByModuleId(final Long moduleId) throws BESServiceException {
        try {
            ConnectionWrapper<String> wrapper = new ConnectionWrapper<String>() {
                @Override
                protected String doWork(Connection connection) throws SQLException {
                    String result = null;
                    // moduleId is appended as text. A null id becomes "= null", which matches no
                    // row, so the method returns null.
                    String statement = "SELECT hosts.Host, hosts.IP FROM bessqlserver, hosts WHERE bessqlserver.HostId = hosts.Id AND bessqlserver.ModuleId = " + moduleId;
                    Statement stat = connection.createStatement();
                    ResultSet resultSet = stat.executeQuery(statement.toString());
                    // Only the first matching row is read. With no row the result stays null.
                    if (resultSet.next()) {
                        String host = resultSet.getString(1);
                        String ip = resultSet.getString(2);
                        // An empty host name counts as none, so the result stays null.
                        if (host != null && !host.equals("")) {
                            result = host;
                        }
                        if (ip != null && !ip.equals("")) {
                            result = host;
                        }
                    }
                    resultSet.close();
                    stat.close();
                    return result;
                }
            };
            return (String) wrapper.work();
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }
}
