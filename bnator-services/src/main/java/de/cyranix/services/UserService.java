/*
 * Declares user and group administration plus the rights records that govern access to BES
 * servers, BES SQL servers, mail servers and hosts. Groups carry server-level rights records,
 * while per-user rights and the notify lists are looked up by user or server ids. Most calls
 * declare only UserServiceException, but the single-item group, SQL server rights and user lookups
 * also declare ItemNotFoundException for absent records.
 */
package de.cyranix.services;

import de.cyranix.db.materials.BESServerRightsDBBean;
import de.cyranix.db.materials.BESServerUserRightsDBBean;
import de.cyranix.db.materials.BESSqlServerUserRightsDBBean;
import de.cyranix.db.materials.HostUserRightsDBBean;
import de.cyranix.db.materials.SQLServerRightsDBBean;
import de.cyranix.db.materials.identifier.BESSqlServerIdentifier;
import de.cyranix.materials.User;
import de.cyranix.materials.UserGroup;
import de.cyranix.materials.mail.MailServerUserRights;

import java.util.Map;

public interface UserService {
	public void addGroup(UserGroup group) throws UserServiceException;

	public void updateGroup(UserGroup group) throws UserServiceException;

	public void deleteGroup(Long id) throws UserServiceException;

	/**
	 * Membership is set and removed through user and group ids rather than through entity objects.
	 */
	public void addUser2Group(Long userId, Long groupId)
			throws UserServiceException;

	public void deleteUserFromGroup(Long userId, Long groupId)
			throws UserServiceException;

	public UserGroup getGroupById(Long id) throws UserServiceException,
			ItemNotFoundException;

	public UserGroup[] getGroups() throws UserServiceException;

	public UserGroup[] getGroupsForUser(Long userId)
			throws UserServiceException;

	public void updateBESServerRights(BESServerRightsDBBean rights)
			throws UserServiceException;
	
	public BESServerRightsDBBean[] getBESServerRightsForGroup(Long groupId) throws UserServiceException;
	
	public void addSQLServerRights(SQLServerRightsDBBean rights)
			throws UserServiceException;
	
	public void updateSQLServerRights(SQLServerRightsDBBean rights) throws UserServiceException;

	public void deleteSQLServerRights(Long id) throws UserServiceException;

	/**
	 * Identified by the pair of group id and server id rather than by the rights record's own id,
	 * which deleteSQLServerRights takes instead.
	 */
	public SQLServerRightsDBBean getSQLServerRights(Long groupId, Long serverId)
			throws UserServiceException, ItemNotFoundException;

	/**
	 * Returns one group's SQL server rights, indexed by BESSqlServerIdentifier.
	 */
	public Map<BESSqlServerIdentifier, SQLServerRightsDBBean> getSQLServerRightsMap(
			Long groupId) throws UserServiceException;

	public void addUser(User user) throws UserServiceException;

	public void updateUser(User user) throws UserServiceException;

	public void deleteUser(Long id) throws UserServiceException;

	/**
	 * The two overloads look a user up by login name or by numeric id.
	 */
	public User getUser(String loginName) throws UserServiceException,
			ItemNotFoundException;

	public User getUser(Long id) throws UserServiceException,
			ItemNotFoundException;

	public User[] getUserList() throws UserServiceException;
	
	public User[] getAdmins() throws UserServiceException;
	
	public User[] getUsersForGroup(Long groupId) throws UserServiceException;

	public User[] getAvailableUsersForGroup(Long groupId)
			throws UserServiceException;

	public User[] getNotifyUsersForHostId(Long hostId)
			throws UserServiceException;
	
	/**
	 * BES notification recipients are resolved per pair of BES server id and BES SQL server id,
	 * and getBESServerUserRights takes the same pair.
	 */
	public User[] getNotifyUsersForBES(Long besServerId, Long besSqlServerId)
			throws UserServiceException;

	public User[] getNotifyUsersForMail(Long serverId)
			throws UserServiceException;

	public User[] getNotifyUsersForAllBES() throws UserServiceException;

	public BESServerUserRightsDBBean getBESServerUserRights(Long userId,
			Long besServerId, Long besSqlServerId) throws UserServiceException;

	/**
	 * Per-user rights lookups take a user id plus the target's id and, unlike the group-level
	 * getters, declare no ItemNotFoundException.
	 */
	public BESSqlServerUserRightsDBBean getSQLServerUserRights(Long userId,
			Long besSqlServerId) throws UserServiceException;

	public MailServerUserRights getMailServerUserRights(Long userId, Long serverId)
			throws UserServiceException;

	public HostUserRightsDBBean getHostUserRights(Long userId, Long hostId)
			throws UserServiceException;
}
