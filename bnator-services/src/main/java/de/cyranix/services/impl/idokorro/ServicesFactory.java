/*
 * Registers the Idokorro services with the service registry. It declares DatabaseService as its
 * only dependency, fetches it in buildServices, and returns a map from each service interface to
 * the instance built on it. Only the server service depends on licensing; the user, managed-host
 * and log-entry services are always the unrestricted implementations.
 */
package de.cyranix.services.impl.idokorro;

import com.drarivel.hibernate.services.impl.DatabaseService;
import com.drarivel.serviceregistry.ServiceFactory;
import com.drarivel.serviceregistry.ServiceRegistry;

import de.cyranix.services.LicenseAndUpdateService;
import de.cyranix.services.idokorro.IdokorroLogEntryService;
import de.cyranix.services.idokorro.IdokorroManagedHostService;
import de.cyranix.services.idokorro.IdokorroServerService;
import de.cyranix.services.idokorro.IdokorroUserService;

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
      Map<Class<?>, Object> services = new HashMap<Class<?>, Object>();
      // The ROVEMOBILEADMIN add-on check is made once per buildServices call, and the server
      // implementation it picks is the instance stored in the returned map.
      if (LicenseAndUpdateService.getInstance().isAddonAllowed(LicenseAndUpdateService.BNatorAddon.ROVEMOBILEADMIN))
      {
         services.put(IdokorroServerService.class, new IdokorroServerServiceImpl(dbService, serviceRegistry));
      }
      else
      {
         services.put(IdokorroServerService.class, new IdokorroServerServiceRestrictedImpl(dbService, serviceRegistry));
      }
      services.put(IdokorroUserService.class, new IdokorroUserServiceImpl(dbService));
      services.put(IdokorroManagedHostService.class, new IdokorroManagedHostServiceImpl(dbService));
      services.put(IdokorroLogEntryService.class, new IdokorroLogEntryServiceImpl(dbService));

      return services;
   }
}
