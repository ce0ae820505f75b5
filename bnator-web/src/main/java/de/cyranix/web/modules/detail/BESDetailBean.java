/*
 * Holds the data shown for one BES server on a detail page, as a mutable bean. It carries ids,
 * host and SQL host records, user counts, state picture names, log and thread data, linked
 * servers, sub-detail beans and an integer display mode for each page section. Nearly every member
 * is a plain getter and setter pair filled by outside code. The only computed values are the
 * current, hourly and daily message figures and the active user count. Current figures read the
 * single stats snapshot, while hourly and daily figures subtract the first element of the lastHour
 * or today stats array from its last element. Nothing here loads data, so callers must fill the
 * arrays and counts before reading those derived getters.
 */
package de.cyranix.web.modules.detail;

import de.cyranix.db.materials.HangingThreadDBBean;
import de.cyranix.materials.HostDBBean;
import de.cyranix.materials.IMServerDBBean;
import de.cyranix.materials.RouterDBBean;
import de.cyranix.materials.bes.BESServerDBBean;
import de.cyranix.materials.bes.BESServerStatsDBBean;
import de.cyranix.materials.bes.BESServiceRestart;
import de.cyranix.materials.bes.MDSServerDBBean;
import de.cyranix.web.tags.DominoTasks;

/**
 * No setter validates or copies its argument; each stores the passed reference or value as is,
 * null included.
 */
public class BESDetailBean {
	/**
	 * Boxed, so it stays null until setBesServerId is called; nothing in this class reads it.
	 */
	private Long besServerId;
	private Long besSqlServerId;
	private String hostName;
	/**
	 * Together with pendingBesUsers and besUsersWithoutPin this feeds getActiveUserCount, which
	 * subtracts the other two from this total.
	 */
	private long besUsers;
	private long pendingBesUsers;
	private long besUsersWithoutPin;
	private BESServerDBBean besServerDBBean;
	/**
	 * Created empty in the constructor, so the getCurrent* methods fall back to their defaults
	 * only after a caller sets this to null.
	 */
	private BESServerStatsDBBean currentBesServerStatsDBBean;
	/**
	 * Stored and returned only; none of the derived message getters read this array.
	 */
	private BESServerStatsDBBean[] besServerStatsDBBean;
	/**
	 * Only the first and last elements are read, by the getHourly* methods; anything in between
	 * does not affect their results.
	 */
	private BESServerStatsDBBean[] lastHourbesServerStatsDBBean;
	/**
	 * Read the same way as lastHourbesServerStatsDBBean, but by the getToday* methods.
	 */
	private BESServerStatsDBBean[] todayBesServerStatsDBBean;
	private HostDBBean hostDBBean;
	private HostDBBean sqlHostDBBean;
	/**
	 * The *StatePic strings are stored exactly as set; this class does not choose or check them.
	 */
	private String sqlHostStatusPic;
	private String userCountStatePic;
	private String pendingMsgsStatePic;
	private String freeLicensesStatePic;
	private String failedMsgsStatePic;
	private String logFileEntryCountStatePic;
	private long logFileEntryCount;
	private int dominoLogEntryCount;
	private boolean dominoReplicationMonitoring;
	private long hangingThreadsCount;
	private MailDetailBean[] mailDetailBeans;
	private String[] logFilter;
	private BESServiceRestart[] restarts;
	private HangingThreadDBBean[] hangingThreads;
	private boolean updatesAvailable = false;
	/**
	 * Set independently and not tied to getCurrentPendingMessages, which reads the stats snapshot
	 * instead.
	 */
	private int pendingMessages;
	private IMServerDBBean imServer;
	private MDSServerDBBean[] mdsServers;
	private RouterDBBean router;
	private boolean admin = false;
	private String pingStatePic;

	private BESServerDBBean[] failoverTargets;

	private BESReportsBean reports;

	private HostDetailBean hostDetails;
	
	private ServicesDetailBean servicesDetails;

	private HarddiskDetailBean harddiskDetails;
	
	private DominoTasks dominoTasks;
	
	// display modes of the detail page sections
	private int showHostInfo=1;
	/**
	 * These defaults, with showHostInfo above, fall into three groups: 1 for host and messaging
	 * sections, 2 for MDS, calendar, WER, reporting, router, MDS server and IM server, and 3 for
	 * BES info, services, restarts, disks and failover; nothing in this class interprets the
	 * numbers.
	 */
	private int showMessagingStats=1;
	private int showAvgMessagingStats=1;
	private int showTotalMessagingStats=1;
	private int showSrpStatus=1;
	private int showMdsStats=2;
	private int showWCalStats=2;
	private int showWerStats=2;	
	private int showReporting=2;
	private int showRouter=2;
	private int showMdsServer=2;
	private int showIMServer=2;
	private int showBESInfo=3;	
	private int showServiceInfo=3;
	private int showServiceRestarts=3;
	private int showHarddiscInfo=3;
	private int showFailover=3;
	
	

	/**
	 * Defaults to false, and no other member of this class reads it.
	 */
	private boolean showOnlyFailedAffectedHosts;

	
	
	


	public boolean isShowOnlyFailedAffectedHosts() {
		return showOnlyFailedAffectedHosts;
	}

	public void setShowOnlyFailedAffectedHosts(boolean showOnlyFailedAffectedHosts) {
		this.showOnlyFailedAffectedHosts = showOnlyFailedAffectedHosts;
	}

	/**
	 * hostName starts as an empty string, so getHostName returns non-null until a setter passes
	 * null, and the stats snapshot is created so the getCurrent* methods have an object to read.
	 */
	public BESDetailBean()
	{
		hostName="";
		currentBesServerStatsDBBean = new BESServerStatsDBBean();	
	}


	public Long getBesServerId() {
		return besServerId;
	}

	public void setBesServerId(Long besServerId) {
		this.besServerId = besServerId;
	}

	public Long getBesSqlServerId() {
		return besSqlServerId;
	}

	public void setBesSqlServerId(Long besSqlServerId) {
		this.besSqlServerId = besSqlServerId;
	}
	
	public String getHostName() {
		return hostName;
	}

	public void setHostName(String hostName) {
		this.hostName = hostName;
	}


	public long getBesUsers() {
		return besUsers;
	}

	public void setBesUsers(long besUsers) {
		this.besUsers = besUsers;
	}

	public BESServerDBBean getBesServerDBBean() {
		return besServerDBBean;
	}

	public void setBesServerDBBean(BESServerDBBean besServerDBBean) {
		this.besServerDBBean = besServerDBBean;
	}

	public BESServerStatsDBBean getCurrentBesServerStatsDBBean() {
		return currentBesServerStatsDBBean;
	}

	public void setCurrentBesServerStatsDBBean(
			BESServerStatsDBBean currentBesServerStatsDBBean) {
		this.currentBesServerStatsDBBean = currentBesServerStatsDBBean;
	}

	public HostDBBean getSqlHostDBBean() {
		return sqlHostDBBean;
	}

	public void setSqlHostDBBean(HostDBBean sqlHostDBBean) {
		this.sqlHostDBBean = sqlHostDBBean;
	}

	public String getUserCountStatePic() {
		return userCountStatePic;
	}

	public void setUserCountStatePic(String userCountStatePic) {
		this.userCountStatePic = userCountStatePic;
	}

	/**
	 * Returns -1 only when the snapshot was set to null. The other getCurrent* methods return 0 in
	 * that case, so pending messages is the only figure where a missing snapshot differs from a
	 * zero reading.
	 */
	public long getCurrentPendingMessages() {
		long pendingMsgs = -1;
		
		if (null != currentBesServerStatsDBBean)
			pendingMsgs = currentBesServerStatsDBBean.getMsgsPending();
		
		return pendingMsgs;
	}
	
	/**
	 * Returns 0 both when the snapshot is null and when it holds zero, so the two cases look the
	 * same to a caller.
	 */
	public long getCurrentForwardedMessages() {
		long forwardedMessages = 0;
		
		if (null != currentBesServerStatsDBBean)
			forwardedMessages = currentBesServerStatsDBBean.getMsgsForwarded();
		
		return forwardedMessages;
	}
	
	public long getCurrentFailedMessages() {
		long failedMessages = 0;
		
		if (null != currentBesServerStatsDBBean)
			failedMessages = currentBesServerStatsDBBean.getMsgsFailed();
		
		return failedMessages;
	}
	
	public long getCurrentSentMessages() {
		long sentMessages = 0;
		
		if (null != currentBesServerStatsDBBean)
			sentMessages = currentBesServerStatsDBBean.getMsgsSent();
		
		return sentMessages;
	}	

	/**
	 * Computes last minus first over lastHourbesServerStatsDBBean, or returns -1 when the array is
	 * null or empty. For example, 4 pending in the first element and 3 in the last also gives -1,
	 * which matches the "no data" value, and a one-element array gives 0.
	 */
	public long getHourlyPendingMessages() {
		long pendingMsgs = -1;
		
		if (null != lastHourbesServerStatsDBBean && lastHourbesServerStatsDBBean.length > 0)
			pendingMsgs = lastHourbesServerStatsDBBean[lastHourbesServerStatsDBBean.length - 1].getMsgsPending() - lastHourbesServerStatsDBBean[0].getMsgsPending();
		
		return pendingMsgs;
	}
	
	/**
	 * Only the two end elements count: with msgsForwarded of 120 first, 135 in the middle and 150
	 * last, the result is 150 - 120 = 30.
	 */
	public long getHourlyForwardedMessages() {
		long forwardedMessages = 0;
		
		if (null != lastHourbesServerStatsDBBean && lastHourbesServerStatsDBBean.length > 0)
			forwardedMessages = lastHourbesServerStatsDBBean[lastHourbesServerStatsDBBean.length - 1].getMsgsForwarded() - lastHourbesServerStatsDBBean[0].getMsgsForwarded();
		
		return forwardedMessages;
	}
	
	/**
	 * Same end-minus-start rule with a default of 0, so "no data" and "no change" both read as 0.
	 */
	public long getHourlyFailedMessages() {
		long failedMessages = 0;
		
		if (null != lastHourbesServerStatsDBBean && lastHourbesServerStatsDBBean.length > 0)
			failedMessages = lastHourbesServerStatsDBBean[lastHourbesServerStatsDBBean.length - 1].getMsgsFailed() - lastHourbesServerStatsDBBean[0].getMsgsFailed();
		
		return failedMessages;
	}

	/**
	 * Nothing clamps the difference, so if the last element holds a smaller value than the first,
	 * the result is negative.
	 */
	public long getHourlyExpiredMessages() {
		long expiredMessages = 0;
		
		if (null != lastHourbesServerStatsDBBean && lastHourbesServerStatsDBBean.length > 0)
			expiredMessages = lastHourbesServerStatsDBBean[lastHourbesServerStatsDBBean.length - 1].getMsgsExpired() - lastHourbesServerStatsDBBean[0].getMsgsExpired();
		
		return expiredMessages;
	}
	
	public long getHourlyFilteredMessages() {
		long filteredMessages = 0;
		
		if (null != lastHourbesServerStatsDBBean && lastHourbesServerStatsDBBean.length > 0)
			filteredMessages = lastHourbesServerStatsDBBean[lastHourbesServerStatsDBBean.length - 1].getMsgsFiltered() - lastHourbesServerStatsDBBean[0].getMsgsFiltered();
		
		return filteredMessages;
	}	

	/**
	 * If the array is ordered oldest first, this is the growth in msgsSent across the window, for
	 * example 160 - 100 = 60.
	 */
	public long getHourlySentMessages() {
		long sentMessages = 0;
		
		if (null != lastHourbesServerStatsDBBean && lastHourbesServerStatsDBBean.length > 0)
			sentMessages = lastHourbesServerStatsDBBean[lastHourbesServerStatsDBBean.length - 1].getMsgsSent() - lastHourbesServerStatsDBBean[0].getMsgsSent();
		
		return sentMessages;
	}
	
	/**
	 * Works like getHourlyPendingMessages but over todayBesServerStatsDBBean, including the -1
	 * returned for a null or empty array.
	 */
	public long getTodayPendingMessages() {
		long pendingMsgs = -1;
		
		if (null != todayBesServerStatsDBBean && todayBesServerStatsDBBean.length > 0)
			pendingMsgs = todayBesServerStatsDBBean[todayBesServerStatsDBBean.length - 1].getMsgsPending() - todayBesServerStatsDBBean[0].getMsgsPending();
		
		return pendingMsgs;
	}
	
	/**
	 * Returns 0 when todayBesServerStatsDBBean is null or empty; otherwise it gives the last
	 * element's msgsForwarded minus the first element's.
	 */
	public long getTodayForwardedMessages() {
		long forwardedMessages = 0;
		
		if (null != todayBesServerStatsDBBean && todayBesServerStatsDBBean.length > 0)
			forwardedMessages = todayBesServerStatsDBBean[todayBesServerStatsDBBean.length - 1].getMsgsForwarded() - todayBesServerStatsDBBean[0].getMsgsForwarded();
		
		return forwardedMessages;
	}
	
	public long getTodayFailedMessages() {
		long failedMessages = 0;
		
		if (null != todayBesServerStatsDBBean && todayBesServerStatsDBBean.length > 0)
			failedMessages = todayBesServerStatsDBBean[todayBesServerStatsDBBean.length - 1].getMsgsFailed() - todayBesServerStatsDBBean[0].getMsgsFailed();
		
		return failedMessages;
	}

	public long getTodayExpiredMessages() {
		long expiredMessages = 0;
		
		if (null != todayBesServerStatsDBBean && todayBesServerStatsDBBean.length > 0)
			expiredMessages = todayBesServerStatsDBBean[todayBesServerStatsDBBean.length - 1].getMsgsExpired() - todayBesServerStatsDBBean[0].getMsgsExpired();
		
		return expiredMessages;
	}
	
	public long getTodayFilteredMessages() {
		long filteredMessages = 0;
		
		if (null != todayBesServerStatsDBBean && todayBesServerStatsDBBean.length > 0)
			filteredMessages = todayBesServerStatsDBBean[todayBesServerStatsDBBean.length - 1].getMsgsFiltered() - todayBesServerStatsDBBean[0].getMsgsFiltered();
		
		return filteredMessages;
	}	

	/**
	 * Same rule as getHourlySentMessages, applied to the today array; a single-element array
	 * yields 0.
	 */
	public long getTodaySentMessages() {
		long sentMessages = 0;
		
		if (null != todayBesServerStatsDBBean && todayBesServerStatsDBBean.length > 0)
			sentMessages = todayBesServerStatsDBBean[todayBesServerStatsDBBean.length - 1].getMsgsSent() - todayBesServerStatsDBBean[0].getMsgsSent();
		
		return sentMessages;
	}	
	
	public String getPendingMsgsStatePic() {
		return pendingMsgsStatePic;
	}

	public void setPendingMsgsStatePic(String pendingMsgsStatePic) {
		this.pendingMsgsStatePic = pendingMsgsStatePic;
	}

	public HostDBBean getHostDBBean() {
		return hostDBBean;
	}

	public void setHostDBBean(HostDBBean hostDBBean) {
		this.hostDBBean = hostDBBean;
	}

	public String getFreeLicensesStatePic() {
		return freeLicensesStatePic;
	}

	public void setFreeLicensesStatePic(String freeLicensesStatePic) {
		this.freeLicensesStatePic = freeLicensesStatePic;
	}

	public BESServerStatsDBBean[] getBesServerStatsDBBean() {
		return besServerStatsDBBean;
	}

	public void setBesServerStatsDBBean(
			BESServerStatsDBBean[] besServerStatsDBBean) {
		this.besServerStatsDBBean = besServerStatsDBBean;
	}

	/**
	 * The array reference is returned directly, so a caller who edits its elements changes what
	 * the getHourly* methods compute next.
	 */
	public BESServerStatsDBBean[] getLastHourbesServerStatsDBBean() {
		return lastHourbesServerStatsDBBean;
	}

	public void setLastHourbesServerStatsDBBean(
			BESServerStatsDBBean[] lastHourbesServerStatsDBBean) {
		// No value is cached, so replacing the array takes effect on the next call to any
		// getHourly* method.
		this.lastHourbesServerStatsDBBean = lastHourbesServerStatsDBBean;
	}
	
	public BESServerStatsDBBean[] getTodayBesServerStatsDBBean() {
		return todayBesServerStatsDBBean;
	}

	public void setTodayBesServerStatsDBBean(
			BESServerStatsDBBean[] todayBesServerStatsDBBean) {
		// Replacing this array changes the results of every getToday* method from their next call
		// on.
		this.todayBesServerStatsDBBean = todayBesServerStatsDBBean;
	}

	/**
	 * Subtracts users without a PIN and pending users from the total, for example 50 - 5 - 3 = 42.
	 * Nothing clamps the result, so it goes negative if those two counts add up to more than
	 * besUsers.
	 */
	public long getActiveUserCount()
	{
		return besUsers - besUsersWithoutPin - pendingBesUsers;
	}

	/**
	 * Changing this value lowers or raises getActiveUserCount by the same amount on its next call.
	 */
	public void setBesUsersWithoutPin(long besUsersWithoutPin) {
		this.besUsersWithoutPin = besUsersWithoutPin;
	}

	public long getPendingBesUsers() {
		return pendingBesUsers;
	}

	public void setPendingBesUsers(long pendingBesUsers) {
		this.pendingBesUsers = pendingBesUsers;
	}

	public long getBesUsersWithoutPin() {
		return besUsersWithoutPin;
	}

	public String getFailedMsgsStatePic() {
		return failedMsgsStatePic;
	}

	public void setFailedMsgsStatePic(String failedMsgsStatePic) {
		this.failedMsgsStatePic = failedMsgsStatePic;
	}

	public MailDetailBean[] getMailDetailBeans() {
		return mailDetailBeans;
	}

	public void setMailDetailBeans(MailDetailBean[] mailDetailBeans) {
		this.mailDetailBeans = mailDetailBeans;
	}

	public long getLogFileEntryCount() {
		return logFileEntryCount;
	}

	public void setLogFileEntryCount(long logFileEntryCount) {
		this.logFileEntryCount = logFileEntryCount;
	}

	public String getLogFileEntryCountStatePic() {
		return logFileEntryCountStatePic;
	}

	public void setLogFileEntryCountStatePic(String logFileEntryCountStatePic) {
		this.logFileEntryCountStatePic = logFileEntryCountStatePic;
	}

	public String[] getLogFilter() {
		return logFilter;
	}

	public void setLogFilter(String[] logFilter) {
		this.logFilter = logFilter;
	}

	public BESServiceRestart[] getRestarts() {
		return restarts;
	}

	public void setRestarts(BESServiceRestart[] restarts) {
		this.restarts = restarts;
	}

	public long getHangingThreadsCount() {
		return hangingThreadsCount;
	}

	public void setHangingThreadsCount(long hangingThreadsCount) {
		this.hangingThreadsCount = hangingThreadsCount;
	}

	public HangingThreadDBBean[] getHangingThreads() {
		return hangingThreads;
	}

	public void setHangingThreads(HangingThreadDBBean[] hangingThreads) {
		this.hangingThreads = hangingThreads;
	}

	public boolean isUpdatesAvailable() {
		return updatesAvailable;
	}

	public void setUpdatesAvailable(boolean updatesAvailable) {
		this.updatesAvailable = updatesAvailable;
	}

	/**
	 * Returns the stored int as set, not a value derived from the stats arrays or the snapshot.
	 */
	public int getPendingMessages() {
		return pendingMessages;
	}

	public void setPendingMessages(int pendingMessages) {
		this.pendingMessages = pendingMessages;
	}

	public boolean isAdmin() {
		return admin;
	}

	public void setAdmin(boolean admin) {
		this.admin = admin;
	}

	public IMServerDBBean getImServer() {
		return imServer;
	}

	public void setImServer(IMServerDBBean imServer) {
		this.imServer = imServer;
	}

	public MDSServerDBBean[] getMdsServers() {
		return mdsServers;
	}

	public void setMdsServers(MDSServerDBBean[] mdsServers) {
		this.mdsServers = mdsServers;
	}

	public RouterDBBean getRouter() {
		return router;
	}

	public void setRouter(RouterDBBean router) {
		this.router = router;
	}

	public int getShowHostInfo() {
		return showHostInfo;
	}

	public void setShowHostInfo(int showHostInfo) {
		this.showHostInfo = showHostInfo;
	}

	public int getShowAvgMessagingStats() {
		return showAvgMessagingStats;
	}

	public void setShowAvgMessagingStats(int showAvgMessagingStats) {
		this.showAvgMessagingStats = showAvgMessagingStats;
	}

	public int getShowMessagingStats() {
		return showMessagingStats;
	}

	public void setShowMessagingStats(int showMessagingStats) {
		this.showMessagingStats = showMessagingStats;
	}

	public int getShowTotalMessagingStats() {
		return showTotalMessagingStats;
	}

	public void setShowTotalMessagingStats(int showTotalMessagingStats) {
		this.showTotalMessagingStats = showTotalMessagingStats;
	}

	public int getShowSrpStatus() {
		return showSrpStatus;
	}

	public void setShowSrpStatus(int showSrpStatus) {
		this.showSrpStatus = showSrpStatus;
	}

	public int getShowMdsStats() {
		return showMdsStats;
	}

	public void setShowMdsStats(int showMdsStats) {
		this.showMdsStats = showMdsStats;
	}

	public int getShowWCalStats() {
		return showWCalStats;
	}

	public void setShowWCalStats(int showWCalStats) {
		this.showWCalStats = showWCalStats;
	}

	public int getShowWerStats() {
		return showWerStats;
	}

	public void setShowWerStats(int showWerStats) {
		this.showWerStats = showWerStats;
	}
	
	public int getShowReporting() {
		return showReporting;
	}

	public void setShowReporting(int showReporting) {
		this.showReporting = showReporting;
	}

	public int getShowRouter() {
		return showRouter;
	}

	public void setShowRouter(int showRouter) {
		this.showRouter = showRouter;
	}

	public int getShowMdsServer() {
		return showMdsServer;
	}

	public void setShowMdsServer(int showMdsServer) {
		this.showMdsServer = showMdsServer;
	}

	public int getShowIMServer() {
		return showIMServer;
	}

	public void setShowIMServer(int showIMServer) {
		this.showIMServer = showIMServer;
	}

	public int getShowBESInfo() {
		return showBESInfo;
	}

	public void setShowBESInfo(int showBESInfo) {
		this.showBESInfo = showBESInfo;
	}

	public int getShowServiceInfo() {
		return showServiceInfo;
	}

	public void setShowServiceInfo(int showServiceInfo) {
		this.showServiceInfo = showServiceInfo;
	}

	public int getShowServiceRestarts() {
		return showServiceRestarts;
	}

	public void setShowServiceRestarts(int showServiceRestarts) {
		this.showServiceRestarts = showServiceRestarts;
	}

	public int getShowHarddiscInfo() {
		return showHarddiscInfo;
	}

	public void setShowHarddiscInfo(int showHarddiscInfo) {
		this.showHarddiscInfo = showHarddiscInfo;
	}

	public ServicesDetailBean getServicesDetails() {
		return servicesDetails;
	}

	public void setServicesDetails(ServicesDetailBean serviceDetails) {
		this.servicesDetails = serviceDetails;
	}

	public HarddiskDetailBean getHarddiskDetails() {
		return harddiskDetails;
	}

	public void setHarddiskDetails(HarddiskDetailBean harddiskDetails) {
		this.harddiskDetails = harddiskDetails;
	}

	public HostDetailBean getHostDetails() {
		return hostDetails;
	}

	public void setHostDetails(HostDetailBean hostDetails) {
		this.hostDetails = hostDetails;
	}

	public String getPingStatePic() {
		return pingStatePic;
	}

	public void setPingStatePic(String statePic) {
		this.pingStatePic = statePic;
	}

	public int getShowFailover() {
		return showFailover;
	}

	public void setShowFailover(int showFailover) {
		this.showFailover = showFailover;
	}

	public BESServerDBBean[] getFailoverTargets() {
		return failoverTargets;
	}

	public void setFailoverTargets(BESServerDBBean[] failoverTargets) {
		this.failoverTargets = failoverTargets;
	}

	public DominoTasks getDominoTasks() {
		return dominoTasks;
	}

	public void setDominoTasks(DominoTasks dominoTasks) {
		this.dominoTasks = dominoTasks;
	}

	public BESReportsBean getReports() {
		return reports;
	}

	public void setReports(BESReportsBean reports) {
		this.reports = reports;
	}

	public int getDominoLogEntryCount() {
		return dominoLogEntryCount;
	}

	public void setDominoLogEntryCount(int dominoLogEntryCount) {
		this.dominoLogEntryCount = dominoLogEntryCount;
	}

	public boolean isDominoReplicationMonitoring() {
		return dominoReplicationMonitoring;
	}

	public void setDominoReplicationMonitoring(boolean dominoReplicationMonitoring) {
		this.dominoReplicationMonitoring = dominoReplicationMonitoring;
	}

	public String getSqlHostStatusPic() {
		return sqlHostStatusPic;
	}

	public void setSqlHostStatusPic(String sqlHostStatusPic) {
		this.sqlHostStatusPic = sqlHostStatusPic;
	}
	
	
}
