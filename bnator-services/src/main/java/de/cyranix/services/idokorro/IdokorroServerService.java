package de.cyranix.services.idokorro;

import de.cyranix.domainvalues.HostStatus;
import de.cyranix.materials.idokorro.IdokorroLogEntry;
import de.cyranix.materials.idokorro.IdokorroManagedHost;
import de.cyranix.materials.idokorro.IdokorroPermissions;
import de.cyranix.materials.idokorro.IdokorroServer;
import de.cyranix.materials.idokorro.IdokorroUser;
import de.cyranix.services.ServerService;

import java.util.List;

/**
 * Idokorro server access on top of the generic ServerService, keyed by Integer with
 * IdokorroPermissions.
 */
public interface IdokorroServerService extends ServerService<IdokorroServer, Integer, IdokorroPermissions> {

	/**
	 * Legt einen neuen Server an
	 * 
	 * @param server
	 *            neuer Server
	 * @throws IdokorroServerServiceException
	 *             wenn ein unerwarteter Fehler auftrat
	 */
	public void addServer(IdokorroServer server) throws IdokorroServerServiceException;

	/**
	 * Löscht einen Server
	 * 
	 * @param server
	 *            zu löschender Server
	 * @throws IdokorroServerServiceException
	 *             wenn ein unerwarteter Fehler auftrat
	 */
	public void deleteServer(IdokorroServer server) throws IdokorroServerServiceException;

	/**
	 * Liefert den Server mit bestimmter Id zurück
	 * 
	 * @param id
	 *            id des zu suchen Servers
	 * @return gefundener Server
	 * @throws IdokorroServerServiceException
	 *             wenn ein unerwarteter Fehler auftrat
	 */
	public IdokorroServer getServer(String id) throws IdokorroServerServiceException;

	public IdokorroServer getServer(int id) throws IdokorroServerServiceException;

	/**
	 * Liefert alle Server zurück
	 * 
	 * @return Array mit Servern
	 * @throws IdokorroServerServiceException
	 *             wenn ein unerwarteter Fehler auftrat
	 */
	public IdokorroServer[] getServers() throws IdokorroServerServiceException;

	/**
	 * Liefert den Status eines Servers
	 * 
	 * @param server
	 *            server, von dem Status geholt werden soll
	 * @return zum Server gehörender Status
	 * @throws IdokorroServerServiceException
	 *             wenn ein unerwarteter Fehler auftrat
	 */
	public HostStatus getServerStatus(IdokorroServer server) throws IdokorroServerServiceException;

	/**
	 * Count of managed hosts for one server, for use alongside the paged getManagedHosts.
	 */
	public int getManagedHostsCount(IdokorroServer server);

	public int getUsersCount(IdokorroServer server);

	/**
	 * Paged list: first is the zero-based offset, limit the page size and order an ordering
	 * expression.
	 */
	public List<IdokorroManagedHost> getManagedHosts(IdokorroServer server, int first, int limit, String order);

	public List<IdokorroUser> getUsers(IdokorroServer server, int first, int limit, String order);

	/**
	 * Paged log entries with the same first, limit and order meaning as the other list methods.
	 */
	public List<IdokorroLogEntry> getLogs(IdokorroServer server, int first, int limit, String order);
}
