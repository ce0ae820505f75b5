/*
 * A periodic module for the BES SQL server tied to this module's id. Each run skips itself while
 * the host is in maintenance; otherwise it opens a connection, runs a fixed list of checks in
 * order, and then copies server and user message counters from ServerStats and UserStats into
 * local storage. lastRunTime carries over between runs: when the day of month differs from the
 * previous successful run, daily archives stamped with that earlier time are written, and monthly
 * ones when the month also differs. Missing monthly stats of the previous month are backfilled
 * from daily stats, and threshold notifications are raised or cleared per server. userLocks is
 * shared by BESUserCheck and standalone users checks.
 */
package de.cyranix.besdbparser;

import com.drarivel.serviceregistry.ServiceRegistry;

import de.cyranix.materials.BESSqlServerDBBean;
import de.cyranix.materials.HostDBBean;
import de.cyranix.materials.ModuleConfig;
import de.cyranix.materials.bes.ArchivedBESServerStatsDBBean;
import de.cyranix.materials.bes.BESServerDBBean;
import de.cyranix.materials.bes.BESServerStatsDBBean;
import de.cyranix.materials.bes.BESUserDBBean;
import de.cyranix.materials.bes.BESUserStatsDBBean;
import de.cyranix.module.ModuleType;
import de.cyranix.module.PeriodicModule;
import de.cyranix.notification.Notificator;
import de.cyranix.services.ConfigService;
import de.cyranix.services.ItemNotFoundException;
import de.cyranix.services.ModuleService;
import de.cyranix.services.bes.BESService;
import de.cyranix.services.bes.BESServiceException;
import de.cyranix.services.host.HostService;
import de.cyranix.services.host.HostServiceException;
import de.cyranix.utils.TimesHelper;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.log4j.Logger;

public class BES40DBParser extends PeriodicModule implements LoggerFactory {
	private Logger logger = Logger.getLogger(BES40DBParser.class);
	private final ServiceRegistry registry;
	/**
	 * The same collection instance is handed to every BESUserCheck and to every standalone users
	 * check, so locks persist across runs and across both paths.
	 */
	private Collection<BESUserDBBean.Id> userLocks = new HashSet<BESUserDBBean.Id>();
	/**
	 * This is null until a run finishes both stats loops. Because of that, the first run after
	 * start never writes daily or monthly archives.
	 */
	private GregorianCalendar lastRunTime = null;

	public BES40DBParser(ModuleConfig moduleConfig, ServiceRegistry registry) {
		super(moduleConfig, registry);
		this.registry = registry;
	}

	public ModuleType getType() {
		return ModuleType.BES40DBPARSER;
	}

	public String getDescription() {
		return ModuleType.BES40DBPARSER.getName();
	}
	
	/**
	 * Returns this module's BES SQL server. If none is found, the module is deleted and stopped
	 * and null is returned, so every caller must stop on null.
	 */
	private BESSqlServerDBBean getBESSqlServerDBBean() {
		BESService besService = registry.getService(BESService.class);
		
		try {
			return besService.getBESSqlServerByModuleId(getId());
		}
		catch(ItemNotFoundException e) {
			// no BES SQL server for this module any more: delete the module and stop it
			ModuleService moduleService = registry.getService(ModuleService.class);
			moduleService.deleteModule(getId());
			stopModule();
		}
		return null;
	}

	/**
	 * Runs a full cycle: maintenance check, the checks, server stats, then user stats. Any failure
	 * closes the connection and propagates, and lastRunTime keeps its earlier value.
	 */
	protected void doPeriodicWork() throws Exception {
		ConfigService configService = registry.getService(ConfigService.class);
		HostService hostService = registry.getService(HostService.class);
		BESService besService = registry.getService(BESService.class);
		Connection besSqlServerConnection = null;
		
		try
		{
			BESSqlServerDBBean besSqlServer = getBESSqlServerDBBean();
			
			if(besSqlServer == null) return;
			
			HostDBBean host = hostService.getHost(besSqlServer.getHostId());
					
			// The lookahead is 1.2 times the average runtime, truncated to long; e.g. an average
			// of 50 gives 50 * 1.2 = 60. A non-null maintenance end skips this run and moves the
			// next run to that time.
			Date maintenanceEnd = hostService.getMaintenanceEnd(host, (long)(getAverageRuntime() * 1.2));
			if(maintenanceEnd != null) {
				logger.info("["+getId()+"] skipping run due to maintenance of host");
				setNextRun(maintenanceEnd);
				return;
			}
			
			// The connection is opened only after the maintenance check passes. It is closed in
			// the finally block on every exit path that follows.
			besSqlServerConnection = Utils.openBESSQLConnection(hostService, besSqlServer);
			GregorianCalendar now = new GregorianCalendar();
	
			// The checks run in this list order on the same connection, each getting the registry,
			// progress and server before it executes.
			List<BESDBCheck> checks = new LinkedList<BESDBCheck>();
			checks.add(new BESDBInfoCheck(this));
			checks.add(new BESLicenseKeyCheck(this));
			checks.add(new BESITPolicyCheck(this));
			checks.add(new BESGroupCheck(this));
			checks.add(new BESServerCheck(this));
			checks.add(new BESMDSCheck(this));	
			checks.add(new BESRouterCheck(this));
			checks.add(new BESIMServerCheck(this));	
			
			// These are the ids of users already stored for this database, loaded before any check
			// executes. They go to BESUserCheck, which is appended last.
			List<BESUserDBBean.Id> besUserIds = besService.getBESUserIdsByDatabase(besSqlServer);
			checks.add(new BESUserCheck(this, besUserIds, userLocks));
			
			// One task of checks.size() steps, nine here, with one doneStep after each check. An
			// exception in a check aborts the run before any stats are collected.
			getProgress().addTask(checks.size());
			
			for(BESDBCheck check: checks) {
				check.setServiceRegistry(this.getServiceRegistry());
				check.setProgress(this.getProgress());
				check.setBesSqlServer(besSqlServer);
				check.execute(besSqlServerConnection);
				this.getProgress().doneStep();
			}
			
			// Statistiken recherchieren
			logger.debug("[" + getId() + "] Adding new ServerStats");
			// Reads one row per BES server. Each row is stored as a new stats entry stamped with
			// this run's start time, now.
			String statement = "SELECT ServerConfigId, MsgsForwarded, MsgsSent, MsgsPending, MsgsExpired, MsgsFiltered, MsgsFailed FROM ServerStats";
			PreparedStatement pstmt = besSqlServerConnection.prepareStatement(statement);
			ResultSet serversResultSet = pstmt.executeQuery();
			
			while (serversResultSet.next()) {
				Long besServerId = new Long(serversResultSet.getLong(1));
				long msgsForwarded = serversResultSet.getLong(2);
				long msgsSent = serversResultSet.getLong(3);
				long msgsPending = serversResultSet.getLong(4);
				long msgsExpired = serversResultSet.getLong(5);
				long msgsFiltered = serversResultSet.getLong(6);
				long msgsFailed = serversResultSet.getLong(7);
	
				BESServerStatsDBBean statsBean = new BESServerStatsDBBean();
				statsBean.setBesServerId(besServerId);
				statsBean.setBesSqlServerId(besSqlServer.getId());
				statsBean.setInsertTime(now.getTime());
				statsBean.setMsgsForwarded(msgsForwarded);
				statsBean.setMsgsSent(msgsSent);
				statsBean.setMsgsPending(msgsPending);
				statsBean.setMsgsExpired(msgsExpired);
				statsBean.setMsgsFiltered(msgsFiltered);
				statsBean.setMsgsFailed(msgsFailed);
	
				besService.addBESServerStats(statsBean);
	
				// Archiving happens only when the day differs from the previous successful run.
				// For example, a last run on the 14th at 23:55 and this run on the 15th at 00:05
				// archive the current counters once, stamped with the 23:55 time.
				if (lastRunTime != null) {
					if (now.get(Calendar.DAY_OF_MONTH) != lastRunTime.get(Calendar.DAY_OF_MONTH)) {
						ArchivedBESServerStatsDBBean archivedBesServerStatsDBBean = new ArchivedBESServerStatsDBBean();
						archivedBesServerStatsDBBean.setBesServerId(besServerId);
						archivedBesServerStatsDBBean.setBesSqlServerId(besSqlServer.getId());
						archivedBesServerStatsDBBean.setMsgsForwarded(msgsForwarded);
						archivedBesServerStatsDBBean.setMsgsSent(msgsSent);
						archivedBesServerStatsDBBean.setMsgsExpired(msgsExpired);
						archivedBesServerStatsDBBean.setMsgsFiltered(msgsFiltered);
						archivedBesServerStatsDBBean.setMsgsFailed(msgsFailed);
						// The server archive receives the calendar itself here, while the user
						// archive below receives lastRunTime.getTime().
						archivedBesServerStatsDBBean.setInsertTime(lastRunTime);
	
						int userCount = besService.getBESUserCountForServer(besServerId, besSqlServer.getId());
						int pendingUserCount = besService.getPendingUserCountForServer(besServerId, besSqlServer.getId());
						int withoutPINUserCount = besService.getWithoutPINUserCountForServer(besServerId, besSqlServer.getId());
	
						archivedBesServerStatsDBBean.setUserCount(userCount);
						archivedBesServerStatsDBBean.setPendingUsers(pendingUserCount);
						archivedBesServerStatsDBBean.setWithoutPINUsers(withoutPINUserCount);
	
						besService.addDailyBESServerStats(archivedBesServerStatsDBBean);
						logger.debug("[" + getId() + "] Added BESServerStats for this day ["
								+ archivedBesServerStatsDBBean.getBesServerId() + "|"
								+ archivedBesServerStatsDBBean.getBesSqlServerId() + "]");
	
						// The monthly entry reuses the bean just stored as daily, so it holds the
						// same counters and is only reached when the day also differs.
						if (now.get(Calendar.MONTH) != lastRunTime.get(Calendar.MONTH)) {
							besService.addMonthlyBESServerStats(archivedBesServerStatsDBBean);
							logger.debug("[" + getId() + "] Added BESServerStats for this month ["
									+ archivedBesServerStatsDBBean.getBesServerId() + "|"
									+ archivedBesServerStatsDBBean.getBesSqlServerId() + "]");
						}
					}
				}
	
				// The window runs from the first of last month, at the current time of day, up to
				// now; e.g. on 10 March it spans 1 February to 10 March.
				GregorianCalendar thisMonth = new GregorianCalendar();
				GregorianCalendar lastMonth = new GregorianCalendar();
				ArchivedBESServerStatsDBBean archivedStats[];
				lastMonth.add(Calendar.MONTH, -1);
				lastMonth.set(Calendar.DAY_OF_MONTH, 1);
				archivedStats = besService.getMonthlyBESServerStats(besServerId, besSqlServer.getId(), lastMonth, thisMonth);
				// With no monthly server stats in that window, lastMonth moves to the last day of
				// the previous month and walks back one day at a time, at most as many days as
				// that month has. For example, on 10 March in a non-leap year it tries 28 February
				// down to 1 February, and the first daily entry found is stored as the monthly
				// one.
				if (archivedStats == null || archivedStats.length == 0) {
					// missing monthly stats: add last day of month that
					// could be recovered
					lastMonth.add(Calendar.MONTH, 1);
					archivedStats = null;
					lastMonth.add(Calendar.DAY_OF_MONTH, -1);
					int dayCounter = 0;
					int dayMax = lastMonth.get(Calendar.DAY_OF_MONTH);
					while ((archivedStats == null || archivedStats.length == 0) && dayCounter < dayMax) {
						archivedStats = besService.getDailyBESServerStats(besServerId, besSqlServer.getId(), lastMonth,
								lastMonth);
						lastMonth.add(Calendar.DAY_OF_MONTH, -1);
						dayCounter++;
					}
					if (archivedStats != null && archivedStats.length != 0) {
						besService.addMonthlyBESServerStats(archivedStats[0]);
						logger.debug("BES40DBParser: adding missing monthly ServerStats for serverId" + archivedStats[0].getId());
					}
				}
	
				// Lookup failures only log a warning, so the loop goes on with the next server
				// row.
				try {
					BESServerDBBean besServer = besService.getBESServerById(besServerId, besSqlServer.getId());
					int msgsPendingThreshold = configService.getIntegerValue(ConfigService.ConfigKey.PENDING_MESSAGES_THRESHOLD);
					// A threshold of zero or less turns the check off. With a threshold of 100,
					// 150 pending messages add a notification and 80 clear it; the pending count
					// is cast to int.
					if (msgsPendingThreshold > 0) {
						if (msgsPending > msgsPendingThreshold)
							Notificator.getInstance().addPendingMessagesNotification(besServer, (int) msgsPending, msgsPendingThreshold);
						else
							Notificator.getInstance().clearPendingMessagesNotification(besServer, (int) msgsPending,
									msgsPendingThreshold);
					}
	
					// The user check follows the same rule, comparing active users of this server
					// against the configured limit.
					int userCountThreshold = configService.getIntegerValue(ConfigService.ConfigKey.USER_COUNT_THRESHOLD);
					int userCount = besService.getActiveBESUserCount(besServerId, besSqlServer.getId());
					if (userCountThreshold > 0) {
						if (userCount > userCountThreshold)
							Notificator.getInstance().addUserLimitNotification(besServer, userCount, userCountThreshold);
						else
							Notificator.getInstance().clearUserLimitNotification(besServer, userCount, userCountThreshold);
					}
				} catch (HostServiceException e) {
					logger.warn("unable to load host: " + e.getMessage(), e);
				} catch (BESServiceException e) {
					logger.warn("unable to load BES: " + e.getMessage(), e);
				} catch (ItemNotFoundException e) {
					logger.warn("host or bes not found: " + e.getMessage());
				}
			}
	
			// Recherchiere Daten o. "Statistiken" der BES User
			logger.debug("[" + getId() + "] Adding new UserStats");
			// The user loop mirrors the server loop: store the current counters, archive on a day
			// or month change, then backfill the previous month.
			statement = "SELECT UserConfigId, MsgsForwarded, MsgsSent, MsgsPending, MsgsExpired, MsgsFiltered, MsgsFailed, LastFwdTime, LastSentTime, LastContactTime FROM UserStats";
			pstmt = besSqlServerConnection.prepareStatement(statement);
			ResultSet usersResultSet = pstmt.executeQuery();
	
			while (usersResultSet.next()) {
				Long besUserId = new Long(usersResultSet.getLong(1));
				long msgsForwarded = usersResultSet.getLong(2);
				long msgsSent = usersResultSet.getLong(3);
				long msgsPending = usersResultSet.getLong(4);
				long msgsExpired = usersResultSet.getLong(5);
				long msgsFiltered = usersResultSet.getLong(6);
				long msgsFailed = usersResultSet.getLong(7);
	
				// TimesHelper converts the forward and sent timestamps to a GregorianCalendar with
				// a time zone change before they are stored.
				GregorianCalendar lastMsgFwdTime = TimesHelper.getGregorianCalendarTimezoneChanged(usersResultSet.getTimestamp(8));  
				GregorianCalendar lastMsgSentTime = TimesHelper.getGregorianCalendarTimezoneChanged(usersResultSet.getTimestamp(9));
	
				// The timestamp passed here is a fresh calendar taken at this moment, not the run
				// start now.
				besService.setBESUserMsgStats(besUserId, besSqlServer.getId(), new GregorianCalendar(), msgsForwarded, msgsSent,
						msgsPending, msgsExpired, msgsFiltered, msgsFailed, lastMsgFwdTime, lastMsgSentTime);
	
				if (lastRunTime != null) {
					if (now.get(Calendar.DAY_OF_MONTH) != lastRunTime.get(Calendar.DAY_OF_MONTH)) {
						BESUserStatsDBBean besUserStatsDBBean = new BESUserStatsDBBean();
						besUserStatsDBBean.setBesUserId(besUserId);
						besUserStatsDBBean.setBesSqlServerId(besSqlServer.getId());
						besUserStatsDBBean.setInsertTime(lastRunTime.getTime());
						besUserStatsDBBean.setMsgsForwarded(msgsForwarded);
						besUserStatsDBBean.setMsgsSent(msgsSent);
						besUserStatsDBBean.setMsgsExpired(msgsExpired);
						besUserStatsDBBean.setMsgsFailed(msgsFailed);
						besUserStatsDBBean.setMsgsFiltered(msgsFiltered);
	
						// A user missing locally only loses its daily and monthly archive; its
						// counters were already stored above.
						try {
							BESUserDBBean besUser = besService.getBESUser(besUserId, besSqlServer.getId());
							logger.debug("[" + getId() + "] Adding BESUserStats for this day to " + besUser.getDisplayName() + "["
									+ besUser.getId() + "]");
							besUserStatsDBBean.setCICALFROM(besUser.getCICALFROM());
							besUserStatsDBBean.setCICALTO(besUser.getCICALTO());
							besUserStatsDBBean.setCMIMEFROM(besUser.getCMIMEFROM());
							besUserStatsDBBean.setCMIMETO(besUser.getCMIMETO());
							besUserStatsDBBean.setMDSFROM(besUser.getMDSFROM());
							besUserStatsDBBean.setMDSTO(besUser.getMDSTO());
							besUserStatsDBBean.setOTASYNCFROM(besUser.getOTASYNCFROM());
							besUserStatsDBBean.setOTASYNCTO(besUser.getOTASYNCTO());
							besUserStatsDBBean.setMISCFROM(besUser.getMISCFROM());
							besUserStatsDBBean.setMISCTO(besUser.getMISCTO());
							besUserStatsDBBean.setBlacklistViolations(besUser.getBlacklistViolations());
							besService.addDailyBESUserStats(besUserStatsDBBean);
	
							if (now.get(Calendar.MONTH) != lastRunTime.get(Calendar.MONTH)) {
								besService.addMonthlyBESUserStats(besUserStatsDBBean);
							}
						} catch (ItemNotFoundException e) {
							logger.warn("[" + getId() + "] BESUser not found for Id: " + besUserId + " BESSqlServerId: "
									+ besSqlServer.getId());
						}
					}
				}
				// besonderen Check für missing monthly stats, then backup monthly
				// stats
				Calendar endOfLastMonth = Calendar.getInstance();
				// Setting the first of this month and then subtracting one day keeps the time of
				// day. For example, on 10 March at 14:00 in a non-leap year this gives 28 February
				// 14:00, and startOfLastMonth gives 1 February 14:00.
				endOfLastMonth.set(Calendar.DAY_OF_MONTH, 1);
				endOfLastMonth.add(Calendar.DAY_OF_MONTH, -1);
				Calendar startOfLastMonth = Calendar.getInstance();
				startOfLastMonth.setTime(endOfLastMonth.getTime());
				startOfLastMonth.set(Calendar.DAY_OF_MONTH, 1);
	
				BESUserStatsDBBean userStats[] = besService.getMonthlyBESUserStats(besUserId, besSqlServer.getId(),
						startOfLastMonth, endOfLastMonth);
				// When no monthly user stats fall in last month, the last daily entry before
				// midnight on the first of this month is taken. It is stored as monthly only if it
				// belongs to last month.
				if (userStats == null || userStats.length == 0) {
					Calendar startOfThisMonth = Calendar.getInstance();
					startOfThisMonth.setTime(endOfLastMonth.getTime());
					startOfThisMonth.add(Calendar.DAY_OF_MONTH, 1);
					// Truncates to midnight, e.g. 1 March 00:00:00.000, so every daily entry of
					// the last day of last month counts as earlier.
					startOfThisMonth.set(Calendar.HOUR_OF_DAY, 0);
					startOfThisMonth.set(Calendar.MINUTE, 0);
					startOfThisMonth.set(Calendar.SECOND, 0);
					startOfThisMonth.set(Calendar.MILLISECOND, 0);
	
					userStats = new BESUserStatsDBBean[1];
					userStats[0] = besService.getLastDailyBESUserStatsBefore(new BESUserDBBean.Id(besUserId, besSqlServer),
							startOfThisMonth);
	
					if (userStats[0] != null) {
						Date compareDate = endOfLastMonth.getTime();
						Date archivedDate = userStats[0].getInsertTime();
						// This check keeps a daily entry from an older month from being copied as
						// last month's monthly stats.
						if (sameMonth(archivedDate, compareDate)) {
							besService.addMonthlyBESUserStats(userStats[0]);
							logger.debug("BES40DBParser: adding missing monthly UserStats for userId " + userStats[0].getId());
						}
					}
				}
			}
	
			// lastRunTime is set only after both loops succeed. After a failed run the next
			// successful run still compares against the earlier time and archives the day change.
			lastRunTime = now;
		}
		catch(Throwable e) {
			// Close errors are ignored so the original exception propagates. The finally block
			// checks isClosed, so the connection is not closed twice.
			if(besSqlServerConnection != null) try{
				if(!besSqlServerConnection.isClosed()) besSqlServerConnection.close();
			} catch (SQLException e1) {}
			throw e;
		}
		finally{
			try{if(besSqlServerConnection != null && !besSqlServerConnection.isClosed()) besSqlServerConnection.close();} catch (SQLException e1) {}
		}
	}
	
	/**
	 * Returns true only when both month and year match, read with the default calendar. For
	 * example, 1 and 28 February of the same year match, but February of two different years does
	 * not.
	 */
	private boolean sameMonth(Date time1, Date time2) {
		Calendar cal = Calendar.getInstance();

		cal.setTime(time1);
		int month1 = cal.get(Calendar.MONTH);
		int year1 = cal.get(Calendar.YEAR);

		cal.setTime(time2);
		int month2 = cal.get(Calendar.MONTH);
		int year2 = cal.get(Calendar.YEAR);

		if (month1 != month2) {
			return false;
		}

		if (year1 != year2) {
			return false;
		}

		return true;
	}

	/**
	 * Runs a standalone users check against this module's BES SQL server with the shared lock set.
	 * The registry is set first; if the server is missing, the module has already been deleted and
	 * stopped, and the check does not run.
	 */
	public void runStandaloneUsersCheck(StandaloneUsersCheckCommand standaloneUsersCheck) {
		standaloneUsersCheck.setServiceRegistry(registry);
		BESSqlServerDBBean besSqlServer = getBESSqlServerDBBean();
		
		if(besSqlServer == null) return;
		
		standaloneUsersCheck.setBesSqlServer(besSqlServer);
		standaloneUsersCheck.setUserLocks(userLocks);
		standaloneUsersCheck.run();
	}

	/**
	 * Wraps the class's commons-logging log so every line is prefixed with the module config id in
	 * brackets, e.g. "[42] ".
	 */
	public Log getLog(Class<?> clazz) {
		return new PrefixLog(LogFactory.getLog(clazz), "[" + getModuleConfig().getId() + "] ");
	}
}
