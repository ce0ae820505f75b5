/*
 * Computes traffic-light health statuses for monitored hosts, servers, monitor modules and
 * fleet-wide checks, and maps them to status image file names. One instance, built by initialize
 * from a service registry, looks up its collaborating services from that registry on each call.
 * Host, server and monitor results are stored in a shared map for ten seconds under string keys
 * built from the host id and type, the server class and id, or "monitor". Each check starts from a
 * base status and folds each later finding in with HostStatus.min. Failures of the looked-up
 * services mostly turn the result into UNKNOWN.
 */
package de.cyranix.web.services;

import com.drarivel.serviceregistry.ServiceException;
import com.drarivel.serviceregistry.ServiceRegistry;

import de.cyranix.db.materials.DeviceVersionDBBean;
import de.cyranix.domainvalues.HostStatus;
import de.cyranix.jmx.BNatorConnectorClient;
import de.cyranix.materials.BESSqlServerDBBean;
import de.cyranix.materials.HostDBBean;
import de.cyranix.materials.ModuleConfig;
import de.cyranix.materials.Server;
import de.cyranix.materials.bes.BESServerDBBean;
import de.cyranix.materials.bes.BESServerStatsDBBean;
import de.cyranix.materials.domino.DominoServer;
import de.cyranix.materials.mail.DominoMailServer;
import de.cyranix.materials.mail.ExchangeServer;
import de.cyranix.materials.mail.GroupWiseServer;
import de.cyranix.materials.mail.MailServer;
import de.cyranix.materials.mail.MailServerVisitor;
import de.cyranix.module.ModuleMBean;
import de.cyranix.module.ModuleType;
import de.cyranix.services.ConfigService;
import de.cyranix.services.ConfigService.ConfigKey;
import de.cyranix.services.ConfigServiceException;
import de.cyranix.services.ItemNotFoundException;
import de.cyranix.services.LicenseAndUpdateService;
import de.cyranix.services.ModuleService;
import de.cyranix.services.ServerService;
import de.cyranix.services.UpdateService;
import de.cyranix.services.bes.BESComplianceLogEntryService;
import de.cyranix.services.bes.BESHostServiceFilter;
import de.cyranix.services.bes.BESService;
import de.cyranix.services.bes.BESServiceException;
import de.cyranix.services.bes.BESUserFilter;
import de.cyranix.services.bes.BESUserFilter.Field;
import de.cyranix.services.bes.BESUserFilterRestriction;
import de.cyranix.services.bes.HangingThreadsException;
import de.cyranix.services.bes.HangingThreadsService;
import de.cyranix.services.bes.LogService;
import de.cyranix.services.bes.LogServiceException;
import de.cyranix.services.bes.MSSQLHostServiceFilter;
import de.cyranix.services.domino.DominoServerService;
import de.cyranix.services.host.HostService;
import de.cyranix.services.host.HostServiceException;
import de.cyranix.services.host.HostServicesFilter;
import de.cyranix.services.mail.MailServerService;
import de.cyranix.utils.Utils;
import de.cyranix.web.modules.detail.BESDetailBean;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class StatusService {

	/**
	 * Host type codes passed to getHostStatus choose which check runs; any other value leaves an
	 * active host at UNKNOWN.
	 */
	public static final int HOST_TYPE_BES = 1;
	public static final int HOST_TYPE_SQL = 2;
	public static final int HOST_TYPE_MAIL = 3;
	public static final int HOST_TYPE_OTHER = 4;

	/**
	 * Set only by initialize and cleared by destroy, so getInstance returns null before the first
	 * initialize and after destroy.
	 */
	private static StatusService instance;

	public static StatusService getInstance() {
		return instance;
	}

	/**
	 * A second call while an instance exists is ignored, so the registry from the first call stays
	 * in use.
	 */
	public static void initialize(ServiceRegistry registry) {
		if (instance == null) {
			instance = new StatusService(registry);
		}
	}

	private final Logger logger = Logger.getLogger(StatusService.class);
	private final ServiceRegistry registry;

	/**
	 * Read and written only through the two synchronized cache methods; entries are replaced on
	 * the next store for the same key but never removed.
	 */
	private Map<String, HostStatusInfo> hostStatusCache;

	/**
	 * Pairs a computed status with the moment after which it no longer counts as a cache hit.
	 */
	private static class HostStatusInfo {

		private Date cacheUntil;

		private HostStatus hostStatus;

		public Date getCacheUntil() {
			return cacheUntil;
		}

		public void setCacheUntil(Date cacheUntil) {
			this.cacheUntil = cacheUntil;
		}

		public HostStatus getHostStatus() {
			return hostStatus;
		}

		public void setHostStatus(HostStatus hostStatus) {
			this.hostStatus = hostStatus;
		}

	}

	private StatusService(ServiceRegistry registry) {
		this.registry = registry;
		hostStatusCache = new HashMap<String, StatusService.HostStatusInfo>();
	}

	/**
	 * Only the static reference is cleared, so the next initialize builds a new instance with an
	 * empty cache.
	 */
	public void destroy() {
		instance = null;
	}

	/**
	 * Returns null both for a missing key and for an expired entry; an entry whose expiry equals
	 * the current time already counts as expired because after is strict.
	 */
	private synchronized HostStatus getCachedHostStatus(String key) {
		HostStatusInfo hostStatusInfo = hostStatusCache.get(key);

		if (hostStatusInfo != null && hostStatusInfo.getCacheUntil().after(new Date())) {
			return hostStatusInfo.getHostStatus();
		}

		return null;
	}

	/**
	 * Stores a fresh entry that expires ten seconds from now and overwrites any older entry for
	 * the key.
	 */
	private synchronized void addCachedHostStatus(String key, HostStatus hostStatus) {
		HostStatusInfo hostStatusInfo = new HostStatusInfo();

		// cached statuses stay valid for 10 seconds
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.SECOND, 10);
		hostStatusInfo.setCacheUntil(calendar.getTime());
		hostStatusInfo.setHostStatus(hostStatus);

		hostStatusCache.put(key, hostStatusInfo);
	}

	/**
	 * The base status comes from the host itself, then the BES service status and SNMP status,
	 * followed by WARN or ERROR findings. Any of the caught exceptions discards every finding
	 * gathered so far and returns UNKNOWN.
	 */
	private HostStatus checkBESStatus(Long hostId) {

		ConfigService configService = registry.getService(ConfigService.class);
		HostService hostService = registry.getService(HostService.class);
		BESService besService = registry.getService(BESService.class);
		HangingThreadsService hangingThreadsService = registry.getService(HangingThreadsService.class);

		HostStatus hostStatus = HostStatus.UNKNOWN;
		try {
			HostDBBean host = hostService.getHost(hostId);

			BESServerDBBean bes = besService.getBESServerByHostId(hostId);

			// All three thresholds are read before any status is computed, so a configuration
			// error here yields UNKNOWN at once.
			int pendingMessagesThreshold = configService.getIntegerValue(ConfigKey.PENDING_MESSAGES_THRESHOLD);

			int hourlyFailedMsgsThreshold = configService.getIntegerValue(ConfigKey.HOURLY_FAILED_MESSAGES_THRESHOLD);

			int dailyFailedMsgsThreshold = configService.getIntegerValue(ConfigKey.DAILY_FAILED_MESSAGES_THRESHOLD);

			hostStatus = hostService.getHostStatus(host);

			HostServicesFilter servicesFilter = new BESHostServiceFilter();
			hostStatus = HostStatus.min(hostStatus, hostService.getServicesStatus(host, servicesFilter));

			hostStatus = HostStatus.min(hostStatus, hostService.getSnmpStatus(host));


			// Unacknowledged log entries counted with these error number filters give a WARN.
			@SuppressWarnings("unchecked")
			List<String> filters = (List<String>) configService.getValue(ConfigKey.ERROR_NUMBER_FILTERS);

			LogService logService = registry.getService(LogService.class);
			if (logService.getUnacknowledgedLogFileEntriesCount(bes.getBesId(), bes.getBesSqlServerId(), filters, null, null) > 0) {
				hostStatus = HostStatus.min(hostStatus, HostStatus.WARN);
			}

			int activeUserThreshold = configService.getIntegerValue(ConfigKey.USER_COUNT_THRESHOLD);

			int activeUserCount = besService.getActiveBESUserCount(bes.getBesId(), bes.getBesSqlServerId());

			// A threshold of zero or less disables this check; with a threshold of 500, 501 active
			// users give WARN.
			if (activeUserThreshold > 0 && activeUserCount > activeUserThreshold) {
				hostStatus = HostStatus.min(hostStatus, HostStatus.WARN);
			}

			if (!bes.isSrpConnectedState()) {
				hostStatus = HostStatus.min(hostStatus, HostStatus.ERROR);
			}

			// Only hanging threads seen since fifteen minutes ago count, and any one of them gives
			// ERROR.
			Calendar fifteenminutes = Calendar.getInstance();
			fifteenminutes.add(Calendar.MINUTE, -15);
			if (hangingThreadsService.getHangingThreadsCount(bes.getBesId(), bes.getBesSqlServerId(), fifteenminutes.getTime()) > 0) {
				hostStatus = HostStatus.min(hostStatus, HostStatus.ERROR);
			}

			int freeLicenseThreshold = configService.getIntegerValue(ConfigKey.FREE_LICENSES_THRESHOLD);
			// mail store type 2 is a Domino mail store
			if (host.isSnmpStatus() && bes.getMailStoreType() != 2 && !bes.getVersion().startsWith("4.1")) {
				if (freeLicenseThreshold > 0 && (bes.getLicensesFree() < freeLicenseThreshold)) {
					hostStatus = HostStatus.min(hostStatus, HostStatus.WARN);
				} else if (bes.getLicensesFree() < 0) {
					hostStatus = HostStatus.min(hostStatus, HostStatus.ERROR);
				}
			}

			GregorianCalendar gc = new GregorianCalendar();
			gc.add(GregorianCalendar.DATE, -1);

			// Stats cover the last day, and only the last array element is compared with the
			// pending messages threshold; null or empty results skip the check.
			BESServerStatsDBBean[] besstatsArray = besService.getBESServerStats(bes.getBesId(), bes.getBesSqlServerId(), gc, new GregorianCalendar());

			BESServerStatsDBBean besstats = null;
			if (besstatsArray != null && besstatsArray.length > 0) {
				besstats = besstatsArray[besstatsArray.length - 1];
			}

			if (besstats != null && pendingMessagesThreshold > 0 && besstats.getMsgsPending() > pendingMessagesThreshold) {
				hostStatus = HostStatus.min(hostStatus, HostStatus.WARN);
			}


			// The detail bean derives the hourly and daily failed message totals from the stats
			// arrays set on it below.
			BESDetailBean besDetailBean = new BESDetailBean();

			gc = new GregorianCalendar();
			gc.add(GregorianCalendar.HOUR_OF_DAY, -1);
			BESServerStatsDBBean[] besServerStats = besService.getBESServerStats(bes.getBesId(), bes.getBesSqlServerId(), gc, new GregorianCalendar());
			besDetailBean.setLastHourbesServerStatsDBBean(besServerStats);

			// gc is now minus one hour here. Adding the hour back before zeroing the time fields
			// keeps today's date: at 00:30 the value would otherwise be 23:30 of the previous day
			// and midnight of the wrong day would result. Milliseconds are not reset.
			gc.add(GregorianCalendar.HOUR_OF_DAY, 1);
			gc.set(GregorianCalendar.HOUR_OF_DAY, 0);
			gc.set(GregorianCalendar.MINUTE, 0);
			gc.set(GregorianCalendar.SECOND, 0);

			besServerStats = besService.getBESServerStats(bes.getBesId(), bes.getBesSqlServerId(), gc, new GregorianCalendar());
			besDetailBean.setTodayBesServerStatsDBBean(besServerStats);

			if (hourlyFailedMsgsThreshold > 0 && besDetailBean.getHourlyFailedMessages() > hourlyFailedMsgsThreshold) {
				hostStatus = HostStatus.min(hostStatus, HostStatus.WARN);
			}

			if (dailyFailedMsgsThreshold > 0 && besDetailBean.getTodayFailedMessages() > dailyFailedMsgsThreshold) {
				hostStatus = HostStatus.min(hostStatus, HostStatus.WARN);
			}

			// For a Domino mail store the linked Domino server's own status is folded in too.
			if (bes.getMailStoreType() == 2) {
				DominoServerService dominoServerService = registry.getService(DominoServerService.class);
				DominoServer dominoServer = dominoServerService.getObject(bes.getDominoServerId());
				hostStatus = HostStatus.min(hostStatus, dominoServerService.getServerStatus(dominoServer));
			}


		} catch (HostServiceException e) {
			hostStatus = HostStatus.UNKNOWN;
		} catch (ItemNotFoundException e) {
			hostStatus = HostStatus.UNKNOWN;
		} catch (BESServiceException e) {
			hostStatus = HostStatus.UNKNOWN;
		} catch (ConfigServiceException e) {
			hostStatus = HostStatus.UNKNOWN;
		} catch (HangingThreadsException e) {
			hostStatus = HostStatus.UNKNOWN;
		} catch (LogServiceException e) {
			hostStatus = HostStatus.UNKNOWN;
		}

		return hostStatus;
	}

	/**
	 * Folds the host status, the status of MSSQL services on the host and a login failure flag of
	 * each BES SQL server on the host into one result. An empty array adds nothing, and the caught
	 * exceptions give UNKNOWN.
	 */
	private HostStatus checkSQLStatus(Long hostId) {
		HostService hostService = registry.getService(HostService.class);

		HostStatus hostStatus = HostStatus.UNKNOWN;
		try {

			BESService besService = registry.getService(BESService.class);
			HostDBBean host = hostService.getHost(hostId);

			hostStatus = hostService.getHostStatus(host);

			BESSqlServerDBBean besSqlDBBeans[] = besService.getBESSqlServersByHostId(hostId);

			hostStatus = HostStatus.min(hostStatus, hostService.getServicesStatus(host, new MSSQLHostServiceFilter()));

			for (int i = 0; i < besSqlDBBeans.length; i++) {
				if (besSqlDBBeans[i].isLoginFailure()) {
					hostStatus = HostStatus.min(hostStatus, HostStatus.ERROR);
				}
			}
		} catch (HostServiceException e) {
			hostStatus = HostStatus.UNKNOWN;
		} catch (ItemNotFoundException e) {
			hostStatus = HostStatus.UNKNOWN;
		} catch (BESServiceException e) {
			hostStatus = HostStatus.UNKNOWN;
		} catch (ConfigServiceException e) {
			hostStatus = HostStatus.UNKNOWN;
		}
		
		return hostStatus;
	}

	/**
	 * Only the plain host status counts; if the lookup or status call throws, the initial UNKNOWN
	 * is returned.
	 */
	private HostStatus checkOtherStatus(Long hostId) {
		HostService hostService = registry.getService(HostService.class);

		HostStatus hostStatus = HostStatus.UNKNOWN;
		try {
			HostDBBean host = hostService.getHost(hostId);
			hostStatus = hostService.getHostStatus(host);
		} catch (HostServiceException e) {
		} catch (ItemNotFoundException e) {
		} catch (ConfigServiceException e) {
		}
		
		return hostStatus;
	}

	/**
	 * Uses only the first mail server registered for the host. The visitor both returns a
	 * server-specific status and adds a service name prefix to the shared filter, so it has to run
	 * before the services check below, which reads that filter.
	 */
	private HostStatus checkMailStatus(Long hostId) {

		HostService hostService = registry.getService(HostService.class);
		MailServerService mailServerService = registry.getService(MailServerService.class);

		HostStatus hostStatus = HostStatus.UNKNOWN;
		try {
			HostDBBean host = hostService.getHost(hostId);

			hostStatus = hostService.getHostStatus(host);

			final HostServicesFilter servicesFilter = new HostServicesFilter();

			MailServer mailserver = mailServerService.getMailServersByHostId(hostId).get(0);

			hostStatus = HostStatus.min(hostStatus, mailserver.accept(new MailServerVisitor<HostStatus>() {

				public HostStatus visit(MailServer mailServer) {
					return HostStatus.GOOD;
				}

				public HostStatus visit(ExchangeServer mailServer) {
					// Restricts the later services check to services whose names start with this
					// prefix.
					servicesFilter.add(HostServicesFilter.dnStartsWith("MS EX"));
					return HostStatus.GOOD;
				}

				public HostStatus visit(DominoMailServer mailServer) {
					DominoServerService dominoServerService = registry.getService(DominoServerService.class);
					HostStatus hostStatus = HostStatus.GOOD;
					servicesFilter.add(HostServicesFilter.dnStartsWith("Lotus"));
					// Domino servers also fold in the SNMP status and the Domino server status.
					hostStatus = HostStatus.min(hostStatus, hostService.getSnmpStatus(host));
					hostStatus = HostStatus.min(hostStatus, dominoServerService.getServerStatus(mailServer.getDominoServer()));
					return hostStatus;
				}

				public HostStatus visit(GroupWiseServer mailServer) {
					return HostStatus.GOOD;
				}

			}));

			// The base MailServer and GroupWise visits add no restriction, so the filter is used
			// exactly as constructed.
			hostStatus = HostStatus.min(hostStatus, hostService.getServicesStatus(host, servicesFilter));
		} catch (ItemNotFoundException e) {
		} catch (ServiceException e) {
			hostStatus = HostStatus.UNKNOWN;
		}
		
		return hostStatus;
	}	
	
	/**
	 * Returns false only when the host is found and active; a failed or missing lookup counts as
	 * deactivated, so getHostStatus then reports UNKNOWN.
	 */
	private boolean isDeactivated(Long hostId) {
		HostService hostService = registry.getService(HostService.class);
		try {
			boolean retVal = true;
			HostDBBean host = hostService.getHost(hostId);
			if (host.isActive()) {
				retVal = false;
			}
			return retVal;
		} catch (HostServiceException e) {
			logger.error(e.getMessage());
			logger.debug(e.getMessage(), e);
			return true;
		} catch (ItemNotFoundException e) {
			return true;
		}
	}

	public HostStatus getHostStatus(Long hostId, int hostType) {
		// Host 42 with type 1 gives the key "host42 type1", so each host type of a host is cached
		// separately.
		String key = "host" + hostId + " type" + hostType;

		HostStatus status = getCachedHostStatus(key);
		if (status != null) {
			return status;
		}
		status = HostStatus.UNKNOWN;
		
		if (!isDeactivated(hostId)) {
			switch (hostType) {
			case HOST_TYPE_BES:
				status = checkBESStatus(hostId);
				break;
			case HOST_TYPE_SQL:
				status = checkSQLStatus(hostId);
				break;
			case HOST_TYPE_MAIL:
				status = checkMailStatus(hostId);
				break;
			case HOST_TYPE_OTHER:
				status = checkOtherStatus(hostId);
				break;
			}
		}

		// Deactivated hosts and unknown type codes are cached too, as UNKNOWN.
		addCachedHostStatus(key, status);

		return status;
	}

	/**
	 * The key joins the runtime class's simple name with the id, so servers of different classes
	 * with equal ids get separate entries. Computing the status is left to the given service; a
	 * null result is stored but reads back as a miss.
	 */
	public <T extends Server<I, ?>, I extends Serializable>HostStatus getServerStatus(T server, ServerService<T, I, ?> service) {
		String key = server.getClass().getSimpleName() + " " + server.getId().toString();
		HostStatus hostStatus = getCachedHostStatus(key);
		if (hostStatus != null) {
			return hostStatus;
		}

		hostStatus = service.getServerStatus(server);

		addCachedHostStatus(key, hostStatus);

		return hostStatus;

	}

	public String getHostStatusImage(Long hostId, int hostType) {
		return getHostStatusImage(getHostStatus(hostId, hostType));
	}

	/**
	 * Caches the status under "monitor" but returns its image name, so hits and misses give the
	 * same kind of result.
	 */
	public String checkMonitorStatus() {
		String key = "monitor";

		HostStatus status = getCachedHostStatus(key);
		if (status != null) {
			return getHostStatusImage(status);
		}
		status = HostStatus.GOOD;

		try {
			ModuleService moduleService = (ModuleService) registry.getService(ModuleService.class);
			BESService besService = (BESService) registry.getService(BESService.class);

			ModuleConfig[] moduleBeans = moduleService.getActiveModules();

			int maxDevices = LicenseAndUpdateService.getInstance().getBBCount();
			
			int deviceDiff = maxDevices - besService.getBESUserCount();
			
			// Warns when free device slots are at most ten percent of the licensed count, rounded
			// up: 250 licensed and 230 users leave 20, which is at most ceil(25.0), giving WARN.
			if (deviceDiff <= Math.ceil(maxDevices * 0.1)) {
				status = HostStatus.min(status, HostStatus.WARN);
			}
			
			// Each active module's status is then folded in, and any exception during the whole
			// check gives UNKNOWN.
			for (int i = 0; i < moduleBeans.length; i++) {
				ModuleConfig bean = moduleBeans[i];
				status = HostStatus.min(status, checkModuleStatus(bean));
			}
		} catch (Exception e) {
			logger.error("error getting monitor status", e);
			status = HostStatus.UNKNOWN;
		}

		addCachedHostStatus(key, status);

		return getHostStatusImage(status);
	}

	/**
	 * Looks up the module's MBean by an object name pattern ending in its id. Without an MBean the
	 * result is ERROR if the module autostarts, otherwise UNKNOWN.
	 */
	public HostStatus checkModuleStatus(ModuleConfig bean) {
		ModuleMBean mbean = BNatorConnectorClient.getMBean("com.drarivel.bnator:type=Module,*,id=" + bean.getId(), ModuleMBean.class);
		HostStatus status;
		if (mbean != null) {

			try {
				// These module types count as GOOD whenever their MBean exists, without checking
				// activity.
				if (Utils.in(bean.getType(),
						new ModuleType[] { ModuleType.AGENTLOGPARSER, ModuleType.HOSTMONITOR, ModuleType.AGENTLOGPARSER })) {
					status = HostStatus.GOOD;
				} else {
					Date lastActivity = mbean.getLastActivity();
					if (lastActivity != null) {
						Calendar now = Calendar.getInstance();
						Calendar lastActivityCal = Calendar.getInstance();
						lastActivityCal.setTime(lastActivity);
						// A MAINTAINER must have shown activity within the last day; other types
						// within twice the update interval. With an interval of 60000 this allows
						// 120000 ms, so activity 90 seconds ago gives GOOD and 3 minutes ago gives
						// WARN.
						if (bean.getType() == ModuleType.MAINTAINER) {
							lastActivityCal.add(Calendar.DATE, 1);
						} else {
							int doubleInterval = (int)(bean.getUpdateInterval() * 2);
							lastActivityCal.add(Calendar.MILLISECOND, doubleInterval);
						}
						if (lastActivityCal.after(now)) {
							status = HostStatus.GOOD;
						} else {
							status = HostStatus.WARN;
						}

					} else {
						// A module that never reported activity is treated as WARN.
						status = HostStatus.WARN;
					}
				}

			} catch (Exception e) {
				status = HostStatus.UNKNOWN;
			}
		} else {
			if (bean.isAutostart()) {
				status = HostStatus.ERROR;
			} else {
				status = HostStatus.UNKNOWN;
			}
		}
		return status;
	}

	/**
	 * Everything other than GOOD, WARN and ERROR, UNKNOWN included, maps to the cross image.
	 */
	public static String getHostStatusImage(HostStatus status) {
		String pic;
		switch (status) {
		case GOOD:
			pic = "green.png";
			break;
		case WARN:
			pic = "yellow.png";
			break;
		case ERROR:
			pic = "red.png";
			break;
		default:
			pic = "cross.png";
			break;
		}

		return pic;
	}

	/**
	 * Returns true right away when the license service reports updates whose version is not
	 * acknowledged. Otherwise the update checks for each BES server and device version are ORed,
	 * and all entries are still checked after a hit. An exception is logged and the result so far
	 * is returned.
	 */
	public boolean updatesAvailable() {
		if (LicenseAndUpdateService.getInstance().updatesAvailable() && !LicenseAndUpdateService.getInstance().isVersionAcknowledged()) {
			return true;
		}
		boolean result = false;
		try {
			// check the software updates
			BESService besService = registry.getService(BESService.class);

			UpdateService updateService = registry.getService(UpdateService.class);

			BESServerDBBean besServers[] = besService.getBESServers();
			for (int i = 0; i < besServers.length; i++) {
				BESServerDBBean besServer = besServers[i];
				result |= updateService.updateAvailable(besServer);
			}

			DeviceVersionDBBean deviceVersion[] = besService.getDeviceVersions();
			if (deviceVersion != null) {
				for (int i = 0; i < deviceVersion.length; i++) {
					DeviceVersionDBBean bean = deviceVersion[i];
					result |= updateService.updateAvailable(bean.getDevice(), bean.getVersion(), bean.getSubVersion(), bean.getServicePack(),
							bean.getRelease());
				}
			} else {
				logger.error("could not get device versions from DB");
			}

		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
		return result;
	}

	/**
	 * For each home network, counts all users and those whose last contact is older than the
	 * configured minutes, and returns ERROR if any network reaches both the device minimum and the
	 * percent minimum. Any exception gives UNKNOWN.
	 */
	public HostStatus checkOutOfCoverage() {
		HostStatus status = HostStatus.GOOD;
		try {
			BESService besService = registry.getService(BESService.class);
			ConfigService configService = registry.getService(ConfigService.class);
			int timeLimit = configService.getIntegerValue(ConfigKey.OUT_OF_COVERAGE_MINIMUM_MINUTES);
			int minimumDevices = configService.getIntegerValue(ConfigKey.OUT_OF_COVERAGE_MINIMUM_DEVICES);
			int minimumPercent = configService.getIntegerValue(ConfigKey.OUT_OF_COVERAGE_MINIMUM_PERCENT);
			GregorianCalendar time = new GregorianCalendar();
			time.add(Calendar.MINUTE, -timeLimit);
			for (String provider : besService.getHomeNetworks()) {
				BESUserFilter filter = besService.createBESUserFilter();
				filter.add(BESUserFilterRestriction.eq(Field.HOME_NETWORK, provider));
				long userCount = besService.getBESUserCount(filter);
				// The same filter gets this second restriction, so the second count only covers
				// users of the same network.
				filter.add(BESUserFilterRestriction.lt(Field.LAST_CONTACT_TIME, time));
				long oocUser = besService.getBESUserCount(filter);

				// With 40 users and 12 out of coverage this is 30 percent, enough for limits of 10
				// devices and 25 percent. A network with no users gives 0/0 as NaN, which fails
				// both comparisons and so never gives ERROR.
				float percent = oocUser * 100.0F / userCount;

				if (oocUser >= minimumDevices && percent >= minimumPercent) {
					status = HostStatus.min(status, HostStatus.ERROR);
				}
			}
			
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			status = HostStatus.UNKNOWN;
		}
		return status;		
	}

	/**
	 * Any recorded compliance violation gives WARN; exceptions from the count are not caught here.
	 */
	public HostStatus checkDataCompliance() {
		BESComplianceLogEntryService complianceViolationService = registry.getService(BESComplianceLogEntryService.class);
		int violationCount = complianceViolationService.getViolationCount();
		if (violationCount > 0){
			return HostStatus.WARN;
		} else {
			return HostStatus.GOOD;
		}		
	}

}
