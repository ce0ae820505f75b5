/*
 * Licensed LCS server service that extends the restricted implementation. It replaces the refused
 * addServer with a real insert through addObject and the fixed UNKNOWN status with a live lookup,
 * while deletion, listing and permissions are inherited unchanged. getServerStatus resolves
 * HostService from the registry, fetches the server's host, and combines the host status with that
 * of the services passing an LCSHostServiceFilter.
 */
package de.cyranix.services.impl.lcs;

import com.drarivel.hibernate.services.impl.DatabaseService;
import com.drarivel.serviceregistry.ServiceRegistry;

import de.cyranix.domainvalues.HostStatus;
import de.cyranix.materials.HostDBBean;
import de.cyranix.materials.lcs.LCSServer;
import de.cyranix.services.ItemNotFoundException;
import de.cyranix.services.host.HostService;
import de.cyranix.services.lcs.LCSHostServiceFilter;
import de.cyranix.services.lcs.LCSServerService;
import de.cyranix.services.lcs.LCSServerServiceException;

import org.hibernate.Session;

class LCSServerServiceImpl extends LCSServerServiceRestrictedImpl implements LCSServerService
{
   private ServiceRegistry registry;

   LCSServerServiceImpl(DatabaseService dbService, ServiceRegistry registry)
   {
      super(dbService, registry);
      this.registry = registry;
   }

   @Override
   public void addServer(LCSServer lcsServer) throws LCSServerServiceException
   {
      addObject(lcsServer);
   }

   @Override
   public HostStatus getServerStatus(final LCSServer server) throws LCSServerServiceException
   {
      return new SessionWrapper<HostStatus>(this)
      {
         @Override
         protected HostStatus doWork(Session session)
         {
            HostService hostService = registry.getService(HostService.class);
            // GOOD is only an initial value; both assignments below replace it, and a missing host
            // throws instead of returning it.
            HostStatus status = HostStatus.GOOD;

            try
            {
               HostDBBean host = hostService.getHost(server.getHost().getId());

               status = hostService.getHostStatus(host);
               status = HostStatus.min(status, hostService.getServicesStatus(host, new LCSHostServiceFilter()));
            }
            catch (ItemNotFoundException e)
            {
               // The ItemNotFoundException from getHost is wrapped with its cause, so callers see
               // an LCSServerServiceException.
               throw new LCSServerServiceException("could not get host status", e);
            }

            return status;
         }
      }.work();
   }
}
