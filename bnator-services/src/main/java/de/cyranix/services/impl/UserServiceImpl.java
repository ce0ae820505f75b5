/*
 * Implements the user service: users, groups, group membership, and per-group rights for BES
 * servers, SQL servers, mail servers and other servers. Entity-style work (saving users and
 * groups, loading by id, criteria queries) runs through SessionWrapper with a Hibernate Session,
 * while rights, membership and deletes run through ConnectionWrapper as plain JDBC statements
 * built from strings. Rights are stored per group as 0/1 flags, and a user's effective rights are
 * the MAX of each flag over every group linked to the user in user2group. The result-set readers
 * read columns by position, so they depend on the column order of the SELECT constants.
 */
package de.cyranix.services.impl;

import com.drarivel.hibernate.services.impl.BaseServiceImpl;
import com.drarivel.hibernate.services.impl.DatabaseService;

import de.cyranix.db.materials.BESServerRightsDBBean;
import de.cyranix.db.materials.BESServerUserRightsDBBean;
import de.cyranix.db.materials.BESSqlServerUserRightsDBBean;
import de.cyranix.db.materials.HostUserRightsDBBean;
import de.cyranix.db.materials.SQLServerRightsDBBean;
import de.cyranix.db.materials.identifier.BESSqlServerIdentifier;
import de.cyranix.materials.User;
import de.cyranix.materials.UserGroup;
import de.cyranix.materials.mail.MailServerUserRights;
import de.cyranix.services.ItemNotFoundException;
import de.cyranix.services.UserService;
import de.cyranix.services.UserServiceException;
import de.cyranix.utils.MappableEnumUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.hibernate.Criteria;
import org.hibernate.Session;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.Restrictions;

class UserServiceImpl extends BNatorServiceImpl<User, Long> implements UserService {

	/**
	 * The column order here is what getUserDBBeanFromResultSet reads by position (1 = Id … 6 =
	 * LoginAllowed). Reordering or inserting columns shifts every index in that reader.
	 */
	private static final String USER_SELECT = "users.Id, users.Name, users.Email, users.Password, users.Admin, users.LoginAllowed"; 
	/**
	 * The nine columns map one to one onto positions 1–9 in getBESServerRightsDBBeanFromResultSet.
	 * A BES server is addressed by the pair BESServerId and BESSqlServerId, not by one id.
	 */
	private static final String BES_RIGHTS_SELECT = "besrights.Id, besrights.BESServerId, besrights.BESSqlServerId, besrights.GroupId, besrights.AllowView, besrights.AllowAdmin, besrights.AllowNotify, besrights.AllowVIP, besrights.AllowEA";
	/**
	 * Read by position in getSQLServerRightsDBBeanFromResultSet. getSQLServerRightsMap also reads
	 * positions 1–6 from it and expects two host columns right after, at 7 and 8.
	 */
	private static final String SQL_RIGHTS_SELECT = "sqlrights.Id, sqlrights.SQLServerId, sqlrights.GroupId, sqlrights.AllowView, sqlrights.AllowAdmin, sqlrights.AllowNotify";
	
	/**
	 * Passes the database service and User.class up to BNatorServiceImpl<User, Long>. The
	 * inherited getObject, getObjects and updateObject calls used below come from that base class.
	 */
	UserServiceImpl(DatabaseService dbService) {
		super(dbService, User.class);
	}
	
	/**
	 * Builds a User from the current row of a query that starts with the USER_SELECT columns in
	 * that order. It does not advance the cursor, so callers must call next() first.
	 */
	private User getUserDBBeanFromResultSet(ResultSet resultSet) throws SQLException {
		Long id = new Long(resultSet.getLong(1));
		String username = resultSet.getString(2);
		String email = resultSet.getString(3);
		String password = resultSet.getString(4);
		int type = resultSet.getInt(5);
		// getInt returns 0 for SQL NULL. The wasNull check right after this read is what tells a
		// NULL apart from a stored 0, so it must stay directly after the getInt.
		Integer loginAllowed = resultSet.getInt(6);
		if(resultSet.wasNull()) {
			loginAllowed = null;
		}
		User userDBBean = new User();
		userDBBean.setId(id);
		userDBBean.setName(username);
		userDBBean.setEmail(email);
		userDBBean.setPassword(password);
		// The Admin column's integer is turned into a User.Type through MappableEnumUtils.
		// getAdmins later filters on the resulting "type" property.
		userDBBean.setType(MappableEnumUtils.getEnum(User.Type.values(), type));
		// This keeps three states: NULL stays null, 1 becomes true, and any other number becomes
		// false. For example, a stored 0 or 2 both give false.
		userDBBean.setLoginAllowed(loginAllowed != null ? loginAllowed == 1 : null);
		
		return userDBBean;
	}
	
	/**
	 * Reads one besrights row laid out as BES_RIGHTS_SELECT. A flag counts as granted only when it
	 * equals 1. getLong turns a NULL id column into 0, not null.
	 */
	private BESServerRightsDBBean getBESServerRightsDBBeanFromResultSet(ResultSet resultSet) throws SQLException {
		Long id = new Long(resultSet.getLong(1));
		Long besServerId = new Long(resultSet.getLong(2));
		Long besSqlServerId = new Long(resultSet.getLong(3));
		Long groupId = new Long(resultSet.getLong(4));
		boolean allowView = resultSet.getInt(5) == 1;
		boolean allowAdmin = resultSet.getInt(6) == 1;
		boolean allowNotify = resultSet.getInt(7) == 1;
		boolean allowVIP = resultSet.getInt(8) == 1;
		boolean allowEA = resultSet.getInt(9) == 1;
		
		return new BESServerRightsDBBean(id, besServerId, besSqlServerId, groupId, allowView, allowAdmin, allowNotify, allowVIP, allowEA);
	}

	/**
	 * Same pattern as the BES reader, but for the six SQL_RIGHTS_SELECT columns.
	 */
	private SQLServerRightsDBBean getSQLServerRightsDBBeanFromResultSet(ResultSet resultSet) throws SQLException {
		Long id = new Long(resultSet.getLong(1));
		Long sqlServerId = new Long(resultSet.getLong(2));
		Long groupId = new Long(resultSet.getLong(3));
		boolean allowView = resultSet.getInt(4) == 1;
		boolean allowAdmin = resultSet.getInt(5) == 1;
		boolean allowNotify = resultSet.getInt(6) == 1;
		
		return new SQLServerRightsDBBean(id, sqlServerId, groupId, allowView, allowAdmin, allowNotify);
	}
	
	/**
	 * Saves the group through the Hibernate session rather than raw SQL, unlike the other group
	 * writes in this class.
	 */
	@Override
	public void addGroup(final UserGroup groupDBBean) throws UserServiceException {
		new SessionWrapper<Void>(this) {

			@Override
			protected Void doWork(Session session) {
				session.save(groupDBBean);
				return null;
			}
			
		}.work();
	}

	/**
	 * Inserts one sqlrights row, with the booleans written as 1/0 so the readers' == 1 checks see
	 * them. The database key is then copied back into the given bean.
	 */
	@Override
	public void addSQLServerRights(final SQLServerRightsDBBean sqlServerRights) throws UserServiceException {
		new ConnectionWrapper<Void>() {

			@Override
			protected Void doWork(Connection connection) throws SQLException {
				StringBuffer command = new StringBuffer();
				// The column list must match the order of the appended values: server, group, then
				// the three flags.
				command.append("INSERT INTO sqlrights (SQLServerId, GroupId, AllowView, AllowAdmin, AllowNotify) VALUES (");
				command.append(sqlServerRights.getSqlServerId());
				command.append(",");
				command.append(sqlServerRights.getGroupId());
				command.append(",");
				command.append(sqlServerRights.isAllowView() ? 1 : 0);
				command.append(",");
				command.append(sqlServerRights.isAllowAdmin() ? 1 : 0);
				command.append(",");
				command.append(sqlServerRights.isAllowNotify() ? 1 : 0);
				command.append(")");
				Statement stat = connection.createStatement();

				stat.execute(command.toString(), Statement.RETURN_GENERATED_KEYS);
				// The generated keys belong to this insert. If no row comes back, the bean's id is
				// left unchanged.
				ResultSet resultSet = stat.getGeneratedKeys();
				if(resultSet.next()) {
					sqlServerRights.setId(new Long(resultSet.getLong(1)));
				}
				
				resultSet.close();
				stat.close();
				return null;
			}
			
		}.work();
	}
	
	/**
	 * Saves the user through Hibernate. The same User objects are later read back by getUser and
	 * getUserList.
	 */
	@Override
	public void addUser(final User user) throws UserServiceException {
		new SessionWrapper<Void>(this) {

			@Override
			protected Void doWork(Session session) {
				session.save(user);
				return null;
			}
			
		}.work();
	}

	/**
	 * Adds one membership row. No check for an existing pair is made here, so calling it twice for
	 * the same user and group inserts a second row if the table allows it.
	 */
	@Override
	public void addUser2Group(final Long userId, final Long groupId) throws UserServiceException {
		new ConnectionWrapper<Void>() {

			@Override
			protected Void doWork(Connection connection) throws SQLException {
				StringBuffer command = new StringBuffer();
				command.append("INSERT INTO user2group (UserId, GroupId) VALUES (");
				command.append(userId);
				command.append(", ");
				command.append(groupId);
				command.append(")");
				Statement stat = connection.createStatement();

				stat.execute(command.toString());
				
				stat.close();
				return null;
			}
			
		}.work();
	}

	/**
	 * Removes a group together with every row that refers to it by GroupId. This covers the other,
	 * mail, BES, SQL, idokorro and lcs rights tables and then the memberships. All statements
	 * share one Statement object and run in sequence.
	 */
	@Override
	public void deleteGroup(final Long groupId) throws UserServiceException {
		new ConnectionWrapper<Void>() {

			@Override
			protected Void doWork(Connection connection) throws SQLException {
				Statement stat = connection.createStatement();
				
				StringBuffer command = new StringBuffer();
				command.append("DELETE FROM otherrights WHERE GroupId = ");
				command.append(groupId);
				stat.execute(command.toString());
				
				command = new StringBuffer();
				command.append("DELETE FROM mailrights WHERE GroupId = ");
				command.append(groupId);
				stat.execute(command.toString());
				
				command = new StringBuffer();
				command.append("DELETE FROM besrights WHERE GroupId = ");
				command.append(groupId);
				stat.execute(command.toString());
				
				command = new StringBuffer();
				command.append("DELETE FROM sqlrights WHERE GroupId = ");
				command.append(groupId);
				stat.execute(command.toString());
				
				command = new StringBuffer();
				command.append("DELETE FROM idokorrorights WHERE GroupId = ");
				command.append(groupId);
				stat.execute(command.toString());
				
				command = new StringBuffer();
				command.append("DELETE FROM lcsrights WHERE GroupId = ");
				command.append(groupId);
				stat.execute(command.toString());
								
				command = new StringBuffer();
				command.append("DELETE FROM user2group WHERE GroupId = ");
				command.append(groupId);
				stat.execute(command.toString());
				
				command = new StringBuffer();
				// The groups row goes last, after every rights and membership row naming this id
				// has been deleted. This way no dependent row is left pointing at a removed group.
				command.append("DELETE FROM groups WHERE Id = ");
				command.append(groupId);
				stat.execute(command.toString());
				
				stat.close();
				return null;
			}
		}.work();
	}

	@Override
	public void deleteSQLServerRights(final Long id) throws UserServiceException {
		new ConnectionWrapper<Void>() {
			@Override
			protected Void doWork(Connection connection) throws SQLException {
				StringBuffer command = new StringBuffer();
				command.append("DELETE FROM sqlrights WHERE Id = ");
				command.append(id);
				Statement stat = connection.createStatement();
				stat.execute(command.toString());
				stat.close();
				
				return null;
			}
		}.work();
	}

	/**
	 * Removes a user in three steps. Notifications are kept but unlinked, memberships are deleted,
	 * and then the users row itself is deleted.
	 */
	@Override
	public void deleteUser(final Long userId) throws UserServiceException {
		new ConnectionWrapper<Void>() {

			@Override
			protected Void doWork(Connection connection) throws SQLException {
				Statement stmt = connection.createStatement();
				StringBuffer query = new StringBuffer();
				// Notification rows survive the user's deletion with a NULL UserId instead of
				// being deleted.
				query.append("UPDATE notification SET UserId = NULL WHERE UserId = ");
				query.append(userId);
				stmt.execute(query.toString());
				
				query = new StringBuffer();
				query.append("DELETE FROM user2group WHERE UserId = ");
				query.append(userId);
				stmt.execute(query.toString());
				
				query = new StringBuffer();
				// Runs after the notification and membership steps, so no row in those two tables
				// still names this user id when the users row goes.
				query.append("DELETE FROM users WHERE Id = ");
				query.append(userId);
				stmt.execute(query.toString());
				
				stmt.close();
				
				return null;
			}
		}.work();
	}

	/**
	 * Deletes only the one membership row for this user and group pair. The user and the group
	 * themselves stay.
	 */
	@Override
	public void deleteUserFromGroup(final Long userId, final Long groupId) throws UserServiceException {
		new ConnectionWrapper<Void>() {

			@Override
			protected Void doWork(Connection connection) throws SQLException {
				StringBuffer command = new StringBuffer();
				command.append("DELETE user2group WHERE UserId = ");
				command.append(userId);
				command.append(" AND GroupId =  ");
				command.append(groupId);
				Statement stat = connection.createStatement();

				stat.execute(command.toString());
				
				stat.close();
				return null;
			}
		}.work();
	}

	/**
	 * Uses the inherited criteria query with type equal to ADMIN. The result is whatever
	 * getObjects returns for that restriction, copied into an array.
	 */
	@Override
	public User[] getAdmins() throws UserServiceException {
		List<User> result = getObjects(new Criterion[]{Restrictions.eq("type", User.Type.ADMIN)});
		return result.toArray(new User[result.size()]);
	}

	/**
	 * Returns every user not already in the group, computed in memory. For example, all users {a,
	 * b, c} with group members {b} gives {a, c}. A missing group raises UserServiceException from
	 * inside doWork.
	 */
	@Override
	public User[] getAvailableUsersForGroup(final Long groupId) throws UserServiceException {
		List<User> result = new SessionWrapper<List<User>>(this) {

			@Override
			protected List<User> doWork(Session session) {
				// session.get gives null for an id without a group row.
				UserGroup userGroup = (UserGroup) session.get(UserGroup.class, groupId);
				if(userGroup != null) {
					List<User> users = getObjects();
					// removeAll drops each user that the group's user collection reports as
					// contained, so matching follows User.equals rather than SQL ids.
					users.removeAll(userGroup.getUsers());
					return users;
				} else {
					throw new UserServiceException("Group not found");
				}
			}
			
		}.work();
		return result.toArray(new User[result.size()]);
	}

	/**
	 * Lists the raw besrights rows of one group, one bean per row. The array is empty when the
	 * group has none.
	 */
	@Override
	public BESServerRightsDBBean[] getBESServerRightsForGroup(final Long groupId) throws UserServiceException {
		List<BESServerRightsDBBean> result = new ConnectionWrapper<List<BESServerRightsDBBean>>() {
			
			@Override
			protected List<BESServerRightsDBBean> doWork(Connection connection) throws SQLException {
				List<BESServerRightsDBBean> result = new ArrayList<BESServerRightsDBBean>();
				
				StringBuffer command = new StringBuffer();
				command.append("SELECT ");
				command.append(BES_RIGHTS_SELECT);
				command.append(" FROM besrights WHERE GroupId = ");
				command.append(groupId);
				Statement stat = connection.createStatement();

				ResultSet resultSet = stat.executeQuery(command.toString());
				
				while(resultSet.next()) {
					result.add(getBESServerRightsDBBeanFromResultSet(resultSet));
				}
				
				resultSet.close();
				stat.close();
				
				return result;
			}
		}.work();
		
		return result.toArray(new BESServerRightsDBBean[result.size()]);
	}

	/**
	 * Computes one user's effective rights on one BES server. Every group the user belongs to is
	 * consulted, and a right counts if any of them grants it.
	 */
	@Override
	public BESServerUserRightsDBBean getBESServerUserRights(final Long userId, final Long besServerId, final Long besSqlServerId)
			throws UserServiceException {
		return new ConnectionWrapper<BESServerUserRightsDBBean>() {
			
			@Override
			protected BESServerUserRightsDBBean doWork(Connection connection) throws SQLException {
				BESServerUserRightsDBBean besRights = new BESServerUserRightsDBBean();
				besRights.setUserId(userId);
				besRights.setBesServerId(besServerId);
				besRights.setBesSqlServerId(besSqlServerId);
				
				StringBuffer query = new StringBuffer();
				// MAX over 0/1 flags yields 1 as soon as one group grants the right. For example,
				// with two groups whose AllowView is 0 and 1, MAX is 1, so view is allowed.
				query.append("SELECT MAX(AllowView), MAX(AllowAdmin), MAX(AllowNotify), MAX(AllowVIP), MAX(AllowEA)");
				query.append(" FROM besrights");
				query.append(" WHERE (GroupId IN (SELECT GroupId FROM user2group WHERE UserId = ");
				query.append(userId);
				query.append(")) AND (BESServerId = ");
				query.append(besServerId);
				query.append(") AND (BESSqlServerId = ");
				query.append(besSqlServerId);
				// The WHERE already fixes both ids, so GROUP BY gives at most one row. When none
				// of the user's groups has a row for this server, no row comes back at all.
				query.append(") GROUP BY BESServerId, BESSqlServerId");
				
				Statement stmt = connection.createStatement();
				ResultSet resultSet = stmt.executeQuery(query.toString());
				
				// With no row, the flags are left as the freshly built bean has them; only the
				// user and server ids are set.
				if(resultSet.next()) {
					besRights.setAllowView(resultSet.getInt(1) == 1 ? true : false);
					besRights.setAllowAdmin(resultSet.getInt(2) == 1 ? true : false);
					besRights.setAllowNotify(resultSet.getInt(3) == 1 ? true : false);
					besRights.setAllowVIP(resultSet.getInt(4) == 1 ? true : false);
					besRights.setAllowEA(resultSet.getInt(5) == 1 ? true : false);
				}
				
				resultSet.close();
				
				stmt.close();
				return besRights;
			}
		}.work();
	}

	/**
	 * Same aggregation as for BES servers, applied to sqlrights for a single SQL server id. It
	 * returns the BES SQL server bean type.
	 */
	@Override
	public BESSqlServerUserRightsDBBean getSQLServerUserRights(final Long userId, final Long besSqlServerId) throws UserServiceException {
		return new ConnectionWrapper<BESSqlServerUserRightsDBBean>() {
			
			@Override
			protected BESSqlServerUserRightsDBBean doWork(Connection connection) throws SQLException {
				BESSqlServerUserRightsDBBean sqlRights = new BESSqlServerUserRightsDBBean();
				sqlRights.setUserId(userId);
				sqlRights.setBesSqlServerId(besSqlServerId);
				
				StringBuffer query = new StringBuffer();
				// Any group granting a flag makes MAX 1. GROUP BY SQLServerId together with the
				// WHERE leaves at most one row.
				query.append("SELECT MAX(AllowView), MAX(AllowAdmin), MAX(AllowNotify)");
				query.append(" FROM sqlrights");
				query.append(" WHERE (GroupId IN (SELECT GroupId FROM user2group WHERE UserId = ");
				query.append(userId);
				query.append(")) AND (SQLServerId = ");
				query.append(besSqlServerId);
				query.append(") GROUP BY SQLServerId");
				
				Statement stmt = connection.createStatement();
				ResultSet resultSet = stmt.executeQuery(query.toString());
				
				// Skipped when the user has no group with a row for this server. The bean then
				// keeps its constructor values for the three flags.
				if(resultSet.next()) {
					sqlRights.setAllowView(resultSet.getInt(1) == 1 ? true : false);
					sqlRights.setAllowAdmin(resultSet.getInt(2) == 1 ? true : false);
					sqlRights.setAllowNotify(resultSet.getInt(3) == 1 ? true : false);
				}
				
				resultSet.close();
				
				stmt.close();
				return sqlRights;
			}
		}.work();
	}

	/**
	 * Loads a group by id with session.get. A null result is turned into ItemNotFoundException
	 * after the session work is done.
	 */
	@Override
	public UserGroup getGroupById(final Long id) throws UserServiceException,
			ItemNotFoundException {
		UserGroup userGroup = new SessionWrapper<UserGroup>(this) {

			@Override
			protected UserGroup doWork(Session session) {
				return (UserGroup) session.get(UserGroup.class, id);
			}
			
		}.work();
		if(userGroup == null) {
			throw new ItemNotFoundException("Group for Id " + id + " not found");
		}
		return userGroup;
	}

	/**
	 * Criteria over UserGroup with no restriction, so every group is returned.
	 */
	@Override
	public UserGroup[] getGroups() throws UserServiceException {
		List<UserGroup> result = new SessionWrapper<List<UserGroup>>(this) {

			@Override
			protected List<UserGroup> doWork(Session session) {
				Criteria criteria = session.createCriteria(UserGroup.class);
				return criteria.list();
			}
		}.work();
		return result.toArray(new UserGroup[result.size()]);
	}

	/**
	 * Returns the groups of one user. The user comes from the inherited getObject, and a missing
	 * user raises UserServiceException inside doWork.
	 */
	@Override
	public UserGroup[] getGroupsForUser(final Long userId) throws UserServiceException {
		List<UserGroup> result = new SessionWrapper<List<UserGroup>>(this) {

			@Override
			protected List<UserGroup> doWork(Session session) {
				User user = getObject(userId);
				if(user != null) {
					// The groups are copied into a new list inside doWork, while the session work
					// is still running. Callers therefore get a plain ArrayList, not the user's
					// own collection.
					return new ArrayList<UserGroup>(user.getUserGroups());
				} else {
					throw new UserServiceException("User not found");
				}
			}
			
		}.work();
		return result.toArray(new UserGroup[result.size()]);
	}

	/**
	 * Merges a user's rights over every server type on one host. Four aggregate queries run (BES,
	 * SQL, mail, other), and all reuse one Statement.
	 */
	@Override
	public HostUserRightsDBBean getHostUserRights(final Long userId, final Long hostId) throws UserServiceException {
		return new ConnectionWrapper<HostUserRightsDBBean>() {
			
			@Override
			protected HostUserRightsDBBean doWork(Connection connection) throws SQLException {
				// Order matters here. The BES result assigns the flags outright, and each later
				// query only ORs into them, so a right granted by any server type survives. Moving
				// the BES block later would let it wipe out earlier grants.
				HostUserRightsDBBean hostRights = new HostUserRightsDBBean();
				hostRights.setUserId(userId);
				hostRights.setHostId(hostId);
				
				Statement stmt = connection.createStatement();
				ResultSet resultSet = null;
				
				StringBuffer query = new StringBuffer();
				// Each query takes the largest flag over all servers of one kind on the host, so a
				// right on any of them counts.
				query.append("SELECT MAX(besrights.AllowView), MAX(besrights.AllowAdmin), MAX(besrights.AllowNotify) FROM besrights INNER JOIN besserver ON besrights.BESServerId = besserver.Id AND besrights.BESSqlServerId = besserver.BESSqlServerId WHERE (besrights.GroupId IN (SELECT GroupId FROM user2group WHERE UserId = ");
				query.append(userId);
				query.append(")) AND (besserver.HostId = ");
				query.append(hostId);
				query.append(")");
				
				resultSet = stmt.executeQuery(query.toString());
				
				// These queries have no GROUP BY, so they always return one row. With no matching
				// rights, MAX is NULL, getInt gives 0, and the flag becomes false.
				if(resultSet.next()) {
					hostRights.setAllowView(resultSet.getInt(1) == 1 ? true : false);
					hostRights.setAllowAdmin(resultSet.getInt(2) == 1 ? true : false);
					hostRights.setAllowNotify(resultSet.getInt(3) == 1 ? true : false);
				}
				
				query = new StringBuffer();
				query.append("SELECT MAX(sqlrights.AllowView), MAX(sqlrights.AllowAdmin), MAX(sqlrights.AllowNotify) FROM sqlrights INNER JOIN bessqlserver ON sqlrights.SQLServerId = bessqlserver.Id WHERE (sqlrights.GroupId IN (SELECT GroupId FROM user2group WHERE UserId = ");
				query.append(userId);
				query.append(")) AND (bessqlserver.HostId = ");
				query.append(hostId);
				query.append(")");
				
				resultSet = stmt.executeQuery(query.toString());
				
				if(resultSet.next()) {
					// OR keeps a grant from the BES query. For example, BES view 1 and SQL view 0
					// still leaves view true.
					hostRights.setAllowView(resultSet.getInt(1) == 1 || hostRights.isAllowView());
					hostRights.setAllowAdmin(resultSet.getInt(2) == 1 || hostRights.isAllowAdmin());
					hostRights.setAllowNotify(resultSet.getInt(3) == 1 || hostRights.isAllowNotify());
				}

				// Mail servers are tied to the host through mailserver.HostId and are merged with
				// the same OR rule.
				query = new StringBuffer();
				query.append("SELECT MAX(mailrights.AllowView), MAX(mailrights.AllowAdmin), MAX(mailrights.AllowNotify) FROM mailrights INNER JOIN mailserver ON mailrights.MailServerId = mailserver.Id WHERE (mailrights.GroupId IN (SELECT GroupId FROM user2group WHERE UserId = ");
				query.append(userId);
				query.append(")) AND (mailserver.HostId = ");
				query.append(hostId);
				query.append(")");
				
				resultSet = stmt.executeQuery(query.toString());
				
				if(resultSet.next()) {
					hostRights.setAllowView(resultSet.getInt(1) == 1 || hostRights.isAllowView());
					hostRights.setAllowAdmin(resultSet.getInt(2) == 1 || hostRights.isAllowAdmin());
					hostRights.setAllowNotify(resultSet.getInt(3) == 1 || hostRights.isAllowNotify());
				}
				
				// Other servers join through otherservers.HostId. This is the last of the four
				// merges before the bean is returned.
				query = new StringBuffer();
				query.append("SELECT MAX(otherrights.AllowView), MAX(otherrights.AllowAdmin), MAX(otherrights.AllowNotify) FROM otherrights INNER JOIN otherservers ON otherrights.OtherHostId = otherservers.Id WHERE (otherrights.GroupId IN (SELECT GroupId FROM user2group WHERE UserId = ");
				query.append(userId);
				query.append(")) AND (otherservers.HostId = ");
				query.append(hostId);
				query.append(")");
				
				resultSet = stmt.executeQuery(query.toString());
				
				if(resultSet.next()) {
					hostRights.setAllowView(resultSet.getInt(1) == 1 || hostRights.isAllowView());
					hostRights.setAllowAdmin(resultSet.getInt(2) == 1 || hostRights.isAllowAdmin());
					hostRights.setAllowNotify(resultSet.getInt(3) == 1 || hostRights.isAllowNotify());
				}
				
				resultSet.close();
				
				stmt.close();
				return hostRights;
			}
		}.work();
	}

	/**
	 * Effective mail-server rights for one user. Each flag is the MAX over the user's groups, and
	 * at most one row comes back because of the fixed WHERE and GROUP BY.
	 */
	@Override
	public MailServerUserRights getMailServerUserRights(final Long userId, final Long mailServerId) throws UserServiceException {
		return new ConnectionWrapper<MailServerUserRights>() {
			
			@Override
			protected MailServerUserRights doWork(Connection connection) throws SQLException {
				MailServerUserRights mailRights = new MailServerUserRights();
				mailRights.setUserId(userId);
				mailRights.setMailServerId(mailServerId);
				
				StringBuffer query = new StringBuffer();
				query.append("SELECT MAX(AllowView), MAX(AllowAdmin), MAX(AllowNotify)");
				query.append(" FROM mailrights");
				query.append(" WHERE (GroupId IN (SELECT GroupId FROM user2group WHERE UserId = ");
				query.append(userId);
				query.append(")) AND (MailServerId = ");
				query.append(mailServerId);
				query.append(") GROUP BY MailServerId");
				
				Statement stmt = connection.createStatement();
				ResultSet resultSet = stmt.executeQuery(query.toString());
				
				// No row means no group of the user has a mailrights row for this server. The
				// flags then keep the bean's defaults.
				if(resultSet.next()) {
					mailRights.setAllowView(resultSet.getInt(1) == 1 ? true : false);
					mailRights.setAllowAdmin(resultSet.getInt(2) == 1 ? true : false);
					mailRights.setAllowNotify(resultSet.getInt(3) == 1 ? true : false);
				}
				
				resultSet.close();
				
				stmt.close();
				return mailRights;
			}
			
		}.work();
	}
	
	/**
	 * Finds users who get notifications for any BES server. These are users in any group that has
	 * at least one besrights row with AllowNotify = 1.
	 */
	@Override
	public User[] getNotifyUsersForAllBES() throws UserServiceException {
		List<User> result = new ConnectionWrapper<List<User>>() {
			
			@Override
			protected List<User> doWork(Connection connection) throws SQLException {
				List<User> result = new ArrayList<User>();
				
				StringBuffer query = new StringBuffer();
	
				// DISTINCT is needed because the join with user2group gives one row per
				// membership. A user in two notifying groups would otherwise be listed twice.
				query.append("SELECT DISTINCT ");
				query.append(USER_SELECT);
				query.append(" FROM users INNER JOIN ");
				query.append("user2group ON users.Id = user2group.UserId ");
				query.append("WHERE (user2group.GroupId IN ");
				query.append("(SELECT GroupId ");
				query.append("FROM besrights ");
				query.append("WHERE (AllowNotify = 1)))");
				
				Statement stmt = connection.createStatement();
				ResultSet resultSet = stmt.executeQuery(query.toString());
				
				while(resultSet.next()) {
					result.add(getUserDBBeanFromResultSet(resultSet));
				}
				
				resultSet.close();
				
				stmt.close();
				return result;
			}
		}.work();
		return result.toArray(new User[result.size()]);
	}
	
	/**
	 * Like getNotifyUsersForAllBES, but restricted to the rights rows of one BES server, named by
	 * its server and SQL server id pair.
	 */
	@Override
	public User[] getNotifyUsersForBES(final Long besServerId, final Long besSqlServerId) throws UserServiceException {
		List<User> result = new ConnectionWrapper<List<User>>() {
			
			@Override
			protected List<User> doWork(Connection connection) throws SQLException {
				List<User> result = new ArrayList<User>();
				
				StringBuffer query = new StringBuffer();
	
				query.append("SELECT DISTINCT ");
				query.append(USER_SELECT);
				query.append(" FROM users INNER JOIN ");
				query.append("user2group ON users.Id = user2group.UserId ");
				query.append("WHERE (user2group.GroupId IN ");
				query.append("(SELECT GroupId ");
				query.append("FROM besrights ");
				// Both ids must match, since besrights addresses a BES server by the pair.
				query.append("WHERE (BESServerId = ");
				query.append(besServerId);
				query.append(") AND (BESSqlServerId = ");
				query.append(besSqlServerId);
				query.append(") AND (AllowNotify = 1)))");
				
				Statement stmt = connection.createStatement();
				ResultSet resultSet = stmt.executeQuery(query.toString());
				
				while(resultSet.next()) {
					result.add(getUserDBBeanFromResultSet(resultSet));
				}
				
				resultSet.close();
				
				stmt.close();
				return result;
			}
		}.work();
		return result.toArray(new User[result.size()]);
	}

	/**
	 * Finds users to notify about a host. A user qualifies when any of their groups has
	 * AllowNotify = 1 on a BES, mail, SQL or other server on that host.
	 */
	@Override
	public User[] getNotifyUsersForHostId(final Long hostId) throws UserServiceException {
		List<User> result = new ConnectionWrapper<List<User>>() {

			@Override
			protected List<User> doWork(Connection connection) throws SQLException {
				List<User> result = new ArrayList<User>();
				
				StringBuffer query = new StringBuffer();

				// The column list is written out instead of using USER_SELECT, but it must keep
				// the same order because getUserDBBeanFromResultSet reads it by position.
				query.append("SELECT DISTINCT users.Id, users.Name, users.Email, users.Password, users.Admin, users.LoginAllowed");
				query.append(" FROM users INNER JOIN");
				query.append(" user2group ON users.Id = user2group.UserId");
				query.append(" WHERE (user2group.GroupId IN");
				// The four IN subqueries are joined with OR, so one notify right on any server
				// type of the host is enough to include the group.
				query.append(" (SELECT groups.Id");
				query.append(" FROM groups");
				query.append(" WHERE (Id IN");
				query.append(" (SELECT besrights.GroupId");
				query.append(" FROM besrights, besserver");
				query.append(" WHERE besrights.BESServerId = besserver.Id AND besrights.BESSqlServerId = besserver.BESSqlServerId AND");
				query.append(" besrights.AllowNotify = 1 AND besserver.HostId = ");
				query.append(hostId);
				query.append(")) OR");
				query.append(" (Id IN");
				query.append(" (SELECT mailrights.GroupId");
				query.append(" FROM mailrights, mailserver");
				query.append(" WHERE mailrights.MailServerId = mailserver.Id AND mailrights.AllowNotify = 1 AND mailserver.HostId = ");
				query.append(hostId);
				query.append(")) OR");
				query.append(" (Id IN");
				query.append(" (SELECT sqlrights.GroupId");
				query.append(" FROM sqlrights, bessqlserver");
				query.append(" WHERE sqlrights.SqlServerId = bessqlserver.Id AND sqlrights.AllowNotify = 1 AND bessqlserver.HostId = ");
				query.append(hostId);
				query.append(")) OR");
				query.append(" (Id IN");
				query.append(" (SELECT otherrights.GroupId");
				query.append(" FROM otherrights, otherservers");
				query.append(" WHERE otherrights.OtherHostId = otherservers.Id AND otherrights.AllowNotify = 1 AND otherservers.HostId = ");
				query.append(hostId);
				query.append("))))");
				
				Statement stmt = connection.createStatement();
				ResultSet resultSet = stmt.executeQuery(query.toString());
				
				while(resultSet.next()) {
					result.add(getUserDBBeanFromResultSet(resultSet));
				}
				
				resultSet.close();
				
				stmt.close();
				return result;
			}
			
		}.work();
		return result.toArray(new User[result.size()]);
	}

	/**
	 * Users in any group with AllowNotify = 1 for the given mail server. DISTINCT removes repeats
	 * caused by multiple memberships.
	 */
	@Override
	public User[] getNotifyUsersForMail(final Long mailServerId) throws UserServiceException {
		List<User> result = new ConnectionWrapper<List<User>>() {
			
			@Override
			protected List<User> doWork(Connection connection) throws SQLException {
				List<User> result = new ArrayList<User>();
				
				StringBuffer query = new StringBuffer();
	
				query.append("SELECT DISTINCT ");
				query.append(USER_SELECT);
				query.append(" FROM users INNER JOIN ");
				query.append("user2group ON users.Id = user2group.UserId ");
				query.append("WHERE (user2group.GroupId IN ");
				query.append("(SELECT GroupId ");
				query.append("FROM mailrights ");
				query.append("WHERE (MailServerId = ");
				query.append(mailServerId);
				query.append(") AND (AllowNotify = 1)))");
				
				Statement stmt = connection.createStatement();
				ResultSet resultSet = stmt.executeQuery(query.toString());
				
				while(resultSet.next()) {
					result.add(getUserDBBeanFromResultSet(resultSet));
				}
				
				resultSet.close();
				
				stmt.close();
				return result;
			}
			
		}.work();
		return result.toArray(new User[result.size()]);
	}

	/**
	 * Returns the single sqlrights row for a group and SQL server pair, or throws
	 * ItemNotFoundException when there is none. If several rows match, only the first one returned
	 * is used.
	 */
	@Override
	public SQLServerRightsDBBean getSQLServerRights(final Long groupId, final Long sqlServerId) throws UserServiceException,
			ItemNotFoundException {
		try {
			return new ConnectionWrapper<SQLServerRightsDBBean>() {
				
				@Override
				protected SQLServerRightsDBBean doWork(Connection connection) throws SQLException {
					StringBuffer command = new StringBuffer();
					command.append("SELECT ");
					command.append(SQL_RIGHTS_SELECT);
					command.append(" FROM sqlrights WHERE GroupId = ");
					command.append(groupId);
					command.append(" AND SQLServerId = ");
					command.append(sqlServerId);
					
					Statement stat = connection.createStatement();
					ResultSet resultSet = stat.executeQuery(command.toString());
					
					// The result set and statement are closed only on this path, before the bean
					// is handed back.
					if(resultSet.next()) {
						SQLServerRightsDBBean result = getSQLServerRightsDBBeanFromResultSet(resultSet);
						
						resultSet.close();
						stat.close();
						return result;
					} else {
						// The not-found case is wrapped in UserServiceException because doWork's
						// signature declares only SQLException. The catch below unwraps it.
						throw new UserServiceException(new ItemNotFoundException("SQLServerRights for GroupId " + groupId + " and SQLServerId " + sqlServerId + " not found"));
					}
				}
			}.work();
		} catch(UserServiceException e) {
			// Only the wrapped not-found case is rethrown as ItemNotFoundException. Any other
			// UserServiceException is wrapped again with the group and server ids added to its
			// message.
			if(e.getCause() instanceof ItemNotFoundException) {
				throw (ItemNotFoundException) e.getCause();
			} else {
				throw new UserServiceException("Problem getting SQLServerRights for GroupId " + groupId + " and SQLServerId " + sqlServerId, e);
			}
		}
	}

	/**
	 * Maps each SQL server a group has rights on to its rights bean. The key is built from the
	 * server's host id, host name and SQL server id.
	 */
	@Override
	public Map<BESSqlServerIdentifier, SQLServerRightsDBBean> getSQLServerRightsMap(final Long groupId) throws UserServiceException {
		return new ConnectionWrapper<Map<BESSqlServerIdentifier, SQLServerRightsDBBean>>() {
			
			@Override
			protected Map<BESSqlServerIdentifier, SQLServerRightsDBBean> doWork(Connection connection) throws SQLException {
				Map<BESSqlServerIdentifier, SQLServerRightsDBBean> result = new HashMap<BESSqlServerIdentifier, SQLServerRightsDBBean>();
				
				StringBuffer command = new StringBuffer();
				
				command.append("SELECT ");
				command.append(SQL_RIGHTS_SELECT);
				// Joins through bessqlserver to hosts, so a sqlrights row whose server or host row
				// is missing does not appear in the map.
				command.append(", hosts.Id, hosts.Host FROM sqlrights, hosts, bessqlserver WHERE hosts.Id = bessqlserver.HostId AND bessqlserver.Id = sqlrights.SqlServerId AND GroupId = ");
				command.append(groupId);
				
				Statement stat = connection.createStatement();
				ResultSet resultSet = stat.executeQuery(command.toString());
				
				while(resultSet.next()) {
					Long id = new Long(resultSet.getLong(1));
					Long sqlServerId = new Long(resultSet.getLong(2));
					Long tempGroupId = new Long(resultSet.getLong(3));
					boolean allowView = resultSet.getInt(4) == 1;
					boolean allowAdmin = resultSet.getInt(5) == 1;
					boolean allowNotify = resultSet.getInt(6) == 1;
					Long hostId = new Long(resultSet.getLong(7));
					String hostname = resultSet.getString(8);
					
					SQLServerRightsDBBean sqlRights = new SQLServerRightsDBBean(id, sqlServerId, tempGroupId, allowView, allowAdmin, allowNotify);
					BESSqlServerIdentifier sqlIdentifier = new BESSqlServerIdentifier(hostId, hostname, sqlServerId);
					// HashMap.put replaces an earlier entry whose key is equal, so only the last
					// such row stays.
					result.put(sqlIdentifier, sqlRights);
				}

				resultSet.close();
				stat.close();
				
				return result;
			}
		}.work();
	}

	/**
	 * Looks a user up by the name property. When several users share the name, the first element
	 * of the list getObjects returns is used.
	 */
	@Override
	public User getUser(final String name) throws UserServiceException,
			ItemNotFoundException {
		List<User> result = getObjects(new Criterion[]{Restrictions.eq("name", name)});
		if(result.size() == 0) {
			throw new ItemNotFoundException("User for name: " + name + " not found");
		}
		// Reached only when the list is non-empty; an empty list has already thrown
		// ItemNotFoundException above.
		return result.get(0);
	}

	/**
	 * Loads by id through the inherited getObject and turns a null result into
	 * ItemNotFoundException.
	 */
	@Override
	public User getUser(final Long userId) throws UserServiceException,
			ItemNotFoundException {
		User user = getObject(userId);
		if(user == null) {
			throw new ItemNotFoundException("User for id: " + userId + " not found");
		}
		return user;
	}

	/**
	 * Every user the inherited getObjects returns without restrictions.
	 */
	@Override
	public User[] getUserList() throws UserServiceException {
		List<User> result = getObjects();
		return result.toArray(new User[result.size()]);
	}

	/**
	 * Members of one group read with plain SQL rather than through the group entity. The cursor is
	 * read with the same positional reader as the notify queries.
	 */
	@Override
	public User[] getUsersForGroup(final Long groupId) throws UserServiceException {
		List<User> result = new ConnectionWrapper<List<User>>() {

			@Override
			protected List<User> doWork(Connection connection) throws SQLException {
				List<User> result = new ArrayList<User>();
				StringBuffer query = new StringBuffer();
				query.append("SELECT ");
				query.append(USER_SELECT);
				query.append(" FROM users INNER JOIN user2group ON users.Id = user2group.UserId WHERE (user2group.GroupId = ");
				query.append(groupId);
				// The result is sorted by user name in the database, so the returned array is in
				// name order.
				query.append(") ORDER BY users.Name");
				
				Statement stmt = connection.createStatement();
				ResultSet resultSet = stmt.executeQuery(query.toString());
				
				while(resultSet.next()) {
					result.add(getUserDBBeanFromResultSet(resultSet));
				}
				
				resultSet.close();
				
				stmt.close();
				return result;
			}
			
		}.work();
		return result.toArray(new User[result.size()]);
	}

	/**
	 * Overwrites every column of the besrights row whose Id equals the bean's id. The booleans are
	 * written as 1/0, matching the readers' == 1 checks.
	 */
	@Override
	public void updateBESServerRights(final BESServerRightsDBBean besServerRights) throws UserServiceException {
		new ConnectionWrapper<Void>() {
			
			@Override
			protected Void doWork(Connection connection) throws SQLException {
				StringBuffer command = new StringBuffer();
				// The group and both server ids are rewritten too, so this call can move the
				// rights row to another group or server.
				command.append("UPDATE besrights SET GroupId = ");
				command.append(besServerRights.getGroupId());
				command.append(", BESServerId = ");
				command.append(besServerRights.getBesServerId());
				command.append(", BESSqlServerId = ");
				command.append(besServerRights.getBesSqlServerId());
				command.append(", AllowView = ");
				command.append(besServerRights.isAllowView() ? 1 : 0);
				command.append(", AllowAdmin = ");
				command.append(besServerRights.isAllowAdmin() ? 1 : 0);
				command.append(", AllowNotify = ");
				command.append(besServerRights.isAllowNotify() ? 1 : 0);
				command.append(", AllowVIP = ");
				command.append(besServerRights.isAllowVIP() ? 1 : 0);
				command.append(", AllowEA = ");
				command.append(besServerRights.isAllowEA() ? 1 : 0);
				command.append(" WHERE Id = ");
				command.append(besServerRights.getId());
				
				Statement stat = connection.createStatement();
				stat.execute(command.toString());
				
				stat.close();
				return null;
			}
		}.work();
	}

	/**
	 * Renames a group. Only the Name column of the row with the group's id is changed.
	 */
	@Override
	public void updateGroup(final UserGroup group) throws UserServiceException {
		new ConnectionWrapper<Void>() {

			@Override
			protected Void doWork(Connection connection) throws SQLException {
				StringBuffer command = new StringBuffer();
				command.append("UPDATE groups SET Name = ? WHERE Id = ");
				// The id is appended as text into the SQL, while the name goes in through the ?
				// placeholder below.
				command.append((Object) group.getId());
				
				// the group name is bound as a parameter, not concatenated
				PreparedStatement stat = connection.prepareStatement(command.toString());
				stat.setString(1, group.getName());
				stat.execute();
				
				stat.close();
				return null;
			}
		}.work();
	}

	/**
	 * Overwrites group, server and the three flags of the sqlrights row with the bean's id. The
	 * flags are stored as 1/0.
	 */
	@Override
	public void updateSQLServerRights(final SQLServerRightsDBBean sqlServerRights) throws UserServiceException {
		new ConnectionWrapper<Void>() {
			
			@Override
			protected Void doWork(Connection connection) throws SQLException {
				StringBuffer command = new StringBuffer();
				command.append("UPDATE sqlrights SET GroupId = ");
				command.append(sqlServerRights.getGroupId());
				command.append(", SQLServerId = ");
				command.append(sqlServerRights.getSqlServerId());
				command.append(", AllowView = ");
				command.append(sqlServerRights.isAllowView() ? 1 : 0);
				command.append(", AllowAdmin = ");
				command.append(sqlServerRights.isAllowAdmin() ? 1 : 0);
				command.append(", AllowNotify = ");
				command.append(sqlServerRights.isAllowNotify() ? 1 : 0);
				// The bean's id picks the row, so the id must already be set, for example by
				// addSQLServerRights copying back the generated key.
				command.append(" WHERE Id = ");
				command.append(sqlServerRights.getId());
				
				Statement stat = connection.createStatement();
				stat.execute(command.toString());
				
				stat.close();
				return null;
			}
		}.work();
	}

	/**
	 * Delegates to the inherited updateObject, so user changes go through the base class, not raw
	 * SQL.
	 */
	@Override
	public void updateUser(User user) throws UserServiceException {
		updateObject(user);
	}

}
