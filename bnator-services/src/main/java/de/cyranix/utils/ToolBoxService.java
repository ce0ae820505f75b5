/*
 * Keeps one process-wide ToolBoxService, created by initialize and fetched with getInstance, whose
 * main job is merging one host into another. replaceHostIdOnAllServers runs the merge inside a
 * PersistenceWrapper. It moves BES, BES SQL, MDS, router, IM and mail servers, plus the servers of
 * each service in SERVER_SERVICES, from the old host to the new one, and Domino-backed BES and
 * mail servers get a Domino server on the new host. Only then is the old host deleted and the
 * merge logged. Every service comes from the registry given to initialize.
 */
package de.cyranix.utils;

import com.drarivel.bnator.domainvalues.BESMailStoreType;
import com.drarivel.hibernate.utils.PersistenceWrapper;
import com.drarivel.serviceregistry.ServiceRegistry;

import de.cyranix.materials.BESSqlServerDBBean;
import de.cyranix.materials.HostDBBean;
import de.cyranix.materials.IMServerDBBean;
import de.cyranix.materials.RouterDBBean;
import de.cyranix.materials.Server;
import de.cyranix.materials.bes.BESServerDBBean;
import de.cyranix.materials.bes.MDSServerDBBean;
import de.cyranix.materials.domino.DominoServer;
import de.cyranix.materials.mail.DominoMailServer;
import de.cyranix.materials.mail.ExchangeServer;
import de.cyranix.materials.mail.GroupWiseServer;
import de.cyranix.materials.mail.MailServer;
import de.cyranix.materials.mail.MailServerVisitor;
import de.cyranix.services.ItemNotFoundException;
import de.cyranix.services.OtherServerService;
import de.cyranix.services.ServerService;
import de.cyranix.services.bes.BESService;
import de.cyranix.services.bes.IMServerService;
import de.cyranix.services.bes.MDSService;
import de.cyranix.services.bes.RouterService;
import de.cyranix.services.domino.DominoServerService;
import de.cyranix.services.host.HostService;
import de.cyranix.services.idokorro.IdokorroServerService;
import de.cyranix.services.iqsuite.IQSuiteServerService;
import de.cyranix.services.lcs.LCSServerService;
import de.cyranix.services.mail.MailServerService;
import de.cyranix.services.paperiq.PaperIQServerService;

import java.util.List;

import org.apache.log4j.Logger;

/**
 * Useful services which do not belong to any specific service.
 */
public class ToolBoxService {
    private final Logger logger = Logger.getLogger(ToolBoxService.class);
    /**
     * initialize sets this field and destroy clears it. initialize asserts the field is unset, so
     * with assertions on, a second initialize needs a destroy first.
     */
    private static ToolBoxService instance;
    private ServiceRegistry registry;
    
    /**
     * You need to call initialize for creating the service.
     * @param aRegistry The service registry where the ToolBoxService gets all services it needs.
     */
    public static void initialize(ServiceRegistry aRegistry) {
        assert (instance == null);
        instance = new ToolBoxService(aRegistry);
    }
    
    public static ToolBoxService getInstance() {
        assert (instance != null);
        return instance;
    }
    
    /**
     * Use initialize!
     */
    private ToolBoxService(ServiceRegistry aRegistry) {
        registry = aRegistry;
    }

    public void destroy() {
        // This only clears the static reference, so initialize may run again; until then
        // getInstance fails its assertion.
        instance = null;
    }
    
    /**
     * Merges host oldId into newId. An ItemNotFoundException from the merge is swallowed, so the
     * call returns normally and the merge stops wherever the exception was thrown.
     */
    public void replaceHostIdOnAllServers(final Long oldId, final Long newId) {
        new PersistenceWrapper<Void>() {
            protected Void doWork() {
                try {
                    doReplaceHostIdOnAllServers(oldId, newId);
                } catch (ItemNotFoundException e) {
                }
                return null;
            }
        }.work(registry);
    }
    
    /**
     * updateServers moves the servers of these services generically, so adding a ServerService
     * class here includes its servers in every host merge. The raw Class array needs the unchecked
     * cast to fit the generic element type.
     */
    @SuppressWarnings("unchecked")
    private final static Class<ServerService<?, ?, ?>>[] SERVER_SERVICES = new Class[] {
        OtherServerService.class,
        IdokorroServerService.class,
        IQSuiteServerService.class,
        LCSServerService.class,
        PaperIQServerService.class};
    
    private void doReplaceHostIdOnAllServers(final Long oldId, final Long newId)
    throws ItemNotFoundException {
        final BESService besService = registry.getService(BESService.class);
        final MDSService mdsService = registry.getService(MDSService.class);
        final MailServerService mailService = registry.getService(MailServerService.class);
        final HostService hostService = registry.getService(HostService.class);
        final RouterService routerService = registry.getService(RouterService.class);
        final IMServerService imServerService = registry.getService(IMServerService.class);
        final DominoServerService dominoServerService = registry.getService(DominoServerService.class);

        
        // Both hosts are loaded first because the old one is deleted at the end, and its name and
        // IP are still needed for the log line.
        final HostDBBean oldHost = hostService.getHost(oldId);
        final HostDBBean newHost = hostService.getHost(newId);
        
        // move BES servers until none is left on the old host
        while (true) {
            try {
                // Each pass fetches one server, and the loop ends only when this lookup throws
                // ItemNotFoundException. It therefore relies on each update taking the found
                // server off oldId.
                BESServerDBBean besserver = besService.getBESServerByHostId(oldId);
                
                besserver.setHost(newHost);
                
                // mail store type 2 is backed by a Domino server on the host
                if(besserver.getMailStoreType() == BESMailStoreType.TYPE_DOMINO)
                {
                  // The Domino server on the new host is fetched or created, and its id replaces
                  // the BES server's Domino link.
                  DominoServer dominoServer = dominoServerService.getOrCreateServersByHost(newHost);
                  besserver.setDominoServerId(dominoServer.getId());
                }
                
                besService.updateBESServer(besserver);
            } catch(ItemNotFoundException i) {
                break;
            }
        }
        
        // These kinds come back as arrays and are moved by id (setHostId) or by bean (setHost),
        // and each is saved through its own service.
        BESSqlServerDBBean[] bessqlserver = besService.getBESSqlServersByHostId(oldId);
        
        for (int i=0; i<bessqlserver.length; i++) {
            BESSqlServerDBBean bean = bessqlserver[i];
            
            bean.setHostId(newId);
            
            besService.updateBESSqlServer(bean);
        }
        
        MDSServerDBBean[] mdsservers = mdsService.getMDSServers(oldId);
        
        for (int i=0; i<mdsservers.length; i++) {
            MDSServerDBBean mdsserver = mdsservers[i];
            
            mdsserver.setHost(newHost);
            
            mdsService.updateObject(mdsserver);
        }
        
        RouterDBBean[] routers = routerService.getRoutersByHostId(oldId);
        
        for (int i=0; i<routers.length; i++) {
            RouterDBBean router = routers[i];
            
            router.setHostId(newId);
            
            routerService.updateRouter(router);
        }
        
        IMServerDBBean[] imServers = imServerService.getIMServersByHostId(oldId);
        
        for (int i=0; i<imServers.length; i++) {
            IMServerDBBean imServer = imServers[i];
            
            imServer.setHostId(newId);
            
            imServerService.updateIMServer(imServer);
        }
        
        // Mail servers move in their own PersistenceWrapper. The visitor gives only
        // DominoMailServer extra work, linking it to a Domino server on the new host, while the
        // other kinds just keep the new host.
        new PersistenceWrapper<Void>() {
          
          protected Void doWork() {
          List<MailServer> mailServers = mailService.getMailServersByHostId(oldId);
          
          for (MailServer mailServer : mailServers) {
              mailServer.setHost(newHost);
              mailService.updateMailServer(mailServer);
              
              mailServer.accept(new MailServerVisitor<Void>() {
                  public Void visit(MailServer aMailServer) {
                      return null;
                  }

                  public Void visit(ExchangeServer aMailServer) {
                      return null;
                  }
                  
                  public Void visit(DominoMailServer aMailServer) {
                      DominoServer dominoServer = dominoServerService.getOrCreateServersByHost(newHost);
                      aMailServer.setDominoServer(dominoServer);
                      return null;
                  }
                  
                  public Void visit(GroupWiseServer aMailServer) {
                      return null;
                  }
                  
              });
          }
          return null;
          }
          }.work(registry);
        
        new PersistenceWrapper<Void>() {
            protected Void doWork() {
                // Each class in SERVER_SERVICES is resolved through the registry and handed to
                // updateServers with both host beans.
                for (Class<ServerService<?, ?, ?>> serverServiceIface: SERVER_SERVICES) {
                    ServerService<?, ?, ?> serverService = registry.getService(serverServiceIface);
                    updateServers(serverService, oldHost, newHost);
                }
                return null;
            }
        }.work(registry);
        
        // Deletion comes last, after all the server kinds above have been moved to the new host.
        hostService.deleteHost(oldId);
        
        logger.info("hosts have been merged: (" + oldHost.getHost() + "/" + oldHost.getIp() + " -> " + newHost.getHost() + "/" + newHost.getIp() + ")");
    }
    
    /**
     * Moves each server that serverService lists for oldHost to newHost and saves it through the
     * same service; S ties the server type to what that service returns and accepts.
     */
    @SuppressWarnings("unchecked")
    private<T extends ServerService<S, ?, ?>, S extends Server<?, ?>> void updateServers(T serverService, HostDBBean oldHost, HostDBBean newHost) {
        List<S> servers = serverService.getServers(oldHost);
        for (S server: servers) {
            server.setHost(newHost);
            serverService.updateObject(server);
        }
    }
}
