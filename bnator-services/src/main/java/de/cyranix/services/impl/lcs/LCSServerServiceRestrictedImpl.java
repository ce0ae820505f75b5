/*
 * Restricted LCS server service, built when the LCS add-on is not licensed. Servers can be listed
 * and deleted, while adding fails and status is always UNKNOWN. Storage goes through
 * ServerServiceImpl's deleteObject and getObjects with LCSServer as the entity type. deleteServer
 * and getServers are final, so the licensed subclass shares them as is.
 */
package de.cyranix.services.impl.lcs;

import com.drarivel.hibernate.services.impl.DatabaseService;
import com.drarivel.serviceregistry.ServiceRegistry;

import de.cyranix.domainvalues.HostStatus;
import de.cyranix.materials.lcs.LCSPermissions;
import de.cyranix.materials.lcs.LCSServer;
import de.cyranix.services.impl.ServerServiceImpl;
import de.cyranix.services.lcs.LCSServerService;
import de.cyranix.services.lcs.LCSServerServiceException;

import java.util.List;

class LCSServerServiceRestrictedImpl extends ServerServiceImpl<LCSServer, Integer, LCSPermissions> implements
      LCSServerService
{
   LCSServerServiceRestrictedImpl(DatabaseService dbService, ServiceRegistry serviceRegistry)
   {
      super(dbService, LCSServer.class, serviceRegistry);
   }

   public void addServer(LCSServer lcsServer) throws LCSServerServiceException
   {
      // Throws an unchecked RuntimeException, not the declared LCSServerServiceException, so
      // callers that catch only the latter will not intercept it.
      throw new RuntimeException("not licensed");
   }

   public final void deleteServer(LCSServer lcsServer) throws LCSServerServiceException
   {
      deleteObject(lcsServer);
   }

   public final LCSServer[] getServers() throws LCSServerServiceException
   {
      List<LCSServer> result = getObjects();
      return result.toArray(new LCSServer[result.size()]);
   }

   public HostStatus getServerStatus(LCSServer server) throws LCSServerServiceException
   {
      return HostStatus.UNKNOWN;
   }

   @Override
   public LCSPermissions newPermissions()
   {
      return new LCSPermissions();
   }
}
