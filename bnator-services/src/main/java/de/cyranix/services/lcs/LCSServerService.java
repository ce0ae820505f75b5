/*
 * Server service for LCS servers keyed by Integer ids, which adds adding, deleting and listing
 * servers and reading a server's HostStatus; each of these methods fails with
 * LCSServerServiceException.
 */
package de.cyranix.services.lcs;

import de.cyranix.domainvalues.HostStatus;
import de.cyranix.materials.lcs.LCSPermissions;
import de.cyranix.materials.lcs.LCSServer;
import de.cyranix.services.ServerService;

public interface LCSServerService extends ServerService<LCSServer, Integer, LCSPermissions> {

	public void addServer(LCSServer lcsServer) throws LCSServerServiceException;

	public void deleteServer(LCSServer lcsServer) throws LCSServerServiceException;

	public LCSServer[] getServers() throws LCSServerServiceException;

	public HostStatus getServerStatus(LCSServer lcsServer) throws LCSServerServiceException;

}
