/*
 * Service contract for Domino servers, built on the generic ServerService with Integer ids and
 * server permissions. It adds lookups of DIIOP-enabled servers and of tasks, paged and filtered
 * log access, log cleanup and a replication check.
 */
package de.cyranix.services.domino;

import de.cyranix.materials.HostDBBean;
import de.cyranix.materials.ServerPermissions;
import de.cyranix.materials.domino.DominoLogEntry;
import de.cyranix.materials.domino.DominoServer;
import de.cyranix.materials.domino.DominoTask;
import de.cyranix.services.ServerService;

import java.util.List;

/**
 * The Domino servers with their tasks, log entries and replication monitoring.
 */
public interface DominoServerService extends ServerService<DominoServer, Integer, ServerPermissions<DominoServer, Integer>> {

	public List<DominoServer> getDominoServersDIIOPEnabled() throws DominoServerServiceException;

	public DominoTask getDominoTask(int id) throws DominoServerServiceException;

	/**
	 * Returns a single DominoServer for the given host.
	 */
	public DominoServer getOrCreateServersByHost(HostDBBean host) throws DominoServerServiceException;

	/**
	 * This count takes the same server and filter as getLogs, so it can drive paging through
	 * getLogs by start and limit; these log methods declare no checked exception.
	 */
	public int getLogCount(DominoServer dominoServer, DominoLogFilter filter);

	public List<DominoLogEntry> getLogs(DominoServer dominoServer, int start, int limit, DominoLogFilter filter);

	public boolean hasDominoServers();

	/**
	 * Two int limits, one on entry age and one on entry count; this interface does not fix their
	 * units.
	 */
	public void cleanLogEntries(DominoServer server, int maxLogEntryAge, int maxLogEntryCount);

	public boolean hasReplicationMonitoring(DominoServer dominoServer);

}
