/*
 * Imports users from a BES SQL Server's UserConfig table, optionally filtered by a WHERE fragment,
 * into the stored BES user records. It first counts the matching rows to size a progress task. For
 * each row it then takes a per-user lock shared with other checks, loads or creates the user, and
 * copies the row's fields and cached server, group, policy and mail server references into it. It
 * then runs a fixed series of per-user device and queue checks on the same connection. Ids from
 * expectedUsers that never matched a row are afterwards marked deleted, and their traffic counters
 * are added to another user with the same mailbox DN.
 */
package de.cyranix.besdbparser;

import com.drarivel.hibernate.utils.PersistenceWrapper;
import com.drarivel.serviceregistry.ServiceException;
import com.drarivel.serviceregistry.ServiceRegistry;

import de.cyranix.materials.bes.BESGroup;
import de.cyranix.materials.bes.BESITPolicy;
import de.cyranix.materials.bes.BESServerDBBean;
import de.cyranix.materials.bes.BESUserDBBean;
import de.cyranix.materials.mail.MailServer;
import de.cyranix.services.ConfigService;
import de.cyranix.services.ConfigServiceException;
import de.cyranix.services.ItemNotFoundException;
import de.cyranix.services.LicenseAndUpdateService;
import de.cyranix.services.bes.BESGroupService;
import de.cyranix.services.bes.BESService;
import de.cyranix.services.bes.BESServiceException;
import de.cyranix.services.bes.ITPolicyService;
import de.cyranix.services.host.HostServiceException;
import de.cyranix.services.mail.MailServerServiceException;
import de.cyranix.utils.Cache;
import de.cyranix.utils.TimesHelper;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.commons.logging.Log;

class BESUserCheck extends BESDBCheck {
    private final Log logger;
    private final LoggerFactory logFactory;
    /**
     * Optional SQL condition appended after WHERE to both the count and the select query. The
     * parameters are bound to its placeholders in order, starting at index 1.
     */
    private final String where;
    private final Object[] parameters;
    /**
     * Ids the caller expects to exist. They are copied in execute, and each id found in the BES
     * database is removed from the copy; the ids left over are processed as deleted users.
     */
    private final List<BESUserDBBean.Id> expectedUsers;
    /**
     * Shared between checks and also used as their monitor. An id inside it means some thread is
     * currently processing that user.
     */
    private final Collection<BESUserDBBean.Id> userLocks;
    /**
     * The four caches are created anew on every execute call, so lookups are shared only within
     * one run.
     */
    private Cache<BESServerDBBean.Id, BESServerDBBean> BESCache;
    private Cache<MailServerProvider.Key, MailServer> mailServerCache;
    private Cache<BESGroup.Id, BESGroup> besGroupCache;
    private Cache<BESITPolicy.Id, BESITPolicy> besITPolicyCache;

    BESUserCheck(LoggerFactory logFactory, List<BESUserDBBean.Id> expectedUsers, Collection<BESUserDBBean.Id> userLocks) {
        this(logFactory, null, new Object[0], expectedUsers, userLocks);
    }

    BESUserCheck(LoggerFactory logFactory, String where, Object[] parameters, List<BESUserDBBean.Id> expectedUsers, Collection<BESUserDBBean.Id> userLocks) {
        this.logFactory = logFactory;
        this.where = where;
        this.parameters = parameters;
        this.expectedUsers = expectedUsers;
        this.userLocks = userLocks;
        this.logger = logFactory.getLog(BESUserCheck.class);
    }

    @Override
    public void execute(final Connection besSqlServerConnection) throws SQLException {
        final BESService besService = getServiceRegistry().getService(BESService.class);
        BESCache = new Cache<BESServerDBBean.Id, BESServerDBBean>(new BESProvider(getServiceRegistry().getService(BESService.class)));
        mailServerCache = new Cache<MailServerProvider.Key, MailServer>(new MailServerProvider(getServiceRegistry()));
        besGroupCache = new Cache<BESGroup.Id, BESGroup>(new BESGroupProvider(getServiceRegistry().getService(BESGroupService.class)));
        besITPolicyCache = new Cache<BESITPolicy.Id, BESITPolicy>(new BESITPolicyProvider(getServiceRegistry().getService(ITPolicyService.class)));

        logger.info("Checking BES users");

        // GroupConfigId is read only when the GroupConfig table exists; older schemas get no
        // group.
        final boolean withGroups = Utils.hasTable(besSqlServerConnection, "GroupConfig");

        final List<BESUserDBBean.Id> userIds = new ArrayList<BESUserDBBean.Id>(expectedUsers);

        // Counts rows under the same filter so the progress task can be sized before the real
        // query runs.
        String query = "SELECT COUNT(*) FROM UserConfig " + (!de.cyranix.utils.Utils.isEmpty(where) ? "WHERE " + where : "");
        PreparedStatement pstmt = besSqlServerConnection.prepareStatement(query);
        for (int i = 0; i < parameters.length; i++) {
            pstmt.setObject(i + 1, parameters[i]);
        }
        ResultSet resultSetUserCount = pstmt.executeQuery();
        resultSetUserCount.next();

        final int totalUsers = resultSetUserCount.getInt(1);
        resultSetUserCount.close();
        pstmt.close();

        logger.info("processing " + totalUsers + " users from BES database");
        query = getUserConfigQuery(withGroups) + " " + (!de.cyranix.utils.Utils.isEmpty(where) ? "WHERE " + where : "");
        pstmt = besSqlServerConnection.prepareStatement(query);
        for (int i = 0; i < parameters.length; i++) {
            pstmt.setObject(i + 1, parameters[i]);
        }
        final ResultSet resultSet = pstmt.executeQuery();
        int count = 0;
        try {
        // Reserves one progress step per counted user. The loop and the padding below together
        // complete exactly totalUsers steps.
        getProgress().addTask(totalUsers);

        while (resultSet.next()) {
            count++;

            // User ids combine the BES row id with the SQL server, matching the ids in
            // expectedUsers and userLocks.
            final BESUserDBBean.Id userId = new BESUserDBBean.Id(resultSet.getLong("Id"), getBesSqlServer());
            try {
                // wait until no other check is processing this user, then lock it
                synchronized (userLocks) {
                    while (userLocks.contains(userId)) {
                        userLocks.wait();
                    }
                    userLocks.add(userId);
                }
                new PersistenceWrapper<Void>() {
                    protected Void doWork() {
                        try {
                            logger.debug("getting/creating user with id " + userId);
                            // Returns null only when a new user would exceed the license limit;
                            // the row is then skipped.
                            BESUserDBBean besUser = BESUserCheck.this.getBESUser(userIds, userId);
                            if (besUser == null) return null;

                            logger.debug("updating user from BES database");
                            // False means the row had no ServerDN or its server is unknown. Such a
                            // row is not stored, and an existing user found above is neither
                            // updated nor marked deleted.
                            if (!updateUserBean(resultSet, withGroups, besUser)) return null;

                            // A null id marks a bean just created by getBESUser. It receives its
                            // key and the server's push default before it is added, so the checks
                            // below see a stored user.
                            if (besUser.getId() == null) {
                                besUser.setId(userId);
                                besUser.setTrafficPush(besUser.getBESServer().isNewUserPushEnabled());
                                besService.addBESUser(besUser);
                            }

                            logger.debug("processing user " + besUser);

                            // Runs in the listed order on the same BES connection, each check
                            // scoped to this one user.
                            BESDBCheck[] checks = new BESDBCheck[] {
                                    new SyncDeviceMgmtSummaryUpdater(logFactory, besUser),
                                    new SyncDeviceMgmtTable5Updater(logFactory, besUser),
                                    new SyncDeviceMgmtTable3Updater(logFactory, besUser),
                                    new SyncDeviceMgmtTable2Updater(logFactory, besUser),
                                    new SyncDeviceMgmtTable1Updater(logFactory, besUser),
                                    new SyncDeviceMgmtTable6Updater(logFactory, besUser),
                                    new ITAdminQueueCheck(logFactory, besUser)};
                            runBESDBChecks(besSqlServerConnection, checks);

                        } catch (SQLException e) {
                            // Wrapped so the SQLException can leave doWork; it ends the whole
                            // import instead of just this row.
                            throw new RuntimeException(e);
                        } 
                        return null;
                    }

                }.work(getServiceRegistry());
            } catch (HostServiceException e) {
                // Host and mail server lookup failures are logged, and the loop continues with the
                // next row.
                logger.error("error processing user", e);
            } catch (MailServerServiceException e) {
                logger.error("error processing user", e);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            } finally {
                // Releases the lock and wakes every waiting thread so another check can take this
                // user.
                synchronized (userLocks) {
                    userLocks.remove(userId);
                    userLocks.notifyAll();
                }
            }

            // Guards against more rows arriving than were counted, so the progress task never gets
            // more steps than it reserved.
            if (count <= totalUsers) {
                getProgress().doneStep();
            }

            logger.debug("done " + count + " users");
        }
        } finally {
            resultSet.close();
            pstmt.close();
        }
	
	// Pads the progress when fewer rows came back than were counted. Example: 10 counted and 8
	// processed gives two extra steps.
	while (count++ < totalUsers) {
            getProgress().doneStep();
	}
	
        // Every id still in userIds matched no row in this run.
        for (final BESUserDBBean.Id userId : userIds) {
            // user has been deleted

            new PersistenceWrapper<Void>() {
                protected Void doWork() {
                    try {
                        // An ItemNotFoundException here, or from the mailbox DN lookup below,
                        // skips the rest of this user silently.
                        BESUserDBBean userBean = besService.getBESUser(userId.getItemId(), userId.getBesSqlServerId());
                        userBean.setDeleted(true);
                        logger.debug(userBean + " marked as deleted");

                        // Disables mail round trip on the user's server if this user was its round
                        // trip user.
                        checkMailRoundTripUser(userBean, userBean.getBESServer());

                        // Looks for the user now holding the same mailbox DN and adds the old
                        // counters to its own. Example: 5 old CMIMETO plus 3 new gives 8.
                        BESUserDBBean newUser = besService.getBESUserByMailboxDN(userBean.getMailboxDN());
                        newUser.setCICALTO(userBean.getCICALTO() + newUser.getCICALTO());
                        newUser.setCICALFROM(userBean.getCICALFROM() + newUser.getCICALFROM());
                        newUser.setCMIMETO(userBean.getCMIMETO() + newUser.getCMIMETO());
                        newUser.setCMIMEFROM(userBean.getCMIMEFROM() + newUser.getCMIMEFROM());
                        newUser.setMDSTO(userBean.getMDSTO() + newUser.getMDSTO());
                        newUser.setMDSFROM(userBean.getMDSFROM() + newUser.getMDSFROM());
                        newUser.setMISCTO(userBean.getMISCTO() + newUser.getMISCTO());
                        newUser.setMISCFROM(userBean.getMISCFROM() + newUser.getMISCFROM());
                        newUser.setOTASYNCTO(userBean.getOTASYNCTO() + newUser.getOTASYNCTO());
                        newUser.setOTASYNCFROM(userBean.getOTASYNCFROM() + newUser.getOTASYNCFROM());

                        besService.updateBESUser(newUser);
                        logger.info("moved traffic to new user after user has been marked as deleted" + " (" + userBean + " --> " + newUser + ")");
                    } catch (ItemNotFoundException ignored) {
                    }
                    return null;
                }
            }.work(getServiceRegistry());


        }

        logger.info("Checking BESUsers finished");
    }


    /**
     * Returns the stored user, or a new unsaved bean with a null id, or null when adding one would
     * break the license limit.
     */
    private BESUserDBBean getBESUser(List<BESUserDBBean.Id> userIds, BESUserDBBean.Id userId) throws BESServiceException {
        ServiceRegistry serviceRegistry = getServiceRegistry();
        BESService besService = serviceRegistry.getService(BESService.class);
        ConfigService configService = serviceRegistry.getService(ConfigService.class);

        BESUserDBBean besUser;
        try {
            besUser = besService.getBESUser(userId);
            logger.debug("user " + userId + " exists in B*Nator database");
            // Taking the id out of userIds keeps this existing user from being treated as deleted
            // after the loop.
            userIds.remove(userId);
        } catch (ItemNotFoundException e) {
            // The check is strict: with a limit of 100, a count of 100 still lets one more user be
            // added, and only a count above 100 blocks it and sets the USER_COUNT_EXCEEDED flag.
            if (besService.getBESUserCount() > LicenseAndUpdateService.getInstance().getBBCount()) {
                logger.error("could not add user. max number of users for license exceeded");
                try {
                    configService.setValue(ConfigService.ConfigKey.USER_COUNT_EXCEEDED, true);
                } catch (ConfigServiceException exc) {
                    logger.error("could not set config value");
                }
                return null;
            }
            logger.debug("adding new user " + userId);
            besUser = new BESUserDBBean();
        }
        return besUser;
    }

    /**
     * Builds the column list, adding GroupConfigId only when withGroups is set. Columns are read
     * by name in updateUserBean, so their order does not matter. The WHERE clause is appended by
     * the caller.
     */
    private String getUserConfigQuery(boolean withGroups) {
        return new StringBuilder()
                .append("SELECT Id, ServerConfigId, ").append(withGroups ? "GroupConfigId, " : "")
                .append("UserName, DisplayName, PIN, DeviceType, ")
                .append("MailboxSMTPAddr, MailboxDN, ServerDN, ITPolicy2Id, ExtServicesState, KeyDate, ")
                .append("SMIMEEnabled, KeyGenPassword, KeyGenExpiryTime ")
                .append("FROM ").append("UserConfig").toString();
    }

    /**
     * Copies one UserConfig row into the bean. It returns false and leaves the bean untouched when
     * ServerDN is null or empty, or when the row's server is not in the cache.
     */
    private boolean updateUserBean(ResultSet resultSet, boolean withGroups, BESUserDBBean userBean) throws SQLException, ServiceException {
        String serverDN = resultSet.getString("ServerDN");
        if (serverDN == null || "".equals(serverDN)) {
            return false;
        }

        // Captured before setBESServer replaces it, so the round trip check can tell whether the
        // user changed server.
        BESServerDBBean oldBES = userBean.getBESServer();
        BESServerDBBean bes = BESCache.get(new BESServerDBBean.Id(resultSet.getLong("ServerConfigId"), getBesSqlServerId()));
        if (bes == null) {
            return false;
        }

        userBean.setDeleted(false);

        // A NULL GroupConfigId, or a schema without groups, clears any group set before.
        if (withGroups && resultSet.getObject("GroupConfigId") != null) {
            userBean.setBESGroup(besGroupCache.get(new BESGroup.Id(resultSet.getLong("GroupConfigId"), getBesSqlServer())));
        } else {
            userBean.setBESGroup(null);
        }

        userBean.setUserName(resultSet.getString("UserName"));
        userBean.setDisplayName(resultSet.getString("DisplayName"));
        userBean.setPin(resultSet.getString("PIN"));
        userBean.setDeviceType(resultSet.getInt("DeviceType"));
        userBean.setMailboxSMTPAddress(resultSet.getString("MailboxSMTPAddr"));
        userBean.setMailboxDN(resultSet.getString("MailboxDN"));
        userBean.setServerDN(serverDN);
        userBean.setITPolicy(besITPolicyCache.get(new BESITPolicy.Id(resultSet.getLong("ITPolicy2Id"), getBesSqlServer())));
        // Only the value 1 counts as enabled; any other value disables external services. The same
        // rule applies to SMIMEEnabled below.
        userBean.setExtServicesActive(resultSet.getInt("ExtServicesState") == 1);
        userBean.setKeyDate(TimesHelper.getGregorianCalendar(resultSet.getTimestamp("KeyDate")));
        userBean.setSmimeEnabled(resultSet.getInt("SMIMEEnabled") == 1);
        userBean.setKeyGenPassword(resultSet.getString("KeyGenPassword"));
        userBean.setKeyGenExpiryTime(TimesHelper.getGregorianCalendar(resultSet.getTimestamp("KeyGenExpiryTime")));

        userBean.setBESServer(bes);
        // Mail servers are cached per combination of server DN and the BES server's mail store
        // type.
        userBean.setMailServer(mailServerCache.get(new MailServerProvider.Key(serverDN, bes.getMailStoreType())));


        checkMailRoundTripUser(userBean, oldBES);
        return true;
    }

    /**
     * Acts only when the user is the given server's mail round trip user. If that user is deleted
     * or now belongs to a different server, round trip is disabled on the given server and its
     * user is cleared.
     */
    private void checkMailRoundTripUser(BESUserDBBean besUser, BESServerDBBean besServer) {
        if (besServer == null) return;
        if (!besUser.equals(besServer.getMailRoundTripUser())) return;
        if (besUser.isDeleted()) {
            logger.warn("mail roundtrip user got deleted, disabling mail round trip");
        } else if (besUser.getBESServer().equals(besServer)) {
            return;
        } else {
            logger.warn("mail round trip user was moved to a different BES, disabling mail round trip");
        }
        besServer.setMailRoundTripEnabled(false);


        besServer.setMailRoundTripUser(null);
    }

}
