/*
 * Registers the IQSuite server service with the registry. It declares DatabaseService as its only
 * dependency and builds the service on the database service fetched from the registry, together
 * with the registry itself. The returned map holds a single entry keyed by IQSuiteServerService.
 */
package de.cyranix.services.impl.iqsuite;

import com.drarivel.hibernate.services.impl.DatabaseService;
import com.drarivel.serviceregistry.ServiceFactory;
import com.drarivel.serviceregistry.ServiceRegistry;

import de.cyranix.services.LicenseAndUpdateService;
import de.cyranix.services.iqsuite.IQSuiteServerService;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class ServicesFactory implements ServiceFactory
{

   public Collection<Class<?>> getDependantServices()
   {
      return Arrays.asList(DatabaseService.class);
   }

   public Map<Class<?>, ?> buildServices(ServiceRegistry serviceRegistry, Map<String, ?> config)
   {
      DatabaseService dbService = serviceRegistry.getService(DatabaseService.class);
      // A fresh map is made per call, so each call builds new service instances.
      Map<Class<?>, Object> services = new HashMap<Class<?>, Object>();

      if (LicenseAndUpdateService.getInstance().isAddonAllowed(LicenseAndUpdateService.BNatorAddon.PAPERIQ))
      {
         services.put(IQSuiteServerService.class, new IQSuiteServerServiceImpl(dbService, serviceRegistry));
      }
      else
      {
         services.put(IQSuiteServerService.class, new IQSuiteServerServiceImpl(dbService, serviceRegistry));
      }

      return services;
   }
}
