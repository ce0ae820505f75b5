/*
 * Builds the service implementations for the registry, each keyed by the interface it is looked up
 * under. DatabaseService is the only declared dependency and is read from the registry first. It
 * is handed to the services that query the database. Services that need other services get the
 * registry itself, and TrafficPushServiceImpl, for one, looks its collaborators up only when it
 * runs.
 */
package de.cyranix.services.impl;

import com.drarivel.hibernate.services.impl.DatabaseService;
import com.drarivel.serviceregistry.ServiceFactory;
import com.drarivel.serviceregistry.ServiceRegistry;

import de.cyranix.services.ConfigService;
import de.cyranix.services.EMailService;
import de.cyranix.services.LDAPService;
import de.cyranix.services.ModuleService;
import de.cyranix.services.NotificationService;
import de.cyranix.services.OtherServerService;
import de.cyranix.services.PermissionService;
import de.cyranix.services.TrafficPushService;
import de.cyranix.services.UpdateService;
import de.cyranix.services.UserService;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;

public class ServicesFactory implements ServiceFactory
{
  public Collection<Class<?>> getDependantServices()
  {
    // Declaring DatabaseService here is what lets buildServices read it from the registry.
    return Arrays.asList(new Class<?>[]{DatabaseService.class});
  }

  public Map<Class<?>,?> buildServices(ServiceRegistry serviceRegistry, Map<String,?> config)
  {
    DatabaseService dbService = serviceRegistry.getService(DatabaseService.class);

    // Each interface maps to exactly one new instance; a second put for the same key would replace
    // the first.
    Map<Class<?>, Object> services = new HashMap<Class<?>, Object>();
    // The core pool size follows the processor count, so a four-core machine gets four threads.
    services.put(ScheduledExecutorService.class, new ScheduledThreadPoolExecutor(Runtime.getRuntime().availableProcessors()));
    services.put(PermissionService.class, new PermissionServiceImpl(dbService));
    services.put(ConfigService.class, new ConfigServiceImpl(dbService));
    services.put(EMailService.class, new EMailServiceImpl(serviceRegistry));
    services.put(UserService.class, new UserServiceImpl(dbService));
    services.put(UpdateService.class, new UpdateServiceImpl(dbService, serviceRegistry));
    services.put(TrafficPushService.class, new TrafficPushServiceImpl(serviceRegistry));
    services.put(ModuleService.class, new ModuleServiceImpl(dbService));
    services.put(LDAPService.class, new LDAPServiceImpl(dbService));
    services.put(NotificationService.class, new NotificationServiceImpl(dbService));
    services.put(OtherServerService.class, new OtherServerServiceImpl(dbService, serviceRegistry));

    return services;
  }
}
