/*
 * Declares the storage and query contract for BlackBerry Enterprise Server data: SQL server
 * databases, BES servers and their service restarts, raw, daily and monthly statistics, users with
 * their message and traffic counters, snapshots and license keys. Servers, users and their
 * statistics are addressed by their own id paired with a SQL server id, given either as two Long
 * arguments or as a composite Id object. Several lookups of one item declare ItemNotFoundException
 * besides BESServiceException, while lookups of many return arrays or lists. User queries use a
 * BESUserFilter from createBESUserFilter, filled with BESUserFilterRestriction objects and passed
 * to getBESUsers, getBESUserIterable, getBESUsersIterator or getBESUserCount.
 */
package de.cyranix.services.bes;

import de.cyranix.db.materials.BESSnapshotDBBean;
import de.cyranix.db.materials.DeviceVersionDBBean;
import de.cyranix.db.materials.identifier.BESSqlServerIdentifier;
import de.cyranix.materials.BESSqlServerDBBean;
import de.cyranix.materials.bes.ArchivedBESServerStatsDBBean;
import de.cyranix.materials.bes.BESLicenseKey;
import de.cyranix.materials.bes.BESServerDBBean;
import de.cyranix.materials.bes.BESServerStatsDBBean;
import de.cyranix.materials.bes.BESServiceRestart;
import de.cyranix.materials.bes.BESUserDBBean;
import de.cyranix.materials.bes.BESUserStatsDBBean;
import de.cyranix.materials.domino.DominoServer;
import de.cyranix.services.ItemNotFoundException;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;

public interface BESService {

	public void addBESSqlServer(BESSqlServerDBBean besSqlServer) throws BESServiceException;

	public void updateBESSqlServer(BESSqlServerDBBean besSqlServer) throws BESServiceException;

	/**
	 * Sizes are primitive longs, so they cannot be passed as null, and the row is picked by
	 * sqlServerId alone.
	 */
	public void setBESSqlServerDBValues(Long sqlServerId, long dbSize, long logSize, String dbFileName, String logFileName) throws BESServiceException;

	public void deleteBESSqlServer(Long id) throws BESServiceException;

	public BESSqlServerDBBean[] getBESSqlServers() throws BESServiceException;

	/**
	 * Unlike getBESSqlServersByHostId, which returns an array, this single-id lookup also declares
	 * ItemNotFoundException, so the absent case must be handled apart from BESServiceException.
	 */
	public BESSqlServerDBBean getBESSqlServer(Long id) throws BESServiceException, ItemNotFoundException;

	public BESSqlServerDBBean[] getBESSqlServersByHostId(Long hostId) throws BESServiceException;

	/**
	 * A module id selects one SQL server; setBESSqlServerLoginFailure and getHostnameByModuleId
	 * use the same module id key.
	 */
	public BESSqlServerDBBean getBESSqlServerByModuleId(Long moduleId) throws BESServiceException, ItemNotFoundException;
	
	/**
	 * Returns an array, so one host and database name can match several database entries.
	 */
	public BESSqlServerDBBean[] getBESSqlDB(Long hostId, String dbName) throws BESServiceException;

	public void setBESSqlServerLoginFailure(Long moduleId, boolean loginFailure) throws BESServiceException;

	/**
	 * Takes the whole SQL server bean, returns a primitive long and declares no checked exception,
	 * unlike the id-based methods around it.
	 */
	public long getLastBESUserId(BESSqlServerDBBean bessqlserv);

	public BESSqlServerIdentifier[] getBESSqlServerIdentifier() throws BESServiceException;

	// BlackBerry Enterprise Server

	public void addBESServer(BESServerDBBean besServer) throws BESServiceException;

	public void updateBESServer(BESServerDBBean besServer) throws BESServiceException;

	/**
	 * A BES server is addressed by its server id plus its SQL server id; a user likewise by its
	 * user id plus its SQL server id.
	 */
	public void deleteBESServer(Long besServerId, Long besSqlServerId) throws BESServiceException;

	/**
	 * Returns only composite Id objects and declares no checked exception; each Id fits the
	 * getBESServerById overload that takes a BESServerDBBean.Id.
	 */
	public List<BESServerDBBean.Id> getBESServerIds();

	public BESServerDBBean[] getBESServers() throws BESServiceException;

	public BESServerDBBean[] getActiveBESServers() throws BESServiceException;

	public BESServerDBBean getBESServerById(BESServerDBBean.Id besServerId) throws BESServiceException, ItemNotFoundException;

	/**
	 * Same lookup as the Id overload, with the two key parts passed separately; both are Long, so
	 * swapping them still compiles.
	 */
	public BESServerDBBean getBESServerById(Long besServerId, Long besSqlServerId) throws BESServiceException, ItemNotFoundException;

	public BESServerDBBean getBESServerByServiceName(String serviceName) throws BESServiceException, ItemNotFoundException;

	public BESServerDBBean getBESServerByHostId(Long hostId) throws BESServiceException, ItemNotFoundException;

	public BESServerDBBean[] getBESServersBySqlServerId(Long besSqlServerId) throws BESServiceException;

	/**
	 * Mail servers are given by id here, while getBESServersForDominoServer takes a DominoServer
	 * object and declares no checked exception.
	 */
	public BESServerDBBean[] getBESServersForMailServer(Long mailServerId) throws BESServiceException;

	public BESServerDBBean[] getBESServersForDominoServer(DominoServer dominoServer);

	/**
	 * Returns an int total for one server, keyed by server id plus SQL server id.
	 */
	public int getPendingMessagesForBESServerByUserSum(Long besServerId, Long besSqlServerId) throws BESServiceException;

	public void addBESServiceRestart(BESServiceRestart serviceRestart) throws BESServiceException;

	/**
	 * maxResults caps how many restart entries come back for the given server bean.
	 */
	public BESServiceRestart[] getLatestServiceRestarts(BESServerDBBean besServer, int maxResults) throws BESServiceException;

	// BlackBerry Enterprise Server Statistics

	public void addBESServerStats(BESServerStatsDBBean besServerStats) throws BESServiceException;

	/**
	 * Stats queries take a start and end calendar pair for the time window.
	 */
	public BESServerStatsDBBean[] getBESServerStats(Long besServerId, Long besSqlServerId, GregorianCalendar start, GregorianCalendar end) throws BESServiceException;

	/**
	 * Deletes raw stats of one server older than the cutoff; getBESServerStatsBefore takes the
	 * same key and cutoff.
	 */
	public void deleteBESServerStats(Long besServerId, Long besSqlServerId, GregorianCalendar before) throws BESServiceException;

	public BESServerStatsDBBean[] getBESServerStatsBefore(Long besServerId, Long besSqlServerId, GregorianCalendar before) throws BESServiceException;

	public BESServerStatsDBBean getLastBESServerStatsForServer(Long besServerId, Long besSqlServerId) throws BESServiceException;

	/**
	 * Daily and monthly archives share the ArchivedBESServerStatsDBBean type, with a separate add
	 * and get method for each.
	 */
	public void addDailyBESServerStats(ArchivedBESServerStatsDBBean besServerStats) throws BESServiceException;

	public ArchivedBESServerStatsDBBean[] getDailyBESServerStats(Long besServerId, Long besSqlServerId, GregorianCalendar start, GregorianCalendar end) throws BESServiceException;

	public void addMonthlyBESServerStats(ArchivedBESServerStatsDBBean besServerStats) throws BESServiceException;

	/**
	 * Monthly queries take plain Calendar bounds, while the daily ones require GregorianCalendar.
	 */
	public ArchivedBESServerStatsDBBean[] getMonthlyBESServerStats(Long besServerId, Long besSqlServerId, Calendar start, Calendar end) throws BESServiceException;

	public ArchivedBESServerStatsDBBean getAbsoluteBESServerStatsForMonth(Long besServerId, Long besSqlServerId, GregorianCalendar month) throws BESServiceException;

	/**
	 * Returns the months as Date values; the user counterpart getAllBESUserStatsMonths returns
	 * Strings.
	 */
	public Date[] getAllBESServerStatsMonths(Long besServerId, Long besSqlServerId) throws BESServiceException;

	// BES User Statistics

	public void addDailyBESUserStats(BESUserStatsDBBean besUserStats) throws BESServiceException;

	public void addMonthlyBESUserStats(BESUserStatsDBBean besUserStats) throws BESServiceException;

	/**
	 * Takes no user or server id, so the cutoff is not narrowed to any one user.
	 */
	public void deleteDailyBESUserStats(GregorianCalendar before) throws BESServiceException;

	public String[] getAllBESUserStatsMonths(Long besUserId, Long besSqlServerId) throws BESServiceException;

	/**
	 * monthAndYear is a String, the same type as the entries of getAllBESUserStatsMonths; no
	 * ItemNotFoundException is declared.
	 */
	public BESUserStatsDBBean getBESUserStatsForMonthAndYear(Long besUserId, Long besSqlServerId, String monthAndYear) throws BESServiceException;

	/**
	 * Deprecated; the next overload takes the same time window with the user's composite Id
	 * instead of two Long ids.
	 */
	@Deprecated
	public BESUserStatsDBBean[] getDailyBESUserStats(Long besUserId, Long besSqlServerId, GregorianCalendar start, GregorianCalendar end) throws BESServiceException;

	public BESUserStatsDBBean[] getDailyBESUserStats(BESUserDBBean.Id userId, GregorianCalendar start, GregorianCalendar end) throws BESServiceException;

	public BESUserStatsDBBean[] getDailyBESUserStatsForServer(Long besServerId, Long besSqlServerId, GregorianCalendar beforeDate) throws BESServiceException;

	public BESUserStatsDBBean[] getMonthlyBESUserStats(Long besUserId, Long besSqlServerId, Calendar start, Calendar end) throws BESServiceException;

	/**
	 * Takes a user object and a Date, declares no checked exception; the other overload keys by
	 * user and SQL server ids.
	 */
	public BESUserStatsDBBean getAbsolutBESUserStatsForMonth(BESUserDBBean user, Date month);

	public BESUserStatsDBBean getAbsolutBESUserStatsForMonth(Long besUserId, Long besSqlServerId, Calendar month) throws BESServiceException;

	/**
	 * Uses a plain Calendar cutoff together with the composite user Id.
	 */
	public BESUserStatsDBBean getLastDailyBESUserStatsBefore(BESUserDBBean.Id userId, Calendar before) throws BESServiceException;

	/**
	 * Same parameters as getBESUserCountByServer, getPendingUserCountForServer and
	 * getWithoutPINUserCountForServer; each returns an int count for one server.
	 */
	public int getBESUserCountForServer(Long besServerId, Long besSqlServerId) throws BESServiceException;

	public int getPendingUserCountForServer(Long besServerId, Long besSqlServerId) throws BESServiceException;

	public int getWithoutPINUserCountForServer(Long besServerId, Long besSqlServerId) throws BESServiceException;

	// BlackBerry Enterprise Server Users

	public void addBESUser(BESUserDBBean besUser) throws BESServiceException;

	public void updateBESUser(BESUserDBBean besUser) throws BESServiceException;

	/**
	 * Every counter and timestamp is written in one call for the user identified by user and SQL
	 * server id.
	 */
	public void setBESUserMsgStats(Long userId, Long besSqlServerId, GregorianCalendar msgsSetTime, long msgsForwarded, long msgsSent, long msgsPending, long msgsExpired, long msgsFiltered,
			long msgsFailed, GregorianCalendar lastMsgFwdTime, GregorianCalendar lastMsgSentTime) throws BESServiceException;

	/**
	 * Writes only the last contact time, keyed like setBESUserMsgStats.
	 */
	public void setBESUserLastContactTime(Long userId, Long besSqlServerId, GregorianCalendar lastContactTime) throws BESServiceException;

	/**
	 * Counters come in TO/FROM pairs for five channels, all primitive longs; so many same-typed
	 * parameters make swapped arguments compile unnoticed.
	 */
	public void setBESUserTrafficStats(Long userId, Long besSqlServerId, long CICALTO, long CICALFROM, long CMIMETO, long CMIMEFROM,
			long MDSTO, long MDSFROM, long OTASYNCTO, long OTASYNCFROM, long MISCTO,
			long MISCFROM) throws BESServiceException;

	public void deleteBESUser(Long besUserId, Long besSqlServerId) throws BESServiceException;

	public void setLastTrafficExceeded(Long besUserId, Long besSqlServerId, GregorianCalendar time) throws BESServiceException;

	public void setLastMDSDisable(Long besUserId, Long besSqlServerId, GregorianCalendar time) throws BESServiceException;

	/**
	 * Takes no argument that narrows it to one user or server.
	 */
	public void setAllUsersLanguageToStandard() throws BESServiceException;

	/**
	 * Declares only ItemNotFoundException, not BESServiceException.
	 */
	public String getBESUserIdentifier(BESUserDBBean user) throws ItemNotFoundException;
	
	public BESUserDBBean[] getTrafficPushUsers() throws BESServiceException;

	public List<BESUserDBBean.Id> getBESUserIdsByDatabase(BESSqlServerDBBean sqlServer);

	// BlackBerry Enterprise Server Users and Filtering

	public int getBESUserCountByServer(Long besServerId, Long besSqlServerId) throws BESServiceException;

	/**
	 * Returns the restrictions as an array, which fits
	 * BESUserFilter.add(BESUserFilterRestriction...); getPendingBESUserCount gives the count for
	 * one server bean.
	 */
	public BESUserFilterRestriction[] getPendingBESUserCountRestrictions();

	public int getPendingBESUserCount(BESServerDBBean besServer) throws BESServiceException;

	public BESUserFilterRestriction[] getBESUserWithoutPinRestrictions();

	public int getBESUserWithoutPinCount(BESServerDBBean besServer) throws BESServiceException;

	/**
	 * Unlike most single-user lookups, declares no ItemNotFoundException.
	 */
	public BESUserDBBean getBESUserByPin(String pin) throws BESServiceException;

	public List<BESUserDBBean> getBESUsersWithActiveEA() throws BESServiceException;

	/**
	 * Returns a primitive long total for the user in the given month.
	 */
	public long getMonthlyTrafficForUser(Long besUserId, Long sqlServerId, GregorianCalendar month) throws BESServiceException;

	//Field-Queries
	public String[] getClientVersions() throws BESServiceException;
	public String[] getApplications() throws BESServiceException;
	public String[] getDeviceTypes() throws BESServiceException;
	public String[] getHomeNetworks() throws BESServiceException;
	public String[] getHandheldVersions() throws BESServiceException;
	//BESUser-Counts
	public int getBESUserCount() throws BESServiceException;
	public int getActiveBESUserCountForMailServer(Long mailServerID) throws BESServiceException;
	/**
	 * Keyed by server id plus SQL server id, whereas getActiveBESUserCountForMailServer keys by
	 * mail server id alone.
	 */
	public int getActiveBESUserCount(Long besServerId, Long besSqlServerId) throws BESServiceException;
	//Simple get
	public BESUserDBBean getBESUser(Long besUserId, Long besSqlServerId) throws BESServiceException, ItemNotFoundException;
	/**
	 * Composite-Id overload; declares only ItemNotFoundException.
	 */
	public BESUserDBBean getBESUser(BESUserDBBean.Id besUserId) throws ItemNotFoundException;
	public BESUserDBBean getBESUserByMailboxDN(String mailboxDN) throws BESServiceException, ItemNotFoundException;
	public BESUserDBBean getBESUserByMailboxSMTPAddr(String mailboxSMTPAddr) throws BESServiceException, ItemNotFoundException;
	/**
	 * Argument order: besSqlServerId comes before besServerId here and in getBESUserByDisplayName,
	 * but after it in getBESUserByUserName; all are Long, so a swap compiles.
	 */
	public BESUserDBBean getBESUserByMailboxSMTPAddrAndBesId(Long besSqlServerId, Long besServerId, String mailboxSMTPAddr)
			throws BESServiceException, ItemNotFoundException;
	public BESUserDBBean getBESUserByDisplayName(Long besSqlServerId, Long besServerId, String displayName)
			throws ItemNotFoundException, BESServiceException;
	public BESUserDBBean getBESUserByUserName(String username, Long besServerId, Long besSqlServerId) throws ItemNotFoundException, BESServiceException;
	/**
	 * Looks up by username alone, without any server ids.
	 */
	public BESUserDBBean getBESUserByUserName(String username) throws ItemNotFoundException, BESServiceException;

	public String getHostnameByModuleId(Long moduleId) throws BESServiceException;

	public String[] getEmailDomains() throws BESServiceException;

	public DeviceVersionDBBean[] getDeviceVersions() throws BESServiceException;

	// BESSnapshots

	public BESSnapshotDBBean getDailyBESSnapshot(Long besSqlServerId, Long besServerId, GregorianCalendar day) throws BESServiceException, ItemNotFoundException;

	public BESSnapshotDBBean[] getDailyBESSnapshots(Long besSqlServerId, Long besServerId) throws BESServiceException;

	public void addBESSnapshot(BESSnapshotDBBean besSnapshot) throws BESServiceException;

	/**
	 * Deletes by the snapshot's own id, not by the server key.
	 */
	public void deleteBESSnapshot(Long besSnapshotId) throws BESServiceException;

	// BESLicenseKeys
	
	public void addLicenseKey(BESLicenseKey key) throws BESServiceException;

	public BESLicenseKey[] getLicenseKeys() throws BESServiceException;

	/**
	 * Narrows getLicenseKeys to one SQL server database.
	 */
	public BESLicenseKey[] getLicenseKeys(BESSqlServerDBBean sqldb) throws BESServiceException;

	public void deleteLicenseKey(BESLicenseKey key) throws BESServiceException;

	public BESUserFilter createBESUserFilter();

	/**
	 * Returns the whole matching list, whereas getBESUserIterable and getBESUsersIterator hand out
	 * results one at a time and declare no checked exception.
	 */
	public List<BESUserDBBean> getBESUsers(BESUserFilter filter) throws BESServiceException;

	public Iterable<BESUserDBBean> getBESUserIterable(BESUserFilter filter);
	
	public Iterator<BESUserDBBean> getBESUsersIterator(BESUserFilter filter);

	/**
	 * Counts with the same filter type as getBESUsers, which makes it usable alongside
	 * setFirstResult and setMaxResults for paging.
	 */
	public int getBESUserCount(BESUserFilter filter) throws BESServiceException;
	
}
