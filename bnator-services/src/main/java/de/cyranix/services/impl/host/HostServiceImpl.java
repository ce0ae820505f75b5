package de.cyranix.services.impl.host;

import com.drarivel.hibernate.services.impl.DatabaseService;
import com.drarivel.serviceregistry.ServiceRegistry;

import de.cyranix.db.materials.DailyHostStatsDBBean;
import de.cyranix.db.materials.DailyMemoryUsageDBBean;
import de.cyranix.db.materials.DailyMessageFlowDBBean;
import de.cyranix.db.materials.DailyNetworkUsageDBBean;
import de.cyranix.db.materials.DailyProcessTimeUsageDBBean;
import de.cyranix.db.materials.DowntimeBean;
import de.cyranix.domainvalues.HostStatus;
import de.cyranix.materials.BESSqlServerDBBean;
import de.cyranix.materials.HostDBBean;
import de.cyranix.materials.Server;
import de.cyranix.materials.bes.BESServerDBBean;
import de.cyranix.materials.mail.MailServer;
import de.cyranix.services.ConfigService;
import de.cyranix.services.ItemNotFoundException;
import de.cyranix.services.ServerService;
import de.cyranix.services.domino.DominoServerService;
import de.cyranix.services.host.HarddiskService;
import de.cyranix.services.host.HostService;
import de.cyranix.services.host.HostServiceException;
import de.cyranix.services.host.HostServiceFilterExpression;
import de.cyranix.services.host.HostServicesFilter;
import de.cyranix.services.impl.BNatorServiceImpl;
import de.cyranix.utils.TimesHelper;
import de.drarivel.bnator.materials.host.HostStats;
import de.drarivel.bnator.materials.host.Service;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Set;

import lombok.SneakyThrows;

import net.fortuna.ical4j.filter.Filter;
import net.fortuna.ical4j.filter.PeriodRule;
import net.fortuna.ical4j.model.DateTime;
import net.fortuna.ical4j.model.Period;
import net.fortuna.ical4j.model.component.VEvent;

import org.hibernate.Criteria;
import org.hibernate.Query;
import org.hibernate.SQLQuery;
import org.hibernate.Session;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;

/**
 * Implementation of the HostService interface
 */
class HostServiceImpl extends BNatorServiceImpl<HostDBBean, Long> implements HostService {
	/** SELECT statement for use with services */
	private static final String SERVICE_SELECT = "HostId, ServiceDN, ServiceSN, Status, State, needed";
	
	/** SELECT statement for use with dailymemoryusage */
	private static final String DAILY_MEMORY_USAGE_SELECT = "Id, HostId, DayStamp, MaxCommitedBytes, MinCommitedBytes, AvgCommitedBytes, MaxPagesPerSecond, MinPagesPerSecond, AvgPagesPerSecond";
	
	/** SELECT statement for use with dailymessageflow */
	private static final String DAILY_MESSAGE_FLOW_SELECT = "Id, HostId, DayStamp, MaxMessageFlow, MinMessageFlow, AvgMessageFlow";
	
	/** SELECT statement for use with dailynetworkusage */
	private static final String DAILY_NETWORK_USAGE_SELECT = "Id, HostId, DayStamp, InterfaceName, MinBytesPerSecond, MaxBytesPerSecond, AvgBytesPerSecond";
	
	/** SELECT statement for use with dailyprocesstime */
	private static final String DAILY_PROCESS_TIME_USAGE_SELECT = "Id, HostId, DayStamp, MaxProcessorTime, MinProcessorTime, AvgProcessorTime";
	
	private ServiceRegistry serviceRegistry;

	/**
	 * Constructor
	 * @param dbService database service
	 * @param serviceRegistry service registry
	 */
	HostServiceImpl(final DatabaseService dbService, ServiceRegistry serviceRegistry) {
		super(dbService, HostDBBean.class);
		this.serviceRegistry = serviceRegistry;
	}

	/**
	 * Escapes single quotes so the value can be used inside a SQL string literal.
	 * @param value value, may be null
	 * @return escaped value or null
	 */
	private static String escapeSql(String value) {
		// Doubling single quotes keeps the value inside one SQL string literal; null passes
		// through unchanged.
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * Reads a ServiceDBBean from the given result set. The read position in the result set must already
	 * be correctly positioned.
	 * @param rs result set
	 * @return service
	 * @throws SQLException
	 */
	private Service getServiceDBBeanFromResultSet(ResultSet rs) throws SQLException {
		Long hostId = new Long(rs.getLong(1));
		String serviceDN = rs.getString(2);
		String serviceSN = rs.getString(3);
		String status = rs.getString(4);
		String state = rs.getString(5);
		// The needed flag is stored as a string; only "1" counts as true, any other value or NULL
		// is false.
		boolean needed = "1".equals(rs.getString(6));

		Service bean = new Service(new Service.Id(hostId, serviceSN));
		bean.setServiceDN(serviceDN);
		bean.setStatus(status);
		bean.setState(state);
		bean.setNeeded(needed);
		return bean;
	}
	
	/** 
	 * Reads a DailyMemoryUsageDBBean from the given result set. The read position in the result set must already
	 * be correctly positioned.
	 * @param resultSet result set
	 * @return bean
	 * @throws SQLException
	 */
	private DailyMemoryUsageDBBean getDailyMemoryUsageDBBeanFromResultSet(ResultSet resultSet) throws SQLException {
		Long id = new Long(resultSet.getLong(1));
		Long hostId = new Long(resultSet.getLong(2));
		GregorianCalendar dayStamp = TimesHelper.getGregorianCalendar(resultSet.getTimestamp(3));
		long maxCommitedBytes = resultSet.getLong(4);
		long minCommitedBytes = resultSet.getLong(5);
		long avgCommitedBytes = resultSet.getLong(6);
		long maxPagesPerSecond = resultSet.getLong(7);
		long minPagesPerSecond = resultSet.getLong(8);
		long avgPagesPerSecond = resultSet.getLong(9);
		
		DailyMemoryUsageDBBean item = new DailyMemoryUsageDBBean();
		item.setId(id);
		item.setHostId(hostId);
		item.setDayStamp(dayStamp);
		item.setMaxCommitedBytes(maxCommitedBytes);
		item.setMinCommitedBytes(minCommitedBytes);
		item.setAvgCommitedBytes(avgCommitedBytes);
		item.setMaxPagesPerSecond(maxPagesPerSecond);
		item.setMinPagesPerSecond(minPagesPerSecond);
		item.setAvgPagesPerSecond(avgPagesPerSecond);
		
		return item;
	}
	
	/** 
	 * Reads a DailyMessageFlowDBBean from the given result set. The read position in the result set must already
	 * be correctly positioned.
	 * @param resultSet result set
	 * @return bean
	 * @throws SQLException
	 */
	private DailyMessageFlowDBBean getDailyMessageFlowDBBeanFromResultSet(ResultSet resultSet) throws SQLException {
		Long id = new Long(resultSet.getLong(1));
		Long hostId = new Long(resultSet.getLong(2));
		GregorianCalendar dayStamp = TimesHelper.getGregorianCalendar(resultSet.getTimestamp(3));
		long maxMessageFlow = resultSet.getLong(4);
		long minMessageFlow = resultSet.getLong(5);
		long avgMessageFlow = resultSet.getLong(6);
		
		DailyMessageFlowDBBean item = new DailyMessageFlowDBBean();
		item.setId(id);
		item.setHostId(hostId);
		item.setDayStamp(dayStamp);
		item.setMaxMessageFlow(maxMessageFlow);
		item.setMinMessageFlow(minMessageFlow);
		item.setAvgMessageFlow(avgMessageFlow);
		
		return item;
	}

	/** 
	 * Reads a DailyNetworkUsageDBBean from the given result set. The read position in the result set must already
	 * be correctly positioned.
	 * @param resultSet result set
	 * @return bean
	 * @throws SQLException
	 */
	private DailyNetworkUsageDBBean getDailyNetworkUsageDBBeanFromResultSet(ResultSet resultSet) throws SQLException {
		Long id = new Long(resultSet.getLong(1));
		Long hostId = new Long(resultSet.getLong(2));
		GregorianCalendar dayStamp = TimesHelper.getGregorianCalendar(resultSet.getTimestamp(3));
		String interfaceName = resultSet.getString(4);
		long minBytesPerSecond = resultSet.getLong(5);
		long maxBytesPerSecond = resultSet.getLong(6);
		long avgBytesPerSecond = resultSet.getLong(7);
		
		DailyNetworkUsageDBBean item = new DailyNetworkUsageDBBean();
		item.setId(id);
		item.setHostId(hostId);
		item.setDayStamp(dayStamp);
		item.setInterfaceName(interfaceName);
		item.setMinBytesPerSecond(minBytesPerSecond);
		item.setMaxBytesPerSecond(maxBytesPerSecond);
		item.setAvgBytesPerSecond(avgBytesPerSecond);
		
		return item;
	}
	
	/** 
	 * Reads a DailyProcessTimeUsageDBBean from the given result set. The read position in the result set must already
	 * be correctly positioned.
	 * @param resultSet result set
	 * @return bean
	 * @throws SQLException
	 */
	private DailyProcessTimeUsageDBBean getDailyProcessTimeUsageDBBeanFromResultSet(ResultSet resultSet) throws SQLException {
		Long id = new Long(resultSet.getLong(1));
		Long hostId = new Long(resultSet.getLong(2));
		GregorianCalendar dayStamp = TimesHelper.getGregorianCalendar(resultSet.getTimestamp(3));
		long maxProcessTime = resultSet.getLong(4);
		long minProcessTime = resultSet.getLong(5);
		long avgProcessTime = resultSet.getLong(6);
		
		DailyProcessTimeUsageDBBean item = new DailyProcessTimeUsageDBBean();
		item.setId(id);
		item.setHostId(hostId);
		item.setDayStamp(dayStamp);
		item.setMaxProcessTime(maxProcessTime);
		item.setMinProcessTime(minProcessTime);
		item.setAvgProcessTime(avgProcessTime);
		
		return item;
	}

	/** 
	 * Reads a DailyHostStatsDBBean from the given result set. The read position in the result set must already
	 * be correctly positioned.
	 * @param resultSet result set
	 * @return bean
	 * @throws SQLException
	 */
	private DailyHostStatsDBBean getDailyHostStatsDBBeanFromResultSet(ResultSet resultSet) throws SQLException {
		Long id = new Long(resultSet.getLong(1));
		Long hostId = new Long(resultSet.getLong(2));
		GregorianCalendar dayStamp = TimesHelper.getGregorianCalendar(resultSet.getTimestamp(3));
		long averagePingTime = resultSet.getLong(4);
		long minPingTime = resultSet.getLong(5);
		long maxPingTime = resultSet.getLong(6);

		DailyHostStatsDBBean item = new DailyHostStatsDBBean();
		item.setId(id);
		item.setHostId(hostId);
		item.setDayStamp(dayStamp);
		item.setAveragePingTime(averagePingTime);
		item.setMinPingTime(minPingTime);
		item.setMaxPingTime(maxPingTime);
		
		return item;
	}
	
	/**
	 * Adds a downtime for a host.
	 * @param downtimeBean downtime bean
	 * @throws HostServiceException
	 */
	@Override
	@SneakyThrows
	public void addDowntime(final DowntimeBean downtimeBean) throws HostServiceException {
		new ConnectionWrapper<Void>() {
			@Override
			protected Void doWork(final Connection connection) throws SQLException {
				StringBuffer statement = new StringBuffer();
				statement.append("INSERT INTO downtime (");
				statement.append("HostId, DowntimeStart, DowntimeEnd");
				statement.append(") VALUES (");
				statement.append(downtimeBean.getHostId());
				statement.append(", '");
				statement.append(TimesHelper.getTimestampString(downtimeBean.getStart()));
				statement.append("', ");
				// A new downtime is always stored as open; finishDowntime later sets DowntimeEnd,
				// and getUnfinishedDowntimes finds rows where it is still NULL.
				statement.append("NULL)");
				Statement stmt = connection.createStatement();
				stmt.execute(statement.toString(), Statement.RETURN_GENERATED_KEYS);
				
				// The new row's id is read back from the keys generated by this insert.
				ResultSet resultSet = stmt.getGeneratedKeys();
				if(resultSet.next()) {
					downtimeBean.setId(resultSet.getLong(1));
				}
				resultSet.close();
				stmt.close();
				return null;
			}
		}.work();
	}
	
	/**
	 * Adds a host to the database.
	 * @param hostDBBean host
	 * @throws HostServiceException
	 */
	@Override
	public void addHost(HostDBBean hostDBBean) throws HostServiceException {
		addObject(hostDBBean);
	}
	
	/**
	 * Adds host statistics
	 * @param statsBean statistics bean
	 * @throws HostServiceException
	 */
	@Override
	@SneakyThrows
	public void addHostStats(final HostStats statsBean) throws HostServiceException {
		new ConnectionWrapper<Void>() {
			@Override
			protected Void doWork(final Connection connection) throws SQLException {
				StringBuffer statement = new StringBuffer();
				statement.append("INSERT INTO hoststats (");
				statement.append("HostId, InsertTimestamp, AveragePingTime");
				statement.append(") VALUES (");
				statement.append(statsBean.getHostId());
				statement.append(", '");
				statement.append(TimesHelper.getTimestampString(statsBean.getInsertTime()));
				statement.append("', ");
				statement.append(statsBean.getAveragePingTime());
				statement.append(")");
				Statement stmt = connection.createStatement();
				stmt.execute(statement.toString());
				stmt.close();
				return null;
			}
		}.work();
	}

	/**
	 * Marks a windows/domino service as needed
	 * @param hostId host id
	 * @param serviceParam service
	 * @param needed true if service is needed, false if not
	 * @throws HostServiceException
	 */
	@Override
	@SneakyThrows
	public void changeServiceNeeded(final Long hostId, final String serviceParam, final boolean needed) throws HostServiceException {
		new ConnectionWrapper<Void>() {
			@Override
			protected Void doWork(final Connection connection) throws SQLException {
				String service = serviceParam;
				// Short "BB" service names are expanded to "BlackBerry" before matching, except
				// the name BBAttachServer, which is kept as given.
				if(service.indexOf("BB") >= 0 && !"BBAttachServer".equals(service)) {
					service = service.replaceAll("BB", "BlackBerry");
				}
				StringBuffer query = new StringBuffer();
				query.append("UPDATE services SET");
				if (needed) {
					query.append(" needed = '1'");
				} else {
					query.append(" needed = '0'");
				}
				query.append(" WHERE HostId = '" + hostId + "'");
				// The value is matched against both the display name and the short name, so either
				// form selects the row.
				query.append(" AND (ServiceDN = '" + escapeSql(service) + "'");
				query.append(" OR ServiceSN = '" + escapeSql(service) + "')");
				Statement statement = connection.createStatement();
				statement.executeUpdate(query.toString());
				statement.close();
				return null;
			}
		}.work();
	}
	
	/**
	 * Deletes a downtime from the database
	 * @param id downtime id
	 * @throws HostServiceException
	 */
	@Override
	@SneakyThrows
	public void deleteDowntime(final long id) throws HostServiceException {
		new ConnectionWrapper<Void>() {
			@Override
			protected Void doWork(final Connection connection) throws SQLException {
				StringBuffer statement = new StringBuffer();
				statement.append("DELETE FROM downtime WHERE id = " + id);
				Statement stmt = connection.createStatement();
				stmt.execute(statement.toString());
				stmt.close();
				return null;
			}
		}.work();
	}
	
	/**
	 * Deletes a given host and all its data from the database.
	 * @param hostId host id
	 * @throws HostServiceException
	 */
	@Override
	@SneakyThrows
	public void deleteHost(final Long hostId) throws HostServiceException {
		// Servers attached to the host are removed through their own service first and the session
		// is flushed, so the SQL deletes below run after those rows are gone.
		new SessionWrapper<Void>(this) {
			private <T extends Server<?,?> ,S extends ServerService<T, ?, ?>> void deleteServers(Class<S> iface, HostDBBean host){
				ServerService<T, ?, ?> service = serviceRegistry.getService(iface);
				List<T> servers = service.getServers(host);
				for(T server: servers){
					service.deleteObject(server);
				}
			}

			@Override
			protected Void doWork(Session session) {
				HostDBBean host = (HostDBBean) session.load(HostDBBean.class, hostId);
				deleteServers(DominoServerService.class, host);
				session.flush(); // Führt die SQL Statements aus:
				return null;
			}			
		}.work();
		
		new ConnectionWrapper<Void>() {
			@Override
			protected Void doWork(final Connection connection) throws SQLException {
			    // The host is loaded before its dependent rows are deleted and removed last, after
			    // all tables that reference it by HostId are cleared.
			    HostDBBean host = getObject(hostId);
				Statement stmt = connection.createStatement();
				
				String command = "DELETE FROM diskperformance WHERE HostId = " + hostId;
				stmt.execute(command);
				
				command = "DELETE FROM networkusage WHERE HostId = " + hostId;
				stmt.execute(command);
				
				command = "DELETE FROM memoryusage WHERE HostId = " + hostId;
				stmt.execute(command);
				
				command = "DELETE FROM processtime WHERE HostId = " + hostId;
				stmt.execute(command);
				
				command = "DELETE FROM services WHERE HostId = " + hostId;
				stmt.execute(command);
				
				command = "DELETE FROM hoststats WHERE HostId = " + hostId;
				stmt.execute(command);
				
				command = "DELETE FROM downtime WHERE HostId = " + hostId;
				stmt.execute(command);
				
				command = "DELETE FROM harddiscs WHERE HostId = " + hostId;
				stmt.execute(command);
				
				command = "DELETE FROM dailymessageflow WHERE HostId = " + hostId;
				stmt.execute(command);
				
				command = "DELETE FROM dailymemoryusage WHERE HostId = " + hostId;
				stmt.execute(command);
				
				command = "DELETE FROM dailyprocesstime WHERE HostId = " + hostId;
				stmt.execute(command);
				
				command = "DELETE FROM dailyhoststats WHERE HostId = " + hostId;
				stmt.execute(command);
				
				command = "DELETE FROM dailynetworkusage WHERE HostId = " + hostId;
				stmt.execute(command);
				
				stmt.close();
				
				deleteObject(host);
				return null;
			}
		}.work();
	}

	/**
	 * Deletes all entries from the host stats table that are older than the given date.
	 * @param beforeDate date
	 * @throws HostServiceException
	 */
	@Override
	@SneakyThrows
	public void deleteHostStats(final GregorianCalendar beforeDate) throws HostServiceException {
		new ConnectionWrapper<Void>() {
			@Override
			protected Void doWork(final Connection connection) throws SQLException {
				String statement = "DELETE FROM hoststats WHERE InsertTimestamp < '" + TimesHelper.getTimestampString(beforeDate) + "'";
				Statement stmt = connection.createStatement();
				stmt.execute(statement.toString());
				stmt.close();
				return null;
			}
		}.work();
	}
	
	/**
	 * Finishes a downtime for a host. Must be called when a host again is reachable.
	 * @param downtimeBean downtime bean
	 * @throws HostServiceException
	 */
	@SneakyThrows
	public void finishDowntime(final DowntimeBean downtimeBean) throws HostServiceException {
		new ConnectionWrapper<Void>() {
			@Override
			protected Void doWork(final Connection connection) throws SQLException {
				StringBuffer statement = new StringBuffer();
				statement.append("UPDATE downtime SET DowntimeEnd = '");
				statement.append(TimesHelper.getTimestampString(downtimeBean.getEnd()));
				statement.append("' WHERE id = " + downtimeBean.getId());
				Statement stmt = connection.createStatement();
				stmt.execute(statement.toString());
				stmt.close();
				return null;
			}
		}.work();
	}
	
	/**
	 * Returns a list of all active hosts.
	 * @return host array
	 * @throws HostServiceException
	 */
	@Override
	public HostDBBean[] getActiveHosts() throws HostServiceException {
		List<HostDBBean> result = getObjects(Restrictions.eq("active", true));
		return result.toArray(new HostDBBean[result.size()]);
	}
	
	@Override
	public List<Long> getIcmpMonitoringHostIds() {
		return new SessionWrapper<List<Long>>(this) {
			@Override
			protected List<Long> doWork(Session session) {
				Criteria criteria = session.createCriteria(HostDBBean.class);
				criteria.add(Restrictions.eq("active", true));
				criteria.add(Restrictions.eq("icmpMonitoring", true));
				criteria.setProjection(Projections.id());
				return criteria.list();
			}
		}.work();
	}

	@Override
	public HostStatus getAgentStatus(HostDBBean host) throws HostServiceException {
		Date lastContact = host.getAgentLastContact();
		if (lastContact != null) {
			// Ten minutes expressed in milliseconds (10 * 60 * 1000 = 600000); a host whose agent
			// never made contact (null) counts as GOOD, not ERROR.
			if (System.currentTimeMillis() - lastContact.getTime() > 10 * 60 * 1000) { // funktioniert der Bnator-Linux-Agent noch nicht?
				return HostStatus.ERROR;
			}
		}
		return HostStatus.GOOD;
	}

	/**
	 * Returns an array of all host entries that are BES-Server.
	 * 
	 * @return array of database beans
	 * @throws HostServiceException
	 */
	@Override
	public HostDBBean[] getBesServers() throws HostServiceException {
		List<HostDBBean> result = new SessionWrapper<List<HostDBBean>>(this) {
			@Override
			protected List<HostDBBean> doWork(Session session) {
				Criteria criteria = session.createCriteria(BESServerDBBean.class);
				criteria.setProjection(Projections.property("host"));
				return criteria.list();
			}
		}.work();
		return result.toArray(new HostDBBean[result.size()]);
	}
	
	/**
	 * Returns an array of all host entries that are BES-SQL-Server.
	 * 
	 * @return array of database beans
	 * @throws HostServiceException
	 */
	@Override
	public HostDBBean[] getBesSqlServers() throws HostServiceException {
		List<HostDBBean> result = new SessionWrapper<List<HostDBBean>>(this) {
			@Override
			protected List<HostDBBean> doWork(Session session) {
				Criteria criteria = session.createCriteria(BESSqlServerDBBean.class);
				criteria.setProjection(Projections.property("host"));
				return criteria.list();
			}
		}.work();
		return result.toArray(new HostDBBean[result.size()]);
	}
	
	/**
	 * Returns all daily host stats for a given month.
	 * @param hostId host id
	 * @param month month number (numbering starts at 1 for January!)
	 * @param year year number
	 * @return DailyHostStatsDBBean array
	 */
	@Override
	@SneakyThrows
	public DailyHostStatsDBBean[] getDailyHostStatsForMonth(final Long hostId, final int month, final int year) 
		throws HostServiceException 
	{
		List<DailyHostStatsDBBean> result = new ConnectionWrapper<List<DailyHostStatsDBBean>>() {
			@Override
			protected List<DailyHostStatsDBBean> doWork(final Connection connection) throws SQLException {
				List<DailyHostStatsDBBean> result = new ArrayList<DailyHostStatsDBBean>();
				StringBuffer statement = new StringBuffer();
				// Calendar months are 0-based, so month - 1 is the requested month and month
				// itself is the first day of the next one; for month 12 the calendar rolls over
				// into January of year + 1, keeping the upper bound exclusive.
				GregorianCalendar firstOfMonth = new GregorianCalendar(year, month -1, 1);
				GregorianCalendar lastOfMonth = new GregorianCalendar(year, month, 1);
				statement.append("SELECT Id, HostId, DayStamp, AveragePingTime, MinPingTime, MaxPingTime FROM dailyhoststats ");
				statement.append(" WHERE HostId = ");
				statement.append(hostId);
				statement.append(" AND DayStamp >= '");
				statement.append(TimesHelper.getDayTimestampString(firstOfMonth));
				statement.append("'");
				statement.append(" AND DayStamp < '");
				statement.append(TimesHelper.getDayTimestampString(lastOfMonth));
				statement.append("'");
				Statement stmt = connection.createStatement();
				ResultSet resultSet = stmt.executeQuery(statement.toString());
				while (resultSet.next()) {
					result.add(getDailyHostStatsDBBeanFromResultSet(resultSet));
				}
				resultSet.close();
				stmt.close();
				return result;
			}
		}.work();
		return result.toArray(new DailyHostStatsDBBean[result.size()]);
	}
	
	/**
	 * Returns all daily host stats for a given year.
	 * @param hostId host id
	 * @param year year number
	 * @return DailyHostStatsDBBean array
	 */
	@Override
	@SneakyThrows
	public DailyHostStatsDBBean[] getDailyHostStatsForYear(final Long hostId, final int year) throws HostServiceException {
		List<DailyHostStatsDBBean> result = new ConnectionWrapper<List<DailyHostStatsDBBean>>() {
			@Override
			protected List<DailyHostStatsDBBean> doWork(final Connection connection) throws SQLException {
				List<DailyHostStatsDBBean> result = new ArrayList<DailyHostStatsDBBean>();
				StringBuffer statement = new StringBuffer();
				// The interval runs from January 1 of the year inclusive to January 1 of the next
				// year exclusive.
				GregorianCalendar firstOfMonth = new GregorianCalendar(year, 0, 1);
				GregorianCalendar lastOfMonth = new GregorianCalendar(year + 1, 0, 1);
				statement.append("SELECT Id, HostId, DayStamp, AveragePingTime, MinPingTime, MaxPingTime FROM dailyhoststats ");
				statement.append(" WHERE HostId = ");
				statement.append(hostId);
				statement.append(" AND DayStamp >= '");
				statement.append(TimesHelper.getDayTimestampString(firstOfMonth));
				statement.append("'");
				statement.append(" AND DayStamp < '");
				statement.append(TimesHelper.getDayTimestampString(lastOfMonth));
				statement.append("'");
				Statement stmt = connection.createStatement();
				ResultSet resultSet = stmt.executeQuery(statement.toString());
				while (resultSet.next()) {
					result.add(getDailyHostStatsDBBeanFromResultSet(resultSet));
				}
				resultSet.close();
				stmt.close();
				return result;
			}
		}.work();
		return result.toArray(new DailyHostStatsDBBean[result.size()]);
	}
	
	/**
	 * Returns all daily memory usage entries for a certain month.
	 * @param hostId host id
	 * @param month month (index starts at 1)
	 * @param year year
	 * @return DailyMemoryUsageDBBean array
	 */
	@Override
	@SneakyThrows
	public DailyMemoryUsageDBBean[] getDailyMemoryUsageDBBeanForMonth(final Long hostId, final int month, final int year) 
		throws HostServiceException 
	{
		List<DailyMemoryUsageDBBean> result = new ConnectionWrapper<List<DailyMemoryUsageDBBean>>() {
			@Override
			protected List<DailyMemoryUsageDBBean> doWork(final Connection connection) throws SQLException {
				List<DailyMemoryUsageDBBean> result = new ArrayList<DailyMemoryUsageDBBean>();
				StringBuffer statement = new StringBuffer();
				GregorianCalendar firstOfMonth = new GregorianCalendar(year, month -1, 1);
				GregorianCalendar lastOfMonth = new GregorianCalendar(year, month, 1);
				statement.append("SELECT ");
				statement.append(DAILY_MEMORY_USAGE_SELECT);
				statement.append(" FROM dailymemoryusage ");
				statement.append(" WHERE HostId = ");
				statement.append(hostId);
				statement.append(" AND DayStamp >= '");
				statement.append(TimesHelper.getDayTimestampString(firstOfMonth));
				statement.append("'");
				statement.append(" AND DayStamp < '");
				statement.append(TimesHelper.getDayTimestampString(lastOfMonth));
				statement.append("'");
				Statement stmt = connection.createStatement();
				ResultSet resultSet = stmt.executeQuery(statement.toString());
				while(resultSet.next()) {
					result.add(getDailyMemoryUsageDBBeanFromResultSet(resultSet));
				}
				resultSet.close();
				stmt.close();
				return result;
			}
		}.work();
		return result.toArray(new DailyMemoryUsageDBBean[result.size()]);
	}
	
	/**
	 * Returns all daily memory usage entries for a certain year.
	 * @param hostId host id
	 * @param year year
	 * @return DailyMemoryUsageDBBean array
	 */
	@Override
	@SneakyThrows
	public DailyMemoryUsageDBBean[] getDailyMemoryUsageDBBeanForYear(final Long hostId, final int year) throws HostServiceException {
		List<DailyMemoryUsageDBBean> result = new ConnectionWrapper<List<DailyMemoryUsageDBBean>>() {
			@Override
			protected List<DailyMemoryUsageDBBean> doWork(final Connection connection) throws SQLException {
				List<DailyMemoryUsageDBBean> result = new ArrayList<DailyMemoryUsageDBBean>();
				StringBuffer statement = new StringBuffer();
				GregorianCalendar firstOfMonth = new GregorianCalendar(year, 0, 1);
				GregorianCalendar lastOfMonth = new GregorianCalendar(year + 1, 0, 1);
				statement.append("SELECT ");
				statement.append(DAILY_MEMORY_USAGE_SELECT);
				statement.append(" FROM dailymemoryusage ");
				statement.append(" WHERE HostId = ");
				statement.append(hostId);
				statement.append(" AND DayStamp >= '");
				statement.append(TimesHelper.getDayTimestampString(firstOfMonth));
				statement.append("'");
				statement.append(" AND DayStamp < '");
				statement.append(TimesHelper.getDayTimestampString(lastOfMonth));
				statement.append("'");
				Statement stmt = connection.createStatement();
				ResultSet resultSet = stmt.executeQuery(statement.toString());
				while(resultSet.next()) {
					result.add(getDailyMemoryUsageDBBeanFromResultSet(resultSet));
				}
				resultSet.close();
				stmt.close();
				return result;
			}
		}.work();
		return result.toArray(new DailyMemoryUsageDBBean[result.size()]);
	}
	
	/**
	 * Returns all daily message flow entries for a certain month.
	 * @param hostId host id
	 * @param month month (index starts at 1)
	 * @param year year
	 * @return DailyMessageFlowDBBean array
	 */
	@Override
	@SneakyThrows
	public DailyMessageFlowDBBean[] getDailyMessageFlowDBBeanForMonth(final Long hostId, final int month, final int year) 
		throws HostServiceException 
	{
		List<DailyMessageFlowDBBean> result = new ConnectionWrapper<List<DailyMessageFlowDBBean>>() {
			@Override
			protected List<DailyMessageFlowDBBean> doWork(final Connection connection) throws SQLException {
				List<DailyMessageFlowDBBean> result = new ArrayList<DailyMessageFlowDBBean>();
				StringBuffer statement = new StringBuffer();
				GregorianCalendar firstOfMonth = new GregorianCalendar(year, month -1, 1);
				GregorianCalendar lastOfMonth = new GregorianCalendar(year, month, 1);
				statement.append("SELECT ");
				statement.append(DAILY_MESSAGE_FLOW_SELECT);
				statement.append(" FROM dailymessageflow ");
				statement.append(" WHERE HostId = ");
				statement.append(hostId);
				statement.append(" AND DayStamp >= '");
				statement.append(TimesHelper.getDayTimestampString(firstOfMonth));
				statement.append("'");
				statement.append(" AND DayStamp < '");
				statement.append(TimesHelper.getDayTimestampString(lastOfMonth));
				statement.append("'");
				Statement stmt = connection.createStatement();
				ResultSet resultSet = stmt.executeQuery(statement.toString());
				while(resultSet.next()) {
					result.add(getDailyMessageFlowDBBeanFromResultSet(resultSet));
				}
				resultSet.close();
				stmt.close();
				return result;
			}
		}.work();
		return result.toArray(new DailyMessageFlowDBBean[result.size()]);
	}
	
	/**
	 * Returns all daily message flow entries for a certain year.
	 * @param hostId host id
	 * @param year year
	 * @return DailyMessageFlowDBBean array
	 */
	@Override
	@SneakyThrows
	public DailyMessageFlowDBBean[] getDailyMessageFlowDBBeanForYear(final Long hostId, final int year) throws HostServiceException {
		List<DailyMessageFlowDBBean> result = new ConnectionWrapper<List<DailyMessageFlowDBBean>>() {
			@Override
			protected List<DailyMessageFlowDBBean> doWork(final Connection connection) throws SQLException {
				List<DailyMessageFlowDBBean> result = new ArrayList<DailyMessageFlowDBBean>();
				StringBuffer statement = new StringBuffer();
				GregorianCalendar firstOfMonth = new GregorianCalendar(year, 0, 1);
				GregorianCalendar lastOfMonth = new GregorianCalendar(year + 1, 0, 1);
				statement.append("SELECT ");
				statement.append(DAILY_MESSAGE_FLOW_SELECT);
				statement.append(" FROM dailymessageflow ");
				statement.append(" WHERE HostId = ");
				statement.append(hostId);
				statement.append(" AND DayStamp >= '");
				statement.append(TimesHelper.getDayTimestampString(firstOfMonth));
				statement.append("'");
				statement.append(" AND DayStamp < '");
				statement.append(TimesHelper.getDayTimestampString(lastOfMonth));
				statement.append("'");
				Statement stmt = connection.createStatement();
				ResultSet resultSet = stmt.executeQuery(statement.toString());
				while(resultSet.next()) {
					result.add(getDailyMessageFlowDBBeanFromResultSet(resultSet));
				}
				resultSet.close();
				stmt.close();
				return result;
			}
		}.work();
		return result.toArray(new DailyMessageFlowDBBean[result.size()]);
	}
	
	/**
	 * Returns all daily network usage entries for a certain month.
	 * @param hostId host id
	 * @param month month (index starts at 1)
	 * @param year year
	 * @return DailyNetworkUsageDBBean array
	 */
	@Override
	@SneakyThrows
	public DailyNetworkUsageDBBean[] getDailyNetworkUsageDBBeanForMonth(final Long hostId, final int month, final int year) 
		throws HostServiceException 
	{
		List<DailyNetworkUsageDBBean> result = new ConnectionWrapper<List<DailyNetworkUsageDBBean>>() {
			@Override
			protected List<DailyNetworkUsageDBBean> doWork(final Connection connection) throws SQLException {
				List<DailyNetworkUsageDBBean> result = new ArrayList<DailyNetworkUsageDBBean>();
				StringBuffer statement = new StringBuffer();
				GregorianCalendar firstOfMonth = new GregorianCalendar(year, month -1, 1);
				GregorianCalendar lastOfMonth = new GregorianCalendar(year, month, 1);
				statement.append("SELECT ");
				statement.append(DAILY_NETWORK_USAGE_SELECT);
				statement.append(" FROM dailynetworkusage ");
				statement.append(" WHERE HostId = ");
				statement.append(hostId);
				statement.append(" AND DayStamp >= '");
				statement.append(TimesHelper.getDayTimestampString(firstOfMonth));
				statement.append("'");
				statement.append(" AND DayStamp < '");
				statement.append(TimesHelper.getDayTimestampString(lastOfMonth));
				statement.append("'");
				
				Statement stmt = connection.createStatement();
				ResultSet resultSet = stmt.executeQuery(statement.toString());
				while(resultSet.next()) {
					result.add(getDailyNetworkUsageDBBeanFromResultSet(resultSet));
				}
				resultSet.close();
				stmt.close();
				return result;
			}
		}.work();
		return result.toArray(new DailyNetworkUsageDBBean[result.size()]);
	}
	
	/**
	 * Returns all daily network usage entries for a certain year.
	 * @param hostId host id
	 * @param year year
	 * @return DailyNetworkUsageDBBean array
	 */
	@Override
	@SneakyThrows
	public DailyNetworkUsageDBBean[] getDailyNetworkUsageDBBeanForYear(final Long hostId, final int year) throws HostServiceException {
		List<DailyNetworkUsageDBBean> result = new ConnectionWrapper<List<DailyNetworkUsageDBBean>>() {
			@Override
			protected List<DailyNetworkUsageDBBean> doWork(final Connection connection) throws SQLException {
				List<DailyNetworkUsageDBBean> result = new ArrayList<DailyNetworkUsageDBBean>();
				StringBuffer statement = new StringBuffer();
				GregorianCalendar firstOfMonth = new GregorianCalendar(year, 0, 1);
				GregorianCalendar lastOfMonth = new GregorianCalendar(year + 1, 0, 1);
				statement.append("SELECT ");
				statement.append(DAILY_NETWORK_USAGE_SELECT);
				statement.append(" FROM dailynetworkusage ");
				statement.append(" WHERE HostId = ");
				statement.append(hostId);
				statement.append(" AND DayStamp >= '");
				statement.append(TimesHelper.getDayTimestampString(firstOfMonth));
				statement.append("'");
				statement.append(" AND DayStamp < '");
				statement.append(TimesHelper.getDayTimestampString(lastOfMonth));
				statement.append("'");
				Statement stmt = connection.createStatement();
				ResultSet resultSet = stmt.executeQuery(statement.toString());
				while(resultSet.next()) {
					result.add(getDailyNetworkUsageDBBeanFromResultSet(resultSet));
				}
				resultSet.close();
				stmt.close();
				return result;
			}
		}.work();
		return result.toArray(new DailyNetworkUsageDBBean[result.size()]);
	}
	
	/**
	 * Returns all daily process time usage entries for a certain month.
	 * @param hostId host id
	 * @param month month (index starts at 1)
	 * @param year year
	 * @return DailyProcessTimeUsageDBBean array
	 */
	@Override
	@SneakyThrows
	public DailyProcessTimeUsageDBBean[] getDailyProcessTimeUsageDBBeanForMonth(final Long hostId, final int month, final int year) 
		throws HostServiceException 
	{
		List<DailyProcessTimeUsageDBBean> result = new ConnectionWrapper<List<DailyProcessTimeUsageDBBean>>() {
			@Override
			protected List<DailyProcessTimeUsageDBBean> doWork(final Connection connection) throws SQLException {
				List<DailyProcessTimeUsageDBBean> result = new ArrayList<DailyProcessTimeUsageDBBean>();
				StringBuffer statement = new StringBuffer();
				GregorianCalendar firstOfMonth = new GregorianCalendar(year, month -1, 1);
				GregorianCalendar lastOfMonth = new GregorianCalendar(year, month, 1);
				statement.append("SELECT ");
				statement.append(DAILY_PROCESS_TIME_USAGE_SELECT);
				statement.append(" FROM dailyprocesstime ");
				statement.append(" WHERE HostId = ");
				statement.append(hostId);
				statement.append(" AND DayStamp >= '");
				statement.append(TimesHelper.getDayTimestampString(firstOfMonth));
				statement.append("'");
				statement.append(" AND DayStamp < '");
				statement.append(TimesHelper.getDayTimestampString(lastOfMonth));
				statement.append("'");
				Statement stmt = connection.createStatement();
				ResultSet resultSet = stmt.executeQuery(statement.toString());
				while(resultSet.next()) {
					result.add(getDailyProcessTimeUsageDBBeanFromResultSet(resultSet));
				}
				resultSet.close();
				stmt.close();
				return result;
			}
		}.work();
		return result.toArray(new DailyProcessTimeUsageDBBean[result.size()]);
	}
	
	/**
	 * Returns all daily process time usage entries for a certain year.
	 * @param hostId host id
	 * @param year year
	 * @return DailyProcessTimeUsageDBBean array
	 */
	@Override
	@SneakyThrows
	public DailyProcessTimeUsageDBBean[] getDailyProcessTimeUsageDBBeanForYear(final Long hostId, final int year) throws HostServiceException {
		List<DailyProcessTimeUsageDBBean> result = new ConnectionWrapper<List<DailyProcessTimeUsageDBBean>>() {
			@Override
			protected List<DailyProcessTimeUsageDBBean> doWork(final Connection connection) throws SQLException {
				List<DailyProcessTimeUsageDBBean> result = new ArrayList<DailyProcessTimeUsageDBBean>();
				StringBuffer statement = new StringBuffer();
				GregorianCalendar firstOfMonth = new GregorianCalendar(year, 0, 1);
				GregorianCalendar lastOfMonth = new GregorianCalendar(year + 1, 0, 1);
				statement.append("SELECT ");
				statement.append(DAILY_PROCESS_TIME_USAGE_SELECT);
				statement.append(" FROM dailyprocesstime ");
				statement.append(" WHERE HostId = ");
				statement.append(hostId);
				statement.append(" AND DayStamp >= '");
				statement.append(TimesHelper.getDayTimestampString(firstOfMonth));
				statement.append("'");
				statement.append(" AND DayStamp < '");
				statement.append(TimesHelper.getDayTimestampString(lastOfMonth));
				statement.append("'");
				Statement stmt = connection.createStatement();
				ResultSet resultSet = stmt.executeQuery(statement.toString());
				while(resultSet.next()) {
					result.add(getDailyProcessTimeUsageDBBeanFromResultSet(resultSet));
				}
				resultSet.close();
				stmt.close();
				return result;
			}
		}.work();
		return result.toArray(new DailyProcessTimeUsageDBBean[result.size()]);
	}
	
	@Override
	@SneakyThrows
	public Date[] getDistinctMonthsForDailyHostStats() throws HostServiceException {
		List<Date> retVal = new ConnectionWrapper<List<Date>>() {
			@Override
			protected List<Date> doWork(final Connection connection) throws SQLException {
				List<Date> retVal = new ArrayList<Date>();
				Calendar calendar = Calendar.getInstance();
				// Starting from epoch zero fixes day, hour and smaller fields, so each returned
				// Date differs only in month and year; the same calendar is reused, so month is
				// set before year for every row.
				calendar.setTimeInMillis(0);
				StringBuffer statement = new StringBuffer();
				statement.append("SELECT DISTINCT MONTH(DayStamp) AS m, YEAR(DayStamp) AS y FROM dailyhoststats ORDER BY y DESC, m DESC");
				Statement stmt = connection.createStatement();
				ResultSet resultSet = stmt.executeQuery(statement.toString());
				while(resultSet.next()) {
					// The database MONTH() is 1-based while Calendar.MONTH is 0-based, hence the
					// minus one, e.g. March (3) becomes 2.
					calendar.set(Calendar.MONTH, resultSet.getInt(1) - 1);
					calendar.set(Calendar.YEAR, resultSet.getInt(2));
					retVal.add(calendar.getTime());
				}
				resultSet.close();
				stmt.close();
				return retVal;
			}
		}.work();
		return retVal.toArray(new Date[retVal.size()]);
	}
	
	@Override
	@SneakyThrows
	public Date[] getDistinctMonthsForNetworkManagement() throws HostServiceException {
		List<Date> retVal = new ConnectionWrapper<List<Date>>() {
			@Override
			protected List<Date> doWork(final Connection connection) throws SQLException {
				List<Date> retVal = new ArrayList<Date>();
				Calendar calendar = Calendar.getInstance();
				calendar.setTimeInMillis(0);
				StringBuffer statement = new StringBuffer();
				statement.append("SELECT DISTINCT MONTH(DayStamp) AS m, YEAR(DayStamp) AS y FROM dailynetworkusage ORDER BY y DESC, m DESC");
				Statement stmt = connection.createStatement();
				ResultSet resultSet = stmt.executeQuery(statement.toString());
				while(resultSet.next()) {
					// The database MONTH() is 1-based while Calendar.MONTH is 0-based, hence the
					// minus one, e.g. March (3) becomes 2.
					calendar.set(Calendar.MONTH, resultSet.getInt(1) - 1);
					calendar.set(Calendar.YEAR, resultSet.getInt(2));
					retVal.add(calendar.getTime());
				}
				resultSet.close();
				stmt.close();
				return retVal;
			}
		}.work();
		return retVal.toArray(new Date[retVal.size()]);
	}
	
	/**
	 * Returns an array of all years which have an entry in the daily host stats table
	 * @return array of years (formatted as YYYY)
	 */
	@Override
	@SneakyThrows
	public String[] getDistinctYearsForDailyHostStats() throws HostServiceException {
		List<String> retVal = new ConnectionWrapper<List<String>>() {
			@Override
			protected List<String> doWork(final Connection connection) throws SQLException {
				List<String> retVal = new ArrayList<String>();
				StringBuffer statement = new StringBuffer();
				// Style 105 renders the day as dd-mm-yyyy, so the substring from position 7 leaves
				// only the four-digit year, e.g. "24-12-2010" becomes "2010"; sorting is therefore
				// by text, which matches numeric order for four-digit years.
				statement.append("SELECT DISTINCT SUBSTRING(CONVERT(varchar(10), DayStamp, 105), 7, 20) AS Expr1 FROM dailyhoststats ORDER BY Expr1 DESC");
				ResultSet resultSet = connection.createStatement().executeQuery(statement.toString());
				while(resultSet.next()) {
					retVal.add(resultSet.getString(1));
				}
				return retVal;
			}
		}.work();
		return retVal.toArray(new String[retVal.size()]);
	}
	
	@Override
	@SneakyThrows
	public String[] getDistinctYearsForNetworkManagement() throws HostServiceException {
		List<String> retVal = new ConnectionWrapper<List<String>>() {
			@Override
			protected List<String> doWork(final Connection connection) throws SQLException {
				List<String> retVal = new ArrayList<String>();
				StringBuffer statement = new StringBuffer();
				// Same year extraction as for dailyhoststats: style 105 gives dd-mm-yyyy and
				// characters from position 7 on are the year.
				statement.append("SELECT DISTINCT SUBSTRING(CONVERT(varchar(10), DayStamp, 105), 7, 20) AS Expr1 FROM dailynetworkusage ORDER BY Expr1 DESC");
				ResultSet resultSet = connection.createStatement().executeQuery(statement.toString());
				while(resultSet.next()) {
					retVal.add(resultSet.getString(1));
				}
				return retVal;
			}
		}.work();
		return retVal.toArray(new String[retVal.size()]);
	}

	/**
	 * Returns a host's downtimes
	 * @param hostId host id
	 * @return DowntimeBean array
	 * @throws HostServiceException
	 */
	@Override
	@SneakyThrows
	public DowntimeBean[] getDowntimes(final Long hostId) throws HostServiceException {
		List<DowntimeBean> result = new ConnectionWrapper<List<DowntimeBean>>() {
			@Override
			protected List<DowntimeBean> doWork(final Connection connection) throws SQLException {
				List<DowntimeBean> result = new ArrayList<DowntimeBean>();
				String statement = "SELECT Id, HostId, DowntimeStart, DowntimeEnd FROM downtime WHERE HostId = " + hostId + " ORDER BY DowntimeStart DESC";
				Statement stmt = connection.createStatement();
				ResultSet resultSet = stmt.executeQuery(statement.toString());
				while (resultSet.next()) {
					DowntimeBean downtimeBean = new DowntimeBean();
					downtimeBean.setId(new Long(resultSet.getLong(1)));
					downtimeBean.setHostId(new Long(resultSet.getLong(2)));
					downtimeBean.setStart(TimesHelper.getGregorianCalendar(resultSet.getTimestamp(3)));
					downtimeBean.setEnd(TimesHelper.getGregorianCalendar(resultSet.getTimestamp(4)));
					result.add(downtimeBean);
				}
				resultSet.close();
				stmt.close();
				return result;
			}
		}.work();
		return result.toArray(new DowntimeBean[result.size()]);
	}
	
	/**
	 * Returns a host's downtimes
	 * @param hostId host id
	 * @param start start time to look for
	 * @param end end time to look for
	 * @return DowntimeBean array
	 * @throws HostServiceException
	 */
	@Override
	@SneakyThrows
	public DowntimeBean[] getDowntimes(final Long hostId, final GregorianCalendar start, final GregorianCalendar end) throws HostServiceException {
		List<DowntimeBean> result = new ConnectionWrapper<List<DowntimeBean>>() {
			@Override
			protected List<DowntimeBean> doWork(final Connection connection) throws SQLException {
				List<DowntimeBean> result = new ArrayList<DowntimeBean>();
				StringBuffer statement = new StringBuffer();
				statement.append("SELECT Id, HostId, DowntimeStart, DowntimeEnd");
				statement.append(" FROM downtime");
				statement.append(" WHERE HostId = ");
				statement.append(hostId);
				// A downtime matches when its start or its end falls inside the interval; open
				// downtimes with NULL end match only through their start.
				statement.append(" AND ((DowntimeStart >= '");
				statement.append(TimesHelper.getTimestampString(start));
				statement.append("' AND DowntimeStart <= '");
				statement.append(TimesHelper.getTimestampString(end));
				statement.append("') OR (DowntimeEnd >= '");
				statement.append(TimesHelper.getTimestampString(start));
				statement.append("' AND DowntimeEnd <= '");
				statement.append(TimesHelper.getTimestampString(end));
				statement.append("'))");
				statement.append(" ORDER BY DowntimeStart DESC");
				Statement stmt = connection.createStatement();
				ResultSet resultSet = stmt.executeQuery(statement.toString());
				while (resultSet.next()) {
					DowntimeBean downtimeBean = new DowntimeBean();
					downtimeBean.setId(new Long(resultSet.getLong(1)));
					downtimeBean.setHostId(new Long(resultSet.getLong(2)));
					downtimeBean.setStart(TimesHelper.getGregorianCalendar(resultSet.getTimestamp(3)));
					downtimeBean.setEnd(TimesHelper.getGregorianCalendar(resultSet.getTimestamp(4)));
					result.add(downtimeBean);
				}
				resultSet.close();
				stmt.close();
				return result;
			}
		}.work();
		return result.toArray(new DowntimeBean[result.size()]);
	}
	
	/**
	 * Returns a host by its host name.
	 * @param host host name
	 * @return host
	 * @throws HostServiceException, ItemNotFoundException if host was not found
	 */
	@Override
	public HostDBBean getHost(String host) throws HostServiceException, ItemNotFoundException {
		List<HostDBBean> result = getObjects(Restrictions.eq("hostname", host));
		// Fallback matching: a fully qualified name is retried by its first label, a short name is
		// retried as a prefix of any dotted name, e.g. "srv.example.org" tries "srv" and "srv"
		// tries "srv.%".
		if(result.size() == 0) {
			if(host.contains(".")) {
				result = getObjects(Restrictions.eq("hostname", host.split("\\.")[0]));
			} else {
				result = getObjects(Restrictions.like("hostname", host+".%"));
			}
		}
		// Zero matches and several ambiguous matches are both reported as not found; only a single
		// unique host is returned.
		if(result.size() != 1) {
			throw new ItemNotFoundException("Host ("+host+") not found");
		}
		return result.get(0);
	}
	
	/**
	 * Returns a host by its id.
	 * @param hostId host id
	 * @return host
	 * @throws HostServiceException, ItemNotFoundException if host was not found
	 */
	@Override
	public HostDBBean getHost(Long hostId) throws HostServiceException, ItemNotFoundException {
		HostDBBean result = getObject(hostId);
		if(result == null) {
			throw new ItemNotFoundException("HostId ("+hostId+") not found");
		}
		return result;
	}
	
	/**
	 * Returns an array of hosts that are using the given IP adress. If no host was found, no items will be returned.
	 * The method always filters hosts by their 'active' flag.
	 * @param ip IP address
	 * @return host array
	 * @throws HostServiceException
	 */
	@Override
	public HostDBBean[] getHostByIp(String ip) throws HostServiceException {
		List<HostDBBean> result = getObjects(Restrictions.eq("ip", ip), Restrictions.eq("active", true));
		return result.toArray(new HostDBBean[result.size()]);
	}
	
	/**
	 * Returns the host statistics of this host
	 * @param hostId host id
	 * @param start start date of interval
	 * @param end end date of interval
	 * @return host statistic entries
	 * @throws HostServiceException
	 */
	@Override
	@SneakyThrows
	public HostStats[] getHostStats(final Long hostId, final GregorianCalendar start, final GregorianCalendar end) throws HostServiceException {
		List<HostStats> result = new ConnectionWrapper<List<HostStats>>() {
			@Override
			protected List<HostStats> doWork(final Connection connection) throws SQLException {
				List<HostStats> result = new ArrayList<HostStats>();
				StringBuffer statement = new StringBuffer();
				statement.append("SELECT Id, HostId, InsertTimestamp, AveragePingTime FROM hoststats ");
				statement.append(" WHERE HostId = ");
				statement.append(hostId);
				statement.append(" AND InsertTimestamp >= '");
				statement.append(TimesHelper.getTimestampString(start));
				statement.append("' AND InsertTimestamp <= '");
				statement.append(TimesHelper.getTimestampString(end));
				statement.append("'");
				ResultSet resultSet = connection.createStatement().executeQuery(statement.toString());
				while (resultSet.next()) {
					Long id = new Long(resultSet.getLong(1));
					Long rowHostId = new Long(resultSet.getLong(2)); 
					GregorianCalendar insertTime = TimesHelper.getGregorianCalendar(resultSet.getTimestamp(3));
					long averagePingTime = resultSet.getLong(4);
					HostStats bean = new HostStats();
					bean.setId(id);
					bean.setHostId(rowHostId);
					bean.setInsertTime(insertTime);
					bean.setAveragePingTime(averagePingTime);
					result.add(bean);
				}
				return result;
			}
		}.work();
		return result.toArray(new HostStats[result.size()]);
	}
	
	/**
	 * Returns the host statistics of this host
	 * @param hostId host id
	 * @param beforeDate date
	 * @return host statistic entries
	 * @throws HostServiceException
	 */
	@Override
	@SneakyThrows
	public HostStats[] getHostStatsBefore(final Long hostId, final GregorianCalendar beforeDate) throws HostServiceException {
		List<HostStats> result = new ConnectionWrapper<List<HostStats>>() {
			@Override
			protected List<HostStats> doWork(final Connection connection) throws SQLException {
				List<HostStats> result = new ArrayList<HostStats>();
				StringBuffer statement = new StringBuffer();
				statement.append("SELECT Id, HostId, InsertTimestamp, AveragePingTime FROM hoststats ");
				statement.append(" WHERE HostId = ");
				statement.append(hostId);
				statement.append(" AND InsertTimestamp < '");
				statement.append(TimesHelper.getTimestampString(beforeDate));
				statement.append("' ORDER BY Id");
				ResultSet resultSet = connection.createStatement().executeQuery(statement.toString());
				while (resultSet.next()) {
					Long id = new Long(resultSet.getLong(1));
					Long rowHostId = new Long(resultSet.getLong(2)); 
					GregorianCalendar insertTime = TimesHelper.getGregorianCalendar(resultSet.getTimestamp(3));
					long averagePingTime = resultSet.getLong(4);
					HostStats bean = new HostStats();
					bean.setId(id);
					bean.setHostId(rowHostId);
					bean.setInsertTime(insertTime);
					bean.setAveragePingTime(averagePingTime);
					result.add(bean);
				}
				return result;
			}
		}.work();
		return result.toArray(new HostStats[result.size()]);
	}
	
	/*
	 * Method to compute the host status.
	 */
	@Override
	public HostStatus getHostStatus(HostDBBean host) throws HostServiceException {
		// The overall status is the minimum of ping, harddisk and agent status, so the worst of
		// them wins.
		HostStatus hostStatus = HostStatus.GOOD;
		hostStatus = HostStatus.min(hostStatus, getPingStatus(host));
		hostStatus = HostStatus.min(hostStatus, serviceRegistry.getService(HarddiskService.class).getHarddiskStatus(host));
		hostStatus = HostStatus.min(hostStatus, getAgentStatus(host));
		return hostStatus;
	}
	
	/**
	 * Returns all hosts in the database
	 * @return array of all hosts
	 * @throws HostServiceException
	 */
	@Override
	public HostDBBean[] getHosts() throws HostServiceException {
		List<HostDBBean> result = getObjects();
		return result.toArray(new HostDBBean[result.size()]);
	}
	
	/**
	 * Returns all hosts that belong to IMServer.
	 * @return host bean array
	 * @throws HostServiceException
	 */
	@Override
	public HostDBBean[] getIMServers() throws HostServiceException {
		List<HostDBBean> result = new SessionWrapper<List<HostDBBean>>(this) {
			@Override
			protected List<HostDBBean> doWork(Session session) {
				SQLQuery query = session.createSQLQuery("SELECT {host.*} FROM hosts {host}, imserver WHERE {host}.Id = imserver.HostId");
				query.addEntity("host", HostDBBean.class);
				return query.list();
			}
		}.work();
		return result.toArray(new HostDBBean[result.size()]);
	}
	
	/**
	 * Returns all hosts that belong to MailServer.
	 * @return host bean array
	 * @throws HostServiceException
	 */
	@Override
	public HostDBBean[] getMailServers() throws HostServiceException {
		List<HostDBBean> result = new SessionWrapper<List<HostDBBean>>(this) {
			@Override
			protected List<HostDBBean> doWork(Session session) {
				Criteria criteria = session.createCriteria(MailServer.class);
				criteria.add(Restrictions.isNotNull("host"));
				criteria.setProjection(Projections.property("host"));
				return criteria.list();
			}
		}.work();
		return result.toArray(new HostDBBean[result.size()]);
	}
	
	/**
	 * Returns all other IPs for a host (from other host entries)
	 * @param hostId host id to search other IPs for
	 * @return all ips, may contain duplicates!
	 * @throws HostServiceException
	 */
	@Override
	@SneakyThrows
	public String[] getOtherIps(final Long hostId) throws HostServiceException {
		List<String> result = new ConnectionWrapper<List<String>>() {
			@Override
			protected List<String> doWork(final Connection connection) throws SQLException {
				List<String> result = new ArrayList<String>();
				String query = "SELECT IP FROM hosts WHERE IP IS NOT NULL AND IP <> '' AND Id <> " + hostId;
				Statement stmt = connection.createStatement();
				ResultSet resultSet = stmt.executeQuery(query);
				while (resultSet.next()) {
					String ip = resultSet.getString(1);
					result.add(ip);
				}
				resultSet.close();
				stmt.close();
				return result;
			}
		}.work();
		return result.toArray(new String[result.size()]);
	}
	
	/**
	 * Returns all hosts that belong to OtherServer.
	 * @return host bean array
	 * @throws HostServiceException
	 */
	@Override
	public HostDBBean[] getOtherServers() throws HostServiceException {
		List<HostDBBean> result = new SessionWrapper<List<HostDBBean>>(this) {
			@Override
			protected List<HostDBBean> doWork(Session session) {
				SQLQuery query = session.createSQLQuery("SELECT {host.*} FROM hosts {host}, otherservers WHERE {host}.Id = otherservers.HostId");
				query.addEntity("host", HostDBBean.class);
				return query.list();
			}
		}.work();
		return result.toArray(new HostDBBean[result.size()]);
	}
	
	/**
	 * Method to compute the host ping status.
	 *
	 * @param host
	 * @return the ping status
	 */
	@Override
	public HostStatus getPingStatus(HostDBBean host) throws HostServiceException {
		int pingThreshold = serviceRegistry.getService(ConfigService.class).getIntegerValue(ConfigService.ConfigKey.PING_THRESHOLD);
		HostStatus hostStatus;
		if (host.isIcmpMonitoring()) {
			// A negative average ping time marks the host as unreachable and yields ERROR.
			if (host.getAveragePingTime() < 0) {
				hostStatus = HostStatus.ERROR;
			} else {
				// A threshold of zero or below switches the warning off.
				if (pingThreshold > 0 && host.getAveragePingTime() > pingThreshold) { // Wenn der Grenzwert überschritten wird
					hostStatus = HostStatus.WARN;
				} else {																// und wenn der Grenzwert nicht überschritten wird
					hostStatus = HostStatus.GOOD;
				}
			}
		} else {																// und wenn das Monitoring deaktiviert ist
			hostStatus = HostStatus.GOOD;			
		}
		return hostStatus;
	}
	
	/**
	 * Returns all hosts that belong to Router.
	 * @return host bean array
	 * @throws HostServiceException
	 */
	@Override
	public HostDBBean[] getRouters() throws HostServiceException {
		List<HostDBBean> result = new SessionWrapper<List<HostDBBean>>(this) {
			@Override
			protected List<HostDBBean> doWork(Session session) {
				SQLQuery query = session.createSQLQuery("SELECT {host.*} FROM hosts {host}, router WHERE {host}.Id = router.HostId");
				query.addEntity("host", HostDBBean.class);
				return query.list();
			}
		}.work();
		return result.toArray(new HostDBBean[result.size()]);
	}
	
	/**
	 * Loads a service for a host.
	 * @param hostId host id
	 * @param serviceName service dn or sn
	 * @return service
	 * @throws HostServiceException
	 * @throws ItemNotFoundException if service was not found
	 */
	@Override
	@SneakyThrows
	public Service getService(final Long hostId, final String serviceName) throws HostServiceException,	ItemNotFoundException {
		Service result = new ConnectionWrapper<Service>() {
			@Override
			protected Service doWork(final Connection connection) throws SQLException {
				StringBuffer query = new StringBuffer();
				query.append("SELECT ");
				query.append(SERVICE_SELECT);
				query.append(" FROM services");
				query.append(" WHERE HostId = " + hostId);
				query.append(" AND");
				query.append(" (");
				query.append(" serviceDN = '");
				query.append(escapeSql(serviceName));
				query.append("' OR serviceSN = '");
				query.append(escapeSql(serviceName));
				query.append("')");
				Statement statement = connection.createStatement();
				ResultSet resultSet = statement.executeQuery(query.toString());
				Service result = null;
				if (resultSet.next()) {
					result = getServiceDBBeanFromResultSet(resultSet);
				}
				resultSet.close();
				statement.close();
				return result;
			}
		}.work();
		if (result == null) {
			throw new ItemNotFoundException("Service not found for host " + hostId
					+ " with name " + serviceName);
		}
		return result;
	}

	/**
	 * Method to compute the host service status.
	 *
	 * @param host
	 * @param service
	 * @return the service status
	 */
	@Override
	public HostStatus getServiceStatus(HostDBBean host, Service service) throws HostServiceException {
		HostStatus status = null;
		if (host.isHostMonitoring()) {																			// Wenn das Hostmonitoring für den Host aktiviert ist
			if (service.isNeeded()) {																			// und wenn der Dienst gebraucht wird
				// The state is compared case-insensitively; UNKNOWN gives WARN, anything other
				// than Running gives ERROR.
				if ("UNKNOWN".equalsIgnoreCase(service.getState())) {											// und wenn der Zustand des Dienstes entsprechend des aktuellen Agenten nicht zu ermitteln ist
					status = HostStatus.WARN;																	// dann lautet der Status WARN
				} else if (!"Running".equalsIgnoreCase(service.getState())) {									// oder wenn der Zustand des Dienstes nicht Running ist
					status = HostStatus.ERROR;																	// dann lautet der Status ERROR
				} else {																						// ansonsten
					status = HostStatus.GOOD;																	// lautet der Status GOOD
				}
			} else {																							// und wenn der Dienst NICHT gebraucht wird
				status = HostStatus.GOOD;																		// lautet der Status GOOD
			}
		} else {																								// und wenn das Hostmonitoring nicht aktiviert ist
			status = HostStatus.GOOD;																			// lautet der Status GOOD
		}
		return status;
	}
		
	/**
	 * Returns an array of all services for this host
	 * @param hostId host id
	 * @return service bean array
	 * @throws HostServiceException
	 */
	@Override
	@SneakyThrows
	public Service[] getServices(final Long hostId) throws HostServiceException {
		List<Service> result = new ConnectionWrapper<List<Service>>() {
			@Override
			protected List<Service> doWork(final Connection connection) throws SQLException {
				List<Service> result = new ArrayList<Service>();
				StringBuffer query = new StringBuffer();
				query.append("SELECT ");
				query.append(SERVICE_SELECT);
				query.append(" FROM services");
				query.append(" WHERE HostId = "+hostId);
				Statement statement = connection.createStatement();
				ResultSet resultSet = statement.executeQuery(query.toString());
				while (resultSet.next()) {
					result.add(getServiceDBBeanFromResultSet(resultSet));
				}
				resultSet.close();
				statement.close();
				return result;
			}
		}.work();
		return result.toArray(new Service[result.size()]);
	}

	/**
	 * Returns a filtered array of all services for this host
	 * @param hostId host id
	 * @param filter filter to use
	 * @return service bean array
	 * @throws HostServiceException
	 */
	@Override
	@SneakyThrows
	public Service[] getServices(final Long hostId, final HostServicesFilter filter) throws HostServiceException {
		List<Service> result = new ConnectionWrapper<List<Service>>() {
			@Override
			protected List<Service> doWork(final Connection connection) throws SQLException {
				List<Service> result = new ArrayList<Service>();
				List<HostServiceFilterExpression> expressions = filter.getExpressions();
				// With no filter expressions no query runs and an empty array is returned.
				if (expressions.size() > 0) {
					StringBuffer query = new StringBuffer();
					query.append("SELECT ");
					query.append(SERVICE_SELECT);
					query.append(" FROM services");
					// Placeholder 1 is the host id; each expression's WHERE fragment must hold
					// exactly one placeholder, bound in the same order from index 2 on.
					query.append(" WHERE HostId = ?");
					query.append(" AND (");
					boolean first = true;
					for(HostServiceFilterExpression expression : expressions) {
						if(!first) {
							query.append(" OR ");
						} else {
							first = false;
						}
						query.append("(" + expression.getWhere() + ")");
					}
					query.append(")");
					
					PreparedStatement pstmt = connection.prepareStatement(query.toString());
					pstmt.setLong(1, hostId);
					int i = 2;
					for(HostServiceFilterExpression expression : expressions) {
						pstmt.setString(i++, expression.getParameter());
					}
					ResultSet resultSet = pstmt.executeQuery();
					while (resultSet.next()) {
						result.add(getServiceDBBeanFromResultSet(resultSet));
					}
					resultSet.close();
					pstmt.close();
				}
				return result;
			}
		}.work();
		return result.toArray(new Service[result.size()]);
	}

	/**
	 * Method to compute the host windows/domino services status.
	 *
	 * @param host
	 * @return the status
	 */
	@Override
	public HostStatus getServicesStatus(HostDBBean host, HostServicesFilter filter) throws HostServiceException {
		HostStatus hostStatus = HostStatus.GOOD;
		Service[] services = getServices(host.getId(), filter); // Dienstezustand(bereich)
		for (Service bean : services) {
			hostStatus = HostStatus.min(hostStatus, getServiceStatus(host, bean));
		}
		return hostStatus;
	}

	/**
	 * Method to compute the host snmp status.
	 *
	 * @param host
	 * @return the host snmp status
	 */
	@Override
	public HostStatus getSnmpStatus(HostDBBean host) {
		HostStatus hostStatus;
		if (host.isSnmpActive()) {																// Wenn SNMP für den Host aktiviert ist
			// Active SNMP without a stored community gives WARN; with a community, the snmpStatus
			// flag decides between GOOD and ERROR.
			if (host.getSnmpCommunity() != null) {												// und wenn eine Community hinterlegt wurde
				if (host.isSnmpStatus()) {														// und wenn der Status (ja/nein) "existent" ist
					hostStatus = HostStatus.GOOD;												// lautet der Status GOOD
				} else {																		// und wenn der Status (ja/nein) "nicht existent" ist
					hostStatus = HostStatus.ERROR; 												// lautet der Status ERROR
				}
			} else { 																			// und wenn keine Community hinterlegt wurde
				hostStatus = HostStatus.WARN;													// lautet der Status WARN
			}
		} else { 																				// und wenn SNMP für den Host nicht aktiviert wurde
			hostStatus = HostStatus.GOOD;														// lautet der Status GOOD
		} 
		return hostStatus;
	}

	/**
	 * Returns how long the host was down in milliseconds
	 * @param hostId host id
	 * @return down time in milliseconds
	 * @throws HostServiceException
	 */
	@Override
	@SneakyThrows
	public long getTotalDownTimeInMS(final Long hostId) throws HostServiceException {
		return new ConnectionWrapper<Long>() {
			@Override
			protected Long doWork(final Connection connection) throws SQLException {
				long retVal = 0;
				String statement = "SELECT DowntimeStart, DowntimeEnd FROM downtime WHERE HostId = " + hostId;
				Statement stmt = connection.createStatement();
				ResultSet resultSet = stmt.executeQuery(statement.toString());
				while (resultSet.next()) {
					GregorianCalendar downtimeStart = TimesHelper.getGregorianCalendar(resultSet.getTimestamp(1));
					GregorianCalendar downtimeEnd = TimesHelper.getGregorianCalendar(resultSet.getTimestamp(2));
					// A downtime with no end is still in progress and is counted up to the current
					// time.
					if (downtimeEnd == null) {
						downtimeEnd = new GregorianCalendar(); // Akutelle Zeit des Systems
					}
					retVal += downtimeEnd.getTimeInMillis() - downtimeStart.getTimeInMillis(); 	//(Downtime = DowntimeEnd - DowntimeStart)
				}
				resultSet.close();
				stmt.close();
				return retVal;
			}
		}.work();
	}
	
	/**
	 * Returns how long the host was down in milliseconds for an interval
	 * @param hostId host id
	 * @param start start time
	 * @param end end time
	 * @return down time in milliseconds
	 * @throws HostServiceException
	 */
	@Override
	@SneakyThrows
	public long getTotalDownTimeInMSForInterval(final Long hostId, final GregorianCalendar start, final GregorianCalendar end) throws HostServiceException {
		return new ConnectionWrapper<Long>() {
			@Override
			protected Long doWork(final Connection connection) throws SQLException {
				long retVal = 0;
				// A row is counted when the downtime overlaps the interval; an open downtime
				// overlaps when it started before the interval end.
				String statement = "SELECT DowntimeStart, DowntimeEnd FROM downtime WHERE HostId = " + hostId + 
					" AND DowntimeStart <= '" + TimesHelper.getTimestampString(end) + "'" +
					" AND (DowntimeEnd IS NULL OR DowntimeEnd >= '" + TimesHelper.getTimestampString(start) + "')";
				Statement stmt = connection.createStatement();
				ResultSet resultSet = stmt.executeQuery(statement.toString());
				while (resultSet.next()) {
					GregorianCalendar downtimeStart = TimesHelper.getGregorianCalendar(resultSet.getTimestamp(1));
					// Each downtime is clipped to the interval, e.g. a downtime from 08:00 to
					// 12:00 against an interval of 10:00 to 11:00 contributes one hour.
					if(downtimeStart.before(start)) {
						downtimeStart = start;
					}
					GregorianCalendar downtimeEnd = TimesHelper.getGregorianCalendar(resultSet.getTimestamp(2));
					// An open downtime runs up to the current time and is then clipped to the
					// interval end like any other downtime.
					if (downtimeEnd == null) {
						downtimeEnd = new GregorianCalendar(); // Akutelle Zeit des Systems
					}
					if(downtimeEnd.after(end)) {
						downtimeEnd = end;
					}
					retVal += downtimeEnd.getTimeInMillis() - downtimeStart.getTimeInMillis(); 	//(Downtime = DowntimeEnd - DowntimeStart)
				}
				resultSet.close();
				stmt.close();
				return retVal;
			}
		}.work();
	}

	
	/**
	 * Returns all downtimes that are unfinished, e.g. that have no end time specified.
	 * @return array of downtime beans
	 * @throws HostServiceException
	 */
	@Override 
	@SneakyThrows
	public DowntimeBean[] getUnfinishedDowntimes() throws HostServiceException {
		List<DowntimeBean> result = new ConnectionWrapper<List<DowntimeBean>>() {
			@Override
			protected List<DowntimeBean> doWork(final Connection connection) throws SQLException {
				List<DowntimeBean> result = new ArrayList<DowntimeBean>();
				String statement = "SELECT Id, HostId, DowntimeStart, DowntimeEnd FROM downtime WHERE DowntimeEnd IS NULL ORDER BY DowntimeStart DESC";
				Statement stmt = connection.createStatement();
				ResultSet resultSet = stmt.executeQuery(statement.toString());
				while (resultSet.next()) {
					DowntimeBean bean = new DowntimeBean();
					bean.setId(new Long(resultSet.getLong(1)));
					bean.setHostId(new Long(resultSet.getLong(2)));
					bean.setStart(TimesHelper.getGregorianCalendar(resultSet.getTimestamp(3)));
					bean.setEnd(TimesHelper.getGregorianCalendar(resultSet.getTimestamp(4)));
					result.add(bean);
				}
				resultSet.close();
				stmt.close();
				return result;
			}
		}.work();
		return result.toArray(new DowntimeBean[result.size()]);
	}

	/**
	 * Inserts a new DailyHostStatsDBBean or updates an existing one
	 * @param dailyHostStatsDBBean daily host stats bean
	 * @throws HostServiceException
	 */
	@Override
	@SneakyThrows
	public void insertDailyHostStatsDBBean(final DailyHostStatsDBBean dailyHostStatsDBBean) throws HostServiceException {
		new ConnectionWrapper<Void>() {
			@Override
			protected Void doWork(final Connection connection) throws SQLException {
				StringBuffer statement = new StringBuffer();
				statement.append("SELECT Id, HostId, DayStamp, AveragePingTime, MinPingTime, MaxPingTime FROM dailyhoststats ");
				statement.append(" WHERE HostId = ");
				statement.append(dailyHostStatsDBBean.getHostId());
				statement.append(" AND DayStamp = '");
				statement.append(TimesHelper.getTimestampString(dailyHostStatsDBBean.getDayStamp()));
				statement.append("'");
				Statement stmt = connection.createStatement();
				ResultSet rs = stmt.executeQuery(statement.toString());
				// Upsert keyed by host id and day stamp: an existing row for that day is updated,
				// otherwise a new one is inserted.
				if(rs.next()) {
					statement = new StringBuffer();
					statement.append("UPDATE dailyhoststats SET ");
					statement.append(" AveragePingTime = ");
					statement.append(dailyHostStatsDBBean.getAveragePingTime());
					statement.append(", MinPingTime = ");
					statement.append(dailyHostStatsDBBean.getMinPingTime());
					statement.append(", MaxPingTime = ");
					statement.append(dailyHostStatsDBBean.getMaxPingTime());
					statement.append(" WHERE HostId = ");
					statement.append(dailyHostStatsDBBean.getHostId());
					statement.append(" AND DayStamp = '");
					statement.append(TimesHelper.getTimestampString(dailyHostStatsDBBean.getDayStamp()));
					statement.append("'");
				} else {
					statement = new StringBuffer();
					statement.append("INSERT INTO dailyhoststats (");
					statement.append("HostId, DayStamp, AveragePingTime, MinPingTime, MaxPingTime");
					statement.append(") VALUES (");
					statement.append(dailyHostStatsDBBean.getHostId());
					statement.append(", '");
					statement.append(TimesHelper.getTimestampString(dailyHostStatsDBBean.getDayStamp()));
					statement.append("', ");
					statement.append(dailyHostStatsDBBean.getAveragePingTime());
					statement.append(", ");
					statement.append(dailyHostStatsDBBean.getMinPingTime());
					statement.append(", ");
					statement.append(dailyHostStatsDBBean.getMaxPingTime());
					statement.append(")");
				}
				stmt.execute(statement.toString());
				rs.close();
				stmt.close();
				return null;
			}
		}.work();
	}
	
	/**
	 * Inserts a new DailyMemoryUsageDBBean or updates an existing one
	 * @param dailyMemoryUsageDBBean daily memory usage bean
	 * @throws HostServiceException
	 */
	@Override
	@SneakyThrows
	public void insertDailyMemoryUsageDBBean(final DailyMemoryUsageDBBean dailyMemoryUsageDBBean) throws HostServiceException {
		new ConnectionWrapper<Void>() {
			@Override
			protected Void doWork(final Connection connection) throws SQLException {
				StringBuffer statement = new StringBuffer();
				statement.append("SELECT ");
				statement.append(DAILY_MEMORY_USAGE_SELECT);
				statement.append(" FROM dailymemoryusage ");
				statement.append(" WHERE HostId = ");
				statement.append(dailyMemoryUsageDBBean.getHostId());
				statement.append(" AND DayStamp = '");
				statement.append(TimesHelper.getTimestampString(dailyMemoryUsageDBBean.getDayStamp()));
				statement.append("'");
				Statement stmt = connection.createStatement();
				ResultSet rs = stmt.executeQuery(statement.toString());
				if(rs.next()) {
					statement = new StringBuffer();
					statement.append("UPDATE dailymemoryusage SET ");
					statement.append(" MaxCommitedBytes = ");
					statement.append(dailyMemoryUsageDBBean.getMaxCommitedBytes());
					statement.append(", MinCommitedBytes = ");
					statement.append(dailyMemoryUsageDBBean.getMinCommitedBytes());
					statement.append(", AvgCommitedBytes = ");
					statement.append(dailyMemoryUsageDBBean.getAvgCommitedBytes());
					statement.append(", MaxPagesPerSecond = ");
					statement.append(dailyMemoryUsageDBBean.getMaxPagesPerSecond());
					statement.append(", MinPagesPerSecond = ");
					statement.append(dailyMemoryUsageDBBean.getMinPagesPerSecond());
					statement.append(", AvgPagesPerSecond = ");
					statement.append(dailyMemoryUsageDBBean.getAvgPagesPerSecond());
					
					// The update targets the bean's own id, not the row found by host and day, so
					// the bean must carry the id of that row.
					statement.append(" WHERE Id = ");
					statement.append(dailyMemoryUsageDBBean.getId());
				} else {
					statement = new StringBuffer();
					statement.append("INSERT INTO dailymemoryusage (");
					statement.append("HostId, DayStamp, MaxCommitedBytes, MinCommitedBytes, AvgCommitedBytes, MaxPagesPerSecond, MinPagesPerSecond, AvgPagesPerSecond");
					statement.append(") VALUES (");
					statement.append(dailyMemoryUsageDBBean.getHostId());
					statement.append(", '");
					statement.append(TimesHelper.getTimestampString(dailyMemoryUsageDBBean.getDayStamp()));
					statement.append("', ");
					statement.append(dailyMemoryUsageDBBean.getMaxCommitedBytes());
					statement.append(", ");
					statement.append(dailyMemoryUsageDBBean.getMinCommitedBytes());
					statement.append(", ");
					statement.append(dailyMemoryUsageDBBean.getAvgCommitedBytes());
					statement.append(", ");
					statement.append(dailyMemoryUsageDBBean.getMaxPagesPerSecond());
					statement.append(", ");
					statement.append(dailyMemoryUsageDBBean.getMinPagesPerSecond());
					statement.append(", ");
					statement.append(dailyMemoryUsageDBBean.getAvgPagesPerSecond());
					statement.append(")");
				}
				stmt.execute(statement.toString());
				stmt.close();
				return null;
			}
		}.work();
	}
	
	/**
	 * Inserts a new DailyMessageFlowDBBean or updates an existing one
	 * @param dailyMessageFlowDBBean daily message flow bean
	 * @throws HostServiceException
	 */
	@Override
	@SneakyThrows
	public void insertDailyMessageFlowDBBean(final DailyMessageFlowDBBean dailyMessageFlowDBBean) throws HostServiceException {
		new ConnectionWrapper<Void>() {
			@Override
			protected Void doWork(final Connection connection) throws SQLException {
				StringBuffer statement = new StringBuffer();
				statement.append("SELECT ");
				statement.append(DAILY_MESSAGE_FLOW_SELECT);
				statement.append(" FROM dailymessageflow ");
				statement.append(" WHERE HostId = ");
				statement.append(dailyMessageFlowDBBean.getHostId());
				statement.append(" AND DayStamp = '");
				statement.append(TimesHelper.getTimestampString(dailyMessageFlowDBBean.getDayStamp()));
				statement.append("'");
				Statement stmt = connection.createStatement();
				ResultSet rs = stmt.executeQuery(statement.toString());
				if(rs.next()) {
					statement = new StringBuffer();
					statement.append("UPDATE dailymessageflow SET ");
					statement.append(" MaxMessageFlow = ");
					statement.append(dailyMessageFlowDBBean.getMaxMessageFlow());
					statement.append(", MinMessageFlow = ");
					statement.append(dailyMessageFlowDBBean.getMinMessageFlow());
					statement.append(", AvgMessageFlow = ");
					statement.append(dailyMessageFlowDBBean.getAvgMessageFlow());
					// The update targets the bean's own id, so the bean must carry the id of the
					// row for that host and day.
					statement.append(" WHERE Id = ");
					statement.append(dailyMessageFlowDBBean.getId());
				} else {
					statement = new StringBuffer();
					statement.append("INSERT INTO dailymessageflow (");
					statement.append("HostId, DayStamp, MaxMessageFlow, MinMessageFlow, AvgMessageFlow");
					statement.append(") VALUES (");
					statement.append(dailyMessageFlowDBBean.getHostId());
					statement.append(", '");
					statement.append(TimesHelper.getTimestampString(dailyMessageFlowDBBean.getDayStamp()));
					statement.append("', ");
					statement.append(dailyMessageFlowDBBean.getMaxMessageFlow());
					statement.append(", ");
					statement.append(dailyMessageFlowDBBean.getMinMessageFlow());
					statement.append(", ");
					statement.append(dailyMessageFlowDBBean.getAvgMessageFlow());
					statement.append(")");
				}
				stmt.execute(statement.toString());
				stmt.close();
				return null;
			}
		}.work();
	}
	
	/**
	 * Inserts a new DailyNetworkUsageDBBean or updates an existing one
	 * @param dailyNetworkUsageDBBean daily network usage bean
	 * @throws HostServiceException
	 */
	@Override
	@SneakyThrows
	public void insertDailyNetworkUsageDBBean(final DailyNetworkUsageDBBean dailyNetworkUsageDBBean) throws HostServiceException {
		new ConnectionWrapper<Void>() {
			@Override
			protected Void doWork(final Connection connection) throws SQLException {
				StringBuffer statement = new StringBuffer();
				statement.append("SELECT ");
				statement.append(DAILY_NETWORK_USAGE_SELECT);
				statement.append(" FROM dailynetworkusage ");
				statement.append(" WHERE HostId = ");
				statement.append(dailyNetworkUsageDBBean.getHostId());
				statement.append(" AND DayStamp = '");
				statement.append(TimesHelper.getTimestampString(dailyNetworkUsageDBBean.getDayStamp()));
				statement.append("'");
				// Network rows are keyed by host, day and interface name, so one host has one row
				// per interface per day.
				statement.append(" AND InterfaceName = '");
				statement.append(escapeSql(dailyNetworkUsageDBBean.getInterfaceName()));
				statement.append("'");
				Statement stmt = connection.createStatement();
				ResultSet rs = stmt.executeQuery(statement.toString());
				if(rs.next()) {
					statement = new StringBuffer();
					statement.append("UPDATE dailynetworkusage SET ");
					statement.append(" MinBytesPerSecond = ");
					statement.append(dailyNetworkUsageDBBean.getMinBytesPerSecond());
					statement.append(", MaxBytesPerSecond = ");
					statement.append(dailyNetworkUsageDBBean.getMaxBytesPerSecond());
					statement.append(", AvgBytesPerSecond = ");
					statement.append(dailyNetworkUsageDBBean.getAvgBytesPerSecond());
					// The update targets the bean's own id, so the bean must carry the id of the
					// row for that host, day and interface.
					statement.append(" WHERE Id = ");
					statement.append(dailyNetworkUsageDBBean.getId());
				} else {
					statement = new StringBuffer();
					statement.append("INSERT INTO dailynetworkusage (");
					statement.append("HostId, DayStamp, InterfaceName, AvgBytesPerSecond, MinBytesPerSecond, MaxBytesPerSecond");
					statement.append(") VALUES (");
					statement.append(dailyNetworkUsageDBBean.getHostId());
					statement.append(", '");
					statement.append(TimesHelper.getTimestampString(dailyNetworkUsageDBBean.getDayStamp()));
					statement.append("', '");
					statement.append(escapeSql(dailyNetworkUsageDBBean.getInterfaceName()));
					statement.append("', ");
					statement.append(dailyNetworkUsageDBBean.getAvgBytesPerSecond());
					statement.append(", ");
					statement.append(dailyNetworkUsageDBBean.getMinBytesPerSecond());
					statement.append(", ");
					statement.append(dailyNetworkUsageDBBean.getMaxBytesPerSecond());
					statement.append(")");
				}
				stmt.execute(statement.toString());
				stmt.close();
				return null;
			}
		}.work();
	}
	
	/**
	 * Inserts a new DailyProcessTimeUsageDBBean or updates an existing one
	 * @param dailyProcessTimeUsageDBBean daily process time usage bean
	 * @throws HostServiceException
	 */
	@Override
	@SneakyThrows
	public void insertDailyProcessTimeUsageDBBean(final DailyProcessTimeUsageDBBean dailyProcessTimeUsageDBBean) throws HostServiceException {
		new ConnectionWrapper<Void>() {
			@Override
			protected Void doWork(final Connection connection) throws SQLException {
				StringBuffer statement = new StringBuffer();
				statement.append("SELECT ");
				statement.append(DAILY_PROCESS_TIME_USAGE_SELECT);
				statement.append(" FROM dailyprocesstime ");
				statement.append(" WHERE HostId = ");
				statement.append(dailyProcessTimeUsageDBBean.getHostId());
				statement.append(" AND DayStamp = '");
				statement.append(TimesHelper.getTimestampString(dailyProcessTimeUsageDBBean.getDayStamp()));
				statement.append("'");
				Statement stmt = connection.createStatement();
				ResultSet rs = stmt.executeQuery(statement.toString());
				if(rs.next()) {
					statement = new StringBuffer();
					statement.append("UPDATE dailyprocesstime SET ");
					statement.append(" MaxProcessorTime = ");
					statement.append(dailyProcessTimeUsageDBBean.getMaxProcessTime());
					statement.append(", MinProcessorTime = ");
					statement.append(dailyProcessTimeUsageDBBean.getMinProcessTime());
					statement.append(", AvgProcessorTime = ");
					statement.append(dailyProcessTimeUsageDBBean.getAvgProcessTime());
					// The update targets the bean's own id, so the bean must carry the id of the
					// row for that host and day.
					statement.append(" WHERE Id = ");
					statement.append(dailyProcessTimeUsageDBBean.getId());
				} else {
					statement = new StringBuffer();
					statement.append("INSERT INTO dailyprocesstime (");
					statement.append("HostId, DayStamp, MaxProcessorTime, MinProcessorTime, AvgProcessorTime");
					statement.append(") VALUES (");
					statement.append(dailyProcessTimeUsageDBBean.getHostId());
					statement.append(", '");
					statement.append(TimesHelper.getTimestampString(dailyProcessTimeUsageDBBean.getDayStamp()));
					statement.append("', ");
					statement.append(dailyProcessTimeUsageDBBean.getMaxProcessTime());
					statement.append(", ");
					statement.append(dailyProcessTimeUsageDBBean.getMinProcessTime());
					statement.append(", ");
					statement.append(dailyProcessTimeUsageDBBean.getAvgProcessTime());
					statement.append(")");
				}
				stmt.execute(statement.toString());
				stmt.close();
				return null;
			}
		}.work();
	}
	
	/**
	 * Removes a service for a host from the database.
	 * @param hostId host id
	 * @param serviceSN servicesn
	 * @throws HostServiceException
	 */
	@Override
	@SneakyThrows
	public void removeService(final Long hostId, final String serviceSN) throws HostServiceException {
		new ConnectionWrapper<Void>() {
			@Override
			protected Void doWork(final Connection connection) throws SQLException {
				StringBuffer query = new StringBuffer();
				query.append("DELETE FROM services");
				query.append(" WHERE HostId = " + hostId);
				query.append(" AND ServiceSN = '"+escapeSql(serviceSN)+"'");
				Statement statement = connection.createStatement();
				statement.executeUpdate(query.toString());
				statement.close();
				return null;				
			}
		}.work();
	}
	
	/**
	 * Sets the unreachable flag to false for all hosts in the system.
	 * @throws HostServiceException
	 */
	@Override
	public void resetAllUnreachable() throws HostServiceException {
		new SessionWrapper<Void>(this) {
			@Override
			protected Void doWork(Session session) {
				// Clears the unreachable flag on every host in one bulk update.
				Query query = session.createQuery(HQL_UPDATE_RESET_ALL_UNREACHABLE);
				query.setBoolean("unreachable", false);
				query.executeUpdate();
				return null;
			}
		}.work();
	}
	
	private static final String HQL_UPDATE_RESET_ALL_UNREACHABLE = "UPDATE HostDBBean SET unreachable = :unreachable";
	
	/**
	 * Sets the host's active status to the given flag.
	 * @param hostId host id
	 * @param active active flag
	 * @throws HostServiceException
	 */
	@Override
	public void setHostActive(final Long hostId, boolean active) throws HostServiceException {
		HostDBBean host = getObject(hostId);
		host.setActive(active);
		updateObject(host);
	}
	
	/**
	 * Updates an existing host in the database.
	 * @param host host to update
	 * @throws HostServiceException
	 */
	@Override
	public void updateHost(HostDBBean host) throws HostServiceException {
	    updateObject(host);
	}
	
	/**
	 * Updates an existing service in the database
	 * @param serviceDBBean service bean
	 * @throws HostServiceException
	 */
	@Override
	@SneakyThrows
	public void updateService(final Service serviceDBBean) throws HostServiceException {
		new ConnectionWrapper<Void>() {
			@Override
			protected Void doWork(final Connection connection) throws SQLException {
				StringBuffer query = new StringBuffer();
				query.append("UPDATE services SET");
				query.append(" State = '" + escapeSql(serviceDBBean.getState()) + "', ");
				query.append(" Status = '" + escapeSql(serviceDBBean.getStatus()) + "', ");
				query.append(" needed = " + (serviceDBBean.isNeeded() ? "1" : "0"));
				query.append(" WHERE HostId = '" + serviceDBBean.getHostId() + "'");
				query.append(" AND serviceSN = '" + escapeSql(serviceDBBean.getServiceSN()) + "'");
				Statement statement = connection.createStatement();
				statement.executeUpdate(query.toString());
				statement.close();
				return null;
			}
		}.work();
	}

	@Override
	public List<HostDBBean> getHostsByBESUserAdminClientDatabase(BESSqlServerDBBean besDatabase) {
		return getObjects(Restrictions.eq("besUserAdminClientDatabase", besDatabase));
	}

	@Override
	public List<HostDBBean> getHostsByMailRoundTripBES(final BESServerDBBean bes) {
		return new SessionWrapper<List<HostDBBean>>(this) {
			@Override
			protected List<HostDBBean> doWork(Session session) {
				Criteria criteria = session.createCriteria(HostDBBean.class);
				criteria.add(Restrictions.eq("mailRoundTripBES", bes));
				return criteria.list();
			}
		}.work();			
	}

	@Override
	public Date getMaintenanceEnd(HostDBBean host, long duration) {
		// Without a maintenance schedule there is no maintenance end.
		if(host.getMaintenanceSchedule() == null) {
		    return null;
		}
		// Wann will ich wissen, ob in den nächsten X Stunden Wartung ansteht?
		DateTime start = new DateTime();
		// The look-ahead window runs from now for duration milliseconds.
		DateTime end = new DateTime(start.getTime() + duration);
		Period period = new Period(start, end);
		Filter filter = new Filter(new PeriodRule(period));
		// Suche alle Wartungsfenster, die im Intervall liegen:
		@SuppressWarnings("unchecked")
		Collection<VEvent> events = filter.filter(host.getMaintenanceSchedule().getComponents("VEVENT"));
		// No maintenance window in the look-ahead period gives null.
		if(events.isEmpty()) return null;
		
		Date maintenanceEnd = null;
		for(VEvent event : events) {
			// Das dazugehörige Wartungsfenster ist nun bekannt
			@SuppressWarnings("unchecked")
			Set<Period> maintenanceTimes = event.calculateRecurrenceSet(period);
			// Among all occurrences within the window, the latest end is kept, so overlapping
			// windows yield the furthest end.
			for(Period maintenanceTime : maintenanceTimes) {
				// Das dazugehörige Wartungsintervall ist nun bekannt
				if(maintenanceEnd == null || maintenanceTime.getEnd().after(maintenanceEnd)) {
				   // Bisher ist höchstens ein Ende bekannt; hier ist ein neueres Ende!
				   maintenanceEnd = maintenanceTime.getEnd();
				}
			}
		}
		return maintenanceEnd;
	}
}
