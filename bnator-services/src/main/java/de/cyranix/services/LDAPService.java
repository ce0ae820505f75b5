package de.cyranix.services;

import com.drarivel.hibernate.services.ObjectService;

import de.cyranix.materials.LDAPHostDBBean;

/**
 * Hosts are persisted objects identified by Long ids, and the generic lookups come from
 * ObjectService.
 */
public interface LDAPService extends ObjectService<LDAPHostDBBean, Long>{

	/**
	 * adds an LDAPHost
	 * 
	 * @param name
	 *            host name or ip address
	 * @param port
	 *            port number to connect
	 * @param searchRootDn
	 *            full entryDN to search in
	 * @param rootDn
	 *            used to authenticate to ldap
	 * @param password used to authenticate to ldap
	 * @param domain
	 *            which the host belongs to
	 * @param type
	 *            the type of the host
	 * @throws LDAPServiceException
	 *             if the host couldn't get added
	 */
	public abstract void addLDAPHost(String name, int port, String searchRootDn, String rootDn, String password,
			String domain, LDAPHostDBBean.Type type) throws LDAPServiceException;

	/**
	 * updates an LDAPHost
	 * 
	 * @param host
	 *            the LDAPHost to update
	 * @throws LDAPServiceException
	 *             if the host couldn't get updated
	 */
	public abstract void updateLDAPHost(LDAPHostDBBean host) throws LDAPServiceException;

	/**
	 * deletes an LDAPHost
	 * 
	 * @param hostId
	 *            the id of the host to delete
	 * @throws LDAPServiceException
	 *             if the host couldn't get deleted
	 */
	public abstract void deleteLDAPHost(Long hostId) throws LDAPServiceException;

	/**
	 * retrieves the LDAPHost with the given id
	 * 
	 * @param hostId
	 * @return the LDAPHost
	 * @throws LDAPServiceException
	 *             if the host couldn't get retrieved
	 * @throws ItemNotFoundException if no host could get found by given id
	 */
	public abstract LDAPHostDBBean getLDAPHost(Long hostId) throws LDAPServiceException,
			ItemNotFoundException;

	/**
	 * retrieves a list of all LDAPHostBeans
	 * 
	 * @return list of LDAPHostBeans
	 * @throws LDAPServiceException
	 *             if the hosts couldn't get retrieved
	 */
	public abstract LDAPHostDBBean[] getLDAPHosts() throws LDAPServiceException;
	
	/**
	 * retrieves a list of all LDAPHostBeans of the given type
	 * 
	 * @param type
	 * @return list of LDAPHostBeans
	 * @throws LDAPServiceException
	 *             if the hosts couldn't get retrieved
	 */
	public abstract LDAPHostDBBean[] getLDAPHostsWithDomain(LDAPHostDBBean.Type type) throws LDAPServiceException;
	
	/**
	 * retrieves the LDAPHost with the given domain
	 * 
	 * @param domain
	 * @return the LDAPHost
	 * @throws ItemNotFoundException if no host could get found by given domain
	 */
	public abstract LDAPHostDBBean getLDAPHost(String domain) throws ItemNotFoundException;

}
