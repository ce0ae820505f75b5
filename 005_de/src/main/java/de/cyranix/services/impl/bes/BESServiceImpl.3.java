package de.cyranix.services.impl.bes;

import com.drarivel.hibernate.services.impl.BaseServiceImpl;
import com.drarivel.serviceregistry.ServiceRegistry;
import de.cyranix.materials.BESSqlServerDBBean;
import de.cyranix.materials.HostDBBean;
import de.cyranix.materials.bes.ArchivedBESServerStatsDBBean;
import de.cyranix.materials.bes.BESLicenseKey;
import de.cyranix.materials.bes.BESServerDBBean;
import de.cyranix.materials.bes.BESServerPermissions;
import de.cyranix.materials.bes.BESUserDBBean;
import de.cyranix.materials.bes.BESUserStatsDBBean;
import de.cyranix.materials.bes.MDSServerDBBean;
import de.cyranix.services.ItemNotFoundException;
import de.cyranix.services.PermissionService;
import de.cyranix.services.bes.BESService;
import de.cyranix.services.bes.BESServiceException;
import de.cyranix.services.impl.BNatorServiceImpl;
import de.cyranix.utils.TimesHelper;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Criteria;
import org.hibernate.Session;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.Restrictions;

/**
 * Service for BES SQL servers, BES servers, users and their statistics. It mixes Hibernate work
 * (SessionWrapper) with plain JDBC statements (ConnectionWrapper). Where a try block is present,
 * any Throwable from the wrappers is passed through rethrow$.
 */
class BESServiceImpl extends BNatorServiceImpl<Object, Serializable> implements BESService {
	private Log logger = LogFactory.getLog(BESServiceImpl.class);

	private ServiceRegistry serviceRegistry;

	/**
	 * Removes everything tied to one BES SQL server. The Hibernate phase runs first: MDS servers
	 * are deleted, each BES server is removed through deleteBESServer, and hosts are kept but
	 * unlinked. The JDBC phase then deletes the dependent tables before the bessqlserver row
	 * itself.
	 */
	public void deleteBESSqlServer(final Long sqlServerId)
			throws BESServiceException {
		try {
			// Delete MDS servers and BES servers, detach hosts
			new BaseServiceImpl.SessionWrapper<Void>(this) {
				@Override
				protected Void doWork(Session session) {
					Criteria criteria = session.createCriteria(MDSServerDBBean.class);
					criteria.add( Restrictions.eq("id.besSqlServer.id", sqlServerId));
					List<MDSServerDBBean> mdsServers = (List<MDSServerDBBean>)criteria.list();
					for (MDSServerDBBean mdsServer : mdsServers) {
						session.delete(mdsServer);
					}
					BESServerDBBean[] bess = getBESServersBySqlServerId(sqlServerId);
					for (BESServerDBBean bes : bess) {
						deleteBESServer(bes.getId().getId(), bes.getId()
								.getBesSqlServerId());
					}
					
					// Hosts are not deleted; only their reference to this SQL server is cleared.
					criteria = session.createCriteria(HostDBBean.class);
					criteria.add(Restrictions.eq("besUserAdminClientDatabase.id", sqlServerId));
					List<HostDBBean> hosts = (List<HostDBBean>)criteria.list();
					for (HostDBBean host : hosts) {
						host.setBesUserAdminClientDatabase(null);
					}
					// Writes the pending deletes and host updates to the database before the raw
					// DELETE statements below run.
					session.flush();
					
					return null;
				}
			}.work();

			// Delete Database
			new ConnectionWrapper<Void>() {
				@Override
				protected Void doWork(Connection connection) throws SQLException {
					Statement stat = connection.createStatement();
					// The id is a Long appended as a number, so the SQL text contains only digits.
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
					statement = new StringBuilder(
							"DELETE FROM bessqlserver WHERE Id = ").append(
							sqlServerId).toString();
					stat.execute(statement.toString());
					logger.debug(statement + " DONE");
					statement = new StringBuilder(
							"DELETE FROM modules WHERE Id IN (SELECT ModuleId FROM bessqlserver WHERE Id = ")
							.append(sqlServerId).append(")").toString();
					stat.execute(statement.toString());
					logger.debug(statement + " DONE");
					stat.close();
					return null;
				}
			}.work();
		} catch (Throwable undeclared$) {
			throw rethrow$(undeclared$);
		}
	}

	/**
	 * Deletes the user's rows in the four per-user tables, matched on both ids, before the user
	 * entity itself is deleted through Hibernate.
	 */
	public void deleteBESUser(final Long besUserId, final Long besSqlServerId)
			throws BESServiceException {
		try {
			new ConnectionWrapper<Void>() {
				@Override
				protected Void doWork(Connection connection) throws SQLException {
					Statement stat = connection.createStatement();
					String statement = null;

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

			new BaseServiceImpl.SessionWrapper<Void>(this) {
				@Override
				protected Void doWork(Session session) {
					// load is used only to build the composite id. Hibernate may hand back a proxy
					// here without querying the row.
					BESSqlServerDBBean besDatabase = (BESSqlServerDBBean) session
							.load(BESSqlServerDBBean.class, besSqlServerId);
					BESUserDBBean besUser = (BESUserDBBean) session.get(
							BESUserDBBean.class, new BESUserDBBean.Id(besUserId,
									besDatabase));
					session.setReadOnly(besUser, true);
					session.delete(besUser);
					return null;
				}
			}.work();
		} catch (Throwable undeclared$) {
			throw rethrow$(undeclared$);
		}
	}

	/**
	 * Only rows strictly before beforeDate are deleted; a row stamped exactly at beforeDate stays.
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
			throw rethrow$(undeclared$);
		}
	}

	/**
	 * There is no try/rethrow here, so anything thrown by the session wrapper reaches the caller
	 * unchanged.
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
	 * A missing user is reported as a BESServiceException wrapping the ItemNotFoundException.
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
	 * Monthly user figures are the difference between two daily snapshots, which the code treats
	 * as running totals. The first is the newest row before the month starts, the second is the
	 * newest row before the next month starts. Example: MsgsSent is 1200 in the first row and 1500
	 * in the second, giving 300 for the month.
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

					// Calendar.getInstance() uses the default time zone. Only the month of the
					// given date counts: the 17th at 14:05 becomes the 1st at 00:00.
					Calendar start = Calendar.getInstance();
					start.setTime(month);
					start.set(Calendar.DAY_OF_MONTH, 1);
					start.set(Calendar.HOUR_OF_DAY, 0);
					start.set(Calendar.MINUTE, 0);
					start.set(Calendar.SECOND, 0);
					start.set(Calendar.MILLISECOND, 0);
					result.setInsertTime(start.getTime());
					Calendar end = (Calendar) start.clone();
					// The end is exclusive. Calendar.add rolls December over into January of the
					// next year.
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
					statement.append(TimesHelper.getTimestampString(start));
					// Because of the DESC order, the first row is the latest snapshot before the
					// bound; any later rows are never read.
					statement.append("' ORDER BY Daystamp DESC");

					Statement stat = connection.createStatement();
					ResultSet resultSet = stat.executeQuery(statement.toString());
					// If no row exists before the month start, every baseline stays 0 and the
					// month's figure becomes the whole running total.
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
					statement.append(TimesHelper.getTimestampString(end));
					statement.append("' ORDER BY Daystamp DESC");

					stat = connection.createStatement();
					resultSet = stat.executeQuery(statement.toString());
					// If no row exists before the month end, the counters are never set on the
					// result. Only the ids and the insert time are filled in.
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
			throw rethrow$(undeclared$);
		}
	}

	/**
	 * Reads the monthly server row directly, with no subtraction. The match is Monthstamp in
	 * [first of month 00:00, first of next month 00:00). Returns null when no row matches. If
	 * several rows match, the latest one is used.
	 */
	public ArchivedBESServerStatsDBBean getAbsoluteBESServerStatsForMonth(
			final Long besServerId, final Long besSqlServerId,
			final GregorianCalendar month) throws BESServiceException {
		try {
			return new ConnectionWrapper<ArchivedBESServerStatsDBBean>() {
				@Override
				protected ArchivedBESServerStatsDBBean doWork(Connection connection)
						throws SQLException {

					// Works on a clone, so the caller's calendar is not changed.
					GregorianCalendar start = (GregorianCalendar) month.clone();
					start.set(Calendar.DAY_OF_MONTH, 1);
					start.set(Calendar.HOUR_OF_DAY, 0);
					start.set(Calendar.MINUTE, 0);
					start.set(Calendar.SECOND, 0);
					start.set(Calendar.MILLISECOND, 0);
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
					if (resultSet.next()) {
						result = new ArchivedBESServerStatsDBBean();
						result.setBesServerId(besServerId);
						result.setBesSqlServerId(besSqlServerId);
						long msgsForwarded = resultSet.getLong(1);
						long msgsSent = resultSet.getLong(2);
						long msgsFiltered = resultSet.getLong(3);
						long msgsExpired = resultSet.getLong(4);
						long msgsFailed = resultSet.getLong(5);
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
			throw rethrow$(undeclared$);
		}
	}

	/**
	 * Returns BES servers whose host is active, limited to those the permission service allows to
	 * be viewed. The alias "besServer" passed to getTargetRestriction must match the alias given
	 * to createCriteria. A null criterion adds no restriction.
	 */
	public BESServerDBBean[] getActiveBESServers() throws BESServiceException {
		List<BESServerDBBean> result = (List<BESServerDBBean>) new BaseServiceImpl.SessionWrapper<List<BESServerDBBean>>(
				this) {
			@Override
			protected List<BESServerDBBean> doWork(Session session) {
				Criteria criteria = session.createCriteria(
						BESServerDBBean.class, "besServer");
				Criteria hostCritera = criteria.createCriteria("host");
				hostCritera.add(Restrictions.eq("active", true));
				BESServerPermissions permissions = new BESServerPermissions();
				permissions.setView(true);
				Criterion criterion = serviceRegistry.getService(
						PermissionService.class).getTargetRestriction(
						permissions, "besServer");
				if (criterion != null) {
					criteria.add(criterion);
				}
				return criteria.list();
			}
		}.work();
		return result.toArray(new BESServerDBBean[result.size()]);
	}

	/**
	 * Counts users of one BES server that have a non-empty PIN and are not marked deleted. Under
	 * SQL NULL logic, rows whose deleted is NULL also fail "deleted != 1" and are not counted.
	 */
	public int getActiveBESUserCount(final Long besServerId,
			final Long besSqlServerId) throws BESServiceException {
		try {
			return (Integer) new ConnectionWrapper<Integer>() {
				@Override
				protected Integer doWork(Connection connection) throws SQLException {

					// Stays -1 only if the query returns no row. COUNT without GROUP BY returns
					// exactly one row.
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
			throw rethrow$(undeclared$);
		}
	}

	/**
	 * Counts across all BES servers by mail server only, with the same PIN and deleted filters as
	 * getActiveBESUserCount.
	 */
	public int getActiveBESUserCountForMailServer(final Long mailServerId)
			throws BESServiceException {
		try {
			return (Integer) new ConnectionWrapper<Integer>() {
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
					// COUNT gives a single row; the loop keeps the last value read, and 0 if there
					// is none.
					while (resultSet.next()) {
						result = resultSet.getInt(1);
					}

					resultSet.close();
					stat.close();
					return result;
				}
			}.work();
		} catch (Throwable undeclared$) {
			throw rethrow$(undeclared$);
		}
	}
}
