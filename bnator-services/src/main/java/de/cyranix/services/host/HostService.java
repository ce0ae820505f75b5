/*
 * Service contract for HostDBBean objects keyed by Long, extending the generic ObjectService. It
 * groups host creation, update, activation and deletion; the services on each host and their
 * status; downtime records that are added, finished and summed; raw host statistics with deletion
 * before a date; daily aggregates per month or year for five measures, each with an insert method;
 * and lookups of hosts by role, IP or BES link. Most methods declare HostServiceException.
 */
package de.cyranix.services.host;

import com.drarivel.hibernate.services.ObjectService;

import de.cyranix.db.materials.DailyHostStatsDBBean;
import de.cyranix.db.materials.DailyMemoryUsageDBBean;
import de.cyranix.db.materials.DailyMessageFlowDBBean;
import de.cyranix.db.materials.DailyNetworkUsageDBBean;
import de.cyranix.db.materials.DailyProcessTimeUsageDBBean;
import de.cyranix.db.materials.DowntimeBean;
import de.cyranix.domainvalues.HostStatus;
import de.cyranix.materials.BESSqlServerDBBean;
import de.cyranix.materials.HostDBBean;
import de.cyranix.materials.bes.BESServerDBBean;
import de.cyranix.services.ItemNotFoundException;
import de.drarivel.bnator.materials.host.HostStats;
import de.drarivel.bnator.materials.host.Service;

import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * The monitored hosts: their services, downtimes, ping statistics and daily aggregates.
 */
public interface HostService extends ObjectService<HostDBBean, Long> {

	/**
	 * Downtimes are handled as DowntimeBean objects: added here, finished by finishDowntime,
	 * deleted by numeric id, and listed per host, per interval, or through getUnfinishedDowntimes,
	 * which takes no host.
	 */
	public void addDowntime(DowntimeBean downtimeBean) throws HostServiceException;

	public void addHost(HostDBBean hostDBBean) throws HostServiceException;

	public void addHostStats(HostStats statsBean) throws HostServiceException;

	/**
	 * Identifies the service by host id and a string parameter, and sets its needed flag to the
	 * given boolean.
	 */
	public void changeServiceNeeded(Long hostId, String serviceParam, boolean needed) throws HostServiceException;

	/**
	 * Takes a primitive long id, while the host methods use a boxed Long.
	 */
	public void deleteDowntime(long id) throws HostServiceException;

	public void deleteHost(Long hostId) throws HostServiceException;

	/**
	 * No host id is passed, so this signature does not limit the cutoff to one host.
	 */
	public void deleteHostStats(GregorianCalendar beforeDate) throws HostServiceException;

	public void finishDowntime(DowntimeBean downtimeBean) throws HostServiceException;

	/**
	 * Returns an array rather than a List, like most host lookups here; getIcmpMonitoringHostIds
	 * returns only ids, as a List, and declares no checked exception.
	 */
	public HostDBBean[] getActiveHosts() throws HostServiceException;

	public List<Long> getIcmpMonitoringHostIds();

	/**
	 * Each status getter returns a HostStatus for one aspect of a host: agent, ping, SNMP or
	 * services. getSnmpStatus alone among them declares no checked exception.
	 */
	public HostStatus getAgentStatus(HostDBBean host) throws HostServiceException;

	public HostDBBean[] getBesServers() throws HostServiceException;

	public HostDBBean[] getBesSqlServers() throws HostServiceException;

	/**
	 * Daily aggregates come in month and year pairs for host stats, memory, message flow, network
	 * and process time. Month and year are plain ints, so whether months count from zero or one is
	 * up to the implementation.
	 */
	public DailyHostStatsDBBean[] getDailyHostStatsForMonth(Long hostId, int month, int year) throws HostServiceException;

	public DailyHostStatsDBBean[] getDailyHostStatsForYear(Long hostId, int year) throws HostServiceException;

	public DailyMemoryUsageDBBean[] getDailyMemoryUsageDBBeanForMonth(Long hostId, int month, int year) throws HostServiceException;

	public DailyMemoryUsageDBBean[] getDailyMemoryUsageDBBeanForYear(Long hostId, int year) throws HostServiceException;

	public DailyMessageFlowDBBean[] getDailyMessageFlowDBBeanForMonth(Long hostId, int month, int year) throws HostServiceException;

	public DailyMessageFlowDBBean[] getDailyMessageFlowDBBeanForYear(Long hostId, int year) throws HostServiceException;

	public DailyNetworkUsageDBBean[] getDailyNetworkUsageDBBeanForMonth(Long hostId, int month, int year) throws HostServiceException;

	public DailyNetworkUsageDBBean[] getDailyNetworkUsageDBBeanForYear(Long hostId, int year) throws HostServiceException;

	public DailyProcessTimeUsageDBBean[] getDailyProcessTimeUsageDBBeanForMonth(Long hostId, int month, int year) throws HostServiceException;

	public DailyProcessTimeUsageDBBean[] getDailyProcessTimeUsageDBBeanForYear(Long hostId, int year) throws HostServiceException;

	/**
	 * The distinct-month lookups return Date values, while the matching year lookups return String
	 * values.
	 */
	public Date[] getDistinctMonthsForDailyHostStats() throws HostServiceException;

	public Date[] getDistinctMonthsForNetworkManagement() throws HostServiceException;

	public String[] getDistinctYearsForDailyHostStats() throws HostServiceException;

	public String[] getDistinctYearsForNetworkManagement() throws HostServiceException;

	public DowntimeBean[] getDowntimes(Long hostId) throws HostServiceException;

	/**
	 * Interval variant of getDowntimes; start and end are GregorianCalendar values, as in the
	 * stats and total-downtime interval methods.
	 */
	public DowntimeBean[] getDowntimes(Long hostId, GregorianCalendar start, GregorianCalendar end) throws HostServiceException;

	/**
	 * getHost is overloaded by string and by Long id, and both overloads can throw
	 * ItemNotFoundException as well as HostServiceException; getHostByIp instead returns an array
	 * and does not declare that exception.
	 */
	public HostDBBean getHost(String host) throws HostServiceException, ItemNotFoundException;

	public HostDBBean getHost(Long hostId) throws HostServiceException, ItemNotFoundException;

	public HostDBBean[] getHostByIp(String ip) throws HostServiceException;

	public HostStats[] getHostStats(Long hostId, GregorianCalendar start, GregorianCalendar end) throws HostServiceException;

	/**
	 * Per-host lookup taking the same kind of cutoff argument as deleteHostStats.
	 */
	public HostStats[] getHostStatsBefore(Long hostId, GregorianCalendar beforeDate) throws HostServiceException;

	public HostStatus getHostStatus(HostDBBean host) throws HostServiceException;

	public HostDBBean[] getHosts() throws HostServiceException;

	public HostDBBean[] getIMServers() throws HostServiceException;

	public HostDBBean[] getMailServers() throws HostServiceException;

	public String[] getOtherIps(Long hostId) throws HostServiceException;

	public HostDBBean[] getOtherServers() throws HostServiceException;

	public HostStatus getPingStatus(HostDBBean host) throws HostServiceException;

	public HostDBBean[] getRouters() throws HostServiceException;

	/**
	 * getService declares ItemNotFoundException, while getServices returns an array that can be
	 * narrowed by a HostServicesFilter, the same filter getServicesStatus accepts.
	 */
	public Service getService(Long hostId, String serviceName) throws HostServiceException, ItemNotFoundException;

	public HostStatus getServiceStatus(HostDBBean host, Service service) throws HostServiceException;

	public Service[] getServices(Long hostId) throws HostServiceException;

	public Service[] getServices(Long hostId, HostServicesFilter filter) throws HostServiceException;

	public HostStatus getServicesStatus(HostDBBean host, HostServicesFilter filter) throws HostServiceException;

	public HostStatus getSnmpStatus(HostDBBean host);

	/**
	 * Totals are returned as long milliseconds, either for all of a host's downtimes or only
	 * within start and end.
	 */
	public long getTotalDownTimeInMS(Long hostId) throws HostServiceException;

	public long getTotalDownTimeInMSForInterval(Long hostId, GregorianCalendar start, GregorianCalendar end) throws HostServiceException;

	public DowntimeBean[] getUnfinishedDowntimes() throws HostServiceException;

	/**
	 * Each insert stores one daily aggregate bean of the kind read back by the matching month and
	 * year getters above.
	 */
	public void insertDailyHostStatsDBBean(DailyHostStatsDBBean dailyHostStatsDBBean) throws HostServiceException;

	public void insertDailyMemoryUsageDBBean(DailyMemoryUsageDBBean dailyMemoryUsageDBBean) throws HostServiceException;

	public void insertDailyMessageFlowDBBean(DailyMessageFlowDBBean dailyMessageFlowDBBean) throws HostServiceException;

	public void insertDailyNetworkUsageDBBean(DailyNetworkUsageDBBean dailyNetworkUsageDBBean) throws HostServiceException;

	public void insertDailyProcessTimeUsageDBBean(DailyProcessTimeUsageDBBean dailyProcessTimeUsageDBBean) throws HostServiceException;

	public void removeService(Long hostId, String serviceSN) throws HostServiceException;

	/**
	 * Takes no arguments, so it applies without choosing a host.
	 */
	public void resetAllUnreachable() throws HostServiceException;

	public void setHostActive(Long hostId, boolean active) throws HostServiceException;

	public void updateHost(HostDBBean host) throws HostServiceException;

	public void updateService(Service serviceDBBean) throws HostServiceException;

	/**
	 * The last three lookups return Lists or a Date and declare no checked exception, unlike the
	 * array lookups above.
	 */
	public List<HostDBBean> getHostsByBESUserAdminClientDatabase(BESSqlServerDBBean besDatabase);

	public List<HostDBBean> getHostsByMailRoundTripBES(BESServerDBBean bes);

	/**
	 * The duration is a primitive long, and this interface does not give its unit.
	 */
	public Date getMaintenanceEnd(HostDBBean host, long duration);

}
