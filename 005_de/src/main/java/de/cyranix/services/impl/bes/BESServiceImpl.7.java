package de.cyranix.services.impl.bes;

import com.drarivel.hibernate.services.impl.BaseServiceImpl;
import de.cyranix.materials.BESSqlServerDBBean;
import de.cyranix.materials.bes.ArchivedBESServerStatsDBBean;
import de.cyranix.materials.bes.BESLicenseKey;
import de.cyranix.materials.bes.BESServerDBBean;
import de.cyranix.materials.bes.BESServerStatsDBBean;
import de.cyranix.materials.bes.BESServiceRestart;
import de.cyranix.materials.bes.BESUserDBBean;
import de.cyranix.materials.bes.BESUserStatsDBBean;
import de.cyranix.services.bes.BESService;
import de.cyranix.services.bes.BESServiceException;
import de.cyranix.services.impl.BNatorServiceImpl;
import de.cyranix.utils.TimesHelper;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import org.hibernate.Criteria;
import org.hibernate.Session;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;

/**
 * <p>Title: CYRANIX - BESServiceImpl</p>
 */
class BESServiceImpl extends BNatorServiceImpl<Object, Serializable> implements BESService {

  /**
   * {@inheritDoc}
   */
  public BESServerStatsDBBean getLastBESServerStatsForServer(final Long besServerId, final Long besSqlServerId) throws BESServiceException {
    try {
      return new ConnectionWrapper<BESServerStatsDBBean>() {

        @Override
        protected BESServerStatsDBBean doWork(Connection connection) throws SQLException {
          // The requested ids are set before the query, so the returned bean always carries them.
          // When no stats row exists, the remaining fields keep their defaults and no null is
          // returned.
          BESServerStatsDBBean result = new BESServerStatsDBBean();
          result.setBesServerId(besServerId);
          result.setBesSqlServerId(besSqlServerId);

          StringBuffer sql = new StringBuffer();
          sql.append("SELECT Id, InsertTimestamp, MsgsForwarded, MsgsSent, MsgsPending, MsgsExpired, MsgsFiltered, MsgsFailed FROM besserverstats ");
          sql.append(" WHERE BESServerId = ");
          sql.append(besServerId);
          sql.append(" AND BESSqlServerId = ");
          sql.append(besSqlServerId);
          sql.append(" ORDER BY InsertTimestamp DESC");

          Statement stat = connection.createStatement();
          ResultSet rs = stat.executeQuery(sql.toString());

          // Only the first row, the newest by InsertTimestamp, is read; older rows are ignored.
          if (rs.next()) {
            Long id = new Long(rs.getLong(1));
            Date insertTime = rs.getTimestamp(2);
            long msgsForwarded = rs.getLong(3);
            long msgsSent = rs.getLong(4);
            long msgsPending = rs.getLong(5);
            long msgsExpired = rs.getLong(6);
            long msgsFiltered = rs.getLong(7);
            long msgsFailed = rs.getLong(8);

            result.setId(id);
            result.setInsertTime(insertTime);
            result.setMsgsForwarded(msgsForwarded);
            result.setMsgsSent(msgsSent);
            result.setMsgsPending(msgsPending);
            result.setMsgsExpired(msgsExpired);
            result.setMsgsFiltered(msgsFiltered);
            result.setMsgsFailed(msgsFailed);
          }

          rs.close();
          stat.close();

          return result;
        }
      }.work();
    } catch (Throwable e) {
      // Every failure, including runtime errors and Errors, is passed through rethrow$ so the
      // caller sees it in the form this service declares.
      throw rethrow$(e);
    }
  }

  /**
   * {@inheritDoc}
   */
  public BESUserStatsDBBean getLastDailyBESUserStatsBefore(final BESUserDBBean.Id besUserId, final Calendar date)
      throws BESServiceException {
    try {
      return new ConnectionWrapper<BESUserStatsDBBean>() {

        @Override
        protected BESUserStatsDBBean doWork(Connection connection) throws SQLException {
          // Stays null when no daily row lies strictly before the given date, so callers must
          // handle null.
          BESUserStatsDBBean result = null;

          StringBuffer sql = new StringBuffer();
          sql.append("SELECT Id, BESUserId, BESSqlServerId, Daystamp, MsgsForwarded, MsgsSent, MsgsExpired, MsgsFiltered, MsgsFailed, CICALTO, CICALFROM, CMIMETO, CMIMEFROM, MDSTO, MDSFROM, OTASYNCTO, OTASYNCFROM, MISCTO, MISCFROM FROM dailybesuserstats ");
          sql.append(" WHERE BESUserId = ");
          // The cast selects the append(Object) overload, which writes the item id's string form,
          // or "null" for a null reference.
          sql.append((Object) besUserId.getItemId());
          sql.append(" AND BESSqlServerId = ");
          sql.append(besUserId.getBesSqlServerId());
          // The bound is strict: a row stamped exactly at the given time is not returned.
          sql.append(" AND Daystamp < '");
          sql.append(TimesHelper.getTimestampString(date));
          sql.append("' ORDER BY Daystamp DESC");

          Statement stat = connection.createStatement();
          ResultSet rs = stat.executeQuery(sql.toString());

          if (rs.next()) {
            result = getBesUserStatsDBBeanFromDailyResultSet(rs);
          }

          rs.close();
          stat.close();

          return result;
        }
      }.work();
    } catch (Throwable e) {
      throw rethrow$(e);
    }
  }

  /**
   * {@inheritDoc}
   */
  public BESServiceRestart[] getLatestServiceRestarts(final BESServerDBBean besServer, final int limit) throws BESServiceException {
    List<BESServiceRestart> result = new BaseServiceImpl.SessionWrapper<List<BESServiceRestart>>(this) {

      @Override
      protected List<BESServiceRestart> doWork(Session session) {
        // Returns at most limit restarts for the given server, newest first by timestamp.
        Criteria criteria = session.createCriteria(BESServiceRestart.class);
        criteria.add(Restrictions.eq("BESServer", besServer));
        criteria.addOrder(Order.desc("timestamp"));
        criteria.setMaxResults(limit);
        return criteria.list();
      }
    }.work();
    return result.toArray(new BESServiceRestart[result.size()]);
  }

  public BESLicenseKey[] getLicenseKeys() throws BESServiceException {
    List<BESLicenseKey> result = new BaseServiceImpl.SessionWrapper<List<BESLicenseKey>>(this) {

      @Override
      protected List<BESLicenseKey> doWork(Session session) {
        // No restriction is added, so keys of every SQL server are returned.
        Criteria criteria = session.createCriteria(BESLicenseKey.class);
        List<BESLicenseKey> result = criteria.list();

        return result;
      }
    }.work();
    return result.toArray(new BESLicenseKey[result.size()]);
  }

  public BESLicenseKey[] getLicenseKeys(final BESSqlServerDBBean besSqlServer) throws BESServiceException {
    List<BESLicenseKey> result = new BaseServiceImpl.SessionWrapper<List<BESLicenseKey>>(this) {

      @Override
      protected List<BESLicenseKey> doWork(Session session) {
        Criteria criteria = session.createCriteria(BESLicenseKey.class);
        // Only keys whose besSqlServer equals the given entity are returned.
        criteria.add(Restrictions.eq("besSqlServer", besSqlServer));
        List<BESLicenseKey> result = criteria.list();

        return result;
      }
    }.work();
    return result.toArray(new BESLicenseKey[result.size()]);
  }

  /**
   * {@inheritDoc}
   */
  public ArchivedBESServerStatsDBBean[] getMonthlyBESServerStats(final Long besServerId, final Long besSqlServerId, final Calendar start, final Calendar end)
      throws BESServiceException {
    try {
      List<ArchivedBESServerStatsDBBean> result = new ConnectionWrapper<List<ArchivedBESServerStatsDBBean>>() {

        @Override
        protected List<ArchivedBESServerStatsDBBean> doWork(Connection connection) throws SQLException {
          List<ArchivedBESServerStatsDBBean> result = new ArrayList<ArchivedBESServerStatsDBBean>();

          StringBuffer sql = new StringBuffer();
          sql.append("SELECT Id, BESServerId, BESSqlServerId, Monthstamp, MsgsForwarded, MsgsSent, MsgsExpired, MsgsFiltered, MsgsFailed, UserCount, PendingUsers, WithoutPINUsers FROM monthlybesserverstats ");
          sql.append(" WHERE BESServerId = ");
          sql.append(besServerId);
          sql.append(" AND BESSqlServerId = ");
          sql.append(besSqlServerId);
          // Both bounds are inclusive. Rows are ordered by Id, not by Monthstamp, and an empty
          // range yields an empty array.
          sql.append(" AND Monthstamp >= '");
          sql.append(TimesHelper.getTimestampString(start));
          sql.append("' AND Monthstamp <= '");
          sql.append(TimesHelper.getTimestampString(end));
          sql.append("' ORDER BY Id");

          Statement stat = connection.createStatement();
          ResultSet rs = stat.executeQuery(sql.toString());

          while (rs.next()) {
            Long id = new Long(rs.getLong(1));
            Long serverId = new Long(rs.getLong(2));
            Long sqlServerId = new Long(rs.getLong(3));
            GregorianCalendar insertTime = TimesHelper.getGregorianCalendar(rs.getTimestamp(4));
            long msgsForwarded = rs.getLong(5);
            long msgsSent = rs.getLong(6);
            long msgsExpired = rs.getLong(7);
            long msgsFiltered = rs.getLong(8);
            long msgsFailed = rs.getLong(9);
            int userCount = rs.getInt(10);
            int pendingUsers = rs.getInt(11);
            int withoutPINUsers = rs.getInt(12);

            ArchivedBESServerStatsDBBean bean = new ArchivedBESServerStatsDBBean();
            bean.setId(id);
            bean.setBesServerId(serverId);
            bean.setBesSqlServerId(sqlServerId);
            bean.setInsertTime(insertTime);
            bean.setMsgsForwarded(msgsForwarded);
            bean.setMsgsSent(msgsSent);
            bean.setMsgsExpired(msgsExpired);
            bean.setMsgsFiltered(msgsFiltered);
            bean.setMsgsFailed(msgsFailed);
            bean.setUserCount(userCount);
            bean.setPendingUsers(pendingUsers);
            bean.setWithoutPINUsers(withoutPINUsers);

            result.add(bean);
          }

          rs.close();
          stat.close();

          return result;
        }
      }.work();

      return result.toArray(new ArchivedBESServerStatsDBBean[result.size()]);
    } catch (Throwable e) {
      throw rethrow$(e);
    }
  }

  /**
   * {@inheritDoc}
   */
  public BESUserStatsDBBean[] getMonthlyBESUserStats(final Long besUserId, final Long besSqlServerId, final Calendar start,
      final Calendar end) throws BESServiceException {
    try {
      List<BESUserStatsDBBean> result = new ConnectionWrapper<List<BESUserStatsDBBean>>() {

        @Override
        protected List<BESUserStatsDBBean> doWork(Connection connection) throws SQLException {
          List<BESUserStatsDBBean> result = new ArrayList<BESUserStatsDBBean>();

          StringBuffer sql = new StringBuffer();
          sql.append("SELECT Id, BESUserId, BESSqlServerId, Monthstamp, MsgsForwarded, MsgsSent, MsgsExpired, MsgsFiltered, MsgsFailed, CICALTO, CICALFROM, CMIMETO, CMIMEFROM, MDSTO, MDSFROM, OTASYNCTO, OTASYNCFROM, MISCTO, MISCFROM FROM monthlybesuserstats ");
          sql.append(" WHERE BESUserId = ");
          sql.append(besUserId);
          sql.append(" AND BESSqlServerId = ");
          sql.append(besSqlServerId);
          // Both bounds are inclusive, and they are formatted with the day-level timestamp string,
          // unlike the server stats query, which uses the full timestamp string.
          sql.append(" AND Monthstamp >= '");
          sql.append(TimesHelper.getDayTimestampString(start));
          sql.append("' AND Monthstamp <= '");
          sql.append(TimesHelper.getDayTimestampString(end));
          sql.append("' ORDER BY Id");

          Statement stat = connection.createStatement();
          ResultSet rs = stat.executeQuery(sql.toString());

          while (rs.next()) {
            result.add(getBesUserStatsDBBeanFromMonthlyResultSet(rs));
          }

          rs.close();
          stat.close();

          return result;
        }
      }.work();

      return result.toArray(new BESUserStatsDBBean[result.size()]);
    } catch (Throwable e) {
      throw rethrow$(e);
    }
  }

  /**
   * Calculates the traffic of one user since the start of the given month.
   *
   * @param besUserId
   * @param sqlServerId
   * @param month
   * @return
   * @throws BESServiceException
   */
  public long getMonthlyTrafficForUser(final Long besUserId, final Long sqlServerId, final GregorianCalendar month) throws BESServiceException {
    try {
      return new ConnectionWrapper<Long>() {

        @Override
        protected Long doWork(Connection connection) throws SQLException {
          long nowTraffic = 0;
          long startTraffic = 0;
          StringBuffer sql = null;
          Statement stat = null;
          ResultSet rs = null;

          // current total traffic of the user
          sql = new StringBuffer();
          // MAX over the rows matching Id and BESSqlServerId yields one value. With no matching
          // user it is SQL NULL, which getLong reads as 0, so nowTraffic stays 0.
          sql.append("SELECT MAX(CICALTO + CICALFROM + CMIMETO + CMIMEFROM + MDSTO + MDSFROM + OTASYNCTO + OTASYNCFROM + MISCTO + MISCFROM) ");
          sql.append("FROM besuser ");
          sql.append("WHERE Id = ");
          sql.append(besUserId);
          sql.append(" AND BESSqlServerId = ");
          sql.append(sqlServerId);

          stat = connection.createStatement();
          rs = stat.executeQuery(sql.toString());
          if (rs.next()) {
            nowTraffic = rs.getLong(1);
          }
          stat.close();
          rs.close();

          // the start of this month
          GregorianCalendar start = (GregorianCalendar) month.clone();
          start.set(Calendar.DAY_OF_MONTH, 1);
          start.set(Calendar.HOUR_OF_DAY, 0);
          start.set(Calendar.MINUTE, 0);
          start.set(Calendar.SECOND, 0);
          start.set(Calendar.MILLISECOND, 0);

          sql = new StringBuffer();
          sql.append("SELECT CICALTO + CICALFROM + CMIMETO + CMIMEFROM + MDSTO + MDSFROM + OTASYNCTO + OTASYNCFROM + MISCTO + MISCFROM ");
          sql.append("FROM dailybesuserstats ");
          sql.append("WHERE BESUserId = ");
          sql.append(besUserId);
          sql.append(" AND BESSqlServerId = ");
          sql.append(sqlServerId);
          sql.append(" AND Daystamp < '");
          sql.append(TimesHelper.getTimestampString(start));
          sql.append("' ORDER BY Daystamp DESC");

          stat = connection.createStatement();
          rs = stat.executeQuery(sql.toString());

          // Only the newest row before the month start is read, because the query orders by
          // Daystamp descending.
          if (rs.next()) {
            startTraffic = rs.getLong(1);
          }

          stat.close();
          rs.close();

          // The result is the user's traffic since the start of the month: current running total
          // minus the last daily total recorded before the month began. For example, a current
          // total of 1500 and a last snapshot of 1200 give 300. With no earlier daily row,
          // startTraffic stays 0 and the whole running total is returned.
          return (nowTraffic - startTraffic);
        }
      }.work();
    } catch (Throwable e) {
      throw rethrow$(e);
    }
  }

  public int getPendingMessagesForBESServerByUserSum(final Long besServerId, final Long besSqlServerId) throws BESServiceException {
    try {
      return new ConnectionWrapper<Integer>() {

        @Override
        protected Integer doWork(Connection connection) throws SQLException {
          int result = 0;

          StringBuffer sql = new StringBuffer();
          sql.append("SELECT SUM(MsgsPending) AS Expr1 FROM besuser WHERE (BESServerId = ");
          sql.append(besServerId);
          sql.append(") AND (BESSqlServerId = ");
          sql.append(besSqlServerId);
          // Rows whose deleted column is NULL also fail "deleted <> 1" under SQL comparison rules,
          // so they are left out along with the deleted ones.
          sql.append(") AND (deleted <> 1)");

          Statement stat = connection.createStatement();
          ResultSet rs = stat.executeQuery(sql.toString());

          // SUM over no matching rows is SQL NULL, which getInt reads as 0. The method therefore
          // returns 0 both for no users and for no pending messages.
          if (rs.next()) {
            result = rs.getInt(1);
          }

          rs.close();
          stat.close();

          return result;
        }
      }.work();
    } catch (Throwable e) {
      throw rethrow$(e);
    }
  }

  /**
   * {@inheritDoc}
   */
  public int getPendingUserCountForServer(final Long besServerId, final Long besSqlServerId) throws BESServiceException {
    try {
      return new ConnectionWrapper<Integer>() {

        @Override
        protected Integer doWork(Connection connection) throws SQLException {
          int result = 0;

          // Only rows whose PIN is NULL are counted here. The without-PIN count further down
          // matches on a different PIN condition and never includes these rows.
          String sql = "SELECT COUNT(*) FROM besuser WHERE PIN IS NULL AND BESServerId = " + besServerId + " AND BESSqlServerId = " + besSqlServerId;

          Statement stat = connection.createStatement();
          ResultSet rs = stat.executeQuery(sql.toString());

          if (rs.next()) {
            result = rs.getInt(1);
          }

          rs.close();
          stat.close();

          return result;
        }
      }.work();
    } catch (Throwable e) {
      throw rethrow$(e);
    }

  }

  public BESUserDBBean[] getTrafficPushUsers() throws BESServiceException {
    List<BESUserDBBean> result = new BaseServiceImpl.SessionWrapper<List<BESUserDBBean>>(this) {

      @Override
      protected List<BESUserDBBean> doWork(Session session) {
        Criteria criteria = session.createCriteria(BESUserDBBean.class);
        criteria.add(Restrictions.eq("trafficPush", true));
        // The ne restriction becomes an SQL inequality, so users whose deleted value is NULL are
        // excluded as well as deleted ones.
        criteria.add(Restrictions.ne("deleted", true));
        List<BESUserDBBean> result = criteria.list();

        return result;
      }
    }.work();

    return result.toArray(new BESUserDBBean[result.size()]);
  }

  /**
   * {@inheritDoc}
   */
  public int getWithoutPINUserCountForServer(final Long besServerId, final Long besSqlServerId) throws BESServiceException {
    try {
      return new ConnectionWrapper<Integer>() {

        @Override
        protected Integer doWork(Connection connection) throws SQLException {
          int result = 0;

          // This count matches on PIN equality, so rows with a NULL PIN are not counted here; they
          // belong to the pending count above.
          String sql = "SELECT COUNT(Id) FROM besuser WHERE PIN = '' AND BESServerId = " + besServerId + " AND BESSqlServerId = " + besSqlServerId;

          Statement stat = connection.createStatement();
          ResultSet rs = stat.executeQuery(sql.toString());

          if (rs.next()) {
            result = rs.getInt(1);
          }

          rs.close();
          stat.close();

          return result;
        }
      }.work();
    } catch (Throwable e) {
      throw rethrow$(e);
    }
  }

  /**
   * Sets all BESUsers regardless of SqlServer, Datacenter, Online/Offline, Suspended/Active, Deleted/Undeleted to Language 0 (Standard).
   */
  @SuppressWarnings({"JpaQlInspection"})
  public void setAllUsersLanguageToStandard() throws BESServiceException {
    try {
      new ConnectionWrapper<Void>() {

        @Override
        protected Void doWork(Connection connection) throws SQLException {
          // There is no WHERE clause, so every row in besuser is changed, including deleted,
          // suspended and offline users.
          String sql = "UPDATE besuser SET UserLanguage = 0";

          Statement stat = connection.createStatement();
          stat.execute(sql);

          stat.close();

          return null;
        }
      }.work();
    } catch (Throwable e) {
      throw rethrow$(e);
    }
  }

  /**
   * Sets the Database values for one BESSqlServer.
   *
   * @param sqlServerId
   * @param dbSize
   * @param logSize
   * @throws BESServiceException
   */
  public void setBESSqlServerDBValues(final Long sqlServerId, final long dbSize, final long logSize, final String dbFileName, final String logFileName)
      throws BESServiceException {
    try {
      new ConnectionWrapper<Void>() {

        @Override
        protected Void doWork(Connection connection) throws SQLException {
          StringBuffer sql = new StringBuffer();
          sql.append("UPDATE bessqlserver SET ");
          sql.append("DBSize = ");
          sql.append(dbSize);
          sql.append(", LogSize = ");
          sql.append(logSize);
          if (dbFileName != null) {
            sql.append(", DBFileName = ?");
          } else {
            sql.append(", DBFileName = NULL");
          }
          if (logFileName != null) {
            sql.append(", LogFileName = ?");
          } else {
            sql.append(", LogFileName = NULL");
          }
          sql.append(" WHERE Id = ");
          sql.append(sqlServerId);

          PreparedStatement stat = connection.prepareStatement(sql.toString());
          // bind the file names in the order of their placeholders
          int index = 1;
          if (dbFileName != null) {
            stat.setString(index++, dbFileName);
          }
          if (logFileName != null) {
            stat.setString(index++, logFileName);
          }
          stat.execute();

          stat.close();

          return null;
        }
      }.work();
    } catch (Throwable e) {
      throw rethrow$(e);
    }
  }

  /**
   * Sets the LoginFailure flag for the Access on a BESSqlServer.
   *
   * @param moduleId The Id of the module to set for
   * @param loginFailure True if the login does not work, false otherwise
   * @throws BESServiceException
   */
  public void setBESSqlServerLoginFailure(final Long moduleId, final boolean loginFailure)
      throws BESServiceException {
    try {
      new ConnectionWrapper<Void>() {

        @Override
        protected Void doWork(Connection connection) throws SQLException {
          // The boolean is stored as 1 or 0. The row is chosen by moduleID, not by the table's Id.
          String sql = "UPDATE bessqlserver SET LoginFailure = ";
          if (loginFailure) {
            sql = sql + "1";
          } else {
            sql = sql + "0";
          }
          sql = sql + " WHERE moduleID = " + moduleId;

          Statement stat = connection.createStatement();
          stat.executeUpdate(sql);

          stat.close();

          return null;
        }
      }.work();
    } catch (Throwable e) {
      throw rethrow$(e);
    }
  }

  /**
   * Sets the LastContactTime for a BESUser in the database. The Object is not manipulated.
   *
   * @param userId
   * @param besSqlServerId
   * @param lastContactTime
   * @throws BESServiceException
   */
  public void setBESUserLastContactTime(final Long userId, final Long besSqlServerId, final GregorianCalendar lastContactTime)
      throws BESServiceException {
    try {
      new ConnectionWrapper<Void>() {

        @Override
        protected Void doWork(Connection connection) throws SQLException {
          StringBuffer sql = new StringBuffer();
          sql.append("UPDATE besuser SET ");
          // A null time clears the column to NULL instead of leaving the old value in place.
          if (lastContactTime != null) {
            sql.append(" LastContactTime = '");
            sql.append(TimesHelper.getTimestampString(lastContactTime));
            sql.append("'");
          } else {
            sql.append(" LastContactTime = NULL");
          }
          // A user row is identified by Id together with BESSqlServerId, so both are needed to
          // update exactly one user's row.
          sql.append(" WHERE Id = ");
          sql.append(userId);
          sql.append(" AND BESSqlServerId = ");
          sql.append(besSqlServerId);

          Statement stat = connection.createStatement();
          stat.execute(sql.toString());

          stat.close();

          return null;
        }
      }.work();
    } catch (Throwable e) {
      throw rethrow$(e);
    }
  }
}
