/*
 * Stores and reads BES servers, BES users, BES SQL-server databases, daily snapshots and server
 * and user statistics, using two access paths. Mapped entities go through Hibernate criteria
 * inside SessionWrapper, and the statistics and bookkeeping tables go through hand-built SQL
 * inside ConnectionWrapper. Statistics enter as current, daily and monthly rows. They come back
 * either as stored or as the difference between two cumulative readings. Deletions cascade by hand
 * in a fixed order: deleteBESSqlServer calls deleteBESServer, which calls deleteBESUser, and each
 * clears dependent tables with SQL before the entity itself is deleted. Several queries add a view
 * restriction from the PermissionService in the shared ServiceRegistry. Most ConnectionWrapper
 * methods catch every Throwable and rethrow it unchanged through sneakyThrow.
 */
package de.cyranix.services.impl.bes;

import com.drarivel.bnator.domainvalues.BESMailStoreType;
import com.drarivel.hibernate.services.impl.BaseServiceImpl;
import com.drarivel.hibernate.services.impl.DatabaseService;
import com.drarivel.serviceregistry.ServiceRegistry;
import de.cyranix.db.materials.BESSnapshotDBBean;
import de.cyranix.db.materials.DeviceVersionDBBean;
import de.cyranix.db.materials.identifier.BESSqlServerIdentifier;
import de.cyranix.materials.BESSqlServerDBBean;
import de.cyranix.materials.HostDBBean;
import de.cyranix.materials.bes.ArchivedBESServerStatsDBBean;
import de.cyranix.materials.bes.BBApplication;
import de.cyranix.materials.bes.BESLicenseKey;
import de.cyranix.materials.bes.BESServerDBBean;
import de.cyranix.materials.bes.BESServerPermissions;
import de.cyranix.materials.bes.BESServerStatsDBBean;
import de.cyranix.materials.bes.BESServiceRestart;
import de.cyranix.materials.bes.BESUserDBBean;
import de.cyranix.materials.bes.BESUserPermissions;
import de.cyranix.materials.bes.BESUserStatsDBBean;
import de.cyranix.materials.bes.MDSServerDBBean;
import de.cyranix.materials.domino.DominoServer;
import de.cyranix.services.ItemNotFoundException;
import de.cyranix.services.PermissionService;
import de.cyranix.services.bes.BESServerService;
import de.cyranix.services.bes.BESService;
import de.cyranix.services.bes.BESServiceException;
import de.cyranix.services.bes.BESUserFilter;
import de.cyranix.services.bes.BESUserFilterRestriction;
import de.cyranix.services.crypto.PasswordService;
import de.cyranix.services.host.HostService;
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
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Criteria;
import org.hibernate.NonUniqueResultException;
import org.hibernate.Session;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;
import org.hibernate.criterion.Subqueries;
import org.hibernate.transform.AliasToBeanResultTransformer;

/**
 * Implementation der Helper-Services für den BES
 *
 */
class BESServiceImpl extends BNatorServiceImpl<Object, Serializable> implements BESService {

    /**
     * Logger
     */
    private Log logger = LogFactory.getLog(BESServiceImpl.class);

    /**
     * ServiceRegistry
     */
    private ServiceRegistry serviceRegistry = null;

    /**
     * SQL für Resultsets
     */
    private static final String BESSQLSERVER_SELECT =
            "Id, HostId, ModuleId, DBName, Port, Username, Password, DBSize, LogSize, " +
            "DBFileName, LogFileName, LoginFailure, DBVersion, MSDEVersion, domain ";

    /**
     * Column list for dailybessnapshot in the exact order getBESSnapshotDBBeanFromResultSet reads
     * by position, 1 to 24. The literal SELECTs in getDailyBESSnapshot and getDailyBESSnapshots
     * use the same order, so adding or moving a column means changing the mapper and those queries
     * together.
     */
    private static final String SNAPSHOT_SELECT =
            "Id, BESSqlServerId, BESServerId, Daystamp, " +
            "Version, Build, LicensesUsed, LicensesFree, " +
            "mdac, msado15dll, cdodll, mapi32dll, emsmdb32dll, " +
            "DispatcherVersion, UserAdminServiceVersion, AttachmentServiceVersion, MDSConnectionServiceVersion, " +
            "DatabaseConsitencyServiceVersion, PolicyServiceVersion, SynchronizationServiceVersion, " +
            "RouterVersion, ControllerVersion, AlertVersion, AgentVersion";

    /**
     * Distinct pairs of device model and application version from besuser, sorted by model and
     * then version. Rows are left out when the model is SQL NULL, the literal text null or empty.
     * getDeviceVersions runs query text with the same conditions and ordering.
     */
    private static final String SELECT_DEVICE_VERSIONS = "SELECT DISTINCT ModelName, AppsVer " +
            "FROM besuser " +
            "WHERE (ModelName IS NOT NULL) " +
            "AND (ModelName <> 'null') AND (ModelName <> '') " +
            "ORDER BY ModelName, AppsVer";

    /**
     * The base class gets Object.class as its entity type; each method here names its mapped class
     * in its own criteria or table name. The registry is kept so that PermissionService,
     * HostService and BESServerService are looked up at the moment a method needs them, not at
     * construction.
     */
    public BESServiceImpl(DatabaseService databaseService, ServiceRegistry serviceRegistry) {
        super(databaseService, Object.class);
        this.serviceRegistry = serviceRegistry;
    }

    /**
     * Liefert ein BesSnapshotDBBean aus einem ResultSet
     * @param resultSet
     * @throws SQLException wenn nicht alle Ergebnisse vorhanden sind
     * @return BesSnapshotDBBean
     */
    private BESSnapshotDBBean getBESSnapshotDBBeanFromResultSet(ResultSet resultSet) throws SQLException {
        // Reads the current row strictly by column position, so the caller's SELECT must list the
        // 24 columns in SNAPSHOT_SELECT order; a shifted column lands in the wrong setter without
        // any error. getLong returns 0 for SQL NULL, so a missing id or license count arrives as
        // 0, while NULL text columns stay null.
        Long id = resultSet.getLong(1);
        Long besSqlServerId = resultSet.getLong(2);
        Long besServerId = resultSet.getLong(3);
        String dayStamp = resultSet.getString(4);
        String version = resultSet.getString(5);
        String build = resultSet.getString(6);
        long licensesUsed = resultSet.getLong(7);
        long licensesFree = resultSet.getLong(8);
        String mdac = resultSet.getString(9);
        String msado15dll = resultSet.getString(10);
        String cdodll = resultSet.getString(11);
        String mapi32dll = resultSet.getString(12);
        String emsmdb32dll = resultSet.getString(13);
        String dispatcherVersion = resultSet.getString(14);
        String userAdminServiceVersion = resultSet.getString(15);
        String attachmentServiceVersion = resultSet.getString(16);
        String mdsConnectionServiceVersion = resultSet.getString(17);
        String databaseConsitencyServiceVersion = resultSet.getString(18);
        String policyServiceVersion = resultSet.getString(19);
        String synchronizationServiceVersion = resultSet.getString(20);
        String routerVersion = resultSet.getString(21);
        String controllerVersion = resultSet.getString(22);
        String alertVersion = resultSet.getString(23);
        String agentVersion = resultSet.getString(24);

        // The bean is created only after every column has been read, so a missing or mistyped
        // column throws SQLException before any partly filled bean exists.
        BESSnapshotDBBean bean = new BESSnapshotDBBean();

        bean.setId(id);
        bean.setBesSqlServerId(besSqlServerId);
        bean.setBesServerId(besServerId);
        bean.setDayStamp(dayStamp);
        bean.setVersion(version);
        bean.setBuild(build);
        bean.setLicensesFree(licensesFree);
        bean.setLicensesUsed(licensesUsed);
        bean.setMdac(mdac);
        bean.setMsado15dll(msado15dll);
        bean.setCdodll(cdodll);
        bean.setMapi32dll(mapi32dll);
        bean.setEmsmdb32dll(emsmdb32dll);
        bean.setDispatcherVersion(dispatcherVersion);
        bean.setUserAdminServiceVersion(userAdminServiceVersion);
        bean.setAttachmentServiceVersion(attachmentServiceVersion);
        bean.setMdsConnectionServiceVersion(mdsConnectionServiceVersion);
        bean.setDatabaseConsitencyServiceVersion(databaseConsitencyServiceVersion);
        bean.setPolicyServiceVersion(policyServiceVersion);
        bean.setSynchronizationServiceVersion(synchronizationServiceVersion);
        bean.setRouterVersion(routerVersion);
        bean.setControllerVersion(controllerVersion);
        bean.setAlertVersion(alertVersion);
        bean.setAgentVersion(agentVersion);
        return bean;
    }

    /**
     * Liefert eine BESSqlServerDBBean-Instanz aus einer ResultSet-Zeile
     * @param resultSet
     * @throws SQLException wenn nicht alle Ergebnsisse vorhanden sind
     * @return BESSqlServerDBBean
     */
    private BESSqlServerDBBean getBESSqlServerDBBeanFromResultSet(ResultSet resultSet) throws SQLException {
        // Positions 1 to 14 follow the column order of every bessqlserver SELECT in this class,
        // from Id through MSDEVersion; only domain is read by its label. A NULL HostId or ModuleId
        // arrives as 0, because getLong maps SQL NULL to 0 before the value is boxed.
        Long id = new Long(resultSet.getLong(1));
        Long hostId = new Long(resultSet.getLong(2));
        Long moduleId = new Long(resultSet.getLong(3));
        String dbName = resultSet.getString(4);
        int port = resultSet.getInt(5);
        // Username and Password are stored encrypted by PasswordService (see addBESSqlServer and
        // updateBESSqlServer) and decrypted here. Every bean from this mapper therefore carries
        // the decrypted credentials, and writers encrypt them again before storing.
        String username = PasswordService.getInstance().decrypt(resultSet.getString(6));
        String password = PasswordService.getInstance().decrypt(resultSet.getString(7));
        long dbSize = resultSet.getLong(8);
        long logSize = resultSet.getLong(9);
        String dbFileName = resultSet.getString(10);
        String logFileName = resultSet.getString(11);
        // LoginFailure is kept as an integer flag. Only 1 gives true; 0, any other number and SQL
        // NULL (read as 0) give false. setBESSqlServerLoginFailure and updateBESSqlServer write
        // exactly 1 or 0.
        boolean loginFailure = resultSet.getInt(12) == 1;
        String dbVersion = resultSet.getString(13);
        String msdeVersion = resultSet.getString(14);
        String domain = resultSet.getString("domain");

        BESSqlServerDBBean bean = new BESSqlServerDBBean();
        bean.setId(id);
        bean.setHostId(hostId);
        bean.setModuleId(moduleId);
        bean.setDbName(dbName);
        bean.setPort(port);
        bean.setUsername(username);
        bean.setPassword(password);
        bean.setDbSize(dbSize);
        bean.setLogSize(logSize);
        // Column names and bean names differ here: DBFileName goes to dbPath and LogFileName to
        // logPath. updateBESSqlServer maps them back the same way, so the pairing must stay in
        // step in both places.
        bean.setDbPath(dbFileName);
        bean.setLogPath(logFileName);
        bean.setLoginFailure(loginFailure);
        bean.setDbVersion(dbVersion);
        bean.setMsdeVersion(msdeVersion);
        bean.setDomain(domain);
        return bean;
    }

    /**
     * Liefert aus einer aktuellen ResultSet-Zeile (Tageswerte) ein BESUserStatsDBBean zurück.
     *
     * @param resultSet ResultSet
     * @throws SQLException
     * @return BESUserStatsDBBean
     */
    private BESUserStatsDBBean getBesUserStatsDBBeanFromDailyResultSet(ResultSet resultSet) throws SQLException {
        // Reads every column by label rather than position. Callers may therefore select columns
        // in any order, or qualify them with a table name as getDailyBESUserStatsForServer does,
        // as long as the result labels match. The time column read here is Daystamp; the monthly
        // variant below differs only in reading Monthstamp.
        Long id = new Long(resultSet.getLong("Id"));
        Long userId = new Long(resultSet.getLong("BESUserId"));
        Long tempBesSqlServerId = new Long(resultSet.getLong("BESSqlServerId"));
        // The SQL timestamp passes through a GregorianCalendar from TimesHelper, but only
        // insertTime.getTime(), a Date, is stored on the bean.
        GregorianCalendar insertTime = TimesHelper.getGregorianCalendar(resultSet.getTimestamp("Daystamp"));
        long msgsForwarded = resultSet.getLong("MsgsForwarded");
        long msgsSent = resultSet.getLong("MsgsSent");
        long msgsExpired = resultSet.getLong("MsgsExpired");
        long msgsFiltered = resultSet.getLong("MsgsFiltered");
        long msgsFailed = resultSet.getLong("MsgsFailed");
        // The ten traffic counters come in TO/FROM pairs per channel. getMonthlyTrafficForUser
        // sums exactly these ten columns, and setBESUserTrafficStats writes the same ten on
        // besuser.
        long CICALTO = resultSet.getLong("CICALTO");
        long CICALFROM = resultSet.getLong("CICALFROM");
        long CMIMETO = resultSet.getLong("CMIMETO");
        long CMIMEFROM = resultSet.getLong("CMIMEFROM");
        long MDSTO = resultSet.getLong("MDSTO");
        long MDSFROM = resultSet.getLong("MDSFROM");
        long OTASYNCTO = resultSet.getLong("OTASYNCTO");
        long OTASYNCFROM = resultSet.getLong("OTASYNCFROM");
        long MISCTO = resultSet.getLong("MISCTO");
        long MISCFROM = resultSet.getLong("MISCFROM");

        BESUserStatsDBBean bean = new BESUserStatsDBBean();
        bean.setId(id);
        bean.setBesUserId(userId);
        bean.setBesSqlServerId(tempBesSqlServerId);
        bean.setInsertTime(insertTime.getTime());
        bean.setMsgsForwarded(msgsForwarded);
        bean.setMsgsSent(msgsSent);
        bean.setMsgsExpired(msgsExpired);
        bean.setMsgsFiltered(msgsFiltered);
        bean.setMsgsFailed(msgsFailed);
        bean.setCICALTO(CICALTO);
        bean.setCICALFROM(CICALFROM);
        bean.setCMIMETO(CMIMETO);
        bean.setCMIMEFROM(CMIMEFROM);
        bean.setMDSTO(MDSTO);
        bean.setMDSFROM(MDSFROM);
        bean.setOTASYNCTO(OTASYNCTO);
        bean.setOTASYNCFROM(OTASYNCFROM);
        bean.setMISCTO(MISCTO);
        bean.setMISCFROM(MISCFROM);

        return bean;
    }

    /**
     * Liefert aus einer aktuellen ResultSet-Zeile (Monatswerte) ein BESUserStatsDBBean zurück.
     *
     * @param resultSet ResultSet
     * @throws SQLException
     * @return BESUserStatsDBBean
     */
    private BESUserStatsDBBean getBesUserStatsDBBeanFromMonthlyResultSet(ResultSet resultSet) throws SQLException {
        // Same mapping as getBesUserStatsDBBeanFromDailyResultSet, but fed by monthlybesuserstats
        // rows, whose time column is Monthstamp, so the bean's insertTime holds the month stamp.
        // getMonthlyBESUserStats is the caller, and its SELECT supplies every label read here.
        Long id = new Long(resultSet.getLong("Id"));
        Long userId = new Long(resultSet.getLong("BESUserId"));
        Long tempBesSqlServerId = new Long(resultSet.getLong("BESSqlServerId"));
        GregorianCalendar insertTime = TimesHelper.getGregorianCalendar(resultSet.getTimestamp("Monthstamp"));
        long msgsForwarded = resultSet.getLong("MsgsForwarded");
        long msgsSent = resultSet.getLong("MsgsSent");
        long msgsExpired = resultSet.getLong("MsgsExpired");
        long msgsFiltered = resultSet.getLong("MsgsFiltered");
        long msgsFailed = resultSet.getLong("MsgsFailed");
        long CICALTO = resultSet.getLong("CICALTO");
        long CICALFROM = resultSet.getLong("CICALFROM");
        long CMIMETO = resultSet.getLong("CMIMETO");
        long CMIMEFROM = resultSet.getLong("CMIMEFROM");
        long MDSTO = resultSet.getLong("MDSTO");
        long MDSFROM = resultSet.getLong("MDSFROM");
        long OTASYNCTO = resultSet.getLong("OTASYNCTO");
        long OTASYNCFROM = resultSet.getLong("OTASYNCFROM");
        long MISCTO = resultSet.getLong("MISCTO");
        long MISCFROM = resultSet.getLong("MISCFROM");

        BESUserStatsDBBean bean = new BESUserStatsDBBean();
        bean.setId(id);
        bean.setBesUserId(userId);
        bean.setBesSqlServerId(tempBesSqlServerId);
        bean.setInsertTime(insertTime.getTime());
        bean.setMsgsForwarded(msgsForwarded);
        bean.setMsgsSent(msgsSent);
        bean.setMsgsExpired(msgsExpired);
        bean.setMsgsFiltered(msgsFiltered);
        bean.setMsgsFailed(msgsFailed);
        bean.setCICALTO(CICALTO);
        bean.setCICALFROM(CICALFROM);
        bean.setCMIMETO(CMIMETO);
        bean.setCMIMEFROM(CMIMEFROM);
        bean.setMDSTO(MDSTO);
        bean.setMDSFROM(MDSFROM);
        bean.setOTASYNCTO(OTASYNCTO);
        bean.setOTASYNCFROM(OTASYNCFROM);
        bean.setMISCTO(MISCTO);
        bean.setMISCFROM(MISCFROM);

        return bean;
    }

    /**
     * Erstellt einen neuen BES-Server.
     * @param besServer BESServerDBBean
     * @throws BESServiceException wenn ein Fehler auftritt
     */
    public void addBESServer(final BESServerDBBean besServer) throws BESServiceException {
        // Saves the new server through the Hibernate session, so the entity mapping decides
        // identifiers and cascades. Unlike the statistics inserts below, no SQL is written by
        // hand.
        new BaseServiceImpl.SessionWrapper<Void>(this) {
            @Override
            protected Void doWork(Session session) {
                session.save(besServer);
                return null;
            }
        }.work();
    }

    /**
     * Fügt die Statistiken für einen BESServer hinzu.
     * @param statsBean BESServerStatsDBBean
     * @throws BESServiceException wenn ein Fehler auftritt
     */
    public void addBESServerStats(final BESServerStatsDBBean statsBean) throws BESServiceException {
        // Builds one INSERT into besserverstats with every value written into the SQL text: ids
        // and counters as bare numbers, and the insert time as a quoted string from
        // TimesHelper.getTimestampString. getBESServerStats, getBESServerStatsBefore and
        // getLastBESServerStatsForServer read these rows back, and deleteBESServerStats purges
        // them by InsertTimestamp.
        try {
            new ConnectionWrapper<Void>() {
                @Override
                protected Void doWork(Connection connection) throws SQLException {

                    StringBuffer statement = new StringBuffer();
                    statement.append("INSERT INTO besserverstats (");
                    statement.append("BESServerId, BESSqlServerId, InsertTimestamp, MsgsForwarded, MsgsSent, MsgsPending, MsgsExpired, MsgsFiltered, MsgsFailed");
                    statement.append(") VALUES (");

                    // Nine columns, nine values: the appends from here on follow the column list
                    // above one to one. Inserting or moving a column means moving its value append
                    // to the same place.
                    statement.append(statsBean.getBesServerId());
                    statement.append(", ");
                    statement.append(statsBean.getBesSqlServerId());
                    statement.append(", '");
                    statement.append(TimesHelper.getTimestampString(statsBean.getInsertTime()));
                    statement.append("', ");
                    statement.append(statsBean.getMsgsForwarded());
                    statement.append(", ");
                    statement.append(statsBean.getMsgsSent());
                    statement.append(", ");
                    statement.append(statsBean.getMsgsPending());
                    statement.append(", ");
                    statement.append(statsBean.getMsgsExpired());
                    statement.append(", ");
                    statement.append(statsBean.getMsgsFiltered());
                    statement.append(", ");
                    statement.append(statsBean.getMsgsFailed());
                    statement.append(")");

                    Statement stat = connection.createStatement();
                    stat.execute(statement.toString());
                    stat.close();

                    return null;
                }
            }.work();
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }

    /**
     * Erstellt einen neuen Snapshot für einen BESServer in der Datenbank.
     * Hochkommas in Textwerten werden verdoppelt, damit sie das SQL-Literal nicht beenden.
     * @param besSnapshotDBBean BESSnapshotDBBean
     * @throws BESServiceException wenn ein Fehler auftritt
     */
    public void addBESSnapshot(final BESSnapshotDBBean besSnapshotDBBean) throws BESServiceException {
        // Writes one dailybessnapshot row: the two ids and the two license counts as numbers, and
        // every text value as a quoted literal. DayStamp, Version and Build are always quoted.
        // Each later text column is quoted when non-null and written as the keyword NULL
        // otherwise, so a missing version stays SQL NULL rather than text.
        try {
            new ConnectionWrapper<Void>() {
                @Override
                protected Void doWork(Connection connection) throws SQLException {

                    StringBuffer statement = new StringBuffer();
                    statement.append("INSERT INTO dailybessnapshot (");
                    statement.append("BESSqlServerId, BESServerId, Daystamp, Version, Build, ");
                    statement.append(" LicensesUsed, LicensesFree,");
                    statement.append(" mdac, msado15dll, cdodll, mapi32dll, emsmdb32dll, DispatcherVersion, ");
                    statement.append(" UserAdminServiceVersion, AttachmentServiceVersion, MDSConnectionServiceVersion, DatabaseConsitencyServiceVersion, ");
                    statement.append(" PolicyServiceVersion, SynchronizationServiceVersion, RouterVersion, ControllerVersion, AlertVersion, AgentVersion");
                    statement.append(") VALUES (");

                    statement.append(besSnapshotDBBean.getBesSqlServerId());
                    statement.append(", ");
                    statement.append(besSnapshotDBBean.getBesServerId());
                    statement.append(", '");
                    // DayStamp, Version and Build have no NULL branch. String.valueOf turns a null
                    // into the four letters null, which is then stored as that text inside the
                    // quotes. getDailyBESSnapshot later matches DayStamp by exact equality, so the
                    // stored form has to equal what TimesHelper.getDayTimestampString produces for
                    // the day.
                    statement.append(String.valueOf(besSnapshotDBBean.getDayStamp()).replace("'", "''"));
                    statement.append("', '");
                    statement.append(String.valueOf(besSnapshotDBBean.getVersion()).replace("'", "''"));
                    statement.append("', '");
                    statement.append(String.valueOf(besSnapshotDBBean.getBuild()).replace("'", "''"));
                    statement.append("', ");

                    statement.append(besSnapshotDBBean.getLicensesUsed());
                    statement.append(", ");
                    statement.append(besSnapshotDBBean.getLicensesFree());
                    statement.append(", ");

                    // Example of the doubling: a value 1'2 is written as '1''2', which the
                    // database reads back as 1'2. Without the doubling, the quote would end the
                    // literal after 1 and the rest would be parsed as SQL.
                    if (besSnapshotDBBean.getMdac() != null) {
                        statement.append("'");
                        statement.append(besSnapshotDBBean.getMdac().replace("'", "''"));
                        statement.append("'");
                    }
                    else {
                        statement.append("NULL");
                    }

                    statement.append(", ");

                    if (besSnapshotDBBean.getMsado15dll() != null) {
                        statement.append("'");
                        statement.append(besSnapshotDBBean.getMsado15dll().replace("'", "''"));
                        statement.append("'");
                    }
                    else {
                        statement.append("NULL");
                    }

                    statement.append(", ");

                    if (besSnapshotDBBean.getCdodll() != null) {
                        statement.append("'");
                        statement.append(besSnapshotDBBean.getCdodll().replace("'", "''"));
                        statement.append("'");
                    }
                    else {
                        statement.append("NULL");
                    }

                    statement.append(", ");

                    if (besSnapshotDBBean.getMapi32dll() != null) {
                        statement.append("'");
                        statement.append(besSnapshotDBBean.getMapi32dll().replace("'", "''"));
                        statement.append("'");
                    }
                    else {
                        statement.append("NULL");
                    }

                    statement.append(", ");

                    if (besSnapshotDBBean.getEmsmdb32dll() != null) {
                        statement.append("'");
                        statement.append(besSnapshotDBBean.getEmsmdb32dll().replace("'", "''"));
                        statement.append("'");
                    }
                    else {
                        statement.append("NULL");
                    }

                    statement.append(", ");

                    if (besSnapshotDBBean.getDispatcherVersion() != null) {
                        statement.append("'");
                        statement.append(besSnapshotDBBean.getDispatcherVersion().replace("'", "''"));
                        statement.append("'");
                    }
                    else {
                        statement.append("NULL");
                    }

                    statement.append(", ");

                    if (besSnapshotDBBean.getUserAdminServiceVersion() != null) {
                        statement.append("'");
                        statement.append(besSnapshotDBBean.getUserAdminServiceVersion().replace("'", "''"));
                        statement.append("'");
                    }
                    else {
                        statement.append("NULL");
                    }

                    statement.append(", ");

                    if (besSnapshotDBBean.getAttachmentServiceVersion() != null) {
                        statement.append("'");
                        statement.append(besSnapshotDBBean.getAttachmentServiceVersion().replace("'", "''"));
                        statement.append("'");
                    }
                    else {
                        statement.append("NULL");
                    }

                    statement.append(", ");

                    if (besSnapshotDBBean.getMdsConnectionServiceVersion() != null) {
                        statement.append("'");
                        statement.append(besSnapshotDBBean.getMdsConnectionServiceVersion().replace("'", "''"));
                        statement.append("'");
                    }
                    else {
                        statement.append("NULL");
                    }

                    statement.append(", ");

                    if (besSnapshotDBBean.getDatabaseConsitencyServiceVersion() != null) {
                        statement.append("'");
                        statement.append(besSnapshotDBBean.getDatabaseConsitencyServiceVersion().replace("'", "''"));
                        statement.append("'");
                    }
                    else {
                        statement.append("NULL");
                    }

                    statement.append(", ");

                    if (besSnapshotDBBean.getPolicyServiceVersion() != null) {
                        statement.append("'");
                        statement.append(besSnapshotDBBean.getPolicyServiceVersion().replace("'", "''"));
                        statement.append("'");
                    }
                    else {
                        statement.append("NULL");
                    }

                    statement.append(", ");

                    if (besSnapshotDBBean.getSynchronizationServiceVersion() != null) {
                        statement.append("'");
                        statement.append(besSnapshotDBBean.getSynchronizationServiceVersion().replace("'", "''"));
                        statement.append("'");
                    }
                    else {
                        statement.append("NULL");
                    }

                    statement.append(", ");

                    if (besSnapshotDBBean.getRouterVersion() != null) {
                        statement.append("'");
                        statement.append(besSnapshotDBBean.getRouterVersion().replace("'", "''"));
                        statement.append("'");
                    }
                    else {
                        statement.append("NULL");
                    }

                    statement.append(", ");

                    if (besSnapshotDBBean.getControllerVersion() != null) {
                        statement.append("'");
                        statement.append(besSnapshotDBBean.getControllerVersion().replace("'", "''"));
                        statement.append("'");
                    }
                    else {
                        statement.append("NULL");
                    }

                    statement.append(", ");

                    if (besSnapshotDBBean.getAlertVersion() != null) {
                        statement.append("'");
                        statement.append(besSnapshotDBBean.getAlertVersion().replace("'", "''"));
                        statement.append("'");
                    }
                    else {
                        statement.append("NULL");
                    }

                    statement.append(", ");

                    if (besSnapshotDBBean.getAgentVersion() != null) {
                        statement.append("'");
                        statement.append(besSnapshotDBBean.getAgentVersion().replace("'", "''"));
                        statement.append("'");
                    }
                    else {
                        statement.append("NULL");
                    }

                    // The commas between values are appended unconditionally, so every if/else
                    // branch above must emit exactly one value; dropping a branch would shift
                    // every later value into the wrong column.
                    statement.append(")");

                    Statement stat = connection.createStatement();
                    stat.execute(statement.toString());
                    stat.close();

                    return null;
                }
            }.work();
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }

    /**
     * Inserts a bessqlserver row, mixing inlined values and bound parameters. HostId, ModuleId and
     * Port are written as numbers; Username and Password are encrypted and inlined as quoted text;
     * DBName and a non-null domain are bound. Id is not in the column list, so the database
     * supplies it, and nothing reads it back here; getBESSqlDB can find the row afterwards by host
     * and name.
     */
    public void addBESSqlServer(final BESSqlServerDBBean sqlServer) throws BESServiceException {
        try {
            new ConnectionWrapper<Void>() {
                @Override
                protected Void doWork(Connection connection) throws SQLException {
                    StringBuffer statement = new StringBuffer();
                    statement.append("INSERT INTO bessqlserver (");
                        statement.append("HostId, ModuleId, DBName, Port, Username, Password, domain");
                    statement.append(") VALUES (");
                        statement.append(sqlServer.getHostId());
                        statement.append(", ");
                        // A null ModuleId is stored as SQL NULL;
                        // getBESSqlServerDBBeanFromResultSet later reads such a NULL back as 0.
                        if (sqlServer.getModuleId() != null) {
                            statement.append(sqlServer.getModuleId());
                        } else {
                            statement.append("NULL");
                        }
                        // DBName and domain are bound as parameters
                        statement.append(", ?, ");
                        statement.append(sqlServer.getPort());
                        statement.append(", ");
                        // Both credentials go through PasswordService.encrypt before storage, and
                        // the mapper reverses this with decrypt. Reads and writes of these two
                        // columns must keep using that same pair of calls.
                        if (sqlServer.getUsername() != null) {
                            statement.append("'");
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
                        // The domain placeholder exists only for a non-null domain, so the
                        // statement has one or two placeholders. The binding code further down
                        // tests the same condition, and the two tests must stay identical.
                        if (sqlServer.getDomain() != null) {
                            statement.append("?");
                        } else {
                            statement.append("NULL");
                        }
                    statement.append(")");

                    PreparedStatement stat = getConnection().prepareStatement(statement.toString());
                    // DBName's placeholder is written first in the SQL text, so it is always
                    // parameter 1; domain, when present, is parameter 2. With a null domain the
                    // text holds a single question mark, and only index 1 is set.
                    stat.setString(1, sqlServer.getDbName());
                    if (sqlServer.getDomain() != null) {
                        stat.setString(2, sqlServer.getDomain());
                    }
                    stat.execute();
                    stat.close();

                    return null;
                }
            }.work();
        } catch (Throwable undeclared$) {
            // Any throwable from the wrapped work is passed to sneakyThrow, and its result is thrown.
            // This lets the method end in a throw that the compiler accepts.
            throw sneakyThrow(undeclared$);
        }
    }

    /**
     * Saves the user entity through the session. Statistics for the user live in separate tables,
     * written by addDailyBESUserStats and addMonthlyBESUserStats, and are not created here.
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
     * The asserts state the preconditions: the restart, its server, its service and its timestamp
     * must all be set. They run only when the JVM enables assertions, so without them a missing
     * value reaches session.save unchecked. getLatestServiceRestarts reads these entities back by
     * server, newest timestamp first.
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
     * Inserts one dailybesserverstats row. The insert time is formatted by
     * TimesHelper.getDayTimestampString, the same formatter getDailyBESServerStats uses for its
     * Daystamp bounds, so stored stamps and range limits compare in the same form.
     */
    public void addDailyBESServerStats(final ArchivedBESServerStatsDBBean statsBean) throws BESServiceException {
        try {
            new ConnectionWrapper<Void>() {
                @Override
                protected Void doWork(Connection connection) throws SQLException {
                    StringBuffer statement = new StringBuffer();
                    statement.append("INSERT INTO dailybesserverstats (");
                        // Eleven columns, eleven values, with the three user counts last. Unlike
                        // besserverstats there is no MsgsPending column here, so the pending count
                        // of an ArchivedBESServerStatsDBBean is not stored.
                        statement.append("BESServerId, BESSqlServerId, Daystamp, MsgsForwarded, MsgsSent, MsgsExpired, MsgsFiltered, MsgsFailed, UserCount, PendingUsers, WithoutPINUsers");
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
            throw sneakyThrow(undeclared$);
        }
    }

    /**
     * Inserts one dailybesuserstats row with the counters as handed in.
     * getAbsolutBESUserStatsForMonth and getMonthlyTrafficForUser subtract the newest row before a
     * month start from a later value. They therefore treat these counters as running totals, not
     * as per-day amounts, and callers must store them that way.
     */
    public void addDailyBESUserStats(final BESUserStatsDBBean stats) throws BESServiceException {
        try {
            new ConnectionWrapper<Void>() {
                @Override
                protected Void doWork(Connection connection) throws SQLException {
                    StringBuffer statement = new StringBuffer();
                    statement.append("INSERT INTO dailybesuserstats (");
                        // Eighteen columns: two ids, the day stamp, five message counters and the
                        // ten traffic counters. The value appends below follow this order exactly.
                        statement.append("BESUserId, BESSqlServerId, Daystamp, MsgsForwarded, MsgsSent, MsgsExpired, MsgsFiltered, MsgsFailed, CICALTO, CICALFROM, CMIMETO, CMIMEFROM, MDSTO, MDSFROM, OTASYNCTO, OTASYNCFROM, MISCTO, MISCFROM");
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
            throw sneakyThrow(undeclared$);
        }
    }

    /**
     * Saves the key entity. getLicenseKeys(besSqlServer) finds it again through its besSqlServer
     * property, and deleteBESSqlServer removes such rows with raw SQL on licensekeys.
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
     * Same shape as addDailyBESServerStats, but targets monthlybesserverstats and writes the time
     * into Monthstamp, still formatted by getDayTimestampString. getAbsoluteBESServerStatsForMonth
     * later selects rows whose Monthstamp lies between the first instant of a month and that of
     * the next, so the time handed in must fall inside the month it describes.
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
            throw sneakyThrow(undeclared$);
        }
    }

    /**
     * Writes a monthlybesuserstats row. getBESUserStatsForMonthAndYear reads only the newest row
     * inside a month window and subtracts the previous month's newest row, so these counters are
     * treated as running totals per user.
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
            throw sneakyThrow(undeclared$);
        }
    }

    /**
     * Removes a server in two phases. Plain SQL first deletes every row keyed by the server's two
     * ids from the logging, statistics, thread, IM, MDS link, router and message-flow tables. A
     * Hibernate session then clears the server's references, deletes its users and finally deletes
     * the server entity. deleteBESSqlServer calls this once per server of a database.
     */
    public void deleteBESServer(final Long besServerId, final Long besSqlServerId) throws BESServiceException {
        try {
            new ConnectionWrapper<Void>() {
                @Override
                protected Void doWork(Connection connection) throws SQLException {
                    // One Statement is reused for every DELETE, and each runs to completion before
                    // the next starts. Each statement's SQL is logged at debug level after it
                    // succeeds, so the log shows how far a failed run got.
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

                    // The link table to MDS servers uses its own column names, besserver_Id and
                    // besserver_BESSqlServerId, instead of BESServerId and BESSqlServerId.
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

            // This session phase starts only after the SQL phase has returned, so the server's
            // log, statistics and link rows are already gone when the entity is loaded.
            new BaseServiceImpl.SessionWrapper<Void>(this) {
                @Override
                protected Void doWork(Session session) {
                    // A server is identified only by both parts of BESServerDBBean.Id; the number
                    // alone can repeat across SQL servers.
                    BESServerDBBean besServer = (BESServerDBBean) session.load(BESServerDBBean.class, new BESServerDBBean.Id(besServerId, besSqlServerId));
                    // The round-trip user reference is cleared and flushed before any user is
                    // deleted. The UPDATE thus reaches the database before deleteBESUser removes
                    // the user row the server may point at.
                    besServer.setMailRoundTripUser(null);
                    session.flush();
                    Criteria criteria = session.createCriteria(BESUserDBBean.class);
                    criteria.add(Restrictions.eq("BESServer", besServer));
                    List<BESUserDBBean> users = criteria.list();
                    for (BESUserDBBean besUser : users) {
                        // Each user goes through deleteBESUser, which clears the user's monthly
                        // statistics, installed modules, message flow and service books before
                        // deleting the entity. Users flagged deleted are included, because the
                        // criteria has no deleted filter.
                        deleteBESUser(besUser.getId().getItemId(), besUser.getId().getBesSqlServerId());
                    }

                    // Hosts that name this server as their mail round-trip BES lose that reference
                    // before the delete, so no host is left pointing at the removed server.
                    List<HostDBBean> mailRoundTripClientHosts = serviceRegistry.getService(HostService.class).getHostsByMailRoundTripBES(besServer);
                    for (HostDBBean host : mailRoundTripClientHosts) {
                        host.setMailRoundTripBES(null);
                    }
                    session.delete(besServer);

                    return null;
                }
            }.work();
        } catch (Throwable undeclared$) {
            throw sneakyThrow(undeclared$);
        }
    }

    /**
     * Deletes the besserverstats rows of one server whose InsertTimestamp is strictly earlier than
     * beforeDate; a row stamped exactly at beforeDate stays. getBESServerStatsBefore selects the
     * same rows with the same condition, so a caller can read them before removing them.
     */
    public void deleteBESServerStats(final Long besServerId, final Long besSqlServerId, final GregorianCalendar beforeDate) throws BESServiceException {
        try {
            new ConnectionWrapper<Void>() {
                @Override
                protected Void doWork(Connection connection) throws SQLException {
                    String statement = "DELETE FROM besserverstats WHERE BESServerId = " + besServerId + " AND BESSqlServerId = " + besSqlServerId + " AND InsertTimestamp < '" + TimesHelper.getTimestampString(beforeDate) + "'";

                    Statement stat = connection.createStatement();
                    stat.execute(statement.toString());
                    stat.close();

                    return null;
                }
            }.work();
        } catch (Throwable undeclared$) {
            throw sneakyThrow(undeclared$);
        }
    }

    /**
     * Deletes one dailybessnapshot row by its own Id, the value BESSnapshotDBBean.getId returns
     * for beans from getDailyBESSnapshot or getDailyBESSnapshots.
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
            throw sneakyThrow(undeclared$);
        }
    }

	/**
	 * Removes a BES database and everything hanging off it, in two ordered phases. The Hibernate
	 * phase deletes its MDS servers, runs deleteBESServer for each BES server on it, which also
	 * deletes their users, and detaches hosts that use it as user-admin client database. Only then
	 * does raw SQL clear license keys, IT policies, groups, SQL rights, the module row and finally
	 * the bessqlserver row.
	 */
	public void deleteBESSqlServer(final Long sqlServerId)
			throws BESServiceException {
		try {
			// Delete MDS servers and BES servers, detach hosts
			new BaseServiceImpl.SessionWrapper<Void>(this) {
				@Override
				protected Void doWork(Session session) {
					Criteria criteria = session.createCriteria(MDSServerDBBean.class);
					// MDS servers carry their SQL server inside the composite id, hence the
					// id.besSqlServer.id path.
					criteria.add( Restrictions.eq("id.besSqlServer.id", sqlServerId));
					List<MDSServerDBBean> mdsServers = (List<MDSServerDBBean>)criteria.list();
					for (MDSServerDBBean mdsServer : mdsServers) {
						session.delete(mdsServer);
					}
					// The server list comes from getBESServersBySqlServerId, which also applies
					// the view-permission restriction. Each listed server is then deleted with
					// both parts of its composite id.
					BESServerDBBean[] bess = getBESServersBySqlServerId(sqlServerId);
					for (BESServerDBBean bes : bess) {
						deleteBESServer(bes.getId().getId(), bes.getId()
								.getBesSqlServerId());
					}
					
					criteria = session.createCriteria(HostDBBean.class);
					criteria.add(Restrictions.eq("besUserAdminClientDatabase.id", sqlServerId));
					List<HostDBBean> hosts = (List<HostDBBean>)criteria.list();
					for (HostDBBean host : hosts) {
						host.setBesUserAdminClientDatabase(null);
					}
					// The flush sends the host updates and MDS deletes to the database before the
					// SQL phase below deletes the bessqlserver row those hosts and servers
					// referred to.
					session.flush();
					
					return null;
				}
			}.work();

			// Delete Database
			new ConnectionWrapper<Void>() {
				@Override
				protected Void doWork(Connection connection) throws SQLException {
					Statement stat = connection.createStatement();
					// Dependent rows go first and the bessqlserver row last. licensekeys,
					// itpolicies, besgroup and sqlrights are all keyed by the database id, though
					// under three different column names: BesSqlServerId, SqlServerId and
					// BESSqlServerId.
					String statement = new StringBuilder(
							"DELETE FROM licensekeys WHERE BesSqlServerId = ")
							.append(sqlServerId).toString();
					stat.execute(statement);
					logger.debug(statement + " DONE");
					statement = new StringBuilder(
							"DELETE FROM itpolicies WHERE SqlServerId = ").append(
							sqlServerId).toString();
					stat.execute(statement.toString());
					logger.debug(statement + " DONE");
					statement = new StringBuilder(
							"DELETE FROM besgroup WHERE BESSqlServerId = ").append(
							sqlServerId).toString();
					stat.execute(statement.toString());
					logger.debug(statement + " DONE");
					statement = new StringBuilder(
							"DELETE FROM sqlrights WHERE SqlServerId = ").append(
							sqlServerId).toString();
					stat.execute(statement.toString());
					logger.debug(statement + " DONE");
					// The modules row is found through bessqlserver.ModuleId, so this delete must
					// run before the bessqlserver row is removed. Run afterwards, the subquery
					// would match nothing and the module row would remain.
					statement = new StringBuilder(
							"DELETE FROM modules WHERE Id IN (SELECT ModuleId FROM bessqlserver WHERE Id = ")
							.append(sqlServerId).append(")").toString();
					stat.execute(statement.toString());
					logger.debug(statement + " DONE");
					statement = new StringBuilder(
							"DELETE FROM bessqlserver WHERE Id = ").append(
							sqlServerId).toString();
					stat.execute(statement.toString());
					logger.debug(statement + " DONE");
					stat.close();
					return null;
				}
			}.work();
		} catch (Throwable undeclared$) {
			throw sneakyThrow(undeclared$);
		}
	}

	/**
	 * Removes one user. Plain SQL first deletes its monthly statistics, installed modules, message
	 * flow and service books, then the session deletes the BESUserDBBean. dailybesuserstats rows
	 * are not touched here; deleteDailyBESUserStats removes those by date for all users.
	 */
	public void deleteBESUser(final Long besUserId, final Long besSqlServerId)
			throws BESServiceException {
		try {
			new ConnectionWrapper<Void>() {
				@Override
				protected Void doWork(Connection connection) throws SQLException {
					Statement stat = connection.createStatement();
					String statement = null;

					// All four deletes use the pair BESSqlServerId plus BESUserId, so a user
					// number that repeats under another database does not match its rows.
					statement = new StringBuilder(
							"DELETE FROM monthlybesuserstats WHERE BESSqlServerId = ")
							.append(besSqlServerId).append(" AND BESUserId = ")
							.append(besUserId).toString();
					stat.execute(statement);
					logger.debug(statement + " DONE");
					statement = new StringBuilder(
							"DELETE FROM installedmodules WHERE BESSqlServerId = ")
							.append(besSqlServerId).append(" AND BESUserId = ")
							.append(besUserId).toString();
					stat.execute(statement);
					logger.debug(statement + " DONE");
					statement = new StringBuilder(
							"DELETE FROM messageflow WHERE BESSqlServerId = ")
							.append(besSqlServerId).append(" AND BESUserId = ")
							.append(besUserId).toString();
					stat.execute(statement);
					logger.debug(statement + " DONE");
					statement = new StringBuilder(
							"DELETE FROM servicebooks WHERE BESSqlServerId = ")
							.append(besSqlServerId).append(" AND BESUserId = ")
							.append(besUserId).toString();
					stat.execute(statement);
					logger.debug(statement + " DONE");
					return null;
				}
			}.work();

			// The entity delete runs after the SQL deletes, so the dependent rows are already gone
			// when Hibernate issues the DELETE for the besuser row.
			new BaseServiceImpl.SessionWrapper<Void>(this) {
				@Override
				protected Void doWork(Session session) {
					// The user's composite id holds the BESSqlServerDBBean entity rather than its
					// number, so a proxy is obtained first. session.load can build it without
					// reading the row.
					BESSqlServerDBBean besDatabase = (BESSqlServerDBBean) session
							.load(BESSqlServerDBBean.class, besSqlServerId);
					BESUserDBBean besUser = (BESUserDBBean) session.get(
							BESUserDBBean.class, new BESUserDBBean.Id(besUserId,
									besDatabase));
					// A read-only instance is not dirty-checked by the session, so only the delete
					// is issued for it and no update of changed fields.
					session.setReadOnly(besUser, true);
					session.delete(besUser);
					return null;
				}
			}.work();
		} catch (Throwable undeclared$) {
			throw sneakyThrow(undeclared$);
		}
	}

	/**
	 * Deletes the daily statistics of every user with a Daystamp strictly before beforeDate. The
	 * bound is formatted by getTimestampString, and a row stamped exactly at beforeDate survives.
	 */
	public void deleteDailyBESUserStats(final GregorianCalendar beforeDate)
			throws BESServiceException {
		try {
			new ConnectionWrapper<Void>() {
				@Override
				protected Void doWork(Connection connection) throws SQLException {
					String statement = new StringBuilder(
							"DELETE FROM dailybesuserstats WHERE Daystamp < '")
							.append(TimesHelper.getTimestampString(beforeDate))
							.append("'").toString();
					Statement stat = connection.createStatement();
					stat.execute(statement.toString());
					stat.close();
					return null;
				}
			}.work();
		} catch (Throwable undeclared$) {
			throw sneakyThrow(undeclared$);
		}
	}

	/**
	 * Deletes the given instance through the session. It must carry the id of an existing key row,
	 * such as one returned by getLicenseKeys.
	 */
	public void deleteLicenseKey(final BESLicenseKey licenseKey)
			throws BESServiceException {
		new BaseServiceImpl.SessionWrapper<Void>(this) {
			@Override
			protected Void doWork(Session session) {
				session.delete(licenseKey);
				return null;
			}
		}.work();

	}

	/**
	 * Loads the user first so the Date overload gets a full entity. A missing user surfaces as
	 * BESServiceException carrying the ItemNotFoundException as its cause, not as
	 * ItemNotFoundException itself.
	 */
	public BESUserStatsDBBean getAbsolutBESUserStatsForMonth(Long besUserId,
			Long besSqlServerId, Calendar month) {
		try {
			return getAbsolutBESUserStatsForMonth(getBESUser(besUserId,
					besSqlServerId), month.getTime());
		} catch (ItemNotFoundException e) {
			throw new BESServiceException("user not found", e);
		}
	}

	/**
	 * Derives one month's counters from cumulative daily rows. The newest dailybesuserstats row
	 * strictly before the month start is the baseline, the newest row strictly before the next
	 * month's start is the end value, and each counter is end minus baseline. Example: MsgsSent
	 * 120 in the last row before the month and 150 in the month's last row gives 30.
	 */
	public BESUserStatsDBBean getAbsolutBESUserStatsForMonth(
			final BESUserDBBean besUser, final Date month) {
		try {
			return new ConnectionWrapper<BESUserStatsDBBean>() {
				@Override
				protected BESUserStatsDBBean doWork(Connection connection)
						throws SQLException {
					BESUserStatsDBBean result = new BESUserStatsDBBean();
					result.setBesUserId(besUser.getId().getItemId());
					result.setBesSqlServerId(besUser.getId().getBesSqlServerId());

					// Calendar.getInstance uses the default time zone, so the month boundaries are
					// local midnights. start is the first instant of the month that contains the
					// given date, and it also becomes the result's insertTime.
					Calendar start = Calendar.getInstance();
					start.setTime(month);
					start.set(Calendar.DAY_OF_MONTH, 1);
					start.set(Calendar.HOUR_OF_DAY, 0);
					start.set(Calendar.MINUTE, 0);
					start.set(Calendar.SECOND, 0);
					start.set(Calendar.MILLISECOND, 0);
					result.setInsertTime(start.getTime());
					// end is a clone moved forward one calendar month, so the window fits the
					// month's real length. A start on day 1 of a 28-day month gives an end exactly
					// 28 days later.
					Calendar end = (Calendar) start.clone();
					end.add(Calendar.MONTH, 1);

					long msgsForwarded = 0, msgsSent = 0, msgsFiltered = 0, msgsExpired = 0, msgsFailed = 0;
					long cicalTo = 0, cicalFrom = 0, cmimeTo = 0, cmimeFrom = 0, mdsTo = 0, mdsFrom = 0;
					long otasyncTo = 0, otasyncFrom = 0, miscTo = 0, miscFrom = 0;

					StringBuffer statement = new StringBuffer();
					statement.append("SELECT ");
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
					statement.append(" FROM dailybesuserstats");
					statement.append(" WHERE BESUserId = ");
					statement.append(besUser.getId().getItemId());
					statement.append(" AND BESSqlServerId = ");
					statement.append(besUser.getId().getBesSqlServerId());
					statement.append(" AND Daystamp < '");
					// The first query is bounded by start: the newest row strictly before the
					// month is the counter state at the moment the month began.
					statement.append(TimesHelper.getTimestampString(start));
					statement.append("' ORDER BY Daystamp DESC");

					Statement stat = connection.createStatement();
					ResultSet resultSet = stat.executeQuery(statement.toString());
					// With no row before the month the baseline stays 0, and the result is the
					// month's full end value.
					if (resultSet.next()) {
						msgsForwarded = resultSet.getLong(1);
						msgsSent = resultSet.getLong(2);
						msgsFiltered = resultSet.getLong(3);
						msgsExpired = resultSet.getLong(4);
						msgsFailed = resultSet.getLong(5);
						cicalTo = resultSet.getLong(6);
						cicalFrom = resultSet.getLong(7);
						cmimeTo = resultSet.getLong(8);
						cmimeFrom = resultSet.getLong(9);
						mdsTo = resultSet.getLong(10);
						mdsFrom = resultSet.getLong(11);
						otasyncTo = resultSet.getLong(12);
						otasyncFrom = resultSet.getLong(13);
						miscTo = resultSet.getLong(14);
						miscFrom = resultSet.getLong(15);
					}
					resultSet.close();
					stat.close();

					statement = new StringBuffer();
					statement.append("SELECT ");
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
					statement.append(" FROM dailybesuserstats");
					statement.append(" WHERE BESUserId = ");
					statement.append(besUser.getId().getItemId());
					statement.append(" AND BESSqlServerId = ");
					statement.append(besUser.getId().getBesSqlServerId());
					statement.append(" AND Daystamp < '");
					// The second query is bounded by end, so its newest row is the last state
					// inside the month. If the month has no rows, this returns the baseline row
					// again and every difference is 0.
					statement.append(TimesHelper.getTimestampString(end));
					statement.append("' ORDER BY Daystamp DESC");

					stat = connection.createStatement();
					resultSet = stat.executeQuery(statement.toString());
					// Without any row before end, the result is returned with only the ids and
					// insertTime set. Its counters keep whatever values a new BESUserStatsDBBean
					// starts with.
					if (resultSet.next()) {
						msgsForwarded = resultSet.getLong(1) - msgsForwarded;
						msgsSent = resultSet.getLong(2) - msgsSent;
						msgsFiltered = resultSet.getLong(3) - msgsFiltered;
						msgsExpired = resultSet.getLong(4) - msgsExpired;
						msgsFailed = resultSet.getLong(5) - msgsFailed;
						cicalTo = resultSet.getLong(6) - cicalTo;
						cicalFrom = resultSet.getLong(7) - cicalFrom;
						cmimeTo = resultSet.getLong(8) - cmimeTo;
						cmimeFrom = resultSet.getLong(9) - cmimeFrom;
						mdsTo = resultSet.getLong(10) - mdsTo;
						mdsFrom = resultSet.getLong(11) - mdsFrom;
						otasyncTo = resultSet.getLong(12) - otasyncTo;
						otasyncFrom = resultSet.getLong(13) - otasyncFrom;
						miscTo = resultSet.getLong(14) - miscTo;
						miscFrom = resultSet.getLong(15) - miscFrom;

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
					}
					resultSet.close();
					stat.close();

					return result;
				}
			}.work();
		} catch (Throwable undeclared$) {
			throw sneakyThrow(undeclared$);
		}
	}

	/**
	 * Returns the monthly server row whose Monthstamp falls in the month of the given calendar,
	 * taken as stored and not as a difference of two rows. With several rows in the window the
	 * newest wins through the DESC order; with none the method returns null.
	 */
	public ArchivedBESServerStatsDBBean getAbsoluteBESServerStatsForMonth(
			final Long besServerId, final Long besSqlServerId,
			final GregorianCalendar month) throws BESServiceException {
		try {
			return new ConnectionWrapper<ArchivedBESServerStatsDBBean>() {
				@Override
				protected ArchivedBESServerStatsDBBean doWork(Connection connection)
						throws SQLException {

					// The caller's calendar is cloned, so normalizing to the first instant of the
					// month leaves the argument unchanged.
					GregorianCalendar start = (GregorianCalendar) month.clone();
					start.set(Calendar.DAY_OF_MONTH, 1);
					start.set(Calendar.HOUR_OF_DAY, 0);
					start.set(Calendar.MINUTE, 0);
					start.set(Calendar.SECOND, 0);
					start.set(Calendar.MILLISECOND, 0);
					// end is the first instant of the following month. The clause below takes
					// Monthstamp at or after start and strictly before end, a half-open window
					// that holds exactly one month.
					GregorianCalendar end = (GregorianCalendar) start.clone();
					end.add(Calendar.MONTH, 1);

					// Prepare Monthstamp clause
					String monthstampString = new StringBuilder(
							"Monthstamp >= '").append(
							TimesHelper.getTimestampString(start)).append(
							"' AND ").append("Monthstamp < '").append(
							TimesHelper.getTimestampString(end)).append("'")
							.toString();

					StringBuffer statement = new StringBuffer();
					statement.append("SELECT ");
					statement.append("MsgsForwarded, ");
					statement.append("MsgsSent, ");
					statement.append("MsgsFiltered, ");
					statement.append("MsgsExpired, ");
					statement.append("MsgsFailed, ");
					statement.append("UserCount, ");
					statement.append("PendingUsers, ");
					statement.append("WithoutPINUsers ");
					statement.append(" FROM monthlybesserverstats");
					statement.append(" WHERE BESServerId = ");
					statement.append(besServerId);
					statement.append(" AND BESSqlServerId = ");
					statement.append(besSqlServerId);
					statement.append(" AND ");
					statement.append(monthstampString);
					statement.append(" ORDER BY Monthstamp DESC");

					Statement stat = connection.createStatement();
					ResultSet resultSet = stat.executeQuery(statement.toString());
					ArchivedBESServerStatsDBBean result;
					// Only the first row is read; with descending order that is the latest
					// Monthstamp in the window.
					if (resultSet.next()) {
						result = new ArchivedBESServerStatsDBBean();
						result.setBesServerId(besServerId);
						result.setBesSqlServerId(besSqlServerId);
						long msgsForwarded = resultSet.getLong(1);
						long msgsSent = resultSet.getLong(2);
						long msgsFiltered = resultSet.getLong(3);
						long msgsExpired = resultSet.getLong(4);
						long msgsFailed = resultSet.getLong(5);
						// The three user counts are read as int and the message counters as long,
						// matching the bean's setters.
						int userCount = resultSet.getInt(6);
						int pendingUsers = resultSet.getInt(7);
						int withoutPINUsers = resultSet.getInt(8);

						result.setMsgsForwarded(msgsForwarded);
						result.setMsgsSent(msgsSent);
						result.setMsgsExpired(msgsExpired);
						result.setMsgsFiltered(msgsFiltered);
						result.setMsgsFailed(msgsFailed);
						result.setUserCount(userCount);
						result.setPendingUsers(pendingUsers);
						result.setWithoutPINUsers(withoutPINUsers);
					} else {
						result = null;
					}
					resultSet.close();
					stat.close();

					return result;
				}
			}.work();
		} catch (Throwable undeclared$) {
			throw sneakyThrow(undeclared$);
		}
	}

	/**
	 * Returns the servers whose host is marked active, limited further by the view permission from
	 * PermissionService. The permission criterion is built for the alias besServer, so that alias
	 * must stay as given to createCriteria.
	 */
	public BESServerDBBean[] getActiveBESServers() throws BESServiceException {
		List<BESServerDBBean> result = new BaseServiceImpl.SessionWrapper<List<BESServerDBBean>>(
				this) {
			@Override
			protected List<BESServerDBBean> doWork(Session session) {
				Criteria criteria = session.createCriteria(
						BESServerDBBean.class, "besServer");
				Criteria hostCriteria = criteria.createCriteria("host");
				// createCriteria on the host association is an inner join, so a server without a
				// host is left out along with servers on inactive hosts.
				hostCriteria.add(Restrictions.eq("active", true));
				BESServerPermissions permissions = new BESServerPermissions();
				permissions.setView(true);
				Criterion criterion = serviceRegistry.getService(
						PermissionService.class).getTargetRestriction(
						permissions, "besServer");
				// getTargetRestriction may return null; then no permission filter is added and
				// every active server is returned.
				if (criterion != null) {
					criteria.add(criterion);
				}
				return criteria.list();
			}
		}.work();
		// The list is copied into an array sized to fit, so an empty result gives a zero-length
		// array.
		return result.toArray(new BESServerDBBean[result.size()]);
	}

	/**
	 * Counts the users of one server that are not flagged deleted and have a non-empty PIN. The
	 * count starts at -1 and keeps that value only when the COUNT query yields no row at all, so
	 * -1 marks a missing result and not a number of users.
	 */
	public int getActiveBESUserCount(final Long besServerId,
			final Long besSqlServerId) throws BESServiceException {
		try {
			return new ConnectionWrapper<Integer>() {
				@Override
				protected Integer doWork(Connection connection) throws SQLException {

					int result = -1;
					StringBuffer statement = new StringBuffer();
					statement.append("SELECT COUNT(Id) FROM besuser ");
					statement.append(" WHERE BESServerId = ");
					statement.append(besServerId);
					statement.append(" AND BESSqlServerId = ");
					statement.append(besSqlServerId);
					statement.append(" AND PIN IS NOT NULL");
					statement.append(" AND PIN != '' ");
					statement.append(" AND deleted != 1 ");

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
		} catch (Throwable undeclared$) {
			throw sneakyThrow(undeclared$);
		}
	}

	/**
	 * Same activity test as getActiveBESUserCount (PIN set and non-empty, deleted not 1), but
	 * across every server for one mail server. The while loop keeps the last row read, and with no
	 * row the result stays 0.
	 */
	public int getActiveBESUserCountForMailServer(final Long mailServerId)
			throws BESServiceException {
		try {
			return new ConnectionWrapper<Integer>() {
				@Override
				protected Integer doWork(Connection connection) throws SQLException {

					int result = 0;
					StringBuffer statement = new StringBuffer();
					statement
							.append("SELECT COUNT(id) FROM besuser WHERE MailServerId = ");
					statement.append(mailServerId);
					statement.append(" AND PIN IS NOT NULL");
					statement.append(" AND PIN != '' ");
					statement.append(" AND deleted!=1");

					Statement stat = connection.createStatement();
					ResultSet resultSet = stat.executeQuery(statement.toString());
					while (resultSet.next()) {
						result = resultSet.getInt(1);
					}

					resultSet.close();
					stat.close();
					return result;
				}
			}.work();
		} catch (Throwable undeclared$) {
			throw sneakyThrow(undeclared$);
		}
	}

    /** The service registry. */
    
        
    /**
     * Retrieves all months where a BESServer has statistics.
     */
    public Date[] getAllBESServerStatsMonths(final Long besServerId, final Long besSqlServerId) throws BESServiceException {
        // Returns the Monthstamp of every monthlybesserverstats row of the server. The SELECT has
        // no ORDER BY, so the array follows the database's row order, whereas
        // getAllBESUserStatsMonths sorts newest first.
        try {
            List<Date> result = new ConnectionWrapper<List<Date>>() {
                @Override
                protected List<Date> doWork(Connection connection) throws SQLException {
                    List<Date> result = new ArrayList<Date>();
                    // construct statement
                    StringBuffer statement = new StringBuffer();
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
                        // The timestamp's millisecond value is copied into a plain java.util.Date,
                        // so callers get a Date and not a java.sql.Timestamp.
                        Date currentMonth = new Date(resultSet.getTimestamp("Monthstamp").getTime());
                        
                        result.add(currentMonth);
                    }
                    
                    // close statements
                    resultSet.close();
                    stat.close();
                    
                    return result;
                }
            }.work();
            
            return result.toArray(new Date[result.size()]);
        } catch (Throwable throwable) {
            // Every Throwable, including runtime errors, goes through sneakyThrow.
            throw sneakyThrow(throwable);
        }
    }
    
    
    /**
     * Retrieves all months where a BESUser has statistics.
     */
    public String[] getAllBESUserStatsMonths(final Long besUserId, final Long besSqlServerId) throws BESServiceException {
        // Returns the month stamps of one user's monthly rows, newest first, as the text getString
        // yields for the column. Their format is therefore the driver's, not one chosen here.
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
                    statement.append(" ORDER BY Monthstamp DESC");
                    Statement stat = connection.createStatement();
                    
                    // execute statement
                    ResultSet resultSet = stat.executeQuery(statement.toString());
                    
                    while (resultSet.next()) {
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
            throw sneakyThrow(throwable);
        }
    }
    
    
    /**
     * Gets all distinct application names on installedapplications.
     * @see de.cyranix.services.bes.BESService#getApplications()
     */
    public String[] getApplications() throws BESServiceException {
        // Distinct installed application names across all users, sorted case-insensitively. SELECT
        // DISTINCT requires ORDER BY expressions to appear in the select list, which is why
        // UPPER(ApplicationName) is selected as SortKey; only column 1 is read.
        try {
            List<String> result = new ConnectionWrapper<List<String>>() {
                @Override
                protected List<String> doWork(Connection connection) throws SQLException {
                    List<String> result = new ArrayList<String>();
                    // construct statement
                    StringBuffer statement = new StringBuffer();
                    statement.append("SELECT DISTINCT ApplicationName, UPPER(ApplicationName) AS SortKey");
                    statement.append(" FROM installedapplications ");
                    statement.append(" ORDER BY SortKey");
                    Statement stat = connection.createStatement();
                    
                    // execute statement
                    ResultSet resultSet = stat.executeQuery(statement.toString());
                    
                    while (resultSet.next()) {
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
            throw sneakyThrow(throwable);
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
                // If several servers share the host, the first row of the unordered list is used.
                // With none, ItemNotFoundException is thrown outside any catch, so it reaches the
                // caller as itself.
                Criteria criteria = session.createCriteria(BESServerDBBean.class);
                
                criteria.add(Restrictions.eq("host.id", hostId));
                
                List<BESServerDBBean> result = criteria.list();
                
                if (result.size() > 0) {
                    return result.get(0);
                }
                
                return null;
            }
        }.work();
        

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
        // Splits the composite id and delegates, so both overloads share the not-found handling.
        return getBESServerById(id.getId(), id.getBesSqlServerId());
    }
    
    
    /**
     * Retrieves a BESServer via its id from the database.
     * @param serverId id of the BES server
     * @param besSqlServerId id of the BES SQL server
     * @see de.cyranix.services.bes.BESService#getBESServerById(java.lang.Long, java.lang.Long)
     */
    public BESServerDBBean getBESServerById(Long serverId, Long besSqlServerId) throws BESServiceException, ItemNotFoundException {
        // Delegates to BESServerService from the registry instead of querying here. A null from
        // getObject becomes ItemNotFoundException naming the server id.
        BESServerService besService = serviceRegistry.getService(BESServerService.class);
        
        BESServerDBBean result = besService.getObject(new BESServerDBBean.Id(serverId, besSqlServerId));
        
        if (result == null) {
            throw new ItemNotFoundException("BESServer with id " + serverId + " not found");
        }
            
        return result;
    }


    /**
     * Gets an BESServer by its service name from the database.
     */
    public BESServerDBBean getBESServerByServiceName(final String name) throws BESServiceException, ItemNotFoundException {
        // Exact match on serviceName, with no permission restriction, unlike getBESServers. With
        // several matches the first is returned; with none, ItemNotFoundException.
        BESServerDBBean result = new BaseServiceImpl.SessionWrapper<BESServerDBBean>(this) {
            @Override
            protected BESServerDBBean doWork(Session session) {
                Criteria criteria = session.createCriteria(BESServerDBBean.class);
                
                criteria.add(Restrictions.eq("serviceName", name));
                
                List<BESServerDBBean> result = criteria.list();
                
                if (result.size() > 0) {
                    return result.get(0);
                }
                
                return null;
            }
        }.work();
        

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
                // The projection reads only the two parts of the composite id, not whole entities,
                // so no server object is loaded.
                Criteria criteria = session.createCriteria(BESServerDBBean.class);
                
                // only retrieve these fields
                criteria.setProjection(
                        Projections.projectionList()
                        .add(Projections.property("id.id"), "id")
                        .add(Projections.property("id.besSqlServerId"), "besSqlServerId")
                );
                
                // AliasToBeanResultTransformer sets each alias as a property on a new
                // BESServerDBBean.Id. The aliases id and besSqlServerId must therefore equal that
                // class's property names, and renaming either breaks the mapping.
                criteria.setResultTransformer(new AliasToBeanResultTransformer(BESServerDBBean.Id.class));
                
                return criteria.list();
            }
        }.work();
    }
    
    
    /**
     * Retrieves BESServerStats in the given range
     */
    public BESServerStatsDBBean[] getBESServerStats(final Long besServerId, final Long besSqlServerId,  final GregorianCalendar start, final GregorianCalendar end) throws BESServiceException {
        // Rows of besserverstats with InsertTimestamp between start and end, both bounds
        // inclusive. The query has no ORDER BY, so the order of the array is whatever the database
        // returns.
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
                        // Positions 1 to 10 follow the select list above. MsgsPending sits at 7,
                        // between Sent and Expired; the daily and monthly server tables have no
                        // such column.
                        Long id = new Long(resultSet.getLong(1));
                        Long serverId = new Long(resultSet.getLong(2));
                        Long sqlServerId = new Long(resultSet.getLong(3));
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
            throw sneakyThrow(throwable);
        }
    }
    
    
    /**
     * Retrieves BESServerStats before a given date.
     */
    public BESServerStatsDBBean[] getBESServerStatsBefore(final Long besServerId, final Long besSqlServerId, final GregorianCalendar beforeDate) throws BESServiceException {
        // Selects exactly the rows deleteBESServerStats would remove for the same beforeDate
        // (InsertTimestamp strictly earlier), ordered by Id.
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
                    statement.append(" AND InsertTimestamp < '");
                    statement.append(TimesHelper.getTimestampString(beforeDate));
                    statement.append("' ORDER BY Id");
                    Statement stat = connection.createStatement();
                    
                    // execute query
                    ResultSet resultSet = stat.executeQuery(statement.toString());
                    
                    // read data rows
                    while (resultSet.next()) {
                        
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
            throw sneakyThrow(throwable);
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
                // Lists every server the view permission allows. getTargetRestriction builds its
                // criterion against the alias besServer, so the alias here and the string passed
                // below must stay equal.
                Criteria criteria = session.createCriteria(BESServerDBBean.class, "besServer");
                
                
                // have permission to view the besServer?
                BESServerPermissions permissions = new BESServerPermissions();
                permissions.setView(true);
                Criterion criterion = serviceRegistry.getService(PermissionService.class).getTargetRestriction(permissions, "besServer");
                if (criterion != null) {
                    criteria.add(criterion);
                }
                
                return criteria.list();
            }
        }.work();
        
        // There is no try here, so failures from SessionWrapper reach the caller without passing
        // through sneakyThrow.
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
                
                // Servers whose composite id holds the given SQL server part, limited by view
                // permission as in getBESServers. deleteBESSqlServer uses this list to find the
                // servers to delete.
                criteria.add(Restrictions.eq("id.besSqlServerId", sqlServerId));

                
                // have permission to view the besServer?
                BESServerPermissions permissions = new BESServerPermissions();
                permissions.setView(true);
                Criterion criterion = serviceRegistry.getService(PermissionService.class).getTargetRestriction(permissions, "besServer");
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
                
                // The subquery gets an alias of its own: without one Hibernate 3.3 names its root
                // "this_", the name of the outer root, and "bes.id" would point into the subquery.
                DetachedCriteria userCriteria = DetachedCriteria.forClass(BESUserDBBean.class, "user");
                // eqProperty ties each counted user to the outer server row through the server's
                // composite id.
                userCriteria.add(Restrictions.eqProperty("BESServer.id", "bes.id"));
                userCriteria.add(Restrictions.eq("mailServer.id", mailServerId));
                // Users flagged deleted are not counted, so a server whose only matching users are
                // deleted is left out.
                userCriteria.add(Restrictions.ne("deleted", true));
                userCriteria.setProjection(Projections.rowCount());
                
                // Subqueries.ne(0, count) keeps a server when 0 differs from its count, that is
                // when at least one non-deleted user of that server uses the mail server. Example:
                // two matching users give a count of 2, and 0 differs from 2, so the server is
                // kept.
                criteria.add(Subqueries.ne(0, userCriteria));
                
                // have permission to view the besServer?
                BESServerPermissions permissions = new BESServerPermissions();
                permissions.setView(true);
                Criterion criterion = serviceRegistry.getService(PermissionService.class).getTargetRestriction(permissions, "bes");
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
                    // The host id is inlined as a number and the database name is bound as a
                    // parameter, so a name containing quotes reaches the database as data.
                    String statement = "SELECT Id, HostId, ModuleId, DBName, Port, Username, Password, DBSize, LogSize, DBFileName, LogFileName, LoginFailure, DBVersion, MSDEVersion, domain  FROM bessqlserver WHERE HostId = " + hostId + " AND DBName = ?";
                    PreparedStatement stat = connection.prepareStatement(statement);
                    stat.setString(1, dbName);
                    
                    // execute statement
                    ResultSet resultSet = stat.executeQuery();
                    
                    // The if reads only the first match, so the array has length 0 or 1 even if
                    // several rows share host and name.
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
            throw sneakyThrow(throwable);
        }
    }
    
    
    /**
     * Retrieves Information about a SQL Server from the database.
     */ 
    public BESSqlServerDBBean getBESSqlServer(final Long id) throws BESServiceException, ItemNotFoundException {
        // Reads one bessqlserver row by Id through the shared mapper, so the returned bean carries
        // decrypted credentials.
        try {
            BESSqlServerDBBean result = new ConnectionWrapper<BESSqlServerDBBean>() {
                @Override
                protected BESSqlServerDBBean doWork(Connection connection) throws SQLException {
                    BESSqlServerDBBean result;
                    String statement = "SELECT Id, HostId, ModuleId, DBName, Port, Username, Password, DBSize, LogSize, DBFileName, LogFileName, LoginFailure, DBVersion, MSDEVersion, domain  FROM bessqlserver WHERE Id = " + id;
                    Statement stat = connection.createStatement();
                    
                    // execute statement
                    ResultSet resultSet = stat.executeQuery(statement.toString());
                    
                    // Only the first row is mapped; Id selects at most one database here.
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
            // handed to sneakyThrow like any SQL failure. In getBESServerByHostId, by contrast, it is
            // thrown outside any catch.
            if (result == null) {
                throw new ItemNotFoundException("BESSqlServer with id " + id + " not found");
            }
            
            return result;
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }
    
    
    /**
     * Retrieves a BESSqlServer by its module id.
     * @param moduleId not null
     */
    public BESSqlServerDBBean getBESSqlServerByModuleId(final Long moduleId) throws BESServiceException, ItemNotFoundException {
        // Finds the database whose ModuleId equals the argument; with several matches only the
        // first row is mapped.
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
            // passes through sneakyThrow before it reaches the caller.
            if (result == null) {
                throw new ItemNotFoundException("BESSqlServer with moduleId " + moduleId + " not found");
            }
            
            return result;
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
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
                    // Inner join: a database whose HostId has no hosts row is left out. The result
                    // is one identifier per database sorted by host name, so a host with two
                    // databases appears twice.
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
            throw sneakyThrow(throwable);
        }
    }

    /**
     * Every bessqlserver row, unfiltered and unordered, each mapped through
     * getBESSqlServerDBBeanFromResultSet with decrypted credentials.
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
            throw sneakyThrow(undeclared$);
        }
    }

    /**
     * All databases on one host, mapped through the shared mapper; an unknown host id gives an
     * empty array, not an exception.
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
            throw sneakyThrow(undeclared$);
        }
    }

    /**
     * Builds the composite id from the user number and a loaded SQL-server proxy, then uses
     * session.get. Unlike load, get returns null for a missing row, and that null becomes
     * ItemNotFoundException. Users flagged deleted are found too.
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
     * Splits the composite id and delegates, so not-found handling is shared with the two-argument
     * form.
     */
    public BESUserDBBean getBESUser(BESUserDBBean.Id userId) throws BESServiceException, ItemNotFoundException{
        return this.getBESUser(userId.getItemId(), userId.getBesSqlServerId());
    }

    /**
     * Looks up an exact display name on one server, ignoring deleted users. uniqueResult gives
     * null for no match and throws NonUniqueResultException for more than one. When either reaches
     * this method, it is reported as ItemNotFoundException with a different message.
     */
    public BESUserDBBean getBESUserByDisplayName(final Long besSqlServerId,final Long besServerId, final String displayName)
            throws ItemNotFoundException, BESServiceException {
        try {
            BESUserDBBean besUser = new BaseServiceImpl.SessionWrapper<BESUserDBBean>(this) {

                @Override
                protected BESUserDBBean doWork(Session session) {
                    Criteria criteria = session.createCriteria(BESUserDBBean.class);
                    // BESServer.id is compared with a whole BESServerDBBean.Id, so both parts of
                    // the server's id must match.
                    criteria.add(Restrictions.eq("BESServer.id", new BESServerDBBean.Id(besServerId, besSqlServerId)));
                    criteria.add(Restrictions.eq("displayName", displayName));
                    criteria.add(Restrictions.ne("deleted", true));
                    // Thanks to the deleted filter, a deleted user with the same display name
                    // neither matches nor counts as a duplicate.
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

    /**
     * Fetches a list instead of calling uniqueResult, so duplicates are detected by size. Exactly
     * one match is returned; zero or several both raise ItemNotFoundException, with different
     * messages.
     */
    public BESUserDBBean getBESUserByMailboxDN(final String mailboxDN)
            throws BESServiceException, ItemNotFoundException {
        List<BESUserDBBean> result = new BaseServiceImpl.SessionWrapper<List<BESUserDBBean>>(this) {

            @Override
            protected List<BESUserDBBean> doWork(Session session) {
                Criteria criteria = session.createCriteria(BESUserDBBean.class);
                criteria.add(Restrictions.eq("mailboxDN", mailboxDN));
                criteria.add(Restrictions.ne("deleted", true));
                return (criteria.list());
            }
        }.work();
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

    /**
     * Searches across all servers, but only among users the view permission allows;
     * addTargetRestriction applies it on the alias user. Several visible matches make uniqueResult
     * throw NonUniqueResultException, which this method does not catch.
     */
    public BESUserDBBean getBESUserByMailboxSMTPAddr(
            final String mailboxSMTPAddr) throws BESServiceException,
            ItemNotFoundException {
        BESUserDBBean result = new BaseServiceImpl.SessionWrapper<BESUserDBBean>(this) {

            @Override
            protected BESUserDBBean doWork(Session session) {
                Criteria criteria = session
                        .createCriteria(BESUserDBBean.class, "user");
                criteria.add(Restrictions.eq("mailboxSMTPAddress",
                        mailboxSMTPAddr));
                criteria.add(Restrictions.ne("deleted", true));

                BESUserPermissions permissions = new BESUserPermissions();
                permissions.setView(true);

                PermissionService permissionService = serviceRegistry
                        .getService(PermissionService.class);
                permissionService.addTargetRestriction(criteria, permissions,
                        "user");
                // The permission restriction is part of the criteria, so an address that exists
                // only on a user the caller may not view gives ItemNotFoundException.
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
     * Same address lookup restricted to one server, without a permission restriction. Duplicates
     * are detected by list size, as in getBESUserByMailboxDN.
     */
    public BESUserDBBean getBESUserByMailboxSMTPAddrAndBesId(final Long besSqlServerId, final Long besServerId, final String mailboxSMTPAddr)
            throws BESServiceException, ItemNotFoundException {
        List<BESUserDBBean> result = new BaseServiceImpl.SessionWrapper<List<BESUserDBBean>>(this) {

            @Override
            protected List<BESUserDBBean> doWork(Session session) {
                Criteria criteria = session
                        .createCriteria(BESUserDBBean.class);
                // The server is matched through its whole composite id, so both parts must be
                // given.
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

        return result.get(0);
    }

    /**
     * Returns null, not an exception, when no non-deleted user has the PIN. More than one match
     * makes uniqueResult throw NonUniqueResultException.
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
     * Unlike the lookups by display name or address, this one has no deleted filter, so a deleted
     * user with the name on that server is found as well.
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
     * Searches every server and includes deleted users. A name that occurs on two servers makes
     * uniqueResult fail, which is reported as ItemNotFoundException.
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
     * Counts users across all servers whose deleted flag is not 1. A row with a NULL flag is not
     * counted either, because a comparison with NULL is never true in SQL.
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
            throw sneakyThrow(undeclared$);
        }
    }

    /**
     * Counts the server's users whose deleted column equals 0, whereas getBESUserCountByServer
     * uses deleted != 1. Both give the same number while the flag holds only 0 or 1.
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
            throw sneakyThrow(undeclared$);
        }
    }

    /**
     * Turns cumulative monthly rows into the counters of one month or one year. For a month it
     * takes the newest row in that month and subtracts the newest row of the previous month. For a
     * year it returns the newest row within the year as stored, with no subtraction. The result's
     * insertTime is the start of the requested period.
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
                    // that failure goes through sneakyThrow.
                    String shortDate = monthYear;
                    int month = 0;
                    boolean isAnnual = true;

                    // Example trace: "Y-3" splits into "Y" and "3", so month becomes 3, isAnnual
                    // becomes false and only "Y" is left for the year parse. A value without a
                    // dash keeps isAnnual true and is parsed whole as the year.
                    if(shortDate.contains("-")) {
                        String[] dateElements = shortDate.split("-");
                        String monthString = dateElements[1];
                        month = Integer.parseInt(monthString);
                        isAnnual = false;
                        shortDate = dateElements[0];
                    }


                    int year = Integer.parseInt(shortDate);

                    Calendar start = Calendar.getInstance();
                    // In the annual case month is still 0, so start falls on day 1 of the first
                    // month. In the month case month-1 converts the 1-to-12 input to Calendar's
                    // 0-to-11 range, so 3 becomes Calendar.MONTH 2.
                    if (isAnnual) {
                        start.set(Calendar.MONTH, month);
                        start.set(Calendar.DAY_OF_MONTH, 1);
                    } else {
                        start.set(Calendar.MONTH, month-1);
                        start.set(Calendar.DAY_OF_MONTH, 1);
                    }
                    start.set(Calendar.YEAR, year);
                    start.set(Calendar.HOUR_OF_DAY, 0);
                    start.set(Calendar.MINUTE, 0);
                    start.set(Calendar.SECOND, 0);
                    start.set(Calendar.MILLISECOND, 0);

                    result.setInsertTime(start.getTime());

                    Calendar end;
                    // The year window runs one year from start, the month window to day 1 of the
                    // next month. Both are half-open: Monthstamp at or after start and strictly
                    // before end.
                    if (isAnnual) {
                        end = (Calendar) start.clone();
                        end.add(Calendar.YEAR, 1);
                    } else {
                        end = (Calendar) start.clone();
                        end.add(Calendar.MONTH, 1);
                        end.set(Calendar.DAY_OF_MONTH, 1);
                    }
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

                    statement.append(" ORDER BY Monthstamp DESC");


                    Statement stat = connection.createStatement();
                    ResultSet resultSet = stat.executeQuery(statement.toString());
                    // With no row in the requested period every counter stays 0, and the
                    // previous-month query is skipped.
                    if (resultSet.next()) {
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
                            // Both bounds move back one month, so the window becomes the previous
                            // month. Example: MsgsSent 500 in the month-3 row and 420 in the
                            // month-2 row gives 80. If month 2 has no row, the month-3 values are
                            // returned unchanged.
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

                            // The first result set and statement are closed before the variables
                            // are reused, so the closes at the end of the method act on the second
                            // pair.
                            resultSet.close();
                            stat.close();
                            stat = connection.createStatement();
                            resultSet = stat.executeQuery(statement.toString());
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
            throw sneakyThrow(undeclared$);
        }
    }

    /**
     * Distinct client versions of non-deleted users, sorted as text. The test ClientVersion !=
     * 'null' removes the stored text null, and SQL NULL too, since a comparison with NULL is never
     * true.
     */
    public String[] getClientVersions() throws BESServiceException {
        try {
            ConnectionWrapper<List<String>> wrapper = new ConnectionWrapper<List<String>>() {
                @Override
                protected List<String> doWork(Connection connection) throws SQLException {
                    List<String> result = new ArrayList<>();
                    StringBuffer statement = new StringBuffer();
                    statement.append("SELECT DISTINCT ClientVersion");
                    statement.append(" FROM besuser WHERE ClientVersion != 'null'");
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
            List<String> result = wrapper.work();
            return result.toArray(new String[result.size()]);
        } catch (Throwable thrown) {
            // Throwable is caught, so unchecked exceptions and errors also pass through sneakyThrow.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Daily server rows with Daystamp between start and end inclusive, ordered by day. Both bounds
     * are formatted by getDayTimestampString, the same form addDailyBESServerStats writes.
     */
    public ArchivedBESServerStatsDBBean[] getDailyBESServerStats(Long besServerId, Long besSqlServerId, GregorianCalendar start, GregorianCalendar end) throws BESServiceException {
        try {
            ConnectionWrapper<List<ArchivedBESServerStatsDBBean>> wrapper = new ConnectionWrapper<List<ArchivedBESServerStatsDBBean>>() {
                @Override
                protected List<ArchivedBESServerStatsDBBean> doWork(Connection connection) throws SQLException {
                    List<ArchivedBESServerStatsDBBean> result = new ArrayList<>();
                    StringBuffer statement = new StringBuffer();
                    statement.append("SELECT Id, BESServerId, BESSqlServerId, Daystamp, MsgsForwarded, MsgsSent, MsgsExpired, MsgsFiltered, MsgsFailed, UserCount, PendingUsers, WithoutPINUsers FROM dailybesserverstats ");
                    statement.append(" WHERE BESServerId = ");
                    statement.append(besServerId);
                    statement.append(" AND BESSqlServerId = ");
                    statement.append(besSqlServerId);
                    statement.append(" AND Daystamp >= '");
                    statement.append(TimesHelper.getDayTimestampString(start));
                    statement.append("' AND Daystamp <= '");
                    statement.append(TimesHelper.getDayTimestampString(end));
                    statement.append("' ORDER BY Daystamp");
                    Statement stat = connection.createStatement();
                    ResultSet resultSet = stat.executeQuery(statement.toString());
                    while (resultSet.next()) {
                        Long id = new Long(resultSet.getLong(1));
                        Long serverId = new Long(resultSet.getLong(2));
                        Long sqlServerId = new Long(resultSet.getLong(3));
                        // The archived bean takes the calendar itself as insert time, whereas
                        // BESServerStatsDBBean in getBESServerStats takes a Date.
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
            List<ArchivedBESServerStatsDBBean> results = wrapper.work();
            return results.toArray(new ArchivedBESServerStatsDBBean[results.size()]);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Finds one server's snapshot for one day by exact equality between DayStamp and the day
     * string of the given calendar, so the row must have been stored with that same string form.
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
                    statement.append(" AND DayStamp = '");
                    statement.append(TimesHelper.getDayTimestampString(dayStamp));
                    statement.append("'");
                    Statement stat = connection.createStatement();
                    ResultSet resultSet = stat.executeQuery(statement.toString());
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
            BESSnapshotDBBean result = wrapper.work();
            // This exception is raised inside the try, so it passes through sneakyThrow like any
            // other failure.
            if (result == null) {
                throw new ItemNotFoundException("no BES snapshot for this date");
            }
            return result;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * All snapshots of one server on one database, newest Daystamp first, each mapped through
     * getBESSnapshotDBBeanFromResultSet. No snapshot gives an empty array, not an exception.
     */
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
            List<BESSnapshotDBBean> result = wrapper.work();
            return result.toArray(new BESSnapshotDBBean[result.size()]);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Daily rows of one user between start and end inclusive, ordered by Id rather than by
     * Daystamp.
     */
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
            List<BESUserStatsDBBean> result = wrapper.work();
            return result.toArray(new BESUserStatsDBBean[result.size()]);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Splits the composite user id and delegates, so both overloads run the same query.
     */
    public BESUserStatsDBBean[] getDailyBESUserStats(BESUserDBBean.Id besUserId, GregorianCalendar start, GregorianCalendar end) throws BESServiceException {
        return this.getDailyBESUserStats(besUserId.getItemId(), besUserId.getBesSqlServerId(), start, end);
    }

    /**
     * Joins daily user rows to besuser on both id parts and keeps rows whose user belongs to the
     * given server, with Daystamp strictly before beforeDate. Only users still present in besuser
     * contribute. Columns are qualified because besuser carries columns of the same names, such as
     * Id and the counters; the mapper reads them back by their unqualified labels.
     */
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
                    statement.append(" AND dailybesuserstats.BESSqlServerId = besuser.BESSqlServerId ");
                    statement.append(" AND besuser.BESServerId = ");
                    statement.append(besServerId);
                    statement.append(" AND besuser.BESSqlServerId = ");
                    statement.append(besSqlServerId);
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
            List<BESUserStatsDBBean> result = wrapper.work();
            return result.toArray(new BESUserStatsDBBean[result.size()]);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Distinct model names of non-deleted users, leaving out NULL and empty names, sorted as text.
     */
    public String[] getDeviceTypes() throws BESServiceException {
        try {
            ConnectionWrapper<List<String>> wrapper = new ConnectionWrapper<List<String>>() {
                @Override
                protected List<String> doWork(Connection connection) throws SQLException {
                    List<String> result = new ArrayList<>();
                    StringBuffer statement = new StringBuffer();
                    statement.append("SELECT DISTINCT ModelName");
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
            List<String> result = wrapper.work();
            return result.toArray(new String[result.size()]);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Unlike getDeviceTypes, this query has no deleted filter, so devices of deleted users count
     * too. Each distinct model and version pair becomes at most one bean.
     */
    public DeviceVersionDBBean[] getDeviceVersions() throws BESServiceException {
        try {
            ConnectionWrapper<List<DeviceVersionDBBean>> wrapper = new ConnectionWrapper<List<DeviceVersionDBBean>>() {
                @Override
                protected List<DeviceVersionDBBean> doWork(Connection connection) throws SQLException {
                    List<DeviceVersionDBBean> result = new ArrayList<>();
                    Statement stat = connection.createStatement();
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
            List<DeviceVersionDBBean> result = wrapper.work();
            return result.toArray(new DeviceVersionDBBean[result.size()]);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Distinct mail domains of non-deleted users, sorted. The SQL uses CHARINDEX and SUBSTRING as
     * SQL Server defines them.
     */
    public String[] getEmailDomains() throws BESServiceException {
        try {
            ConnectionWrapper<List<String>> wrapper = new ConnectionWrapper<List<String>>() {
                @Override
                protected List<String> doWork(Connection connection) throws SQLException {
                    List<String> result = new ArrayList<>();
                    // CHARINDEX finds the first @ and SUBSTRING takes up to 999 characters after
                    // it. Example: with @ at position 5 the domain starts at position 6. A value
                    // without @ gives CHARINDEX 0, so the substring starts at 1 and the whole
                    // value is returned.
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
            List<String> result = wrapper.work();
            return result.toArray(new String[result.size()]);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Distinct AppsVer texts of non-deleted users, sorted as strings, not as numbers, so "10.0"
     * sorts before "9.0".
     */
    public String[] getHandheldVersions() throws BESServiceException {
        try {
            ConnectionWrapper<List<String>> wrapper = new ConnectionWrapper<List<String>>() {
                @Override
                protected List<String> doWork(Connection connection) throws SQLException {
                    List<String> result = new ArrayList<>();
                    StringBuffer statement = new StringBuffer();
                    statement.append("SELECT DISTINCT AppsVer");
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
            List<String> result = wrapper.work();
            return result.toArray(new String[result.size()]);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Distinct home networks of non-deleted users, leaving out NULL and empty values, sorted as
     * text.
     */
    public String[] getHomeNetworks() throws BESServiceException {
        try {
            ConnectionWrapper<List<String>> wrapper = new ConnectionWrapper<List<String>>() {
                @Override
                protected List<String> doWork(Connection connection) throws SQLException {
                    List<String> result = new ArrayList<>();
                    StringBuffer statement = new StringBuffer();
                    statement.append("SELECT DISTINCT HomeNetwork");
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
            List<String> result = wrapper.work();
            return result.toArray(new String[result.size()]);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Resolves a module id to the host of its database. The host name is preferred, the IP is the
     * fallback, and null is returned when there is no row or both are empty.
     */
    public String getHostnameByModuleId(final Long moduleId) throws BESServiceException {
        try {
            ConnectionWrapper<String> wrapper = new ConnectionWrapper<String>() {
                @Override
                protected String doWork(Connection connection) throws SQLException {
                    String result = null;
                    String statement = "SELECT hosts.Host, hosts.IP FROM bessqlserver, hosts WHERE bessqlserver.HostId = hosts.Id AND bessqlserver.ModuleId = " + moduleId;
                    Statement stat = connection.createStatement();
                    ResultSet resultSet = stat.executeQuery(statement.toString());
                    // Only the first joined row is used; with no row, or with both columns empty,
                    // the result stays null.
                    if (resultSet.next()) {
                        String host = resultSet.getString(1);
                        String ip = resultSet.getString(2);
                        // An empty host name counts as none, so the IP is taken instead.
                        if (host != null && !host.equals("")) {
                            result = host;
                        } else if (ip != null && !ip.equals("")) {
                            result = ip;
                        }
                    }
                    resultSet.close();
                    stat.close();
                    return result;
                }
            };
            return wrapper.work();
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

  /**
   * {@inheritDoc}
   */
  public BESServerStatsDBBean getLastBESServerStatsForServer(final Long besServerId, final Long besSqlServerId) throws BESServiceException {
    // Returns the newest besserverstats row of one server, chosen by InsertTimestamp in descending
    // order.
    try {
      return new ConnectionWrapper<BESServerStatsDBBean>() {

        @Override
        protected BESServerStatsDBBean doWork(Connection connection) throws SQLException {
          BESServerStatsDBBean result = new BESServerStatsDBBean();
          result.setBesServerId(besServerId);
          result.setBesSqlServerId(besSqlServerId);

          StringBuffer sql = new StringBuffer();
          sql.append("SELECT Id, InsertTimestamp, MsgsForwarded, MsgsSent, MsgsPending, MsgsExpired, MsgsFiltered, MsgsFailed FROM besserverstats ");
          sql.append(" WHERE BESServerId = ");
          sql.append(besServerId);
          sql.append(" AND BESSqlServerId = ");
          sql.append(besSqlServerId);
          sql.append(" ORDER BY InsertTimestamp DESC");

          Statement stat = connection.createStatement();
          ResultSet rs = stat.executeQuery(sql.toString());

          // With no row, a bean is still returned, carrying only the two server ids and no Id or
          // counters from the database.
          if (rs.next()) {
            Long id = new Long(rs.getLong(1));
            Date insertTime = rs.getTimestamp(2);
            long msgsForwarded = rs.getLong(3);
            long msgsSent = rs.getLong(4);
            long msgsPending = rs.getLong(5);
            long msgsExpired = rs.getLong(6);
            long msgsFiltered = rs.getLong(7);
            long msgsFailed = rs.getLong(8);

            result.setId(id);
            result.setInsertTime(insertTime);
            result.setMsgsForwarded(msgsForwarded);
            result.setMsgsSent(msgsSent);
            result.setMsgsPending(msgsPending);
            result.setMsgsExpired(msgsExpired);
            result.setMsgsFiltered(msgsFiltered);
            result.setMsgsFailed(msgsFailed);
          }

          rs.close();
          stat.close();

          return result;
        }
      }.work();
    } catch (Throwable e) {
      // Every failure, including runtime errors and Errors, is passed through sneakyThrow so the
      // caller sees it in the form this service declares.
      throw sneakyThrow(e);
    }
  }

  /**
   * {@inheritDoc}
   */
  public BESUserStatsDBBean getLastDailyBESUserStatsBefore(final BESUserDBBean.Id besUserId, final Calendar date)
      throws BESServiceException {
    // Newest daily row of one user strictly before date, or null when there is none. It is the
    // same baseline row getAbsolutBESUserStatsForMonth reads, returned here as a full bean.
    try {
      return new ConnectionWrapper<BESUserStatsDBBean>() {

        @Override
        protected BESUserStatsDBBean doWork(Connection connection) throws SQLException {
          BESUserStatsDBBean result = null;

          StringBuffer sql = new StringBuffer();
          sql.append("SELECT Id, BESUserId, BESSqlServerId, Daystamp, MsgsForwarded, MsgsSent, MsgsExpired, MsgsFiltered, MsgsFailed, CICALTO, CICALFROM, CMIMETO, CMIMEFROM, MDSTO, MDSFROM, OTASYNCTO, OTASYNCFROM, MISCTO, MISCFROM FROM dailybesuserstats ");
          sql.append(" WHERE BESUserId = ");
          sql.append((Object) besUserId.getItemId());
          sql.append(" AND BESSqlServerId = ");
          sql.append(besUserId.getBesSqlServerId());
          sql.append(" AND Daystamp < '");
          sql.append(TimesHelper.getTimestampString(date));
          sql.append("' ORDER BY Daystamp DESC");

          Statement stat = connection.createStatement();
          ResultSet rs = stat.executeQuery(sql.toString());

          if (rs.next()) {
            result = getBesUserStatsDBBeanFromDailyResultSet(rs);
          }

          rs.close();
          stat.close();

          return result;
        }
      }.work();
    } catch (Throwable e) {
      throw sneakyThrow(e);
    }
  }

  /**
   * {@inheritDoc}
   */
  public BESServiceRestart[] getLatestServiceRestarts(final BESServerDBBean besServer, final int limit) throws BESServiceException {
    // At most limit restarts of the server, newest timestamp first; setMaxResults lets the
    // database cut the list.
    List<BESServiceRestart> result = new BaseServiceImpl.SessionWrapper<List<BESServiceRestart>>(this) {

      @Override
      protected List<BESServiceRestart> doWork(Session session) {
        Criteria criteria = session.createCriteria(BESServiceRestart.class);
        criteria.add(Restrictions.eq("BESServer", besServer));
        criteria.addOrder(Order.desc("timestamp"));
        criteria.setMaxResults(limit);
        return criteria.list();
      }
    }.work();
    return result.toArray(new BESServiceRestart[result.size()]);
  }

  /**
   * Every license key of every database, with no permission restriction.
   */
  public BESLicenseKey[] getLicenseKeys() throws BESServiceException {
    List<BESLicenseKey> result = new BaseServiceImpl.SessionWrapper<List<BESLicenseKey>>(this) {

      @Override
      protected List<BESLicenseKey> doWork(Session session) {
        Criteria criteria = session.createCriteria(BESLicenseKey.class);
        List<BESLicenseKey> result = criteria.list();

        return result;
      }
    }.work();
    return result.toArray(new BESLicenseKey[result.size()]);
  }

  /**
   * The keys whose besSqlServer property equals the given entity; the comparison goes through that
   * entity's identifier.
   */
  public BESLicenseKey[] getLicenseKeys(final BESSqlServerDBBean besSqlServer) throws BESServiceException {
    List<BESLicenseKey> result = new BaseServiceImpl.SessionWrapper<List<BESLicenseKey>>(this) {

      @Override
      protected List<BESLicenseKey> doWork(Session session) {
        Criteria criteria = session.createCriteria(BESLicenseKey.class);
        criteria.add(Restrictions.eq("besSqlServer", besSqlServer));
        List<BESLicenseKey> result = criteria.list();

        return result;
      }
    }.work();
    return result.toArray(new BESLicenseKey[result.size()]);
  }

  /**
   * {@inheritDoc}
   */
  public ArchivedBESServerStatsDBBean[] getMonthlyBESServerStats(final Long besServerId, final Long besSqlServerId, final Calendar start, final Calendar end)
      throws BESServiceException {
    // Monthly server rows with Monthstamp between start and end inclusive, ordered by Id. Unlike
    // getMonthlyBESUserStats, the bounds use full timestamp strings.
    try {
      List<ArchivedBESServerStatsDBBean> result = new ConnectionWrapper<List<ArchivedBESServerStatsDBBean>>() {

        @Override
        protected List<ArchivedBESServerStatsDBBean> doWork(Connection connection) throws SQLException {
          List<ArchivedBESServerStatsDBBean> result = new ArrayList<ArchivedBESServerStatsDBBean>();

          StringBuffer sql = new StringBuffer();
          sql.append("SELECT Id, BESServerId, BESSqlServerId, Monthstamp, MsgsForwarded, MsgsSent, MsgsExpired, MsgsFiltered, MsgsFailed, UserCount, PendingUsers, WithoutPINUsers FROM monthlybesserverstats ");
          sql.append(" WHERE BESServerId = ");
          sql.append(besServerId);
          sql.append(" AND BESSqlServerId = ");
          sql.append(besSqlServerId);
          sql.append(" AND Monthstamp >= '");
          sql.append(TimesHelper.getTimestampString(start));
          sql.append("' AND Monthstamp <= '");
          sql.append(TimesHelper.getTimestampString(end));
          sql.append("' ORDER BY Id");

          Statement stat = connection.createStatement();
          ResultSet rs = stat.executeQuery(sql.toString());

          while (rs.next()) {
            Long id = new Long(rs.getLong(1));
            Long serverId = new Long(rs.getLong(2));
            Long sqlServerId = new Long(rs.getLong(3));
            GregorianCalendar insertTime = TimesHelper.getGregorianCalendar(rs.getTimestamp(4));
            long msgsForwarded = rs.getLong(5);
            long msgsSent = rs.getLong(6);
            long msgsExpired = rs.getLong(7);
            long msgsFiltered = rs.getLong(8);
            long msgsFailed = rs.getLong(9);
            int userCount = rs.getInt(10);
            int pendingUsers = rs.getInt(11);
            int withoutPINUsers = rs.getInt(12);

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

          rs.close();
          stat.close();

          return result;
        }
      }.work();

      return result.toArray(new ArchivedBESServerStatsDBBean[result.size()]);
    } catch (Throwable e) {
      throw sneakyThrow(e);
    }
  }

  /**
   * {@inheritDoc}
   */
  public BESUserStatsDBBean[] getMonthlyBESUserStats(final Long besUserId, final Long besSqlServerId, final Calendar start,
      final Calendar end) throws BESServiceException {
    // Monthly user rows with Monthstamp between start and end inclusive, bounds written with
    // getDayTimestampString, ordered by Id. Each row is mapped by label through the monthly
    // mapper.
    try {
      List<BESUserStatsDBBean> result = new ConnectionWrapper<List<BESUserStatsDBBean>>() {

        @Override
        protected List<BESUserStatsDBBean> doWork(Connection connection) throws SQLException {
          List<BESUserStatsDBBean> result = new ArrayList<BESUserStatsDBBean>();

          StringBuffer sql = new StringBuffer();
          sql.append("SELECT Id, BESUserId, BESSqlServerId, Monthstamp, MsgsForwarded, MsgsSent, MsgsExpired, MsgsFiltered, MsgsFailed, CICALTO, CICALFROM, CMIMETO, CMIMEFROM, MDSTO, MDSFROM, OTASYNCTO, OTASYNCFROM, MISCTO, MISCFROM FROM monthlybesuserstats ");
          sql.append(" WHERE BESUserId = ");
          sql.append(besUserId);
          sql.append(" AND BESSqlServerId = ");
          sql.append(besSqlServerId);
          sql.append(" AND Monthstamp >= '");
          sql.append(TimesHelper.getDayTimestampString(start));
          sql.append("' AND Monthstamp <= '");
          sql.append(TimesHelper.getDayTimestampString(end));
          sql.append("' ORDER BY Id");

          Statement stat = connection.createStatement();
          ResultSet rs = stat.executeQuery(sql.toString());

          while (rs.next()) {
            result.add(getBesUserStatsDBBeanFromMonthlyResultSet(rs));
          }

          rs.close();
          stat.close();

          return result;
        }
      }.work();

      return result.toArray(new BESUserStatsDBBean[result.size()]);
    } catch (Throwable e) {
      throw sneakyThrow(e);
    }
  }

  /**
   * Calculates the traffic of one user since the start of the given month.
   *
   * @param besUserId
   * @param sqlServerId
   * @param month
   * @return
   * @throws BESServiceException
   */
  public long getMonthlyTrafficForUser(final Long besUserId, final Long sqlServerId, final GregorianCalendar month) throws BESServiceException {
    // Traffic since the month start: the current total minus the total at the last daily row
    // before the month. Example: the ten counters in besuser sum to 900 and the newest daily row
    // before day 1 sums to 700, so the month's traffic is 200. With no earlier daily row the
    // baseline is 0, and all 900 is returned.
    try {
      return new ConnectionWrapper<Long>() {

        @Override
        protected Long doWork(Connection connection) throws SQLException {
          long nowTraffic = 0;
          long startTraffic = 0;
          StringBuffer sql = null;
          Statement stat = null;
          ResultSet rs = null;

          // current total traffic of the user
          sql = new StringBuffer();
          // As an aggregate without GROUP BY, MAX yields exactly one row: the sum of the user's
          // row, or NULL when no row matches, which getLong reads as 0.
          sql.append("SELECT MAX(CICALTO + CICALFROM + CMIMETO + CMIMEFROM + MDSTO + MDSFROM + OTASYNCTO + OTASYNCFROM + MISCTO + MISCFROM) ");
          sql.append("FROM besuser ");
          sql.append("WHERE Id = ");
          sql.append(besUserId);
          sql.append(" AND BESSqlServerId = ");
          sql.append(sqlServerId);

          stat = connection.createStatement();
          rs = stat.executeQuery(sql.toString());
          if (rs.next()) {
            nowTraffic = rs.getLong(1);
          }
          stat.close();
          rs.close();

          // the start of this month
          GregorianCalendar start = (GregorianCalendar) month.clone();
          start.set(Calendar.DAY_OF_MONTH, 1);
          start.set(Calendar.HOUR_OF_DAY, 0);
          start.set(Calendar.MINUTE, 0);
          start.set(Calendar.SECOND, 0);
          start.set(Calendar.MILLISECOND, 0);

          sql = new StringBuffer();
          sql.append("SELECT CICALTO + CICALFROM + CMIMETO + CMIMEFROM + MDSTO + MDSFROM + OTASYNCTO + OTASYNCFROM + MISCTO + MISCFROM ");
          sql.append("FROM dailybesuserstats ");
          sql.append("WHERE BESUserId = ");
          sql.append(besUserId);
          sql.append(" AND BESSqlServerId = ");
          sql.append(sqlServerId);
          sql.append(" AND Daystamp < '");
          sql.append(TimesHelper.getTimestampString(start));
          sql.append("' ORDER BY Daystamp DESC");

          stat = connection.createStatement();
          rs = stat.executeQuery(sql.toString());

          // Only the newest row before the month start is used, as the baseline; rows inside the
          // month do not enter the calculation.
          if (rs.next()) {
            startTraffic = rs.getLong(1);
          }

          stat.close();
          rs.close();

          return (nowTraffic - startTraffic);
        }
      }.work();
    } catch (Throwable e) {
      throw sneakyThrow(e);
    }
  }

  /**
   * Sums MsgsPending over the server's non-deleted users. SUM over no rows is NULL, which getInt
   * reads as 0, and the sum is read as an int.
   */
  public int getPendingMessagesForBESServerByUserSum(final Long besServerId, final Long besSqlServerId) throws BESServiceException {
    try {
      return new ConnectionWrapper<Integer>() {

        @Override
        protected Integer doWork(Connection connection) throws SQLException {
          int result = 0;

          StringBuffer sql = new StringBuffer();
          sql.append("SELECT SUM(MsgsPending) AS Expr1 FROM besuser WHERE (BESServerId = ");
          sql.append(besServerId);
          sql.append(") AND (BESSqlServerId = ");
          sql.append(besSqlServerId);
          sql.append(") AND (deleted <> 1)");

          Statement stat = connection.createStatement();
          ResultSet rs = stat.executeQuery(sql.toString());

          if (rs.next()) {
            result = rs.getInt(1);
          }

          rs.close();
          stat.close();

          return result;
        }
      }.work();
    } catch (Throwable e) {
      throw sneakyThrow(e);
    }
  }

  /**
   * {@inheritDoc}
   */
  public int getPendingUserCountForServer(final Long besServerId, final Long besSqlServerId) throws BESServiceException {
    // Counts the server's users whose PIN is NULL, deleted or not. getPendingBESUserCount uses the
    // filter rules instead (PIN null, empty or 0, no key date, view permission) and can give a
    // different number.
    try {
      return new ConnectionWrapper<Integer>() {

        @Override
        protected Integer doWork(Connection connection) throws SQLException {
          int result = 0;

          String sql = "SELECT COUNT(*) FROM besuser WHERE PIN IS NULL AND BESServerId = " + besServerId + " AND BESSqlServerId = " + besSqlServerId;

          Statement stat = connection.createStatement();
          ResultSet rs = stat.executeQuery(sql.toString());

          if (rs.next()) {
            result = rs.getInt(1);
          }

          rs.close();
          stat.close();

          return result;
        }
      }.work();
    } catch (Throwable e) {
      throw sneakyThrow(e);
    }

  }

  /**
   * Users flagged for traffic push, leaving out deleted users, with no permission restriction.
   */
  public BESUserDBBean[] getTrafficPushUsers() throws BESServiceException {
    List<BESUserDBBean> result = new BaseServiceImpl.SessionWrapper<List<BESUserDBBean>>(this) {

      @Override
      protected List<BESUserDBBean> doWork(Session session) {
        Criteria criteria = session.createCriteria(BESUserDBBean.class);
        criteria.add(Restrictions.eq("trafficPush", true));
        criteria.add(Restrictions.ne("deleted", true));
        List<BESUserDBBean> result = criteria.list();

        return result;
      }
    }.work();

    return result.toArray(new BESUserDBBean[result.size()]);
  }

  /**
   * {@inheritDoc}
   */
  public int getWithoutPINUserCountForServer(final Long besServerId, final Long besSqlServerId) throws BESServiceException {
    // Counts users whose PIN is exactly the empty string. NULL PINs are not counted here;
    // getPendingUserCountForServer counts those, so the two counts never include the same user.
    try {
      return new ConnectionWrapper<Integer>() {

        @Override
        protected Integer doWork(Connection connection) throws SQLException {
          int result = 0;

          String sql = "SELECT COUNT(Id) FROM besuser WHERE PIN = '' AND BESServerId = " + besServerId + " AND BESSqlServerId = " + besSqlServerId;

          Statement stat = connection.createStatement();
          ResultSet rs = stat.executeQuery(sql.toString());

          if (rs.next()) {
            result = rs.getInt(1);
          }

          rs.close();
          stat.close();

          return result;
        }
      }.work();
    } catch (Throwable e) {
      throw sneakyThrow(e);
    }
  }

  /**
   * Sets all BESUsers regardless of SqlServer, Datacenter, Online/Offline, Suspended/Active, Deleted/Undeleted to Language 0 (Standard).
   */
  @SuppressWarnings({"JpaQlInspection"})
  public void setAllUsersLanguageToStandard() throws BESServiceException {
    // The UPDATE has no WHERE clause, so one call changes every besuser row.
    try {
      new ConnectionWrapper<Void>() {

        @Override
        protected Void doWork(Connection connection) throws SQLException {
          String sql = "UPDATE besuser SET UserLanguage = 0";

          Statement stat = connection.createStatement();
          stat.execute(sql);

          stat.close();

          return null;
        }
      }.work();
    } catch (Throwable e) {
      throw sneakyThrow(e);
    }
  }

  /**
   * Sets the Database values for one BESSqlServer.
   *
   * @param sqlServerId
   * @param dbSize
   * @param logSize
   * @throws BESServiceException
   */
  public void setBESSqlServerDBValues(final Long sqlServerId, final long dbSize, final long logSize, final String dbFileName, final String logFileName)
      throws BESServiceException {
    // Updates the size and file columns of one database. A file name is bound as a parameter when
    // given and set to NULL otherwise, so a null argument clears the stored name rather than
    // keeping it.
    try {
      new ConnectionWrapper<Void>() {

        @Override
        protected Void doWork(Connection connection) throws SQLException {
          StringBuffer sql = new StringBuffer();
          sql.append("UPDATE bessqlserver SET ");
          sql.append("DBSize = ");
          sql.append(dbSize);
          sql.append(", LogSize = ");
          sql.append(logSize);
          // The SQL text here and the binding below use the same null tests, so the number of
          // placeholders always matches the number of setString calls.
          if (dbFileName != null) {
            sql.append(", DBFileName = ?");
          } else {
            sql.append(", DBFileName = NULL");
          }
          if (logFileName != null) {
            sql.append(", LogFileName = ?");
          } else {
            sql.append(", LogFileName = NULL");
          }
          sql.append(" WHERE Id = ");
          sql.append(sqlServerId);

          PreparedStatement stat = connection.prepareStatement(sql.toString());
          // bind the file names in the order of their placeholders
          int index = 1;
          // index counts only the names actually bound. Example: with dbFileName null and
          // logFileName set, the SQL reads DBFileName = NULL, LogFileName = ? and the log name is
          // bound at index 1.
          if (dbFileName != null) {
            stat.setString(index++, dbFileName);
          }
          if (logFileName != null) {
            stat.setString(index++, logFileName);
          }
          stat.execute();

          stat.close();

          return null;
        }
      }.work();
    } catch (Throwable e) {
      throw sneakyThrow(e);
    }
  }

  /**
   * Sets the LoginFailure flag for the Access on a BESSqlServer.
   *
   * @param moduleId The Id of the module to set for
   * @param loginFailure True if the login does not work, false otherwise
   * @throws BESServiceException
   */
  public void setBESSqlServerLoginFailure(final Long moduleId, final boolean loginFailure)
      throws BESServiceException {
    // Keyed by module id rather than by the database's own Id, so every bessqlserver row with that
    // ModuleId gets the flag.
    try {
      new ConnectionWrapper<Void>() {

        @Override
        protected Void doWork(Connection connection) throws SQLException {
          String sql = "UPDATE bessqlserver SET LoginFailure = ";
          if (loginFailure) {
            sql = sql + "1";
          } else {
            sql = sql + "0";
          }
          sql = sql + " WHERE moduleID = " + moduleId;

          Statement stat = connection.createStatement();
          stat.executeUpdate(sql);

          stat.close();

          return null;
        }
      }.work();
    } catch (Throwable e) {
      throw sneakyThrow(e);
    }
  }

  /**
   * Sets the LastContactTime for a BESUser in the database. The Object is not manipulated.
   *
   * @param userId
   * @param besSqlServerId
   * @param lastContactTime
   * @throws BESServiceException
   */
  public void setBESUserLastContactTime(final Long userId, final Long besSqlServerId, final GregorianCalendar lastContactTime)
      throws BESServiceException {
    // Writes only LastContactTime of the row identified by user id and database id; a null
    // calendar clears it. No entity is loaded or changed.
    try {
      new ConnectionWrapper<Void>() {

        @Override
        protected Void doWork(Connection connection) throws SQLException {
          StringBuffer sql = new StringBuffer();
          sql.append("UPDATE besuser SET ");
          // The timestamp is quoted as a literal, and the NULL branch writes the keyword without
          // quotes, so the column becomes SQL NULL and not text.
          if (lastContactTime != null) {
            sql.append(" LastContactTime = '");
            sql.append(TimesHelper.getTimestampString(lastContactTime));
            sql.append("'");
          } else {
            sql.append(" LastContactTime = NULL");
          }
          sql.append(" WHERE Id = ");
          sql.append(userId);
          sql.append(" AND BESSqlServerId = ");
          sql.append(besSqlServerId);

          Statement stat = connection.createStatement();
          stat.execute(sql.toString());

          stat.close();

          return null;
        }
      }.work();
    } catch (Throwable e) {
      throw sneakyThrow(e);
    }
  }

    /**
     * Overwrites the six message counters and three time stamps of one besuser row by plain SQL.
     * msgsSetTime has no null branch and must be given. The two last-message times become NULL
     * when null.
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
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Overwrites the ten traffic counters of one user. getMonthlyTrafficForUser reads their sum
     * back as the user's current total.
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
     * Sets MDSDisabledTimeStamp of one user to the given time. The call has no null branch, so
     * time must be given.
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
     * Sets LastTrafficExceeded of one user to the given time. The call has no null branch, so time
     * must be given.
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
     * session.update reattaches the detached instance and writes all its mapped fields back, not
     * only the changed ones.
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

    /**
     * Rewrites every column of one bessqlserver row. Text values go through a parameter list whose
     * order matches the order of their placeholders, and numbers and flags are written into the
     * SQL.
     */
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
                    // A null ModuleId leaves the stored value as it is, because the assignment is
                    // left out of SET. addBESSqlServer, by contrast, inserts NULL.
                    if (sqlServer.getModuleId() != null)
                    {
                        statement.append(", ModuleId = ");
                        statement.append(sqlServer.getModuleId());
                    }
                    statement.append(", DBName = ?");
                    // String.valueOf turns a null name into the text null, so DBName is then bound
                    // as those four letters, not as SQL NULL.
                    parameters.add(String.valueOf(sqlServer.getDbName()));
                    statement.append(", Port = ");
                    statement.append(sqlServer.getPort());
                    statement.append(", Username = ");
                    if (sqlServer.getUsername() != null)
                    {
                        statement.append("?");
                        // The credentials are encrypted before binding, as in addBESSqlServer, so
                        // the mapper's decrypt reads them back.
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

                    if (sqlServer.isLoginFailure())
                    {
                        statement.append(", LoginFailure = 1");
                    }
                    else
                    {
                        statement.append(", LoginFailure = 0");
                    }

                    // DBVersion and MSDEVersion always get a placeholder; a null value is bound as
                    // the empty string, so after an update these columns hold an empty string, not
                    // NULL.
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
                    // The list was filled in the same order as the question marks were written, so
                    // list index i goes to JDBC index i+1. Example: with username, password and
                    // domain null but both paths set, the list is DBName, DBFileName, LogFileName,
                    // DBVersion, MSDEVersion at indices 1 to 5.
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
     * session.update reattaches the detached user and writes all its mapped fields; the counters
     * that the set methods above write by SQL are mapped fields of this entity as well.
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
     * The filter methods below cast their argument to BESUserFilterImpl, so the filters they
     * receive should come from here.
     */
    public BESUserFilterImpl createBESUserFilter()
    {
        return new BESUserFilterImpl();
    }

    private Criteria createUserFilterCriteria(Session session, BESUserFilterImpl filter)
    {
        // Shared by getBESUsers, getBESUserIterable and getBESUserCount, so listing, iterating and
        // counting apply the same filter criteria, application subquery and view permission. The
        // alias user is used by the subquery's user.id reference and by the permission
        // restriction.
        Criteria criteria = session.createCriteria(BESUserDBBean.class, "user");

        for (Criterion criterion : filter.getCriteria())
        {
            criteria.add(criterion);
        }

        // A null application name adds no subquery, so users then match regardless of what they
        // have installed.
        if (filter.getAppName() != null)
        {
            // Counts BBApplication rows with the requested name that belong to this user.
            // Requiring the count to be nonzero keeps only users that have at least one such
            // application.
            // Own alias, so that "user.id" is not taken for the subquery's root (see getBESServersForMailServer).
            DetachedCriteria apps = DetachedCriteria.forClass(BBApplication.class, "app");
            apps.add(Restrictions.eq("name", filter.getAppName()));
            // eqProperty ties the subquery to the outer row: an application counts only if its
            // besUser equals the current user's id.
            apps.add(Restrictions.eqProperty("besUser", "user.id"));
            apps.setProjection(Projections.rowCount());
            criteria.add(Subqueries.ne(0, apps));
        }

        BESUserPermissions besUserPermissions = new BESUserPermissions();
        besUserPermissions.setView(true);

        // addTargetRestriction adds the permission criterion to the criteria directly, whereas
        // getTargetRestriction elsewhere returns it and leaves the null check to the caller.
        serviceRegistry.getService(PermissionService.class)
            .addTargetRestriction(criteria, besUserPermissions, "user");
        return criteria;
    }

    public List<BESUserDBBean> getBESUsers(BESUserFilter _filter)
        throws BESServiceException
    {
        // The assert only runs with assertions enabled; the cast on the next line throws
        // ClassCastException for any other BESUserFilter implementation.
        assert (_filter instanceof BESUserFilterImpl);
        final BESUserFilterImpl filter = ((BESUserFilterImpl) _filter);

        return new SessionWrapper<List<BESUserDBBean>>(this)
        {
            protected List<BESUserDBBean> doWork(Session session)
            {
                Criteria criteria = createUserFilterCriteria(session, filter);
                // Order and paging are applied here and in getBESUserIterable but not in
                // getBESUserCount, so a count covers every matching visible user regardless of
                // first and max results. A max of -1 means no limit.
                if (filter.getOrder() != null)
                    criteria.addOrder(filter.getOrder());
                criteria.setFirstResult(filter.getFirstResult());
                if (filter.getMaxResults() != -1)
                    criteria.setMaxResults(filter.getMaxResults());
                return criteria.list();
            }
        }.work();
    }

    public Iterable<BESUserDBBean> getBESUserIterable(BESUserFilter _filter)
    {
        assert (_filter instanceof BESUserFilterImpl);
        final BESUserFilterImpl filter = ((BESUserFilterImpl) _filter);

        return new SessionWrapper<Iterable<BESUserDBBean>>(this)
        {
            protected Iterable<BESUserDBBean> doWork(Session session)
            {
                // Builds the same criteria as getBESUsers, with the same order and paging; no
                // list() is called here, and the criteria is wrapped in CriteriaIterable and
                // returned.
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
        // Each call builds a new criteria and Iterable, so two iterators never share a position.
        return getBESUserIterable(filter).iterator();
    }

    public int getBESUserCount(BESUserFilter _filter)
        throws BESServiceException
    {
        assert (_filter instanceof BESUserFilterImpl);
        final BESUserFilterImpl filter = ((BESUserFilterImpl) _filter);

        return new SessionWrapper<Integer>(this)
        {
            protected Integer doWork(Session session)
            {
                // The filter criteria gets a row-count projection, so uniqueResult returns one
                // number instead of entities; order and paging are not applied.
                Criteria criteria = createUserFilterCriteria(session, filter);
                criteria.setProjection(Projections.rowCount());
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
                // Users with activationStep strictly between 0 and 11, that is steps 1 to 10 for
                // whole numbers, leaving out deleted users.
                Criteria criteria = session.createCriteria(BESUserDBBean.class);
                criteria.add(Restrictions.gt("activationStep", 0));
                criteria.add(Restrictions.lt("activationStep", 11));
                criteria.add(Restrictions.ne("deleted", true));
                return criteria.list();
            }
        }.work();
    }

    /**
     * Counts the server's users whose deleted flag is not 1.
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
                    statement.append(" AND deleted!=1");

                    Statement stat = connection.createStatement();
                    ResultSet resultSet = stat.executeQuery(statement.toString());
                    // The result of next() is not checked, because COUNT(*) without GROUP BY
                    // always returns exactly one row.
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

    public BESUserFilterRestriction[] getBESUserWithoutPinRestrictions()
    {
        // Two restrictions, both added to the filter: the PIN is null, empty or the text 0, and a
        // key date is set. getPendingBESUserCountRestrictions has the same PIN test but requires
        // the key date to be null, so a user matching one set fails the other.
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
        // Restricts to one server through BES_SERVER_ID with its composite id, then adds the
        // without-PIN restrictions. The count runs through createUserFilterCriteria and so applies
        // the view permission too.
        BESUserFilter filter = createBESUserFilter();
        filter.add(BESUserFilterRestriction.eq(BESUserFilter.Field.BES_SERVER_ID, besServer.getId()));
        filter.add(getBESUserWithoutPinRestrictions());
        return getBESUserCount(filter);
    }

    public BESUserFilterRestriction[] getPendingBESUserCountRestrictions()
    {
        // Same PIN test as getBESUserWithoutPinRestrictions, with the key date required to be null
        // instead of set.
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
        // Counts the server's users that match the pending restrictions, through the same filter
        // path as getBESUserWithoutPinCount and with the same view permission.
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
                // Ids of all non-deleted users of one database. The aliases itemId and
                // besSqlServerId must equal the property names of BESUserDBBean.Id, because
                // AliasToBeanResultTransformer sets each alias as a property.
                Criteria criteria = session.createCriteria(BESUserDBBean.class);
                criteria.add(Restrictions.eq("id.besSqlServerId", besDatabase.getId()));
                criteria.add(Restrictions.ne("deleted", true));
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
                // Servers attached to the given Domino server, limited by view permission. The
                // permission criterion is built for the alias bes used here.
                Criteria criteria = session.createCriteria(BESServerDBBean.class, "bes");

                criteria.add(Restrictions.eq("dominoServer", dominoServer));

                BESServerPermissions permissions = new BESServerPermissions();
                permissions.setView(true);

                Criterion criterion = serviceRegistry.getService(PermissionService.class)
                    .getTargetRestriction(permissions, "bes");

                if (criterion != null)
                {
                    criteria.add(criterion);
                }

                return criteria.list();
            }
        }.work();
        return result.toArray(new BESServerDBBean[result.size()]);
    }

    public String getBESUserIdentifier(BESUserDBBean user)
        throws ItemNotFoundException
    {
        // The user's server is looked up again by its composite id; a missing server raises
        // ItemNotFoundException before the switch.
        BESServerDBBean besServer = getBESServerById(user.getBESServer().getId());
        // Exchange users are identified by their SMTP address, Domino and GroupWise users by user
        // name. Any other store type reaches the default branch and gives null.
        switch (besServer.getMailStoreType())
        {
            case BESMailStoreType.TYPE_EXCHANGE:
            {
                return user.getMailboxSMTPAddress();
            }
            case BESMailStoreType.TYPE_DOMINO:
            case BESMailStoreType.TYPE_GROUPWISE:
            {
                return user.getUserName();
            }
            default:
            {
                return null;
            }
        }
    }

    public long getLastBESUserId(final BESSqlServerDBBean besSqlServer)
    {
        return new SessionWrapper<Long>(this)
        {
            protected Long doWork(Session session)
            {
                // Highest item id among all users of that database, deleted users included, since
                // no deleted filter is set.
                Criteria criteria = session.createCriteria(BESUserDBBean.class);
                criteria.add(Restrictions.eq("id.besSqlServerId", besSqlServer.getId()));
                // Projections.max yields a single aggregate value, so uniqueResult fits without a
                // NonUniqueResultException.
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
        // The cast to T is erased at run time, so no ClassCastException occurs and the original
        // object is thrown as is. Callers infer T as RuntimeException, which lets checked
        // exceptions pass without a throws clause. The declared return value is never produced; it
        // only lets callers write throw sneakyThrow(x).
        throw (T) thrown;
    }
}
