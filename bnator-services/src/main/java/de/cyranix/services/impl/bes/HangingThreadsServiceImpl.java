/*
 * Reads and writes rows of the hangingthreads table over plain JDBC. Each operation runs inside an
 * anonymous ConnectionWrapper, and the value returned by its work() is handed back to the caller.
 * A row is addressed either by its Id or by the triple ThreadId, BESServerId and BESSqlServerId.
 * The select methods turn rows into HangingThreadDBBean objects through one shared mapper. The
 * insert, update and wait-count methods bind bean fields or arguments in the placeholder order of
 * their SQL constants, and every doWork body closes its statement and result set after use.
 */
package de.cyranix.services.impl.bes;

import com.drarivel.hibernate.services.impl.DatabaseService;

import de.cyranix.db.materials.HangingThreadDBBean;
import de.cyranix.services.ItemNotFoundException;
import de.cyranix.services.bes.HangingThreadsException;
import de.cyranix.services.bes.HangingThreadsService;
import de.cyranix.services.impl.BNatorServiceImpl;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

class HangingThreadsServiceImpl extends BNatorServiceImpl<Void, Serializable> implements HangingThreadsService {

	/**
	 * Column list shared by the row selects. It must name every column the mapper reads by name,
	 * or those reads throw SQLException.
	 */
	private static final String HANGING_THREAD_SELECT = "Id, BESServerId, BESSqlServerId, ServiceId, " + //
			"ThreadId, Handle, WaitCount, Message, InsertTimestamp";

	private static final String SELECT_HANGING_THREAD_BY_ID = "SELECT " + HANGING_THREAD_SELECT + " FROM hangingthreads WHERE Id = ?";

	/**
	 * Creates a new instance of {@link HangingThreadsServiceImpl}
	 * 
	 */
	public HangingThreadsServiceImpl(DatabaseService dbService) {
		super(dbService, Void.class);
	}

	/**
	 * Copies the current row into a new bean without moving the cursor, so callers must position
	 * it with next() first. getLong and getInt return 0 for SQL NULL, so a NULL id column arrives
	 * as 0 rather than null. InsertTimestamp has no null check: a NULL value makes getTimestamp
	 * return null and the getTime call throw NullPointerException. The timestamp becomes a
	 * GregorianCalendar in the default time zone that holds the same instant.
	 */
	private HangingThreadDBBean getHangingThreadDBBeanFromResultSet(ResultSet rs) throws SQLException {
		HangingThreadDBBean result = new HangingThreadDBBean();

		Long id = new Long(rs.getLong("Id"));
		Long besServerId = new Long(rs.getLong("BESServerId"));
		Long besSqlServerId = new Long(rs.getLong("BESSqlServerId"));
		String serviceId = rs.getString("ServiceId");
		String threadId = rs.getString("ThreadId");
		String handle = rs.getString("Handle");
		int waitCount = rs.getInt("WaitCount");
		String message = rs.getString("Message");

		GregorianCalendar insertTimestamp = new GregorianCalendar();
		insertTimestamp.setTimeInMillis(rs.getTimestamp("InsertTimestamp").getTime());

		result.setId(id);
		result.setBesServerId(besServerId);
		result.setBesSqlServerId(besSqlServerId);
		result.setServiceId(serviceId);
		result.setThreadId(threadId);
		result.setHandle(handle);
		result.setWaitCount(waitCount);
		result.setMessage(message);
		result.setInsertTimestamp(insertTimestamp);

		return result;
	}

	/*
	 * (Javadoc non-Javadoc)
	 * @see de.cyranix.services.bes.HangingThreadsService#getHangingThreadById(java.lang.Long)
	 */
	public HangingThreadDBBean getHangingThreadById(final Long id) throws HangingThreadsException, ItemNotFoundException {
		HangingThreadDBBean bean = new ConnectionWrapper<HangingThreadDBBean>() {

			// The statement is prepared on getConnection() rather than on the connection argument.
			// Only the first matching row is read, and no row leaves bean null.
			protected HangingThreadDBBean doWork(Connection connection) throws SQLException {
				HangingThreadDBBean bean;
				PreparedStatement stat = getConnection().prepareStatement(SELECT_HANGING_THREAD_BY_ID);
				stat.setLong(1, id);
				ResultSet resultSet = stat.executeQuery();
				if (resultSet.next()) {
					bean = getHangingThreadDBBeanFromResultSet(resultSet);
				} else {
					bean = null;
				}
				resultSet.close();
				stat.close();
				return bean;
			}
		}.work();

		// A missing row is reported as ItemNotFoundException rather than as a null return.
		if (bean == null) {
			throw new ItemNotFoundException("Hanging Thread with id " + id + " not found");
		}

		return bean;
	}

	/**
	 * Placeholder order is ThreadId, BESServerId, BESSqlServerId, matching the bindings in
	 * getHangingThreadByThreadId and the triple-keyed setWaitCount. Unlike the other SQL strings,
	 * this one is a package-visible instance field.
	 */
	String SELECT_HANGING_THREAD_BY_THREAD_ID = "SELECT " + HANGING_THREAD_SELECT + " FROM " + "hangingthreads "
			+ "WHERE ThreadId = ? AND BESServerId = ? AND BESSqlServerId = ?";

	/*
	 * (Javadoc non-Javadoc)
	 * @see de.cyranix.services.bes.HangingThreadsService#getHangingThreadByThreadId(java.lang.Long, java.lang.Long, java.lang.String)
	 */
	public HangingThreadDBBean getHangingThreadByThreadId(final Long besServerId, final Long besSqlServerId,
			final String threadId) throws HangingThreadsException, ItemNotFoundException {
		HangingThreadDBBean bean = new ConnectionWrapper<HangingThreadDBBean>() {

			protected HangingThreadDBBean doWork(Connection connection) throws SQLException {
				HangingThreadDBBean bean;
				PreparedStatement stat = getConnection().prepareStatement(SELECT_HANGING_THREAD_BY_THREAD_ID);
				stat.setString(1, threadId);
				// setLong unboxes the Long arguments, so a null server id throws
				// NullPointerException before the query runs.
				stat.setLong(2, besServerId);
				stat.setLong(3, besSqlServerId);
				ResultSet resultSet = stat.executeQuery();
				if (resultSet.next()) {
					bean = getHangingThreadDBBeanFromResultSet(resultSet);
				} else {
					bean = null;
				}
				resultSet.close();
				stat.close();
				return bean;
			}
		}.work();

		if (bean == null) {
			throw new ItemNotFoundException("Hanging Thread with threadId " + threadId + " not found");
		}

		return bean;
	}

	/**
	 * Id is absent from the column list, so any id set on the bean is not written by this insert.
	 */
	private static final String INSERT_HANGING_THREAD = "INSERT INTO hangingthreads "
			+ "(BESServerId, BESSqlServerId, ServiceId, ThreadId, Handle, WaitCount, Message, InsertTimestamp) "
			+ "VALUES (?, ?, ?, ?, ?, ?, ?, ?)";

	/*
	 * (Javadoc non-Javadoc)
	 * @see de.cyranix.services.bes.HangingThreadsService#addHangingThread(de.cyranix.db.materials.HangingThreadDBBean)
	 */
	public void addHangingThread(final HangingThreadDBBean hangingThread) throws HangingThreadsException {
		new ConnectionWrapper<Void>() {

			protected Void doWork(Connection connection) throws SQLException {
				PreparedStatement stat = getConnection().prepareStatement(INSERT_HANGING_THREAD);
				stat.setLong(1, hangingThread.getBesServerId());
				stat.setLong(2, hangingThread.getBesSqlServerId());
				stat.setString(3, hangingThread.getServiceId());
				stat.setString(4, hangingThread.getThreadId());
				stat.setString(5, hangingThread.getHandle());
				stat.setInt(6, hangingThread.getWaitCount());
				stat.setString(7, hangingThread.getMessage());
				// The calendar is turned back into a JDBC Timestamp through its epoch
				// milliseconds. A null calendar, or a null Long from the id getters above, throws
				// NullPointerException before execute.
				stat.setTimestamp(8, new Timestamp(hangingThread.getInsertTimestamp().getTimeInMillis()));
				stat.execute();
				stat.close();
				return null;
			}
		}.work();
	}

	private static final String DELETE_HANGING_THREAD = "DELETE FROM hangingthreads WHERE Id = ?";

	/*
	 * (Javadoc non-Javadoc)
	 * @see de.cyranix.services.bes.HangingThreadsService#deleteHangingThread(java.lang.Long)
	 */
	public void deleteHangingThread(final Long id) throws HangingThreadsException {
		new ConnectionWrapper<Void>() {

			protected Void doWork(Connection connection) throws SQLException {
				PreparedStatement stat = getConnection().prepareStatement(DELETE_HANGING_THREAD);
				stat.setLong(1, id);
				stat.execute();
				stat.close();
				return null;
			}
		}.work();
	}

	/**
	 * The WHERE clause matches the thread triple, not Id, so every row sharing that triple is
	 * updated and its InsertTimestamp is overwritten with the bean's value. The update count from
	 * execute is ignored, so a call that matches no row passes silently.
	 */
	private static final String UPDATE_HANGING_THREAD = "UPDATE hangingthreads "
			+ "SET ServiceId = ?, Handle = ?, WaitCount = ?, Message = ?, InsertTimestamp = ? " + "WHERE "
			+ "BESServerId = ? AND BESSqlServerId = ? AND ThreadId = ?";

	/*
	 * (Javadoc non-Javadoc)
	 * @see de.cyranix.services.bes.HangingThreadsService#updateHangingThread(de.cyranix.db.materials.HangingThreadDBBean)
	 */
	public void updateHangingThread(final HangingThreadDBBean hangingThread) throws HangingThreadsException {
		new ConnectionWrapper<Void>() {

			protected Void doWork(Connection connection) throws SQLException {
				PreparedStatement stat = getConnection().prepareStatement(UPDATE_HANGING_THREAD);
				stat.setString(1, hangingThread.getServiceId());
				stat.setString(2, hangingThread.getHandle());
				stat.setInt(3, hangingThread.getWaitCount());
				stat.setString(4, hangingThread.getMessage());
				stat.setTimestamp(5, new Timestamp(hangingThread.getInsertTimestamp().getTimeInMillis()));
				stat.setLong(6, hangingThread.getBesServerId());
				stat.setLong(7, hangingThread.getBesSqlServerId());
				stat.setString(8, hangingThread.getThreadId());
				stat.execute();
				stat.close();
				return null;
			}
		}.work();
	}

	/**
	 * Uses the same thread-triple key as the full update but changes only WaitCount.
	 */
	private static final String UPDATE_HANGING_THREAD_WAIT_COUNT_BY_THREAD_ID = "UPDATE hangingthreads "
			+ "SET WaitCount = ? WHERE " + "ThreadId = ? AND BESServerId = ? AND BESSqlServerId = ?";

	/*
	 * (Javadoc non-Javadoc)
	 * @see de.cyranix.services.bes.HangingThreadsService#setWaitCount(java.lang.Long, java.lang.Long, java.lang.String, int)
	 */
	public void setWaitCount(final Long besServerId, final Long besSqlServerId, final String threadId, final int waitCount)
			throws HangingThreadsException {
		new ConnectionWrapper<Void>() {

			protected Void doWork(Connection connection) throws SQLException {
				PreparedStatement stat = getConnection().prepareStatement(UPDATE_HANGING_THREAD_WAIT_COUNT_BY_THREAD_ID);
				stat.setInt(1, waitCount);
				stat.setString(2, threadId);
				stat.setLong(3, besServerId);
				stat.setLong(4, besSqlServerId);
				stat.execute();
				stat.close();
				return null;
			}
		}.work();
	}

	/**
	 * Id-keyed form of the wait-count update. An unknown Id changes nothing and raises no error.
	 */
	private static final String UPDATE_HANGING_THREAD_SET_WAIT_COUNT_BY_ID = "UPDATE hangingthreads SET WaitCount = ? "
			+ "WHERE Id = ?";

	/*
	 * (Javadoc non-Javadoc)
	 * @see de.cyranix.services.bes.HangingThreadsService#setWaitCount(java.lang.Long, int)
	 */
	public void setWaitCount(final Long id, final int waitCount) throws HangingThreadsException {
		new ConnectionWrapper<Void>() {

			protected Void doWork(Connection connection) throws SQLException {
				PreparedStatement stat = getConnection().prepareStatement(UPDATE_HANGING_THREAD_SET_WAIT_COUNT_BY_ID);
				stat.setInt(1, waitCount);
				stat.setLong(2, id);
				stat.execute();
				stat.close();
				return null;
			}
		}.work();
	}

	private static final String SELECT_HANGING_THREADS_COUNT_BY_BES_ID = "SELECT COUNT(Id) " + "FROM hangingthreads "
			+ "WHERE InsertTimestamp >= ? AND BESServerId = ? AND BESSqlServerId = ?";

	/*
	 * (Javadoc non-Javadoc)
	 * @see de.cyranix.services.bes.HangingThreadsService#getHangingThreads(java.lang.Long, java.lang.Long, java.util.Date)
	 */
	public HangingThreadDBBean[] getHangingThreads(final Long besServerId, final Long besSqlServerId, final Date since)
			throws HangingThreadsException {

		List<HangingThreadDBBean> result = new ConnectionWrapper<List<HangingThreadDBBean>>() {

			protected List<HangingThreadDBBean> doWork(Connection connection) throws SQLException {
				List<HangingThreadDBBean> result = new ArrayList<HangingThreadDBBean>();
				// Uses the same filter as SELECT_HANGING_THREADS_COUNT_BY_BES_ID but returns full
				// rows. The comparison is >=, so a row inserted exactly at since is included. This
				// string is built on each call rather than kept as a constant.
				String statement = "SELECT " + HANGING_THREAD_SELECT + " FROM " + "hangingthreads "
						+ "WHERE InsertTimestamp >= ? AND BESServerId = ? AND BESSqlServerId = ?";
				PreparedStatement stat = getConnection().prepareStatement(statement);
				stat.setTimestamp(1, new Timestamp(since.getTime()));
				stat.setLong(2, besServerId);
				stat.setLong(3, besSqlServerId);
				ResultSet resultSet = stat.executeQuery();
				while (resultSet.next()) {
					result.add(getHangingThreadDBBeanFromResultSet(resultSet));
				}
				resultSet.close();
				stat.close();
				return result;
			}
		}.work();

		// No matches give an empty array, never null. For example, three matching rows give an
		// array of length 3 in the order the database returned them.
		return result.toArray(new HangingThreadDBBean[result.size()]);
	}

	/*
	 * (Javadoc non-Javadoc)
	 * @see de.cyranix.services.bes.HangingThreadsService#getHangingThreadsCount(java.lang.Long, java.lang.Long, java.util.Date)
	 */
	public int getHangingThreadsCount(final Long besServerId, final Long besSqlServerId, final Date since)
			throws HangingThreadsException {
		int count = new ConnectionWrapper<Integer>() {

			protected Integer doWork(Connection connection) throws SQLException {
				// -1 survives only if the query yields no row at all. COUNT without GROUP BY
				// returns one row, so the result is the match count, which is 0 when nothing
				// matches.
				int count = -1;

				PreparedStatement stat = getConnection().prepareStatement(SELECT_HANGING_THREADS_COUNT_BY_BES_ID);
				stat.setTimestamp(1, new Timestamp(since.getTime()));
				stat.setLong(2, besServerId);
				stat.setLong(3, besSqlServerId);
				ResultSet resultSet = stat.executeQuery();

				if (resultSet.next()) {
					count = resultSet.getInt(1);
				}

				resultSet.close();
				stat.close();
				return count;
			}
		}.work();
		return count;
	}
}
