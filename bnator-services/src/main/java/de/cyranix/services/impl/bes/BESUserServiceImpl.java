/*
 * Reads and writes the per-user BlackBerry data: service books, installed applications and
 * installed modules through JDBC inside ConnectionWrapper blocks, and phone, SMS and PIN log
 * entries through Hibernate Criteria inside SessionWrapper blocks. Each JDBC method builds its
 * SQL, binds or appends the values, runs it, and closes the statement itself. Reads map each row
 * to a bean through a private helper and return an array. Any Throwable from a JDBC block is
 * rethrown unchanged through sneakyThrow. The shared registry supplies the permission,
 * configuration and BES services at call time, which feed the visibility restriction, the coverage
 * status and id parsing.
 */
package de.cyranix.services.impl.bes;

import com.drarivel.hibernate.services.impl.DatabaseService;
import com.drarivel.serviceregistry.ServiceRegistry;

import de.cyranix.db.materials.BBInstalledModule;
import de.cyranix.db.materials.ServiceBook;
import de.cyranix.domainvalues.HostStatus;
import de.cyranix.materials.BESSqlServerDBBean;
import de.cyranix.materials.bes.BBApplication;
import de.cyranix.materials.bes.BESPINLogEntry;
import de.cyranix.materials.bes.BESPhoneLogEntry;
import de.cyranix.materials.bes.BESSMSLogEntry;
import de.cyranix.materials.bes.BESServerDBBean;
import de.cyranix.materials.bes.BESServerPermissions;
import de.cyranix.materials.bes.BESUserDBBean;
import de.cyranix.services.ConfigService;
import de.cyranix.services.ItemNotFoundException;
import de.cyranix.services.PermissionService;
import de.cyranix.services.bes.BESService;
import de.cyranix.services.bes.BESUserService;
import de.cyranix.services.bes.BESUserServiceException;
import de.cyranix.services.impl.BNatorServiceImpl;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.NonUniqueResultException;
import org.hibernate.Session;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.Disjunction;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;

/**
 * Hibernate-backed service for BES users, keyed by the composite BESUserDBBean.Id. It adds raw-SQL
 * access to the tables that hold each user's device inventory.
 */
class BESUserServiceImpl extends BNatorServiceImpl<BESUserDBBean, BESUserDBBean.Id>
	implements BESUserService
{
	/**
	 * Services are looked up here on every call rather than cached. The registry must already hold
	 * PermissionService, ConfigService and BESService by the time the methods that use them run.
	 */
	private ServiceRegistry serviceRegistry;
	
	public BESUserServiceImpl(DatabaseService dbService, ServiceRegistry serviceRegistry)
	{
		// The entity class passed here tells the base class which mapped type this service
		// manages.
		super(dbService, BESUserDBBean.class);
		this.serviceRegistry = serviceRegistry;
	}

	/*****************************************************************************************************
	 * Service Books
	 *****************************************************************************************************/

	private static final String INSERT_SERVICE_BOOK = 
		"INSERT INTO servicebooks " + 
			"(BESUserId, BESSqlServerId, Name, t3, t4, guid) VALUES (?, ?, ?, ?, ?, ?)";
	/**
	 * The bind order is the six insert columns followed by the row Id as parameter 7.
	 * updateServiceBook depends on that order.
	 */
	private static final String UPDATE_SERVICE_BOOK = 
		"UPDATE servicebooks SET " + 
			"BESUserId = ?, BESSqlServerId = ?, Name = ?, t3 = ?, t4 = ?, guid = ? WHERE Id = ?";
	/**
	 * The column order is what getServiceBookFromResultSet reads by position. Id must stay first,
	 * because it reads columns 1 to 6 by index.
	 */
	private static final String SERVICE_BOOK_SELECT =
		"Id, BESUserId, BESSqlServerId, Name, t3, t4, guid";
	
	/**
	 * Inserts one service book row. The row Id is not set here, so it is left to the database.
	 */
	public void addServiceBook(final ServiceBook serviceBook) throws BESUserServiceException
	{
		try
		{
			// The anonymous ConnectionWrapper's doWork holds the JDBC steps. prepareStatement and
			// createStatement come from the wrapper rather than from the connection parameter.
			new ConnectionWrapper<Void>() {
				@Override
				protected Void doWork(Connection connection) throws SQLException
				{
					PreparedStatement pstmt = prepareStatement(INSERT_SERVICE_BOOK);
					
					pstmt.setLong(1, serviceBook.getBesUserId());
					pstmt.setLong(2, serviceBook.getBesSqlServerId());
					pstmt.setString(3, serviceBook.getName());
					pstmt.setString(4, serviceBook.getT3());
					pstmt.setString(5, serviceBook.getT4());
					// guid is bound as an int here. Installed applications, by contrast, store
					// their Guid as a string.
					pstmt.setInt(6, serviceBook.getGuid());
					
					pstmt.execute();
					pstmt.close();
					
					return null;
				}
			}.work();
		}
		catch(Throwable t)
		{
			// Every Throwable, checked or not, leaves the method as it was thrown. An SQLException
			// therefore reaches the caller unwrapped rather than as a BESUserServiceException.
			throw sneakyThrow(t);
		}
	}

	/**
	 * Overwrites every column of the row whose Id equals serviceBook.getId(). If no row has that
	 * Id, nothing is changed and no error is raised.
	 */
	public void updateServiceBook(final ServiceBook serviceBook) throws BESUserServiceException
	{
		try
		{
			new ConnectionWrapper<Void>() {
				@Override
				protected Void doWork(Connection connection) throws SQLException
				{
					PreparedStatement pstmt = prepareStatement(UPDATE_SERVICE_BOOK);

					pstmt.setLong(1, serviceBook.getBesUserId());
					pstmt.setLong(2, serviceBook.getBesSqlServerId());
					pstmt.setString(3, serviceBook.getName());
					pstmt.setString(4, serviceBook.getT3());
					pstmt.setString(5, serviceBook.getT4());
					pstmt.setInt(6, serviceBook.getGuid());
					pstmt.setLong(7, serviceBook.getId());
					
					pstmt.execute();
					pstmt.close();
					
					return null;
				}
			}.work();
		}
		catch(Throwable t)
		{
			throw sneakyThrow(t);
		}
	}

	/**
	 * Deletes by primary key. The id is written into the SQL text as its decimal string before the
	 * wrapper runs, and the anonymous class captures that string.
	 */
	public void deleteServiceBook(final Long serviceBookId) throws BESUserServiceException
	{
		try
		{
			String statement = "DELETE FROM servicebooks WHERE Id = " + serviceBookId;
			
			new ConnectionWrapper<Void>() {
				@Override
				protected Void doWork(Connection connection) throws SQLException
				{
					Statement stat = createStatement();
					
					stat.execute(statement);
					stat.close();
					
					return null;
				}
			}.work();
		}
		catch(Throwable t)
		{
			throw sneakyThrow(t);
		}
	}

	/**
	 * Builds a ServiceBook from the current row, whose columns are in SERVICE_BOOK_SELECT order. A
	 * NULL guid is replaced by the negated row id, so id 42 with no guid gets guid -42. This keeps
	 * such rows distinct from one another and from stored positive guids.
	 */
	private ServiceBook getServiceBookFromResultSet(ResultSet resultSet) throws SQLException
	{
		Long id = new Long(resultSet.getLong(1));
		Long besUserId = new Long(resultSet.getLong(2));
		Long besSqlServerId = new Long(resultSet.getLong(3));
		String name = resultSet.getString(4);
		String t3 = resultSet.getString(5);
		String t4 = resultSet.getString(6);
		// wasNull refers to the last column read. It must therefore be checked right after this
		// getInt, before any other column is fetched.
		int guid = resultSet.getInt("guid");
		if(resultSet.wasNull())
			guid = -id.intValue();

		ServiceBook result = new ServiceBook();
		result.setId(id);
		result.setBesUserId(besUserId);
		result.setBesSqlServerId(besSqlServerId);
		result.setName(name);
		result.setT3(t3);
		result.setT4(t4);
		result.setGuid(guid);
		
		return result;
	}
	
	/**
	 * Returns all service books of one user on one BES SQL server, in the order the database
	 * yields them. The result is an empty array when there are none.
	 */
	public ServiceBook[] getServiceBooks(final Long BesSqlServerId, final Long BesUserId) throws BESUserServiceException
	{
		try
		{
			return new ConnectionWrapper<ServiceBook[]>() {
				@Override
				protected ServiceBook[] doWork(Connection connection)
					throws SQLException, BESUserServiceException
				{
					ArrayList<ServiceBook> retVal = new ArrayList<ServiceBook>();
					
					// Both ids are concatenated into the query text. The parameter order is server
					// first, while the WHERE clause lists the user first.
					String statement = 
						"SELECT " + SERVICE_BOOK_SELECT + " FROM servicebooks " +
							"WHERE BESUserId = " + BesUserId + " AND BESSqlServerId = " + BesSqlServerId;
					
					Statement stat = createStatement();
					ResultSet resultSet = stat.executeQuery(statement.toString());
					
					if(resultSet == null)
						throw new BESUserServiceException("Problem getting ServiceBook (ResultSet is null)");
					
					while(resultSet.next()) {
						retVal.add(getServiceBookFromResultSet(resultSet));
					}
					resultSet.close();
					stat.close();
		
					return retVal.toArray(new ServiceBook[retVal.size()]);
				}
			}.work();
		}
		catch(Throwable t)
		{
			throw sneakyThrow(t);
		}
	}

	/**
	 * Counts service books for the user and server pair. The value -1 is returned only if the
	 * query produces no row at all.
	 */
	public int getServiceBookCount(final Long BesSqlServerId, final Long BesUserId)
		throws BESUserServiceException
	{
		try
		{
			return new ConnectionWrapper<Integer>() {
				@Override
				protected Integer doWork(Connection connection) throws SQLException
				{
					int retVal = -1;
			
					String statement = 
						"SELECT COUNT(*) FROM servicebooks " +
							"WHERE BESUserId = " + BesUserId + " AND BESSqlServerId = " + BesSqlServerId;
					
					Statement stat = createStatement();
					ResultSet resultSet = stat.executeQuery(statement.toString());
					
					if(resultSet.next()) {
						retVal = resultSet.getInt(1);
					}
					resultSet.close();
					stat.close();
					
					return retVal;
				}
			}.work();
		}
		catch(Throwable t)
		{
			throw sneakyThrow(t);
		}
	}	


	/*****************************************************************************************************
	 * Installed Applications
	 *****************************************************************************************************/
	
	private static final String INSERT_APPLICATION =
		"INSERT INTO installedapplications " +
			"(BESUserId, BESSqlServerId, ApplicationName, Version, Vendor, Guid) VALUES " +
			"(? ,? ,? ,? ,?, ?)";

	/**
	 * Parameters 1 to 6 follow the insert column order, and parameter 7 is the row Id to update.
	 */
	private static final String UPDATE_APPLICATION =
		"UPDATE installedapplications " + 
			"SET BESUserId = ?, BESSqlServerId = ?, ApplicationName = ?, " + 
			"Version = ?, Vendor = ?, Guid = ? WHERE Id = ?";
	
	private static final String DELETE_APPLICATION_BY_ID =
		"DELETE FROM installedapplications WHERE Id = ?";

	/**
	 * The parameter order is server id, user id, then name. deleteBBApplication(Long, Long,
	 * String) binds its arguments in that same order.
	 */
	private static final String DELETE_APPLICATION_BY_NAME =
			"DELETE FROM installedapplications WHERE BESSqlServerId = ? AND BESUserId = ? AND ApplicationName = ?";
	
	private static final String BB_APPLICATION_SELECT =
		"Id, BESUserId, BESSqlServerId, ApplicationName, Version, Vendor, Guid";
	
	/**
	 * Inserts one installed application. The application's name is stored in the ApplicationName
	 * column.
	 */
	public void addInstalledBBApplication(final BBApplication application)
		throws BESUserServiceException
	{
		try
		{
			new ConnectionWrapper<Void>() {
				@Override
				protected Void doWork(Connection connection) throws SQLException
				{
					PreparedStatement stat = prepareStatement(INSERT_APPLICATION);
					
					stat.setLong(1, application.getBesUserId());
					stat.setLong(2, application.getBesSqlServerId());
					stat.setString(3, application.getName());
					stat.setString(4, application.getVersion());
					stat.setString(5, application.getVendor());
					stat.setString(6, application.getGuid());
					
					stat.execute();
					stat.close();
					
					return null;
				}
			}.work();
		}
		catch(Throwable t)
		{
			throw sneakyThrow(t);
		}
	}
	
	/**
	 * Replaces every column of the application row identified by application.getId().
	 */
	public void updateBBApplication(final BBApplication application)
		throws BESUserServiceException
	{
		try
		{
			new ConnectionWrapper<Void>() {
				@Override
				protected Void doWork(Connection connection) throws SQLException
				{
					PreparedStatement stat = prepareStatement(UPDATE_APPLICATION);
					
					stat.setLong(1, application.getBesUserId());
					stat.setLong(2, application.getBesSqlServerId());
					stat.setString(3, application.getName());
					stat.setString(4, application.getVersion());
					stat.setString(5, application.getVendor());
					stat.setString(6, application.getGuid());
					stat.setLong(7, application.getId());
					
					stat.execute();
					stat.close();
					
					return null;
				}
			}.work();
		}
		catch(Throwable t)
		{
			throw sneakyThrow(t);
		}
	}
	
	/**
	 * Deletes a single application row by primary key, bound as parameter 1.
	 */
	public void deleteBBApplication(final Long applicationId)
		throws BESUserServiceException
	{
		try
		{
			new ConnectionWrapper<Void>() {
				@Override
				protected Void doWork(Connection connection) throws SQLException
				{
					PreparedStatement stat = prepareStatement(DELETE_APPLICATION_BY_ID);
					
					stat.setLong(1, applicationId);
					stat.execute();
					stat.close();
					
					return null;
				}
			}.work();
		}
		catch(Throwable t)
		{
			throw sneakyThrow(t);
		}
	}
	
	/**
	 * Removes every row matching the server, user and exact ApplicationName. This can be more than
	 * one row if duplicates were inserted.
	 */
	public void deleteBBApplication(final Long besSqlServerId, final Long besUserId, final String name)
		throws BESUserServiceException
	{
		try
		{
			new ConnectionWrapper<Void>() {
				@Override
				protected Void doWork(Connection connection) throws SQLException
				{
					PreparedStatement stat = prepareStatement(DELETE_APPLICATION_BY_NAME);
					
					stat.setLong(1, besSqlServerId);
					stat.setLong(2, besUserId);
					stat.setString(3, name);
					stat.execute();
					stat.close();

					return null;
				}
			}.work();
		}
		catch(Throwable t)
		{
			throw sneakyThrow(t);
		}
	}

	/**
	 * Maps the current row in BB_APPLICATION_SELECT order. Unlike service books and modules, Guid
	 * is read as a string and a NULL stays null with no fallback.
	 */
	private BBApplication getBBApplicationFromResultSet(ResultSet resultSet) throws SQLException
	{
		Long id = new Long(resultSet.getLong(1));
		Long besUserId = new Long(resultSet.getLong(2));
		Long besSqlServerId = new Long(resultSet.getLong(3));
		String name = resultSet.getString(4);
		String version = resultSet.getString(5);
		String vendor = resultSet.getString(6);
		String guid = resultSet.getString(7);

		BBApplication result = new BBApplication();
		result.setId(id);
		result.setBesUserId(besUserId);
		result.setBesSqlServerId(besSqlServerId);
		result.setName(name);
		result.setVersion(version);
		result.setVendor(vendor);
		result.setGuid(guid);
		
		return result;
	}
	
	/**
	 * Returns one user's applications on one server, sorted without regard to case.
	 */
	public BBApplication[] getBBApplications(final Long BesSqlServerId, final Long BesUserId) throws BESUserServiceException
	{
		try
		{
			return new ConnectionWrapper<BBApplication[]>() {
				@Override
				protected BBApplication[] doWork(Connection connection)
					throws SQLException, BESUserServiceException
				{
					ArrayList<BBApplication> retVal = new ArrayList<BBApplication>();
					
					// The SortKey column is appended after the mapped columns, so the row mapper
					// never reads it. Ordering by the upper-cased name puts "alpha" before "Beta",
					// whereas a plain name sort in a case-sensitive collation could put "Beta"
					// first.
					String statement = 
						"SELECT " + BB_APPLICATION_SELECT + ", UPPER(ApplicationName) AS SortKey FROM installedapplications " +
							"WHERE BESUserId = " + BesUserId + " AND BESSqlServerId = " + BesSqlServerId + " ORDER BY SortKey";
					
					Statement stat = createStatement();
					ResultSet resultSet = stat.executeQuery(statement.toString());
					
					if(resultSet == null)
						throw new BESUserServiceException("Problem getting BBApplication (ResultSet is null)");
					
					while(resultSet.next()) {
						retVal.add(getBBApplicationFromResultSet(resultSet));
					}
					resultSet.close();
					stat.close();
		
					return retVal.toArray(new BBApplication[retVal.size()]);
				}
			}.work();
		}
		catch(Throwable t)
		{
			throw sneakyThrow(t);
		}
	}

	/**
	 * Returns the number of application rows for the user and server pair. The value is -1 only
	 * when no row comes back.
	 */
	public int getBBApplicationCount(final Long BesSqlServerId, final Long BesUserId)
		throws BESUserServiceException
	{
		try
		{
			return new ConnectionWrapper<Integer>() {
				@Override
				protected Integer doWork(Connection connection) throws SQLException
				{
					int retVal = -1;
			
					String statement = 
						"SELECT COUNT(*) FROM installedapplications " +
							"WHERE BESUserId = " + BesUserId + " AND BESSqlServerId = " + BesSqlServerId;
					
					Statement stat = createStatement();
					ResultSet resultSet = stat.executeQuery(statement.toString());
					
					if(resultSet.next()) {
						retVal = resultSet.getInt(1);
					}
					resultSet.close();
					stat.close();
					
					return retVal;
				}
			}.work();
		}
		catch(Throwable t)
		{
			throw sneakyThrow(t);
		}
	}

	/**
	 * Lists application names across all users and servers whose vendor differs from 'Research in
	 * Motion'. The names are sorted without regard to case.
	 */
	public String[] getNonRimApplicationNames()	throws BESUserServiceException
	{
		try
		{
			return new ConnectionWrapper<String[]>() {
				@Override
				protected String[] doWork(Connection connection)
					throws SQLException, BESUserServiceException
				{
					ArrayList<String> retVal = new ArrayList<String>();
					
					// DISTINCT applies to the name and its upper-cased key together. Since the key
					// derives from the name, each distinct name appears once. Rows with a NULL
					// Vendor fail the <> comparison in SQL and are excluded as well.
					String statement = 
						"SELECT DISTINCT ApplicationName, UPPER(ApplicationName) AS SortKey FROM installedapplications "
						+ "WHERE (Vendor <> 'Research in Motion') ORDER BY SortKey";
					
					Statement stat = createStatement();
					ResultSet resultSet = stat.executeQuery(statement.toString());
					
					if(resultSet == null)
						throw new BESUserServiceException("Problem getting BBApplications (ResultSet is null)");
					
					while(resultSet.next()) {
						retVal.add(resultSet.getString(1));
					}
					resultSet.close();
					stat.close();
		
					return retVal.toArray(new String[retVal.size()]);
				}
			}.work();
		}
		catch(Throwable t)
		{
			throw sneakyThrow(t);
		}
	}

	
	/*****************************************************************************************************
	 * Installed Modules
	 *****************************************************************************************************/

	private static final String BB_MODULE_SELECT =
		"Id, BESUserId, BESSqlServerId, ModuleName, Version, guid";
	
	/**
	 * Inserts a module row. A null name or version is stored as an empty string rather than NULL.
	 */
	public void addInstalledBBModule(final BBInstalledModule module)
		throws BESUserServiceException
	{
		try
		{
			new ConnectionWrapper<Void>() {
				@Override
				protected Void doWork(Connection connection) throws SQLException
				{
					// The numeric ids and guid are appended as literal text, while only the two
					// strings are bound as parameters 1 and 2.
					StringBuffer statement = new StringBuffer();

					statement.append("INSERT INTO installedmodules (");
					statement.append("BESUserId, BESSqlServerId, ModuleName, Version, guid");
					statement.append(") VALUES (");
					statement.append(module.getBesUserId());
					statement.append(", ");
					statement.append(module.getBesSqlServerId());
					statement.append(", ");
					statement.append("?");
					statement.append(", ");
					statement.append("?");
					statement.append(", ");
					statement.append(module.getGuid());
					statement.append(")");
					
					PreparedStatement stat = prepareStatement(statement.toString());
					
					stat.setString(1, module.getName() != null ? module.getName() : "");
					stat.setString(2, module.getVersion() != null ? module.getVersion() : "");
					stat.execute();
					stat.close();
					
					return null;
				}
			}.work();
		}
		catch(Throwable t)
		{
			throw sneakyThrow(t);
		}
	}
	
	/**
	 * Updates all columns of the module with the given Id. Null name and version are again written
	 * as empty strings.
	 */
	public void updateBBModule(final BBInstalledModule module)
		throws BESUserServiceException
	{
		try
		{
			new ConnectionWrapper<Void>() {
				@Override
				protected Void doWork(Connection connection) throws SQLException
				{
					// As in the insert, the ids, guid and Id go into the text. The two ? markers
					// are ModuleName then Version, matching the setString indexes below.
					StringBuffer statement = new StringBuffer();
					
					statement.append("UPDATE installedmodules SET ");
					statement.append("BESUserId = ");
					statement.append(module.getBesUserId());
					statement.append(", BESSqlServerId = ");
					statement.append(module.getBesSqlServerId());
					statement.append(", ModuleName = ?");
					statement.append(", Version = ?");
					statement.append(", guid = ");
					statement.append(module.getGuid());
					statement.append(" WHERE Id = ");
					statement.append(module.getId());
						
					PreparedStatement stat = prepareStatement(statement.toString());
					
					stat.setString(1, module.getName() != null ? module.getName() : "");
					stat.setString(2, module.getVersion() != null ? module.getVersion() : "");
					stat.execute();
					stat.close();
					
					return null;
				}
			}.work();
		}
		catch(Throwable t)
		{
			throw sneakyThrow(t);
		}
	}

	/**
	 * Deletes one module row by primary key, with the id concatenated into the SQL before the
	 * wrapper runs.
	 */
	public void deleteBBModule(final Long moduleId)
		throws BESUserServiceException
	{
		try
		{
			String statement = "DELETE FROM installedmodules WHERE Id = " + moduleId;

			new ConnectionWrapper<Void>() {
				@Override
				protected Void doWork(Connection connection) throws SQLException
				{
					Statement stat = createStatement();
					
					stat.execute(statement);
					stat.close();
					
					return null;
				}
			}.work();
		}
		catch(Throwable t)
		{
			throw sneakyThrow(t);
		}
	}
	
	/**
	 * Maps the current row in BB_MODULE_SELECT order. As with service books, a NULL guid becomes
	 * the negated id, so module 7 with no guid gets guid -7.
	 */
	private BBInstalledModule getBBInstalledModuleFromResultSet(ResultSet resultSet) throws SQLException
	{
		Long id = new Long(resultSet.getLong(1));
		Long besUserId = new Long(resultSet.getLong(2));
		Long besSqlServerId = new Long(resultSet.getLong(3));
		String name = resultSet.getString(4);
		String version = resultSet.getString(5);
		// The guid is read by column name, and wasNull is checked immediately after this read.
		int guid = resultSet.getInt("guid");
		if(resultSet.wasNull())
			guid = -id.intValue();

		BBInstalledModule result = new BBInstalledModule();
		result.setId(id);
		result.setBesUserId(besUserId);
		result.setBesSqlServerId(besSqlServerId);
		result.setName(name);
		result.setVersion(version);
		result.setGuid(guid);
		
		return result;
	}
	
	/**
	 * Returns one user's modules on one server, ordered by the upper-cased ModuleName. The result
	 * is an empty array when none exist.
	 */
	public BBInstalledModule[] getBBModules(final Long BesSqlServerId, final Long BesUserId) throws BESUserServiceException
	{
		try
		{
			return new ConnectionWrapper<BBInstalledModule[]>() {
				@Override
				protected BBInstalledModule[] doWork(Connection connection)
					throws SQLException, BESUserServiceException
				{
					ArrayList<BBInstalledModule> retVal = new ArrayList<BBInstalledModule>();
					
					String statement = 
						"SELECT " + BB_MODULE_SELECT + ", UPPER(ModuleName) AS SortKey FROM installedmodules " +
							"WHERE BESUserId = " + BesUserId + " AND BESSqlServerId = " + BesSqlServerId + " ORDER BY SortKey";
					
					Statement stat = createStatement();
					ResultSet resultSet = stat.executeQuery(statement.toString());
					
					if(resultSet == null)
						throw new BESUserServiceException("Problem getting BBApplication (ResultSet is null)");
					
					while(resultSet.next()) {
						retVal.add(getBBInstalledModuleFromResultSet(resultSet));
					}
					resultSet.close();
					stat.close();
		
					return retVal.toArray(new BBInstalledModule[retVal.size()]);
				}
			}.work();
		}
		catch(Throwable t)
		{
			throw sneakyThrow(t);
		}
	}

	/**
	 * Returns the module count for the user and server pair, or -1 if the query yields no row.
	 */
	public int getBBModuleCount(final Long BesSqlServerId, final Long BesUserId)
		throws BESUserServiceException
	{
		try
		{
			return new ConnectionWrapper<Integer>() {
				@Override
				protected Integer doWork(Connection connection) throws SQLException
				{
					int retVal = -1;
			
					String statement = 
						"SELECT COUNT(*) FROM installedmodules " +
							"WHERE BESUserId = " + BesUserId + " AND BESSqlServerId = " + BesSqlServerId;
					
					Statement stat = createStatement();
					ResultSet resultSet = stat.executeQuery(statement.toString());
					
					if(resultSet.next()) {
						retVal = resultSet.getInt(1);
					}
					resultSet.close();
					stat.close();
					
					return retVal;
				}
			}.work();
		}
		catch(Throwable t)
		{
			throw sneakyThrow(t);
		}
	}


	/*****************************************************************************************************
	 * Log entries
	 *****************************************************************************************************/

	private Criteria createBESComplianceLogCriteria(Session session,
		Class<?> clazz, BESUserDBBean besUser)
	{
		// Every log query starts from this criteria, limited to entries whose BESUser property
		// equals the given user. The callers then add their ordering, paging, uid filter or count
		// projection.
		Criteria criteria = session.createCriteria(clazz);
		criteria.add(Restrictions.eq("BESUser", besUser));
		
		return criteria;
	}
	
	/**
	 * Returns all phone log entries of the user, with no ordering applied.
	 */
	@SuppressWarnings("unchecked")
	public List<BESPhoneLogEntry> getBESUserPhoneLogEntries(final BESUserDBBean besUser)
	{
		return new SessionWrapper<List<BESPhoneLogEntry>>(this)
		{
			@Override
			protected List<BESPhoneLogEntry> doWork(Session session)
			{
				Criteria criteria = createBESComplianceLogCriteria(session, BESPhoneLogEntry.class, besUser);
				
				return (List<BESPhoneLogEntry>)criteria.list();
			}
		}.work();
	}

	/**
	 * Returns one page of phone log entries, newest first. first is a zero-based offset, so
	 * first=20 and count=10 yield the 21st to 30th most recent entries.
	 */
	@SuppressWarnings("unchecked")
	public List<BESPhoneLogEntry> getBESUserPhoneLogEntries(final BESUserDBBean besUser, final int first, final int count)
	{
		return new SessionWrapper<List<BESPhoneLogEntry>>(this)
		{
			@Override
			protected List<BESPhoneLogEntry> doWork(Session session)
			{
				Criteria criteria = createBESComplianceLogCriteria(session, BESPhoneLogEntry.class, besUser);
				criteria.addOrder(Order.desc("time"));
				criteria.setFirstResult(first);
				criteria.setMaxResults(count);
				
				return (List<BESPhoneLogEntry>)criteria.list();
			}
		}.work();
	}

	/**
	 * Counts the user's phone log entries with a rowCount projection rather than loading them.
	 */
	public int getBESUserPhoneLogEntryCount(final BESUserDBBean besUser)
	{
		return new SessionWrapper<Integer>(this)
		{
			@Override
			protected Integer doWork(Session session)
			{
				Criteria criteria = createBESComplianceLogCriteria(session, BESPhoneLogEntry.class, besUser);
				criteria.setProjection(Projections.rowCount());
				
				return (Integer)criteria.uniqueResult();
			}
		}.work();
	}

	/**
	 * Looks up one phone log entry by uid. It returns null both when none matches and when more
	 * than one matches, because a NonUniqueResultException reaching this method is turned into
	 * null.
	 */
	public BESPhoneLogEntry getBESUserPhoneLogEntry(final BESUserDBBean besUser, final String uid)
	{
		try
		{
			return new SessionWrapper<BESPhoneLogEntry>(this)
			{
				@Override
				protected BESPhoneLogEntry doWork(Session session)
				{
					Criteria criteria = createBESComplianceLogCriteria(session, BESPhoneLogEntry.class, besUser);
					criteria.add(Restrictions.eq("uid", uid));
					
					return (BESPhoneLogEntry)criteria.uniqueResult();
				}
			}.work();
		}
		catch(NonUniqueResultException e)
		{
			return null;
		}
	}

	/**
	 * Returns every SMS log entry of the user, unordered.
	 */
	@SuppressWarnings("unchecked")
	public List<BESSMSLogEntry> getBESUserSMSLogEntries(final BESUserDBBean besUser)
	{
		return new SessionWrapper<List<BESSMSLogEntry>>(this)
		{
			@Override
			protected List<BESSMSLogEntry> doWork(Session session)
			{
				Criteria criteria = createBESComplianceLogCriteria(session, BESSMSLogEntry.class, besUser);
				
				return (List<BESSMSLogEntry>)criteria.list();
			}
		}.work();
	}

	/**
	 * Returns a page of SMS entries ordered by time descending, skipping first entries and
	 * returning at most count.
	 */
	@SuppressWarnings("unchecked")
	public List<BESSMSLogEntry> getBESUserSMSLogEntries(final BESUserDBBean besUser, final int first, final int count)
	{
		return new SessionWrapper<List<BESSMSLogEntry>>(this)
		{
			@Override
			protected List<BESSMSLogEntry> doWork(Session session)
			{
				Criteria criteria = createBESComplianceLogCriteria(session, BESSMSLogEntry.class, besUser);
				criteria.addOrder(Order.desc("time"));
				criteria.setFirstResult(first);
				criteria.setMaxResults(count);
				
				return (List<BESSMSLogEntry>)criteria.list();
			}
		}.work();
	}

	/**
	 * Counts the user's SMS log entries through a rowCount projection.
	 */
	public int getBESUserSMSLogEntryCount(final BESUserDBBean besUser)
	{
		return new SessionWrapper<Integer>(this)
		{
			@Override
			protected Integer doWork(Session session)
			{
				Criteria criteria = createBESComplianceLogCriteria(session, BESSMSLogEntry.class, besUser);
				criteria.setProjection(Projections.rowCount());
				
				return (Integer)criteria.uniqueResult();
			}
		}.work();
	}

	/**
	 * Fetches a single SMS entry by uid, and yields null for no match or for several matches.
	 */
	public BESSMSLogEntry getBESUserSMSLogEntry(final BESUserDBBean besUser, final String uid)
	{
		try
		{
			return new SessionWrapper<BESSMSLogEntry>(this)
			{
				@Override
				protected BESSMSLogEntry doWork(Session session)
				{
					Criteria criteria = createBESComplianceLogCriteria(session, BESSMSLogEntry.class, besUser);
					criteria.add(Restrictions.eq("uid", uid));
					
					return (BESSMSLogEntry)criteria.uniqueResult();
				}
			}.work();
		}
		catch(NonUniqueResultException e)
		{
			return null;
		}
	}
	
	/**
	 * Returns every PIN log entry of the user, unordered.
	 */
	@SuppressWarnings("unchecked")
	public List<BESPINLogEntry> getBESUserPINLogEntries(final BESUserDBBean besUser)
	{
		return new SessionWrapper<List<BESPINLogEntry>>(this)
		{
			@Override
			protected List<BESPINLogEntry> doWork(Session session)
			{
				Criteria criteria = createBESComplianceLogCriteria(session, BESPINLogEntry.class, besUser);
				
				return (List<BESPINLogEntry>)criteria.list();
			}
		}.work();
	}

	/**
	 * Returns a page of PIN entries, newest first. The offset and size behave the same way as in
	 * the phone and SMS variants.
	 */
	@SuppressWarnings("unchecked")
	public List<BESPINLogEntry> getBESUserPINLogEntries(final BESUserDBBean besUser, final int first, final int count)
	{
		return new SessionWrapper<List<BESPINLogEntry>>(this)
		{
			@Override
			protected List<BESPINLogEntry> doWork(Session session)
			{
				Criteria criteria = createBESComplianceLogCriteria(session, BESPINLogEntry.class, besUser);
				criteria.addOrder(Order.desc("time"));
				criteria.setFirstResult(first);
				criteria.setMaxResults(count);
				
				return (List<BESPINLogEntry>)criteria.list();
			}
		}.work();
	}

	/**
	 * Counts the user's PIN log entries through a rowCount projection.
	 */
	public int getBESUserPINLogEntryCount(final BESUserDBBean besUser)
	{
		return new SessionWrapper<Integer>(this)
		{
			@Override
			protected Integer doWork(Session session)
			{
				Criteria criteria = createBESComplianceLogCriteria(session, BESPINLogEntry.class, besUser);
				criteria.setProjection(Projections.rowCount());
				
				return (Integer)criteria.uniqueResult();
			}
		}.work();
	}

	/**
	 * Fetches a single PIN entry by uid, and returns null when it is absent or duplicated.
	 */
	public BESPINLogEntry getBESUserPINLogEntry(final BESUserDBBean besUser, final String uid)
	{
		try
		{
			return new SessionWrapper<BESPINLogEntry>(this)
			{
				@Override
				protected BESPINLogEntry doWork(Session session)
				{
					Criteria criteria = createBESComplianceLogCriteria(session, BESPINLogEntry.class, besUser);
					criteria.add(Restrictions.eq("uid", uid));
					
					return (BESPINLogEntry)criteria.uniqueResult();
				}
			}.work();
		}
		catch(NonUniqueResultException e)
		{
			return null;
		}
	}
	
	
	/**
	 * Builds a criterion that limits another query, through its alias, to users on BES servers the
	 * current permissions allow viewing. With alias "u" and visible servers A and B, the result is
	 * u.BESServer = A OR u.BESServer = B.
	 */
	Criterion getUserRestriction(final String alias)
	{
		return new SessionWrapper<Criterion>(this)
		{
			@Override
			@SuppressWarnings("unchecked")
			protected Criterion doWork(Session session)
			{
				PermissionService permissionService = serviceRegistry.getService(PermissionService.class);
				
				Disjunction disjunction = Restrictions.disjunction();
				
				// The "bes" alias given to createCriteria must match the alias passed to
				// addTargetRestriction, so that the view restriction applies to this query.
				Criteria besCriteria = session.createCriteria(BESServerDBBean.class, "bes");
				BESServerPermissions besPermissions = new BESServerPermissions();
				besPermissions.setView(true);
				permissionService.addTargetRestriction(besCriteria, besPermissions, "bes");
				
				List<BESServerDBBean> besServers = (List<BESServerDBBean>)besCriteria.list();
				for(BESServerDBBean bes : besServers) {
					disjunction.add(Restrictions.eq(alias + ".BESServer", bes));
				}
				// Adding an always-false SQL condition makes the criterion match no rows when no
				// server is visible. Without it, the disjunction would carry no condition at all.
				if(besServers.isEmpty())
					disjunction.add(Restrictions.sqlRestriction("1=0"));
			
				return disjunction;
			}
		}.work();
	}

	/**
	 * Rates contact freshness against a configured minute limit. A last contact older than now
	 * minus the limit gives ERROR, anything at or after that cutoff gives GOOD, and no recorded
	 * contact gives WARN. With a 30-minute limit at 12:00, a contact at 11:20 is ERROR and one at
	 * 11:45 is GOOD.
	 */
	public HostStatus getOutOfCoverageStatus(BESUserDBBean besUser)
	{
		HostStatus status;

		ConfigService configService = serviceRegistry.getService(ConfigService.class);
		
		int timeLimit = configService.getIntegerValue(ConfigService.ConfigKey.OUT_OF_COVERAGE_MINIMUM_MINUTES);
		Calendar time = Calendar.getInstance();
		// The limit is subtracted to form the cutoff moment, so a larger configured value
		// tolerates longer silence.
		time.add(Calendar.MINUTE, -timeLimit);
		if(besUser.getLastContactTime() != null)
		{
			if(besUser.getLastContactTime().before(time))
				status = HostStatus.ERROR;
			else
				status = HostStatus.GOOD;
		}
		else
		{
			status = HostStatus.WARN;
		}
		
		return status;
	}

	/**
	 * Parses ids of the form "<userId>_<sqlServerId>" into a composite id, so "17_3" becomes user
	 * 17 on SQL server 3. It returns null when server 3 is not found. A string with no underscore
	 * or with non-numeric parts throws, and null input throws as well.
	 */
	public BESUserDBBean.Id parseId(String idStr)
	{
		try
		{
			String[] split = idStr.split("_");
			Long id = Long.valueOf(split[0]);
			Long besDatabaseId = Long.valueOf(split[1]);
	
			// The server part is resolved to the actual BESSqlServerDBBean because the composite
			// Id holds the server entity, not its number.
			BESSqlServerDBBean besDatabase = serviceRegistry.getService(BESService.class).getBESSqlServer(besDatabaseId);
			
			return new BESUserDBBean.Id(id, besDatabase);
		}
		catch(ItemNotFoundException e)
		{
			return null;
		}
	}

	/**
	 * Rethrows the given throwable unchanged without having to declare it.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
	{
		// The cast to T is erased at runtime, so the original throwable is thrown as is. The
		// RuntimeException return type exists only so that callers can write throw sneakyThrow(t)
		// and the compiler treats that branch as ending.
		throw (T)thrown;
	}

}
