package de.cyranix.services.impl.bes;

import com.drarivel.hibernate.services.impl.BaseServiceImpl;
import com.drarivel.hibernate.services.impl.DatabaseService;
import com.drarivel.serviceregistry.ServiceRegistry;

import de.cyranix.db.materials.BESSnapshotDBBean;
import de.cyranix.materials.BESSqlServerDBBean;
import de.cyranix.materials.bes.BESServerDBBean;
import de.cyranix.materials.bes.BESServerStatsDBBean;
import de.cyranix.materials.bes.BESUserStatsDBBean;
import de.cyranix.services.bes.BESService;
import de.cyranix.services.bes.BESServiceException;
import de.cyranix.services.crypto.PasswordService;
import de.cyranix.services.impl.BNatorServiceImpl;
import de.cyranix.utils.TimesHelper;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.GregorianCalendar;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Session;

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

    private static final String SNAPSHOT_SELECT =
            "Id, BESSqlServerId, BESServerId, Daystamp, " +
            "Version, Build, LicensesUsed, LicensesFree, " +
            "mdac, msado15dll, cdodll, mapi32dll, emsmdb32dll, " +
            "DispatcherVersion, UserAdminServiceVersion, AttachmentServiceVersion, MDSConnectionServiceVersion, " +
            "DatabaseConsitencyServiceVersion, PolicyServiceVersion, SynchronizationServiceVersion, " +
            "RouterVersion, ControllerVersion, AlertVersion, AgentVersion";

    private static final String SELECT_DEVICE_VERSIONS = "SELECT DISTINCT ModelName, AppsVer " +
            "FROM besuser " +
            "WHERE (ModelName IS NOT NULL) " +
            "AND (ModelName <> 'null') AND (ModelName <> '') " +
            "ORDER BY ModelName, AppsVer";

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
        Long id = new Long(resultSet.getLong(1));
        Long hostId = new Long(resultSet.getLong(2));
        Long moduleId = new Long(resultSet.getLong(3));
        String dbName = resultSet.getString(4);
        int port = resultSet.getInt(5);
        String username = PasswordService.getInstance().decrypt(resultSet.getString(6));
        String password = PasswordService.getInstance().decrypt(resultSet.getString(7));
        long dbSize = resultSet.getLong(8);
        long logSize = resultSet.getLong(9);
        String dbFileName = resultSet.getString(10);
        String logFileName = resultSet.getString(11);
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
        Long id = new Long(resultSet.getLong("Id"));
        Long userId = new Long(resultSet.getLong("BESUserId"));
        Long tempBesSqlServerId = new Long(resultSet.getLong("BESSqlServerId"));
        GregorianCalendar insertTime = TimesHelper.getGregorianCalendar(resultSet.getTimestamp("Daystamp"));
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
     * Liefert aus einer aktuellen ResultSet-Zeile (Monatswerte) ein BESUserStatsDBBean zurück.
     *
     * @param resultSet ResultSet
     * @throws SQLException
     * @return BESUserStatsDBBean
     */
    private BESUserStatsDBBean getBesUserStatsDBBeanFromMonthlyResultSet(ResultSet resultSet) throws SQLException {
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
        try {
            new ConnectionWrapper<Void>() {
                @Override
                protected Void doWork(Connection connection) throws SQLException {

                    StringBuffer statement = new StringBuffer();
                    statement.append("INSERT INTO besserverstats (");
                    statement.append("BESServerId, BESSqlServerId, InsertTimestamp, MsgsForwarded, MsgsSent, MsgsPending, MsgsExpired, MsgsFiltered, MsgsFailed");
                    statement.append(") VALUES (");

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
            throw rethrow$(undeclared);
        }
    }

    /**
     * Erstellt einen neuen Snapshot für einen BESServer in der Datenbank.
     * Hochkommas in Textwerten werden verdoppelt, damit sie das SQL-Literal nicht beenden.
     * @param besSnapshotDBBean BESSnapshotDBBean
     * @throws BESServiceException wenn ein Fehler auftritt
     */
    public void addBESSnapshot(final BESSnapshotDBBean besSnapshotDBBean) throws BESServiceException {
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

                    statement.append(")");

                    Statement stat = connection.createStatement();
                    stat.execute(statement.toString());
                    stat.close();

                    return null;
                }
            }.work();
        } catch (Throwable undeclared) {
            throw rethrow$(undeclared);
        }
    }

}
