/*
 * Declares access to per-user device data of BES users: service books, installed applications and
 * modules, and phone, SMS and PIN log entries, plus out-of-coverage status and parsing of a
 * composite user Id from a string. Service books, applications and modules are keyed by SQL server
 * id followed by user id, and each has a count method next to its getter. Log entries are keyed by
 * the user bean and offered as a full list, a paged list with firstResult and maxResults, a count,
 * and a single entry by uid.
 */
package de.cyranix.services.bes;

import de.cyranix.db.materials.BBInstalledModule;
import de.cyranix.db.materials.ServiceBook;
import de.cyranix.domainvalues.HostStatus;
import de.cyranix.materials.bes.BBApplication;
import de.cyranix.materials.bes.BESPINLogEntry;
import de.cyranix.materials.bes.BESPhoneLogEntry;
import de.cyranix.materials.bes.BESSMSLogEntry;
import de.cyranix.materials.bes.BESUserDBBean;

import java.util.List;

public interface BESUserService {

	public void addServiceBook(ServiceBook serviceBook) throws BESUserServiceException;

	public void updateServiceBook(ServiceBook serviceBook) throws BESUserServiceException;

	public void deleteServiceBook(Long serviceBookId) throws BESUserServiceException;

	/**
	 * The SQL server id comes first here, the reverse of BESService.getBESUser(besUserId,
	 * besSqlServerId); both are Long, so swapped arguments still compile.
	 */
	public ServiceBook[] getServiceBooks(Long besSqlServerId, Long besUserId) throws BESUserServiceException;

	/**
	 * Count methods match the getter for the same SQL server and user ids, usable for paging.
	 */
	public int getServiceBookCount(Long besSqlServerId, Long besUserId) throws BESUserServiceException;

	// BB Applications

	public void addInstalledBBApplication(BBApplication bbApplication) throws BESUserServiceException;

	public void updateBBApplication(BBApplication bbApplication) throws BESUserServiceException;

	public void deleteBBApplication(Long bbApplicationId) throws BESUserServiceException;

	/**
	 * Deletes by name within one user, identified by SQL server and user id.
	 */
	public void deleteBBApplication(Long besSqlServerId, Long besUserId, String name) throws BESUserServiceException;

	public BBApplication[] getBBApplications(Long besSqlServerId, Long besUserId) throws BESUserServiceException;

	public int getBBApplicationCount(Long besSqlServerId, Long besUserId) throws BESUserServiceException;

	/**
	 * Takes no user key, so the names are not limited to one user.
	 */
	public String[] getNonRimApplicationNames() throws BESUserServiceException;

	// BB Modules

	public void addInstalledBBModule(BBInstalledModule bbModule) throws BESUserServiceException;

	public void updateBBModule(BBInstalledModule bbModule) throws BESUserServiceException;

	public void deleteBBModule(Long bbModuleId) throws BESUserServiceException;

	public BBInstalledModule[] getBBModules(Long besSqlServerId, Long besUserId) throws BESUserServiceException;

	public int getBBModuleCount(Long besSqlServerId, Long besUserId) throws BESUserServiceException;

	public List<BESPhoneLogEntry> getBESUserPhoneLogEntries(BESUserDBBean besUser);

	/**
	 * Paged variant: firstResult and maxResults pick the window, and getBESUserPhoneLogEntryCount
	 * gives the total for the same user.
	 */
	public List<BESPhoneLogEntry> getBESUserPhoneLogEntries(BESUserDBBean besUser, int firstResult, int maxResults);

	public int getBESUserPhoneLogEntryCount(BESUserDBBean besUser);

	/**
	 * uid selects one phone log entry for the user.
	 */
	public BESPhoneLogEntry getBESUserPhoneLogEntry(BESUserDBBean besUser, String uid);

	public List<BESSMSLogEntry> getBESUserSMSLogEntries(BESUserDBBean besUser);

	public List<BESSMSLogEntry> getBESUserSMSLogEntries(BESUserDBBean besUser, int firstResult, int maxResults);

	public int getBESUserSMSLogEntryCount(BESUserDBBean besUser);

	public BESSMSLogEntry getBESUserSMSLogEntry(BESUserDBBean besUser, String uid);

	public List<BESPINLogEntry> getBESUserPINLogEntries(BESUserDBBean besUser);

	public List<BESPINLogEntry> getBESUserPINLogEntries(BESUserDBBean besUser, int firstResult, int maxResults);

	public int getBESUserPINLogEntryCount(BESUserDBBean besUser);

	/**
	 * Single PIN log entry selected by its uid.
	 */
	public BESPINLogEntry getBESUserPINLogEntry(BESUserDBBean besUser, String uid);

	/**
	 * Like the log-entry methods, declares no checked exception, unlike the
	 * BESUserServiceException methods above.
	 */
	public HostStatus getOutOfCoverageStatus(BESUserDBBean user);

	public BESUserDBBean.Id parseId(String identifier);
	
}
