/*
 * Reads, deletes and inserts rows of the maintenancetimes table with plain JDBC. Each operation is
 * an anonymous ConnectionWrapper whose doWork runs the statement when work() is called, and its
 * return value comes back from work(). The select column list and the positional reads in the row
 * mapper must stay in the same order.
 */
package de.cyranix.services.impl.host;

import com.drarivel.hibernate.services.impl.DatabaseService;

import de.cyranix.materials.MaintenanceTimeDBBean;
import de.cyranix.services.host.MaintenanceServiceException;
import de.cyranix.services.host.MaintenanceTimesService;
import de.cyranix.services.impl.BNatorServiceImpl;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

class MaintenanceTimesServiceImpl extends BNatorServiceImpl<Void, Serializable>
		implements MaintenanceTimesService {

	/**
	 * The column order here fixes the indexes 1 to 9 that getMaintenanceTimeDBBeanFromResultSet
	 * reads, so reordering or inserting a column means renumbering those reads.
	 */
	private static final String MAINTENANCE_TIMES_SELECT = "Id, HostId, DayOfWeek, DayOfMonth, Month, Year, StartTime, EndTime, RepeatType";
	private static final String SELECT_MAINTENANCE_TIMES_FOR_HOST = "SELECT "
			+ MAINTENANCE_TIMES_SELECT
			+ " FROM maintenancetimes WHERE HostId = ?";
	private static final String DELETE_MAINTENANCE_TIME = "DELETE FROM maintenancetimes WHERE Id = ?";

	public MaintenanceTimesServiceImpl(DatabaseService dbService) {
		super(dbService, Void.class);
	}

	/**
	 * Maps the current row by position. JDBC getLong and getInt return 0 for SQL NULL, so a NULL
	 * column arrives as 0 and not as null, even in the boxed id and hostId.
	 */
	private MaintenanceTimeDBBean getMaintenanceTimeDBBeanFromResultSet(
			ResultSet resultSet) throws SQLException {
		Long id = resultSet.getLong(1);
		Long hostId = resultSet.getLong(2);
		int dayOfWeek = resultSet.getInt(3);
		int dayOfMonth = resultSet.getInt(4);
		int month = resultSet.getInt(5);
		int year = resultSet.getInt(6);
		String startTime = resultSet.getString(7);
		String endTime = resultSet.getString(8);
		int repeatType = resultSet.getInt(9);

		MaintenanceTimeDBBean bean = new MaintenanceTimeDBBean();
		bean.setId(id);
		bean.setHostId(hostId);
		bean.setDayOfWeek(dayOfWeek);
		bean.setDayOfMonth(dayOfMonth);
		bean.setMonth(month);
		bean.setYear(year);
		bean.setStartTime(startTime);
		bean.setEndTime(endTime);
		bean.setRepeatType(repeatType);

		return bean;
	}

	public MaintenanceTimeDBBean[] getMaintenanceTimesForHost(
			final Long hostIdParam) throws MaintenanceServiceException {
		List<MaintenanceTimeDBBean> result = new ConnectionWrapper<List<MaintenanceTimeDBBean>>() {
			@Override
			protected List<MaintenanceTimeDBBean> doWork(Connection connection)
					throws SQLException {
				List<MaintenanceTimeDBBean> result = new ArrayList<MaintenanceTimeDBBean>();
				PreparedStatement stmt = getConnection().prepareStatement(
						SELECT_MAINTENANCE_TIMES_FOR_HOST);
				// hostIdParam is unboxed here, so the caller must pass a non-null id.
				stmt.setLong(1, hostIdParam);
				ResultSet resultSet = stmt.executeQuery();

				while (resultSet.next()) {
					MaintenanceTimeDBBean bean = getMaintenanceTimeDBBeanFromResultSet(resultSet);
					result.add(bean);
				}

				return result;
			}
		}.work();

		// With no matching rows the caller gets a zero-length array and not null.
		return result.toArray(new MaintenanceTimeDBBean[result.size()]);
	}

	public void deleteMaintenanceTime(final Long id)
			throws MaintenanceServiceException {
		new ConnectionWrapper<Void>() {
			@Override
			protected Void doWork(Connection connection) throws SQLException {
				PreparedStatement stmt = getConnection().prepareStatement(
						DELETE_MAINTENANCE_TIME);
				stmt.setLong(1, id);
				stmt.execute();
				return null;
			}
		}.work();
	}

	/**
	 * Id is not in the column list, so the bean's id is never written on insert. The eight
	 * placeholders map one to one, in order, onto the setter indexes 1 to 8 below.
	 */
	private static final String INSERT_MAINTENANCE_TIME = "INSERT INTO maintenancetimes (HostId, DayOfWeek, DayOfMonth, Month, Year, StartTime, EndTime, RepeatType) VALUES (?, ?, ?, ?, ?, ? ,? ,?)";

	public void addMaintenanceTime(
			final MaintenanceTimeDBBean maintenanceTimeDBBean)
			throws MaintenanceServiceException {
		new ConnectionWrapper<Void>() {
			@Override
			protected Void doWork(final Connection connection)
					throws SQLException {
				PreparedStatement stmt = getConnection().prepareStatement(
						INSERT_MAINTENANCE_TIME);
				stmt.setLong(1, maintenanceTimeDBBean.getHostId());
				// The int day, month and year values widen to long for setLong. getHostId is
				// unboxed, so a bean without a host id cannot be inserted.
				stmt.setLong(2, maintenanceTimeDBBean.getDayOfWeek());
				stmt.setLong(3, maintenanceTimeDBBean.getDayOfMonth());
				stmt.setLong(4, maintenanceTimeDBBean.getMonth());
				stmt.setLong(5, maintenanceTimeDBBean.getYear());
				stmt.setString(6, maintenanceTimeDBBean.getStartTime());
				stmt.setString(7, maintenanceTimeDBBean.getEndTime());
				stmt.setInt(8, maintenanceTimeDBBean.getRepeatType());
				stmt.execute();
				return null;
			}
		}.work();
	}
}
