/*
 * Registers the LCS server service, declaring DatabaseService as its only dependency and returning
 * a map with one LCSServerService entry. The LCS add-on check is made on each buildServices call:
 * it picks the full LCSServerServiceImpl when the add-on is licensed and
 * LCSServerServiceRestrictedImpl otherwise. Both are built on the same database service and
 * registry.
 */
package de.cyranix.services.impl.lcs;

import com.drarivel.hibernate.services.impl.DatabaseService;
import com.drarivel.serviceregistry.ServiceFactory;
import com.drarivel.serviceregistry.ServiceRegistry;

import de.cyranix.services.LicenseAndUpdateService;
import de.cyranix.services.lcs.LCSServerService;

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

      if (LicenseAndUpdateService.getInstance().isAddonAllowed(LicenseAndUpdateService.BNatorAddon.LCS))
      {
         services.put(LCSServerService.class, new LCSServerServiceImpl(dbService, serviceRegistry));
      }
      else
      {
         services.put(LCSServerService.class, new LCSServerServiceRestrictedImpl(dbService, serviceRegistry));
      }

      return services;
   }
}
