/*
 * Reports the status of an IQSuite server. It looks up the server's host through the registry's
 * HostService and combines the host status with the status of that host's services that pass an
 * IQSuiteHostServiceFilter. Generic server storage and permissions come from ServerServiceImpl,
 * with IQSuitePermissions as the permission type.
 */
package de.cyranix.services.impl.iqsuite;

import com.drarivel.hibernate.services.impl.DatabaseService;
import com.drarivel.serviceregistry.ServiceRegistry;

import de.cyranix.domainvalues.HostStatus;
import de.cyranix.materials.HostDBBean;
import de.cyranix.materials.iqsuite.IQSuitePermissions;
import de.cyranix.materials.iqsuite.IQSuiteServer;
import de.cyranix.services.ItemNotFoundException;
import de.cyranix.services.host.HostService;
import de.cyranix.services.impl.ServerServiceImpl;
import de.cyranix.services.iqsuite.IQSuiteServerService;
import de.cyranix.services.iqsuite.IQSuiteServiceException;

import org.hibernate.Session;

class IQSuiteServerServiceImpl extends
      ServerServiceImpl<IQSuiteServer, Integer, IQSuitePermissions> implements IQSuiteServerService
{
   /**
    * Kept here as well because getServerStatus resolves HostService from the registry at call
    * time, not at construction.
    */
   private ServiceRegistry registry;

   IQSuiteServerServiceImpl(DatabaseService dbService, ServiceRegistry registry)
   {
      super(dbService, IQSuiteServer.class, registry);
      this.registry = registry;
   }

   public HostStatus getServerStatus(final IQSuiteServer server) throws IQSuiteServiceException
   {
      return new SessionWrapper<HostStatus>(this)
      {
         @Override
         protected HostStatus doWork(Session session)
         {
            HostService hostService = registry.getService(HostService.class);
            // UNKNOWN is only a starting value; it is overwritten unless getHost fails, and that
            // failure throws instead of returning.
            HostStatus status = HostStatus.UNKNOWN;

            try
            {
               HostDBBean host = hostService.getHost(server.getHost().getId());

               status = hostService.getHostStatus(host);
               // Folds in the status of only the host services that the IQSuite filter admits, via
               // HostStatus.min.
               status = HostStatus.min(status, hostService.getServicesStatus(host, new IQSuiteHostServiceFilter()));
            }
            catch (ItemNotFoundException e)
            {
               throw new IQSuiteServiceException("could not get host status", e);
            }

            return status;
         }
      }.work();
   }

   @Override
   public IQSuitePermissions newPermissions()
   {
      return new IQSuitePermissions();
   }
}
