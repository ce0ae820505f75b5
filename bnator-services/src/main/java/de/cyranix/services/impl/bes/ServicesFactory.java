/*
 * Builds the BES service implementations for a service registry and returns them keyed by the
 * interface each one implements. The only service requested beforehand is DatabaseService, which
 * buildServices looks up from the registry and passes to each implementation needing database
 * access. Some implementations also receive the registry itself, and two receive only the
 * registry.
 */
package de.cyranix.services.impl.bes;

import com.drarivel.hibernate.services.impl.DatabaseService;
import com.drarivel.serviceregistry.ServiceFactory;
import com.drarivel.serviceregistry.ServiceRegistry;

import de.cyranix.services.bes.BESComplianceLogEntryService;
import de.cyranix.services.bes.BESGroupService;
import de.cyranix.services.bes.BESServerService;
import de.cyranix.services.bes.BESService;
import de.cyranix.services.bes.BESUserAdminClient;
import de.cyranix.services.bes.BESUserService;
import de.cyranix.services.bes.ChannelPushService;
import de.cyranix.services.bes.HangingThreadsService;
import de.cyranix.services.bes.IMServerService;
import de.cyranix.services.bes.ITPolicyService;
import de.cyranix.services.bes.LogService;
import de.cyranix.services.bes.MDSService;
import de.cyranix.services.bes.MailRoundTripService;
import de.cyranix.services.bes.MessageTrackingService;
import de.cyranix.services.bes.RouterService;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class ServicesFactory implements ServiceFactory
{
  /**
   * Names DatabaseService as the single service this factory needs before buildServices looks it
   * up.
   */
  public Collection<Class<?>> getDependantServices()
  {
    return Arrays.asList(
        new Class<?>[] {
            DatabaseService.class });
  }

  public Map<Class<?>,?> buildServices(ServiceRegistry serviceRegistry, Map<String,?> config)
  {
    DatabaseService dbService = serviceRegistry.getService(DatabaseService.class);

    // Keys are the service interfaces and values are new implementations; each call creates fresh
    // instances, so a second call yields different objects for the same fifteen keys.
    Map<Class<?>,Object> services = new HashMap<Class<?>,Object>();
    services.put(BESService.class, new BESServiceImpl(dbService, serviceRegistry));
    services.put(BESServerService.class, new BESServerServiceImpl(dbService, serviceRegistry));
    services.put(BESUserService.class, new BESUserServiceImpl(dbService, serviceRegistry));
    services.put(MDSService.class, new MDSServiceImpl(dbService));
    services.put(IMServerService.class, new IMServerServiceImpl(dbService));
    services.put(ITPolicyService.class, new ITPolicyServiceImpl(dbService, serviceRegistry));
    services.put(RouterService.class, new RouterServiceImpl(dbService));
    services.put(HangingThreadsService.class, new HangingThreadsServiceImpl(dbService));
    services.put(BESGroupService.class, new BESGroupServiceImpl(dbService, serviceRegistry));
    services.put(LogService.class, new LogServiceImpl(dbService));
    services.put(MessageTrackingService.class, new MessageTrackingServiceImpl(dbService));
    services.put(MailRoundTripService.class, new MailRoundTripServiceImpl(dbService));
    // These two are built from the registry alone and receive no DatabaseService.
    services.put(ChannelPushService.class, new ChannelPushServiceImpl(serviceRegistry));
    services.put(BESUserAdminClient.class, new BESUserAdminClientImpl(serviceRegistry));
    services.put(BESComplianceLogEntryService.class, new BESComplianceLogEntryServiceImpl(dbService, serviceRegistry));
    return services;
  }

}
