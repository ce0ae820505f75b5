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

/**
 * Service contract for BES SQL databases, BES servers, their users and the statistics, snapshots
 * and license keys kept for them; persistence failures surface as BESServiceException.
 */
public interface BESService {

	public void addBESSqlServer(BESSqlServerDBBean besSqlServer) throws BESServiceException;

	public void updateBESSqlServer(BESSqlServerDBBean besSqlServer) throws BESServiceException;

	public void setBESSqlServerDBValues(Long besSqlServerId, long dbSize, long dbUsed, String dbVersion, String dbState) throws BESServiceException;

	public void deleteBESSqlServer(Long id) throws BESServiceException;

	public BESSqlServerDBBean[] getBESSqlServers() throws BESServiceException;

	/**
	 * Single lookups signal absence with ItemNotFoundException rather than null; array-returning
	 * lookups carry no such exception.
	 */
	public BESSqlServerDBBean getBESSqlServer(Long id) throws BESServiceException, ItemNotFoundException;

	public BESSqlServerDBBean[] getBESSqlServersByHostId(Long hostId) throws BESServiceException;

	/**
	 * Unlike the array lookups by host, this resolves to exactly one database and throws
	 * ItemNotFoundException when the module has none.
	 */
	public BESSqlServerDBBean getBESSqlServerByModuleId(Long moduleId) throws BESServiceException, ItemNotFoundException;
	
	/**
	 * Returns an array, so one host and instance name can match several database entries.
	 */
	public BESSqlServerDBBean[] getBESSqlDB(Long hostId, String instanceName) throws BESServiceException;

	public void setBESSqlServerLoginFailure(Long sqlServerId, boolean value) throws BESServiceException;

	/**
	 * Declares no checked exception, unlike the neighbouring database methods, so callers get no
	 * BESServiceException from it.
	 */
	public long getLastBESUserId(BESSqlServerDBBean bessqlserv);

	public BESSqlServerIdentifier[] getBESSqlServerIdentifier() throws BESServiceException;

	// BlackBerry Enterprise Server

	public void addBESServer(BESServerDBBean besServer) throws BESServiceException;

	public void updateBESServer(BESServerDBBean besServer) throws BESServiceException;

	/**
	 * A BES server is addressed by host id plus server id; the same pair identifies its users and
	 * stats below.
	 */
	public void deleteBESServer(Long hostId, Long besServerId) throws BESServiceException;

	public List<BESServerDBBean.Id> getBESServerIds();

	public BESServerDBBean[] getBESServers() throws BESServiceException;

	public BESServerDBBean[] getActiveBESServers() throws BESServiceException;

	/**
	 * Two overloads reach the same record, one by the composite Id, one by its two parts.
	 */
	public BESServerDBBean getBESServerById(BESServerDBBean.Id besServerId) throws BESServiceException, ItemNotFoundException;

	public BESServerDBBean getBESServerById(Long hostId, Long besServerId) throws BESServiceException, ItemNotFoundException;

	public BESServerDBBean getBESServerByServiceName(String serviceName) throws BESServiceException, ItemNotFoundException;

	public BESServerDBBean getBESServerByHostId(Long hostId) throws BESServiceException, ItemNotFoundException;

	public BESServerDBBean[] getBESServersBySqlServerId(Long besSqlServerId) throws BESServiceException;

	public BESServerDBBean[] getBESServersForMailServer(Long mailServerId) throws BESServiceException;

	/**
	 * Takes the server object rather than an id and declares no checked exception.
	 */
	public BESServerDBBean[] getBESServersForDominoServer(DominoServer dominoServer);

	public int getPendingMessagesForBESServerByUserSum(Long hostId, Long besServerId) throws BESServiceException;

	public void addBESServiceRestart(BESServiceRestart serviceRestart) throws BESServiceException;

	/**
	 * maxResults caps the number of restarts returned.
	 */
	public BESServiceRestart[] getLatestServiceRestarts(BESServerDBBean besServer, int maxResults) throws BESServiceException;

	// BlackBerry Enterprise Server Statistics

	public void addBESServerStats(BESServerStatsDBBean besServerStats) throws BESServiceException;

	/**
	 * Stats queries take a from and to calendar pair for the time window.
	 */
	public BESServerStatsDBBean[] getBESServerStats(Long hostId, Long besServerId, GregorianCalendar from, GregorianCalendar to) throws BESServiceException;

	/**
	 * Removes stats older than the given moment; getBESServerStatsBefore reads the same set, so
	 * reading before deleting keeps the rows available.
	 */
	public void deleteBESServerStats(Long hostId, Long besServerId, GregorianCalendar before) throws BESServiceException;

	public BESServerStatsDBBean[] getBESServerStatsBefore(Long hostId, Long besServerId, GregorianCalendar before) throws BESServiceException;

	public BESServerStatsDBBean getLastBESServerStatsForServer(Long hostId, Long besServerId) throws BESServiceException;

	public void addDailyBESServerStats(ArchivedBESServerStatsDBBean besServerStats) throws BESServiceException;

	public ArchivedBESServerStatsDBBean[] getDailyBESServerStats(Long hostId, Long besServerId, GregorianCalendar from, GregorianCalendar to) throws BESServiceException;

	public void addMonthlyBESServerStats(ArchivedBESServerStatsDBBean besServerStats) throws BESServiceException;

	/**
	 * Monthly queries take plain Calendar bounds while daily ones take GregorianCalendar.
	 */
	public ArchivedBESServerStatsDBBean[] getMonthlyBESServerStats(Long hostId, Long besServerId, Calendar from, Calendar to) throws BESServiceException;

	/**
	 * month selects a whole calendar month; only its month part is expected to matter.
	 */
	public ArchivedBESServerStatsDBBean getAbsoluteBESServerStatsForMonth(Long hostId, Long besServerId, GregorianCalendar month) throws BESServiceException;

	public Date[] getAllBESServerStatsMonths(Long hostId, Long besServerId) throws BESServiceException;

	// BES User Statistics

	public void addDailyBESUserStats(BESUserStatsDBBean besUserStats) throws BESServiceException;

	public void addMonthlyBESUserStats(BESUserStatsDBBean besUserStats) throws BESServiceException;

	/**
	 * Deletes daily user stats for all servers older than before; there is no server filter.
	 */
	public void deleteDailyBESUserStats(GregorianCalendar before) throws BESServiceException;

	public String[] getAllBESUserStatsMonths(Long hostId, Long besServerId) throws BESServiceException;

	/**
	 * The month is passed as a String here, matching the strings returned by
	 * getAllBESUserStatsMonths.
	 */
	public BESUserStatsDBBean getBESUserStatsForMonthAndYear(Long hostId, Long besServerId, String monthAndYear) throws BESServiceException;

	/**
	 * Kept for compatibility; prefer the overload taking a BESUserDBBean.Id.
	 */
	@Deprecated
	public BESUserStatsDBBean[] getDailyBESUserStats(Long hostId, Long besServerId, GregorianCalendar from, GregorianCalendar to) throws BESServiceException;

	public BESUserStatsDBBean[] getDailyBESUserStats(BESUserDBBean.Id userId, GregorianCalendar from, GregorianCalendar to) throws BESServiceException;

	public BESUserStatsDBBean[] getDailyBESUserStatsForServer(Long hostId, Long besServerId, GregorianCalendar day) throws BESServiceException;

	public BESUserStatsDBBean[] getMonthlyBESUserStats(Long hostId, Long besServerId, Calendar from, Calendar to) throws BESServiceException;

	/**
	 * Takes a user object and a Date, declares no checked exception; the other overload keys by
	 * host and server ids.
	 */
	public BESUserStatsDBBean getAbsolutBESUserStatsForMonth(BESUserDBBean user, Date month);

	public BESUserStatsDBBean getAbsolutBESUserStatsForMonth(Long hostId, Long besServerId, Calendar month) throws BESServiceException;

	public BESUserStatsDBBean getLastDailyBESUserStatsBefore(BESUserDBBean.Id userId, Calendar before) throws BESServiceException;

	public int getBESUserCountForServer(Long hostId, Long besServerId) throws BESServiceException;

	public int getPendingUserCountForServer(Long hostId, Long besServerId) throws BESServiceException;

	public int getWithoutPINUserCountForServer(Long hostId, Long besServerId) throws BESServiceException;

	// BlackBerry Enterprise Server Users

	public void addBESUser(BESUserDBBean besUser) throws BESServiceException;

	public void updateBESUser(BESUserDBBean besUser) throws BESServiceException;

	/**
	 * Every counter and timestamp is written in one call for the user identified by host and
	 * server id.
	 */
	public void setBESUserMsgStats(Long hostId, Long besServerId, GregorianCalendar lastLogon, long msgsSent, long msgsFwd, long msgsPending, long msgsFailed, long msgsRead,
			long msgsDeleted, GregorianCalendar lastMsgSent, GregorianCalendar lastMsgFwd) throws BESServiceException;

	public void setBESUserLastContactTime(Long hostId, Long besServerId, GregorianCalendar lastContactTime) throws BESServiceException;

	/**
	 * All traffic totals are set together; pass every value, not only the changed ones.
	 */
	public void setBESUserTrafficStats(Long hostId, Long besServerId, long totalTrafficIncoming, long totalTrafficOutgoing, long totalTrafficRemote, long totalTrafficDaily,
			long totalTrafficMonthly, long totalTrafficLimitSize, long totalTrafficWarningSize, long totalTrafficReservedSize, long totalTrafficUnused,
			long totalTrafficOther) throws BESServiceException;

	public void deleteBESUser(Long hostId, Long besServerId) throws BESServiceException;

	public void setLastTrafficExceeded(Long hostId, Long besServerId, GregorianCalendar gCal) throws BESServiceException;

	public void setLastMDSDisable(Long hostId, Long besServerId, GregorianCalendar gCal) throws BESServiceException;

	/**
	 * Acts on every user at once with no filter.
	 */
	public void setAllUsersLanguageToStandard() throws BESServiceException;

	public String getBESUserIdentifier(BESUserDBBean user) throws ItemNotFoundException;
	
	public BESUserDBBean[] getTrafficPushUsers() throws BESServiceException;

	public List<BESUserDBBean.Id> getBESUserIdsByDatabase(BESSqlServerDBBean sqlServer);

	// BlackBerry Enterprise Server Users and Filtering

	public int getBESUserCountByServer(Long sqlserverID, Long besUserID) throws BESServiceException;

	/**
	 * The restrictions returned describe what counts as pending, so callers can build matching
	 * filters for getBESUsers.
	 */
	public BESUserFilterRestriction[] getPendingBESUserCountRestrictions();

	public int getPendingBESUserCount(BESServerDBBean besServer) throws BESServiceException;

	/**
	 * Same as above for users without a PIN.
	 */
	public BESUserFilterRestriction[] getBESUserWithoutPinRestrictions();

	public int getBESUserWithoutPinCount(BESServerDBBean besServer) throws BESServiceException;

	public BESUserDBBean getBESUserByPin(String pin) throws BESServiceException;

	public List<BESUserDBBean> getBESUsersWithActiveEA() throws BESServiceException;

	public long getMonthlyTrafficForUser(Long hostId, Long besServerId, GregorianCalendar month) throws BESServiceException;

	//Field-Queries
	public String[] getClientVersions() throws BESServiceException;
	public String[] getApplications() throws BESServiceException;
	public String[] getDeviceTypes() throws BESServiceException;
	public String[] getHomeNetworks() throws BESServiceException;
	public String[] getHandheldVersions() throws BESServiceException;
	//BESUser-Counts
	public int getBESUserCount() throws BESServiceException;
	public int getActiveBESUserCountForMailServer(Long mailServerID) throws BESServiceException;
	public int getActiveBESUserCount(Long sqlServerID, Long besUserID) throws BESServiceException;
	//Simple get
	public BESUserDBBean getBESUser(Long hostId, Long besServerId) throws BESServiceException, ItemNotFoundException;
	public BESUserDBBean getBESUser(BESUserDBBean.Id besUserId) throws ItemNotFoundException;
	public BESUserDBBean getBESUserByMailboxDN(String mailboxDN) throws BESServiceException, ItemNotFoundException;
	public BESUserDBBean getBESUserByMailboxSMTPAddr(String mailboxSMTPAddr) throws BESServiceException, ItemNotFoundException;
	public BESUserDBBean getBESUserByMailboxSMTPAddrAndBesId(Long besServerID, Long sqlServerID, String mailboxSMTPAddr)
			throws BESServiceException, ItemNotFoundException;
	public BESUserDBBean getBESUserByDisplayName(Long besServerID, Long sqlServerID, String displayName)
			throws ItemNotFoundException, BESServiceException;
	public BESUserDBBean getBESUserByUserName(String username, Long mailserverId, Long besId) throws ItemNotFoundException, BESServiceException;
	public BESUserDBBean getBESUserByUserName(String username) throws ItemNotFoundException, BESServiceException;

	public String getHostnameByModuleId(Long moduleId) throws BESServiceException;

	public String[] getEmailDomains() throws BESServiceException;

	public DeviceVersionDBBean[] getDeviceVersions() throws BESServiceException;

	// BESSnapshots

	public BESSnapshotDBBean getDailyBESSnapshot(Long hostId, Long besServerId, GregorianCalendar day) throws BESServiceException, ItemNotFoundException;

	public BESSnapshotDBBean[] getDailyBESSnapshots(Long hostId, Long besServerId) throws BESServiceException;

	public void addBESSnapshot(BESSnapshotDBBean besSnapshot) throws BESServiceException;

	public void deleteBESSnapshot(Long besSnapshotId) throws BESServiceException;

	// BESLicenseKeys
	
	public void addLicenseKey(BESLicenseKey key) throws BESServiceException;

	public BESLicenseKey[] getLicenseKeys() throws BESServiceException;

	public BESLicenseKey[] getLicenseKeys(BESSqlServerDBBean sqldb) throws BESServiceException;

	public void deleteLicenseKey(BESLicenseKey key) throws BESServiceException;

	/**
	 * Build a filter here, add restrictions, then pass it to getBESUsers, getBESUserIterable,
	 * getBESUsersIterator or getBESUserCount.
	 */
	public BESUserFilter createBESUserFilter();

	public List<BESUserDBBean> getBESUsers(BESUserFilter filter) throws BESServiceException;

	/**
	 * Iterable and Iterator variants take no checked exception, unlike the list form.
	 */
	public Iterable<BESUserDBBean> getBESUserIterable(BESUserFilter filter);
	
	public Iterator<BESUserDBBean> getBESUsersIterator(BESUserFilter filter);

	public int getBESUserCount(BESUserFilter filter) throws BESServiceException;
	
}
