package de.cyranix.services.impl.bes;

import com.drarivel.hibernate.services.impl.BaseServiceImpl;
import com.drarivel.serviceregistry.ServiceRegistry;
import de.cyranix.materials.BESSqlServerDBBean;
import de.cyranix.materials.HostDBBean;
import de.cyranix.materials.bes.ArchivedBESServerStatsDBBean;
import de.cyranix.materials.bes.BESLicenseKey;
import de.cyranix.materials.bes.BESServerDBBean;
import de.cyranix.materials.bes.BESServiceRestart;
import de.cyranix.materials.bes.BESUserDBBean;
import de.cyranix.materials.bes.BESUserStatsDBBean;
import de.cyranix.services.bes.BESService;
import de.cyranix.services.bes.BESServiceException;
import de.cyranix.services.crypto.PasswordService;
import de.cyranix.services.host.HostService;
import de.cyranix.services.impl.BNatorServiceImpl;
import de.cyranix.utils.TimesHelper;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.GregorianCalendar;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Criteria;
import org.hibernate.Session;
import org.hibernate.criterion.Restrictions;

/**
 * Implements BESService by writing Hibernate-mapped beans through a session, and writing the stats
 * tables and bulk deletes through plain JDBC statements built as SQL text.
 */
class BESServiceImpl extends BNatorServiceImpl<Object, Serializable> implements BESService {

    private Log logger = LogFactory.getLog(BESServiceImpl.class);

    private ServiceRegistry serviceRegistry;

    public void addBESSqlServer(final BESSqlServerDBBean sqlServer) throws BESServiceException {
        try {
            // The SQL text has one placeholder for DBName and a second only when domain is
            // non-null. The setString calls below must follow that same order and count.
            new ConnectionWrapper<Void>() {
                @Override
                protected Void doWork(Connection connection) throws SQLException {
                    StringBuffer statement = new StringBuffer();
                    statement.append("INSERT INTO bessqlserver (");
                        statement.append("HostId, ModuleId, DBName, Port, Username, Password, domain");
                    statement.append(") VALUES (");
                        // HostId and Port are appended as bare numbers. ModuleId, Username,
                        // Password and domain become the literal NULL when absent.
                        statement.append(sqlServer.getHostId());
                        statement.append(", ");
                        if (sqlServer.getModuleId() != null) {
                            statement.append(sqlServer.getModuleId());
                        } else {
                            statement.append("NULL");
                        }
                        // DBName and domain are bound as parameters
                        statement.append(", ?, ");
                        statement.append(sqlServer.getPort());
                        statement.append(", ");
                        if (sqlServer.getUsername() != null) {
                            statement.append("'");
                            // The username and password columns hold the output of
                            // PasswordService.encrypt, quoted as string literals, not the plain
                            // values.
                            statement.append(PasswordService.getInstance().encrypt(sqlServer.getUsername()));
                            statement.append("'");
                        } else {
                            statement.append("NULL");
                        }
                        statement.append(", ");
                        if (sqlServer.getPassword() != null) {
                            statement.append("'");
                            statement.append(PasswordService.getInstance().encrypt(sqlServer.getPassword()));
                            statement.append("'");
                        } else {
                            statement.append("NULL");
                        }
                        statement.append(", ");
                        if (sqlServer.getDomain() != null) {
                            statement.append("?");
                        } else {
                            statement.append("NULL");
                        }
                    statement.append(")");

                    PreparedStatement stat = getConnection().prepareStatement(statement.toString());
                    // Parameter 1 is always DBName because its placeholder comes first in the
                    // VALUES list.
                    stat.setString(1, sqlServer.getDbName());
                    // Binds parameter 2 only when the domain placeholder was emitted. Binding it
                    // unconditionally would target a parameter index that does not exist.
                    if (sqlServer.getDomain() != null) {
                        stat.setString(2, sqlServer.getDomain());
                    }
                    stat.execute();
                    stat.close();

                    return null;
                }
            }.work();
        } catch (Throwable undeclared$) {
            // Any throwable from the wrapped work is passed to rethrow$, and its result is thrown.
            // This lets the method end in a throw that the compiler accepts.
            throw rethrow$(undeclared$);
        }
    }

    /**
     * Saves the user bean through a Hibernate session. The mapping decides which columns are
     * written.
     */
    public void addBESUser(final BESUserDBBean userBean) throws BESServiceException {
        new BaseServiceImpl.SessionWrapper<Void>(this) {
            @Override
            protected Void doWork(Session session) {
                session.save(userBean);
                return null;
            }
        }.work();
    }
    /**
     * A restart needs a BES server, a service and a timestamp. The asserts check this only when
     * assertions are enabled. Without them, nulls go on to session.save.
     */
    public void addBESServiceRestart(final BESServiceRestart restart) throws BESServiceException {
        assert(restart != null);
        assert(restart.getBESServer() != null);
        assert(restart.getService() != null);
        assert(restart.getTimestamp() != null);

        new BaseServiceImpl.SessionWrapper<Void>(this) {
            @Override
            protected Void doWork(Session session) {
                session.save(restart);
                return null;
            }
        }.work();
    }

    /**
     * Writes one row of archived server stats. The values are appended in the same order as the 11
     * column names, so a new column must be added to both lists at the same position.
     */
    public void addDailyBESServerStats(final ArchivedBESServerStatsDBBean statsBean) throws BESServiceException {
        try {
            new ConnectionWrapper<Void>() {
                @Override
                protected Void doWork(Connection connection) throws SQLException {
                    StringBuffer statement = new StringBuffer();
                    statement.append("INSERT INTO dailybesserverstats (");
                        statement.append("BESServerId, BESSqlServerId, Daystamp, MsgsForwarded, MsgsSent, MsgsExpired, MsgsFiltered, MsgsFailed, UserCount, PendingUsers, WithoutPINUsers");
                    statement.append(") VALUES (");
                        statement.append(statsBean.getBesServerId());
                        statement.append(", ");
                        statement.append(statsBean.getBesSqlServerId());
                        statement.append(", '");
                        // Daystamp is the insert time rendered by
                        // TimesHelper.getDayTimestampString. It is embedded as a quoted string
                        // literal.
                        statement.append(TimesHelper.getDayTimestampString(statsBean.getInsertTime()));
                        statement.append("', ");
                        statement.append(statsBean.getMsgsForwarded());
                        statement.append(", ");
                        statement.append(statsBean.getMsgsSent());
                        statement.append(", ");
                        statement.append(statsBean.getMsgsExpired());
                        statement.append(", ");
                        statement.append(statsBean.getMsgsFiltered());
                        statement.append(", ");
                        statement.append(statsBean.getMsgsFailed());
                        statement.append(", ");
                        statement.append(statsBean.getUserCount());
                        statement.append(", ");
                        statement.append(statsBean.getPendingUsers());
                        statement.append(", ");
                        statement.append(statsBean.getWithoutPINUsers());
                    statement.append(")");

                    Statement stat = connection.createStatement();
                    stat.execute(statement.toString());
                    stat.close();

                    return null;
                }
            }.work();
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    /**
     * Writes one row of per-user stats, 18 columns. After the five message counters, the values
     * come as TO/FROM pairs whose order must match the column list exactly.
     */
    public void addDailyBESUserStats(final BESUserStatsDBBean stats) throws BESServiceException {
        try {
            new ConnectionWrapper<Void>() {
                @Override
                protected Void doWork(Connection connection) throws SQLException {
                    StringBuffer statement = new StringBuffer();
                    statement.append("INSERT INTO dailybesuserstats (");
                        statement.append("BESUserId, BESSqlServerId, Daystamp, MsgsForwarded, MsgsSent, MsgsExpired, MsgsFiltered, MsgsFailed, CICALTO, CICALFROM, CMIMETO, CMIMEFROM, MDSTO, MDSFROM, OTASYNCTO, OTASYNCFROM, MISCTO, MISCFROM");
                    statement.append(") VALUES (");
                        statement.append(stats.getBesUserId());
                        statement.append(", ");
                        statement.append(stats.getBesSqlServerId());
                        statement.append(", '");
                        // The day string of the insert time fills the Daystamp column, quoted like
                        // any SQL string literal.
                        statement.append(TimesHelper.getDayTimestampString(stats.getInsertTime()));
                        statement.append("', ");
                        statement.append(stats.getMsgsForwarded());
                        statement.append(", ");
                        statement.append(stats.getMsgsSent());
                        statement.append(", ");
                        statement.append(stats.getMsgsExpired());
                        statement.append(", ");
                        statement.append(stats.getMsgsFiltered());
                        statement.append(", ");
                        statement.append(stats.getMsgsFailed());
                        statement.append(", ");
                        statement.append(stats.getCICALTO());
                        statement.append(", ");
                        statement.append(stats.getCICALFROM());
                        statement.append(", ");
                        statement.append(stats.getCMIMETO());
                        statement.append(", ");
                        statement.append(stats.getCMIMEFROM());
                        statement.append(", ");
                        statement.append(stats.getMDSTO());
                        statement.append(", ");
                        statement.append(stats.getMDSFROM());
                        statement.append(", ");
                        statement.append(stats.getOTASYNCTO());
                        statement.append(", ");
                        statement.append(stats.getOTASYNCFROM());
                        statement.append(", ");
                        statement.append(stats.getMISCTO());
                        statement.append(", ");
                        statement.append(stats.getMISCFROM());
                    statement.append(")");

                    Statement stat = connection.createStatement();
                    stat.execute(statement.toString());
                    stat.close();

                    return null;
                }
            }.work();
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    /**
     * Saves the license key through a Hibernate session.
     */
    public void addLicenseKey(final BESLicenseKey licenseKey) throws BESServiceException {
        new BaseServiceImpl.SessionWrapper<Void>(this) {
            @Override
            protected Void doWork(Session session) {
                session.save(licenseKey);
                return null;
            }
        }.work();
    }

    /**
     * Same values and order as addDailyBESServerStats. Only the target table and the stamp column
     * name differ.
     */
    public void addMonthlyBESServerStats(final ArchivedBESServerStatsDBBean statsBean) throws BESServiceException {
        try {
            new ConnectionWrapper<Void>() {
                @Override
                protected Void doWork(Connection connection) throws SQLException {
                    StringBuffer statement = new StringBuffer();
                    statement.append("INSERT INTO monthlybesserverstats (");
                        statement.append("BESServerId, BESSqlServerId, Monthstamp, MsgsForwarded, MsgsSent, MsgsExpired, MsgsFiltered, MsgsFailed, UserCount, PendingUsers, WithoutPINUsers");
                    statement.append(") VALUES (");
                        statement.append(statsBean.getBesServerId());
                        statement.append(", ");
                        statement.append(statsBean.getBesSqlServerId());
                        statement.append(", '");
                        statement.append(TimesHelper.getDayTimestampString(statsBean.getInsertTime()));
                        statement.append("', ");
                        statement.append(statsBean.getMsgsForwarded());
                        statement.append(", ");
                        statement.append(statsBean.getMsgsSent());
                        statement.append(", ");
                        statement.append(statsBean.getMsgsExpired());
                        statement.append(", ");
                        statement.append(statsBean.getMsgsFiltered());
                        statement.append(", ");
                        statement.append(statsBean.getMsgsFailed());
                        statement.append(", ");
                        statement.append(statsBean.getUserCount());
                        statement.append(", ");
                        statement.append(statsBean.getPendingUsers());
                        statement.append(", ");
                        statement.append(statsBean.getWithoutPINUsers());
                    statement.append(")");

                    Statement stat = connection.createStatement();
                    stat.execute(statement.toString());
                    stat.close();

                    return null;
                }
            }.work();
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    /**
     * Same values and order as addDailyBESUserStats. Only the target table and the stamp column
     * name differ.
     */
    public void addMonthlyBESUserStats(final BESUserStatsDBBean stats) throws BESServiceException {
        try {
            new ConnectionWrapper<Void>() {
                @Override
                protected Void doWork(Connection connection) throws SQLException {
                    StringBuffer statement = new StringBuffer();
                    statement.append("INSERT INTO monthlybesuserstats (");
                        statement.append("BESUserId, BESSqlServerId, Monthstamp, MsgsForwarded, MsgsSent, MsgsExpired, MsgsFiltered, MsgsFailed, CICALTO, CICALFROM, CMIMETO, CMIMEFROM, MDSTO, MDSFROM, OTASYNCTO, OTASYNCFROM, MISCTO, MISCFROM");
                    statement.append(") VALUES (");
                        statement.append(stats.getBesUserId());
                        statement.append(", ");
                        statement.append(stats.getBesSqlServerId());
                        statement.append(", '");
                        statement.append(TimesHelper.getDayTimestampString(stats.getInsertTime()));
                        statement.append("', ");
                        statement.append(stats.getMsgsForwarded());
                        statement.append(", ");
                        statement.append(stats.getMsgsSent());
                        statement.append(", ");
                        statement.append(stats.getMsgsExpired());
                        statement.append(", ");
                        statement.append(stats.getMsgsFiltered());
                        statement.append(", ");
                        statement.append(stats.getMsgsFailed());
                        statement.append(", ");
                        statement.append(stats.getCICALTO());
                        statement.append(", ");
                        statement.append(stats.getCICALFROM());
                        statement.append(", ");
                        statement.append(stats.getCMIMETO());
                        statement.append(", ");
                        statement.append(stats.getCMIMEFROM());
                        statement.append(", ");
                        statement.append(stats.getMDSTO());
                        statement.append(", ");
                        statement.append(stats.getMDSFROM());
                        statement.append(", ");
                        statement.append(stats.getOTASYNCTO());
                        statement.append(", ");
                        statement.append(stats.getOTASYNCFROM());
                        statement.append(", ");
                        statement.append(stats.getMISCTO());
                        statement.append(", ");
                        statement.append(stats.getMISCFROM());
                    statement.append(")");

                    Statement stat = connection.createStatement();
                    stat.execute(statement.toString());
                    stat.close();

                    return null;
                }
            }.work();
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    /**
     * Removes a BES server identified by the pair (besServerId, besSqlServerId). Rows keyed by
     * that pair are cleared through JDBC first. The server entity itself is deleted through
     * Hibernate afterwards.
     */
    public void deleteBESServer(final Long besServerId, final Long besSqlServerId) throws BESServiceException {
        try {
            new ConnectionWrapper<Void>() {
                @Override
                protected Void doWork(Connection connection) throws SQLException {
                    // One Statement is reused for every DELETE below. Each runs only after the
                    // previous one has returned, and a failing DELETE stops the rest.
                    Statement stat = connection.createStatement();

                    String statement = "DELETE FROM besserverlogs WHERE BESServerId = " + besServerId + " AND BESSqlServerId = " + besSqlServerId;
                    stat.execute(statement);
                    logger.debug(statement + " DONE");

                    statement = "DELETE FROM besserverstats WHERE BESServerId = " + besServerId + " AND BESSqlServerId = " + besSqlServerId;
                    stat.execute(statement);
                    logger.debug(statement + " DONE");

                    statement = "DELETE FROM dailybesserverstats WHERE BESServerId = " + besServerId + " AND BESSqlServerId = " + besSqlServerId;
                    stat.execute(statement);
                    logger.debug(statement + " DONE");

                    statement = "DELETE FROM hangingthreads WHERE BESServerId = " + besServerId + " AND BESSqlServerId = " + besSqlServerId;
                    stat.execute(statement);
                    logger.debug(statement + " DONE");

                    statement = "DELETE FROM imserver WHERE BESServerId = " + besServerId + " AND BESSqlServerId = " + besSqlServerId;
                    stat.execute(statement);
                    logger.debug(statement + " DONE");

                    // This link table names its key columns besserver_Id and
                    // besserver_BESSqlServerId, not BESServerId and BESSqlServerId.
                    statement = "DELETE FROM besserver_mdsserver2 WHERE besserver_Id = " + besServerId + " AND besserver_BESSqlServerId = " + besSqlServerId;
                    stat.execute(statement);
                    logger.debug(statement + " DONE");

                    statement = "DELETE FROM imserver WHERE BESSqlServerId = " + besSqlServerId + " AND BESServerId = " + besServerId;
                    stat.execute(statement);
                    logger.debug(statement + " DONE");

                    statement = "DELETE FROM router WHERE BESSqlServerId = " + besSqlServerId + " AND BESServerId = " + besServerId;
                    stat.execute(statement);
                    logger.debug(statement + " DONE");

                    statement = "DELETE FROM monthlybesserverstats WHERE BESServerId = " + besServerId + " AND BESSqlServerId = " + besSqlServerId;
                    stat.execute(statement);
                    logger.debug(statement + " DONE");

                    statement = "DELETE FROM router WHERE BESServerId = " + besServerId + " AND BESSqlServerId = " + besSqlServerId;
                    stat.execute(statement);
                    logger.debug(statement + " DONE");

                    statement = "DELETE FROM messageflow WHERE BESServerId = " + besServerId + " AND BESSqlServerId = " + besSqlServerId;
                    stat.execute(statement);
                    logger.debug(statement + " DONE");

                    statement = "DELETE FROM messageflowaverage WHERE BESServerId = " + besServerId + " AND BESSqlServerId = " + besSqlServerId;
                    stat.execute(statement);
                    logger.debug(statement + " DONE");

                    stat.close();
                    return null;
                }
            }.work();

            // The second phase runs in its own session wrapper, after all JDBC deletes above have
            // executed.
            new BaseServiceImpl.SessionWrapper<Void>(this) {
                @Override
                protected Void doWork(Session session) {
                    // Loads by the composite Id of both keys. Hibernate's load fails once the
                    // entity is touched if no such row exists.
                    BESServerDBBean besServer = (BESServerDBBean) session.load(BESServerDBBean.class, new BESServerDBBean.Id(besServerId, besSqlServerId));
                    // The mail round trip user reference is cleared and flushed before any BES
                    // user is deleted. This way the server no longer points at a user that is
                    // about to be removed.
                    besServer.setMailRoundTripUser(null);
                    session.flush();
                    Criteria criteria = session.createCriteria(BESUserDBBean.class);
                    criteria.add(Restrictions.eq("BESServer", besServer));
                    List<BESUserDBBean> users = criteria.list();
                    // Each user of this server is deleted through deleteBESUser with the user's
                    // item id and its own BESSqlServerId. This happens before the server itself is
                    // deleted.
                    for (BESUserDBBean besUser : users) {
                        deleteBESUser(((BESUserDBBean.Id) besUser.getId()).getItemId(), ((BESUserDBBean.Id) besUser.getId()).getBesSqlServerId());
                    }

                    // Hosts that use this server as their mail round trip BES have that reference
                    // cleared, so none still refers to the server when it is deleted.
                    List<HostDBBean> mailRoundTripClientHosts = ((HostService) serviceRegistry.getService(HostService.class)).getHostsByMailRoundTripBES(besServer);
                    for (HostDBBean host : mailRoundTripClientHosts) {
                        host.setMailRoundTripBES(null);
                    }
                    // The server is deleted last, after users and host references have been
                    // handled.
                    session.delete(besServer);

                    return null;
                }
            }.work();
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    /**
     * Deletes stats rows for one server pair whose InsertTimestamp is strictly before beforeDate.
     * Rows stamped exactly at beforeDate are kept.
     */
    public void deleteBESServerStats(final Long besServerId, final Long besSqlServerId, final GregorianCalendar beforeDate) throws BESServiceException {
        try {
            new ConnectionWrapper<Void>() {
                @Override
                protected Void doWork(Connection connection) throws SQLException {
                    // beforeDate is rendered by TimesHelper.getTimestampString and compared as a
                    // quoted literal.
                    String statement = "DELETE FROM besserverstats WHERE BESServerId = " + besServerId + " AND BESSqlServerId = " + besSqlServerId + " AND InsertTimestamp < '" + TimesHelper.getTimestampString(beforeDate) + "'";

                    Statement stat = connection.createStatement();
                    stat.execute(statement.toString());
                    stat.close();

                    return null;
                }
            }.work();
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    /**
     * Deletes the snapshot row with this Id. An Id with no row deletes nothing and raises no
     * error.
     */
    public void deleteBESSnapshot(final Long id) throws BESServiceException {
        try {
            new ConnectionWrapper<Void>() {
                @Override
                protected Void doWork(Connection connection) throws SQLException {
                    String statement = "DELETE FROM dailybessnapshot WHERE Id = " + id;

                    Statement stat = connection.createStatement();
                    stat.execute(statement.toString());
                    stat.close();

                    return null;
                }
            }.work();
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

}
