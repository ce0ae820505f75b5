/*
 * Serves the admin page for editing one host. It loads the host named by the id parameter and runs
 * at most one update action, picked by the first matching request parameter. It then fills an
 * EditHostBean with sorted related data for /admin/edithost.jsp. The search action instead writes
 * an XML list of matching BESUserDBBean entries straight to the response and returns. Update
 * helpers compare submitted values with stored ones, save them, and call incAgentConfigVersion
 * when a setting the agent reads has changed. execute records the host's version before the
 * action; if it differs afterwards, an AgentConfigMessage is sent to the host's agent once the
 * transaction commits.
 */
package de.cyranix.web.modules.admin.hosts;

import com.drarivel.hibernate.services.PersistenceService;
import com.drarivel.serviceregistry.ServiceException;
import com.drarivel.serviceregistry.ServiceRegistry;

import de.cyranix.comm.Message;
import de.cyranix.comm.MessageClient;
import de.cyranix.comm.Response;
import de.cyranix.comm.ResponseListener;
import de.cyranix.comm.agent.AgentConfigMessage;
import de.cyranix.materials.BESSqlServerDBBean;
import de.cyranix.materials.HostDBBean;
import de.cyranix.materials.ModuleConfig;
import de.cyranix.materials.bes.BESServerDBBean;
import de.cyranix.materials.bes.BESUserDBBean;
import de.cyranix.materials.domino.DominoReplicationMonitoring;
import de.cyranix.materials.domino.DominoReplicationTarget;
import de.cyranix.materials.domino.DominoServer;
import de.cyranix.materials.domino.DominoTask;
import de.cyranix.materials.idokorro.IdokorroServer;
import de.cyranix.materials.iqsuite.IQSuiteServer;
import de.cyranix.materials.lcs.LCSServer;
import de.cyranix.materials.mail.ExchangeServer;
import de.cyranix.materials.paperiq.PaperIQServer;
import de.cyranix.services.ItemNotFoundException;
import de.cyranix.services.LanguageService;
import de.cyranix.services.ModuleService;
import de.cyranix.services.ModuleServiceException;
import de.cyranix.services.TrafficPushService;
import de.cyranix.services.bes.BESServerService;
import de.cyranix.services.bes.BESService;
import de.cyranix.services.bes.BESServiceException;
import de.cyranix.services.bes.BESUserFilter;
import de.cyranix.services.bes.BESUserFilterRestriction;
import de.cyranix.services.bes.BESUserService;
import de.cyranix.services.domino.DominoServerService;
import de.cyranix.services.domino.DominoServerServiceException;
import de.cyranix.services.host.HarddiskService;
import de.cyranix.services.host.HostService;
import de.cyranix.services.host.HostServiceException;
import de.cyranix.services.idokorro.IdokorroServerService;
import de.cyranix.services.iqsuite.IQSuiteServerService;
import de.cyranix.services.lcs.LCSServerService;
import de.cyranix.services.mail.MailServerService;
import de.cyranix.services.mail.MailServerServiceException;
import de.cyranix.services.paperiq.PaperIQServerService;
import de.cyranix.utils.ToolBoxService;
import de.cyranix.utils.Utils;
import de.cyranix.web.beans.SessionBean;
import de.cyranix.web.modules.ServletCommand;
import de.drarivel.bnator.materials.host.Harddisk;
import de.drarivel.bnator.materials.host.Service;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.transaction.Status;
import javax.transaction.Synchronization;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Text;

/**
 * Each request enters through execute. The private helpers read their own parameters and fetch the
 * services they need from the service registry on each call, so the class keeps no state between
 * requests apart from the static logger.
 */
public class EditHostCommand extends ServletCommand {

   /**
    * Used only by the response listener of the agent configuration message, to record that the
    * agent acknowledged the update.
    */
   private static final Logger logger = Logger.getLogger(EditHostCommand.class);
   
   /**
    * Requires an id parameter that Long.valueOf can parse. A missing or malformed value throws
    * NumberFormatException before the host is loaded. Services are fetched once here and some are
    * handed to helpers, while most helpers look up their own.
    */
   @Override
   protected void execute(HttpServletRequest req, HttpServletResponse resp)
      throws Exception
   {
      ServiceRegistry serviceRegistry = getServiceRegistry();
      PersistenceService persistenceService = serviceRegistry.getService(PersistenceService.class);
      HostService hostService = serviceRegistry.getService(HostService.class);
      BESService besService = serviceRegistry.getService(BESService.class);
      BESServerService besServerService = serviceRegistry.getService(BESServerService.class);
      MailServerService mailService = serviceRegistry.getService(MailServerService.class);
      DominoServerService dominoServerService = serviceRegistry.getService(DominoServerService.class);
      HarddiskService harddiskService = serviceRegistry.getService(HarddiskService.class);
      
      Long hostId = Long.valueOf(req.getParameter("id"));
      
      HostDBBean host = hostService.getHost(hostId);
      
      // The bean is created before the action so that helpers which take it set the active tab on
      // the same instance that is forwarded at the end.
      EditHostBean bean = new EditHostBean();
      bean.setHost(host);
      
      // Baseline for the agent notification. Helpers that change agent-relevant settings call
      // incAgentConfigVersion on this host, and the comparison after the action sends a message
      // only when this number has moved.
      long oldAgentConfig = host.getAgentConfigVersion();
      
      String act = req.getParameter("act");
      
      // Only the first matching branch runs, so the order decides the outcome when a request
      // carries several triggers: act=activate together with an updatehost field only activates
      // the host. The act branches compare exact strings, while the other branches only test that
      // their named parameter is present, whatever its value.
      if ("activate".equals(act)) {
         activate(req, hostId);
      } else   
      if ("deactivate".equals(req.getParameter("act"))) {
         deactivate(req, hostId);
      } else   
      if ("enabletrafficpush".equals(req.getParameter("act"))) {
         setTrafficPush(req, true);
      } else   
      if ("disabletrafficpush".equals(req.getParameter("act"))) {
         setTrafficPush(req, false);
      } else
      if (req.getParameter("updatehostdisk") != null) {
         updateHostDisk(req, host);
      } else      
      if ("changeServiceNeeded".equals(req.getParameter("act"))) {
         changeServiceNeeded(req, hostId);
      } else      
      if (req.getParameter("updatehostsqldb") != null) {
         updateHostSQLDB(req);         
      } else
      if (req.getParameter("updatehost") != null) {                  
         // updateHost returns a different HostDBBean when the submitted IP already belongs to
         // another host. In that case the baseline is taken from the returned host, so switching
         // to it does not by itself trigger an agent message, and the page shows that host instead
         // of the one named by id.
         HostDBBean oldHost = host;
         host = updateHost(req, host);         
         if (host != oldHost) {
            oldAgentConfig = host.getAgentConfigVersion();
         }
         bean.setHost(host);
      } else
      if (req.getParameter("updatebbua") != null) {
         updateBBUA(req, host);         
      } else
      if (req.getParameter("updatemrt") != null) {
         updateMRT(req, host);         
      } else
      if (req.getParameter("updatejre") != null) {
         updateJRE(req, host);         
      } else
      if (req.getParameter("updateexchange") != null) {
         updateExchangeServer(req, host, mailService);
      } else
      if (req.getParameter("updatedomino") != null) {
         updateDominoServer(req, bean);         
      } else
      if (req.getParameter("adddatabase") != null) {
         addDominoReplicationMonitoring(req, bean);
      } else
      if (req.getParameter("deldatabase") != null) {
         delDominoReplicationMonitoring(req, bean);
      } else
      if (req.getParameter("addtarget") != null) {
         addDominoReplicationMonitoringTarget(req, bean);
      } else
      if (req.getParameter("deltarget") != null) {
         delDominoReplicationMonitoringTarget(req, bean);
      } else
      if ("changeDominoProcessNeeded".equals(req.getParameter("act"))) {
         changeDominoProcessNeeded(req, bean);
      } else
      if ("changeNewUserPushEnabled".equals(req.getParameter("act"))) {
         changeNewUserPushEnabled(req);
      } else
      if (req.getParameter("updatebeslogparser") != null) {
         updateBESLogParser(req, host, bean);
      } else
      if (req.getParameter("updatemailroundtrip") != null) {
         updateMailRoundTrip(req, bean);
      } else
      if (req.getParameter("updaterovemobileadmin") != null) {
         updateRoveMobileAdmin(req, host, bean);
      } else
      if (req.getParameter("updateiqsuite") != null) {
         updateIQSuite(req, host, bean);
      } else
      if ("search".equals(act)) {
         doUserSearch(req, resp); 
         return;
      }         
      
      // Runs after whichever action was taken, using the host variable that updateHost may have
      // replaced, so the maintenance schedule data is built for the host the page will show.
      executeCommand(new MaintenanceScheduleCommand(host), req, resp);
      
      if ("uploadmaintenanceschedule".equals(req.getParameter("act"))) {
         // make sure the maintenance edit section is displayed after the file upload
         bean.setActiveTab("maintenanceschedule");
      }
 
      // Compares against the possibly replaced host. For example, an IQSuite update raises the
      // version from 7 to 8, so the message prepared below carries 8.
      if (oldAgentConfig != host.getAgentConfigVersion()) {
        // Copied into final locals because the anonymous Synchronization can only capture final
        // variables. This also fixes the version and destination now, rather than reading them
        // from the host after the transaction ends.
        final long agentConfigVersion = host.getAgentConfigVersion();
        final String destination = Utils.getAgentDestination(host);
        persistenceService.registerSynchronization(new Synchronization() {
          public void beforeCompletion() {        
          }
          
          // Only a committed transaction sends the message, so after a rollback the agent is never
          // told about a version number that was not stored.
          public void afterCompletion(int status) {
            if (status != Status.STATUS_COMMITTED) {
              return;
            }
            // The MessageClient is shared through a servlet context attribute keyed by its class
            // name. It is looked up when the transaction completes, not when the synchronization
            // is registered.
            MessageClient messageClient = (MessageClient)getServletContext().getAttribute(MessageClient.class.getName());
            AgentConfigMessage message = new AgentConfigMessage();
            message.setConfig(Long.toString(agentConfigVersion));
            // The response listener does nothing beyond logging that the agent received the
            // message.
            messageClient.sendMessage(destination, new Message[] { message}, new ResponseListener() {
              public void receive(Response response) {
                logger.info("agent config update has been received by agent");
              }
            });
          }          
        });        
      }
      
      // Fresh per-request cache for getHost. Each host behind a BES SQL server is loaded at most
      // once, even though the comparator asks for it on every comparison.
      bean.setHosts(new HashMap<Long, HostDBBean>());
      // Arrays.asList gives a fixed-size list backed by the returned array, which Collections.sort
      // can reorder in place.
      List<BESSqlServerDBBean> besDatabases = Arrays.asList(besService.getBESSqlServers());
      // Sorting only happens when there are at least two entries. With a single entry its host is
      // still loaded into the cache, just as sorting would have done; with none the cache stays
      // empty.
      if (besDatabases.size() > 1) {
        Collections.sort(besDatabases, new Comparator<BESSqlServerDBBean>() {
          public int compare(BESSqlServerDBBean o1, BESSqlServerDBBean o2) {
            try {
              HostDBBean h1 = getHost(bean, o1.getHostId());
              HostDBBean h2 = getHost(bean, o2.getHostId());
              // Orders case-insensitively by the host name of each SQL server. If either host is
              // missing, the pair counts as equal and keeps its relative order, since
              // Collections.sort is stable.
              return h1.getHost().compareToIgnoreCase(h2.getHost());
            } catch (ItemNotFoundException e) {
              return 0;
            }
          }          
        });
      }
      else if (besDatabases.size() == 1) {
        getHost(bean, besDatabases.get(0).getHostId());
      }
      bean.setBesDatabases(besDatabases);
      
      // The list returned by the service is sorted in place by caption, ignoring case, and then
      // handed to the bean.
      List<Harddisk> harddisks  = harddiskService.getHardDisks(host);
      Collections.sort(harddisks, new Comparator<Harddisk>() {
        public int compare(Harddisk o1, Harddisk o2) {
          return o1.getCaption().compareToIgnoreCase(o2.getCaption());
        }        
      });
      bean.setHarddisks(harddisks);
   
      // Services are ordered by their serviceDN, ignoring case. Arrays.sort reorders the array
      // returned by getServices itself.
      Service[] services = hostService.getServices(hostId);
      Arrays.sort(services, new Comparator<Service>() {
        public int compare(Service o1, Service o2) {
          return o1.getServiceDN().compareToIgnoreCase(o2.getServiceDN());
        }        
      });
      bean.setServices(services);
      
      // Unlike besDatabases, which holds every BES SQL server the service returns, this holds only
      // those whose host id is the edited host.
      BESSqlServerDBBean[] databaseServers = besService.getBESSqlServersByHostId(hostId);        
      bean.setDatabaseServers(databaseServers);
      
      // At most one BESServerDBBean is shown per host. When none exists, the ItemNotFoundException
      // is swallowed and besServers is not set.
      try {
         BESServerDBBean besServer = besService.getBESServerByHostId(hostId);
         bean.setBesServers(new BESServerDBBean[] { besServer });
      }
      catch(ItemNotFoundException e) {}
            
      // All BES servers are passed as well, independent of the edited host.
      bean.setAllBESServers(besServerService.getObjects());
      
      // Both lookup failures are swallowed, leaving exchangeServers unset when the host has no
      // ExchangeServer.
      try {
         ExchangeServer exchangeServer = mailService.getExchangeServerByHostId(hostId);
         bean.setExchangeServers(new ExchangeServer[] {exchangeServer});
      } catch (MailServerServiceException e) {
      } catch (ItemNotFoundException e) {
      }
      
      
      // Every value of the ExchangeServer.Type enum is offered, in declaration order.
      bean.setExchangeServerTypes(ExchangeServer.Type.values());
      
      // For each DominoServer on the host, this builds its tasks sorted by name and its
      // replication monitorings sorted by database name. For each monitoring it also builds the
      // current targets and the servers still available as targets. The full server list is
      // fetched once, and only when the host has at least one DominoServer.
      try {
         List<DominoServer> dominoServers = dominoServerService.getServers(host);
         bean.setDominoServers(dominoServers);
         if (dominoServers.size() > 0) {
           List<DominoServer> allServers = dominoServerService.getObjects();
           for(DominoServer dominoServer : dominoServers) {
             // A TreeSet with a case-insensitive comparator both sorts and merges entries that
             // compare equal, so two tasks whose names differ only in case appear once.
             Set<DominoTask> processes = new TreeSet<DominoTask>(new Comparator<DominoTask>() {
               public int compare(DominoTask o1, DominoTask o2) {
                 return o1.getName().compareToIgnoreCase(o2.getName());
               }
             });
             processes.addAll(dominoServer.getTasks());
             bean.getDominoProcesses().put(dominoServer, processes);
             Set<DominoReplicationMonitoring> replicationMonitorings = new TreeSet<DominoReplicationMonitoring>(new Comparator<DominoReplicationMonitoring>() {
               public int compare(DominoReplicationMonitoring o1, DominoReplicationMonitoring o2) {
                 return o1.getDatabase().compareToIgnoreCase(o2.getDatabase());
               }
             });
             for (DominoReplicationMonitoring replicationMonitoring : dominoServer.getReplicationMonitorings()) {
               replicationMonitorings.add(replicationMonitoring);
               // availServers starts as every DominoServer and loses the monitored server itself
               // and each current target. Example: servers on hosts a, b and c, with a monitoring
               // on a targeting b, leaves only c. Removal goes through the comparator, so any
               // server whose host name matches ignoring case is removed.
               Set<DominoServer> availServers = new TreeSet<DominoServer>(new Comparator<DominoServer>() {
                 public int compare(DominoServer o1, DominoServer o2) {
                   return o1.getHost().getHost().compareToIgnoreCase(o2.getHost().getHost());
                 }                     
                });
               // Targets are ordered by their server's host name, so two targets whose hosts
               // differ only in case merge into one entry.
               Set<DominoReplicationTarget> targets = new TreeSet<DominoReplicationTarget>(new Comparator<DominoReplicationTarget>() {
                 public int compare(DominoReplicationTarget o1, DominoReplicationTarget o2) {
                   return o1.getServer().getHost().getHost().compareToIgnoreCase(o2.getServer().getHost().getHost());
                 }                     
               });
               availServers.addAll(allServers);
               availServers.remove(dominoServer);
               for (DominoReplicationTarget target : replicationMonitoring.getTargets()) {
                 targets.add(target);                 
                 availServers.remove(target.getServer());
               }
               // Both maps are keyed by the monitoring itself, so the page can find the targets
               // and the candidate servers for each monitoring entry.
               bean.getDominoReplicationTargets().put(replicationMonitoring, targets);
               bean.getAvailReplicationMonitoringServers().put(replicationMonitoring, availServers);
             }
             bean.getDominoReplicationMonitorings().put(dominoServer, replicationMonitorings);
           }
         }
      } catch (DominoServerServiceException e) {
      }
      
      // Idokorro and IQSuite servers are passed as lists. LCS and PaperIQ servers only set a flag
      // when the host has at least one; with none, the flag is not touched.
      List<IdokorroServer> idokorroServers = getServiceRegistry().getService(IdokorroServerService.class).getServers(host);
      bean.setIdokorroServers(idokorroServers);
      List<LCSServer> lcsServers = getServiceRegistry().getService(LCSServerService.class).getServers(host);
      if (lcsServers.size() > 0) {
        bean.setLcsServers(true);
      }
      List<PaperIQServer> paperIQServers = getServiceRegistry().getService(PaperIQServerService.class).getServers(host);
      if (paperIQServers.size() > 0) {
        bean.setPaperIQServers(true);
      }
      List<IQSuiteServer> iqSuiteServers = getServiceRegistry().getService(IQSuiteServerService.class).getServers(host);
      bean.setIQSuiteServers(iqSuiteServers);
      
      bean.setOtherIPs(hostService.getOtherIps(hostId));
      
      // The JSP reads everything from the request attribute named bean.
      req.setAttribute("bean", bean);
      forwardJSP(req, resp, "/admin/edithost.jsp");
   }
   
   /**
    * Stores the status text in the messageString request attribute. A later call replaces an
    * earlier one, and callers pass either plain text or text wrapped in a styled div.
    */
   private void setMessage(HttpServletRequest req, String message) {
      req.setAttribute("messageString", message);
   }
   
   /**
    * Returns the host from the bean's map, loading and caching it on a miss. An
    * ItemNotFoundException from the load propagates and nothing is cached. The map must already be
    * set on the bean, as execute does before sorting.
    */
   private HostDBBean getHost(EditHostBean bean, Long hostId) throws ItemNotFoundException {
      HostService hostService = getServiceRegistry().getService(HostService.class);
      HostDBBean host  = bean.getHosts().get(hostId);
      if (host == null) {
         host  = hostService.getHost(hostId);
         bean.getHosts().put(hostId, host);
      }
      return host;
   }
   
   /**
    * Answers a user search within one BES server: the bes parameter names the server and input
    * holds the search text. Matches are counted first and listed only when there are fewer than
    * 10, so 9 matches yield 9 rs elements while 10 or more yield an empty results element.
    */
   private void doUserSearch(HttpServletRequest req, HttpServletResponse resp) 
      throws BESServiceException, ParserConfigurationException, IOException, TransformerFactoryConfigurationError, TransformerException 
   {
      BESService besService = getServiceRegistry().getService(BESService.class);
      BESServerDBBean.Id besId = BESServerDBBean.Id.valueOf(req.getParameter("bes"));
      String searchString = req.getParameter("input");
      
      DocumentBuilder documentBuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
      Document document = documentBuilder.newDocument();
      // The document always has a results root, even when nothing is listed.
      Element root = document.createElement("results");
      document.appendChild(root);
      
      BESUserFilter filter = besService.createBESUserFilter();
      filter.add(BESUserFilterRestriction.eq(BESUserFilter.Field.BES_SERVER_ID, besId));
      filter.add(BESUserFilterRestriction.search(searchString));
      filter.setOrder(BESUserFilter.Field.DISPLAY_NAME, false);
                        
      // Counting first means the users are only loaded when they will actually be listed.
      int count = besService.getBESUserCount(filter);
      // write only result to response if the quantity of result is low.
      if (count < 10) {
         List<BESUserDBBean> besUsers = besService.getBESUsers(filter);
         for(BESUserDBBean besUser : besUsers) {
            // Each match becomes an rs element. It carries the user id, an info attribute holding
            // the mailbox SMTP address and PIN joined by a comma, and the display name as text.
            Element element = document.createElement("rs");
            element.setAttribute("id", besUser.getId().toString());
            element.setAttribute("info", besUser.getMailboxSMTPAddress() + ", " + besUser.getPin());
            Text text = document.createTextNode(besUser.getDisplayName());
            element.appendChild(text);
            root.appendChild(element);
         }
      }
      resp.setContentType("text/xml");
      Source source = new DOMSource(document);
      Result result = new StreamResult(resp.getOutputStream());
      // A transformer created without a stylesheet copies the DOM unchanged to the response
      // stream.
      Transformer xformer = TransformerFactory.newInstance().newTransformer();
      xformer.transform(source, result);      
   }
   
   /**
    * Marks the host active and sets autostart on the ModuleConfig of each BES SQL server hosted on
    * it, skipping SQL servers whose module cannot be found. The message is built with the session
    * locale and wrapped in a green bold div.
    */
   private void activate(HttpServletRequest req, long hostId) throws HostServiceException, BESServiceException, ModuleServiceException  {
      HostService hostService = getServiceRegistry().getService(HostService.class);
      BESService besService = getServiceRegistry().getService(BESService.class);
      ModuleService moduleService = getServiceRegistry().getService(ModuleService.class);
      SessionBean sessionBean = getSessionBean(req);
      
      hostService.setHostActive(hostId, true);
      // activate sql servers running on this host
      BESSqlServerDBBean[] sqlbeans = besService.getBESSqlServersByHostId(hostId);
      for(BESSqlServerDBBean bean : sqlbeans) {
         try {
            ModuleConfig module = moduleService.getModule(bean.getModuleId());
            module.setAutostart(true);
         } catch (ItemNotFoundException e) {
         }
      }      
      logUserAction(req, "activate host with id " + hostId);
      setMessage(req, "<div style=\"font-weight:bold;color:green\">"+LanguageService.getString(sessionBean.getLocale(), "admin.host.activationmessage")+"</div>");
   }
   
   /**
    * Counterpart of activate. It marks the host inactive and turns autostart off for the module of
    * each BES SQL server on it, skipping modules that are not found, then logs and sets a green
    * status message.
    */
   private void deactivate(HttpServletRequest req, long hostId) throws HostServiceException, BESServiceException, ModuleServiceException {
      HostService hostService = getServiceRegistry().getService(HostService.class);
      BESService besService = getServiceRegistry().getService(BESService.class);
      ModuleService moduleService = getServiceRegistry().getService(ModuleService.class);
      SessionBean sessionBean = getSessionBean(req);
      
      hostService.setHostActive(hostId, false);
      // deactivate sql servers running on this host
      BESSqlServerDBBean[] sqlbeans = besService.getBESSqlServersByHostId(hostId);
      for(BESSqlServerDBBean bean : sqlbeans) {
         try {
            ModuleConfig module = moduleService.getModule(bean.getModuleId());
            module.setAutostart(false);
         } catch (ItemNotFoundException e) {
         }
      }              
      logUserAction(req, "deactivate host with id " + hostId);
      
      setMessage(req, "<div style=\"font-weight:bold;color:green\">"+LanguageService.getString(sessionBean.getLanguageType(), "admin.host.deactivationmessage")+"</div>");
   }
   
   /**
    * Looks up a user on the given BES server by exact display name and returns it only when
    * exactly one matches; zero or several matches give null. The count query runs before the list
    * query.
    */
   private BESUserDBBean findBESUserByDisplayName(BESServerDBBean besServer, String displayName) {
      BESService besService = getServiceRegistry().getService(BESService.class);
      BESUserFilter filter = besService.createBESUserFilter();
      filter.add(BESUserFilterRestriction.eq(BESUserFilter.Field.BES_SERVER_ID, besServer.getId()));
      filter.add(BESUserFilterRestriction.eq(BESUserFilter.Field.DISPLAY_NAME, displayName));
      if (besService.getBESUserCount(filter) == 1) {
        return besService.getBESUsers(filter).get(0);
      }
      return null;
   }
   
   /**
    * Updates the log and compliance parsing settings of the BES server named by besid. Form fields
    * carry the server id as a suffix, and a checkbox counts as enabled whenever its parameter is
    * present. The server is saved even when nothing differs, but the edited host's agent version
    * is raised only when a value changed.
    */
   private void updateBESLogParser(HttpServletRequest req, HostDBBean host, EditHostBean bean) throws BESServiceException, ItemNotFoundException {
      BESService besService = getServiceRegistry().getService(BESService.class);
      
      BESServerDBBean.Id besId = BESServerDBBean.Id.valueOf(req.getParameter("besid"));
      
      BESServerDBBean besServer = besService.getBESServerById(besId);
      
      boolean updateConfig = false;  
      
      // Browsers send a checkbox parameter only when it is checked, so its absence means disabled.
      boolean logParsingEnabled = (req.getParameter("logparserenabled_"+besServer.getId().toString()) != null);
      if (logParsingEnabled != besServer.isLogParsingEnabled()) {
        besServer.setLogParsingEnabled(logParsingEnabled);
        updateConfig = true;
      }
      String logParsingPath = req.getParameter("logpath_"+besServer.getId().toString());
      // The logpath field must be sent, since equals is called on the submitted value. An
      // unchanged path leaves the flag untouched.
      if (!logParsingPath.equals(besServer.getLogParsingPath())) {
        besServer.setLogParsingPath(logParsingPath);
        updateConfig = true;
      }
      boolean complianceParsingEnabled = (req.getParameter("complianceparserenabled_"+besServer.getId().toString()) != null);
      if (complianceParsingEnabled != besServer.isComplianceParsingEnabled()) {
        besServer.setComplianceParsingEnabled(complianceParsingEnabled);
        updateConfig = true;
      }
      String complianceParsingPath = req.getParameter("compliancepath_"+besServer.getId().toString());
      if (!complianceParsingPath.equals(besServer.getComplianceParsingPath())) {
        besServer.setComplianceParsingPath(complianceParsingPath);
        updateConfig = true;
      }
      
      besService.updateBESServer(besServer);
      
      logUserAction(req, "updated bes with id " + besId);
      
      // Keeps this server's tab open on the reloaded page, named bes followed by the server id.
      bean.setActiveTab("bes"+besServer.getId().toString());
      
      if (updateConfig) {
        host.incAgentConfigVersion();
      }
   }
   
   /**
    * Updates the mail round trip settings of one BES server: the enabled flag, the test user and
    * the device password. If any of them changed, each host whose mail round trip BES is this
    * server gets a higher agent version. The notification in execute looks only at the edited
    * host's version.
    */
   private void updateMailRoundTrip(HttpServletRequest req, EditHostBean bean) throws BESServiceException, ItemNotFoundException {
      HostService hostService = getServiceRegistry().getService(HostService.class);
      BESService besService = getServiceRegistry().getService(BESService.class);
      BESUserService besUserService = getServiceRegistry().getService(BESUserService.class);
      
      BESServerDBBean.Id besId = BESServerDBBean.Id.valueOf(req.getParameter("besid"));
      
      BESServerDBBean bes = besService.getBESServerById(besId);
      
      boolean updateConfig = false;  
      
      boolean mailRoundTripEnabled = (req.getParameter("mailroundtripenabled_"+bes.getId().toString()) != null);
      if (mailRoundTripEnabled != bes.isMailRoundTripEnabled()) {
        bes.setMailRoundTripEnabled(mailRoundTripEnabled);
        updateConfig = true;
      }
      // Resolves the user. An empty name clears it. A name with an id loads that user and falls
      // back to a display-name search if the loaded user's name differs; a name without an id goes
      // straight to the search. For example, an id of user A with the name field set to user B
      // leads to a search for B.
      String mailRoundTripUserName = req.getParameter("roundtripusername_"+bes.getId().toString());
      BESUserDBBean mailRoundTripUser;
      if (!StringUtils.isEmpty(mailRoundTripUserName)) {
         String mailRoundTripUserIdString = req.getParameter("roundtripuserid_"+bes.getId().toString());
         if (!StringUtils.isEmpty(mailRoundTripUserIdString)) {
            BESUserDBBean.Id mailRoundTripUserId = besUserService.parseId(mailRoundTripUserIdString);
            mailRoundTripUser = besService.getBESUser(mailRoundTripUserId);
            if (!mailRoundTripUser.getDisplayName().equals(mailRoundTripUserName)) {
               mailRoundTripUser = findBESUserByDisplayName(bes, mailRoundTripUserName);
            }
         }
         else {
            mailRoundTripUser = findBESUserByDisplayName(bes, mailRoundTripUserName);
         }                  
      }
      else {
         mailRoundTripUser = null;
      }
      if (mailRoundTripUser != null) {            
         if (!mailRoundTripUser.equals(bes.getMailRoundTripUser())) {
            bes.setMailRoundTripUser(mailRoundTripUser);
            updateConfig = true;
         }         
      }
      else {
         if (bes.getMailRoundTripUser() != null) {
            bes.setMailRoundTripUser(null);            
            updateConfig = true;
         }
         if (bes.isMailRoundTripEnabled()) {
            bes.setMailRoundTripEnabled(false);
            updateConfig = true;
         }
      }
      
      // The six-asterisk value is skipped and leaves the stored password as it is; a missing field
      // also leaves it unchanged.
      String mailRoundTripDevicePassword = req.getParameter("devicepassword_"+bes.getId().toString());
      if (mailRoundTripDevicePassword != null) {
         if (!"******".equals(mailRoundTripDevicePassword)) {
            if (!mailRoundTripDevicePassword.equals(bes.getMailRoundTripDevicePassword())) {
               bes.setMailRoundTripDevicePassword(mailRoundTripDevicePassword);
               updateConfig = true;
            }
         }
      }
      
      // Saved unconditionally, before the related hosts are bumped.
      besService.updateBESServer(bes);      
      
      bean.setActiveTab("bes"+bes.getId().toString());

      if (updateConfig) {
        List<HostDBBean> hosts = hostService.getHostsByMailRoundTripBES(bes);
        for(HostDBBean host : hosts) {
          host.incAgentConfigVersion();          
        }
      }              
      
      logUserAction(req, "updated bes with id " + besId);    
   }   
   
   /**
    * Boolean.valueOf yields true only for the text true, in any case; a missing or other value
    * stores false. Nothing is logged and no message is set.
    */
   private void changeNewUserPushEnabled(HttpServletRequest req) throws BESServiceException, ItemNotFoundException {
      BESService besService = getServiceRegistry().getService(BESService.class);
      BESServerDBBean.Id besId = BESServerDBBean.Id.valueOf(req.getParameter("besid"));
      BESServerDBBean serverBean = besService.getBESServerById(besId);
      boolean enabled = Boolean.valueOf(req.getParameter("enabled"));
      serverBean.setNewUserPushEnabled(enabled);      
      besService.updateBESServer(serverBean);
   }
   
   /**
    * Updates monitoring, type and install path of the ExchangeServer given by mailserverid, and
    * raises the host's agent version when any of them changed. The server is saved either way, and
    * the message is set without a styled wrapper.
    */
   private void updateExchangeServer(HttpServletRequest req, HostDBBean host, 
         MailServerService mailService) 
   throws MailServerServiceException, ItemNotFoundException 
{
SessionBean sessionBean = getSessionBean(req);

long mailServerId = Long.parseLong(req.getParameter("mailserverid"));
ExchangeServer exchangeServer = mailService.getExchangeServerByMailServerId(mailServerId);
boolean configChanged = false;

boolean monitoring = "on".equals(req.getParameter("monitoring"));
if (monitoring != exchangeServer.isMonitoring()) {
    exchangeServer.setMonitoring(monitoring);
    configChanged = true;
}

ExchangeServer.Type exchangeType;
try {
    // An unknown type name makes valueOf throw IllegalArgumentException, which is mapped to null.
    // That counts as a change when a type was stored, so the stored type is cleared.
    exchangeType = ExchangeServer.Type.valueOf(req.getParameter("exchangeType"));
} catch (IllegalArgumentException e) {
    exchangeType = null;
}
if (exchangeType != exchangeServer.getExchangeType()) {
    exchangeServer.setExchangeType(exchangeType);
    configChanged = true;
}

// The install path is left alone when the field is absent.
String installPath = req.getParameter("installPath");
if (installPath != null && !installPath.equals(exchangeServer.getInstallPath())) {
    exchangeServer.setInstallPath(installPath);
    configChanged = true;
}

mailService.updateMailServer(exchangeServer);
if (configChanged) {
    host.incAgentConfigVersion();
}

setMessage(req, LanguageService.getString(sessionBean.getLanguageType(), "admin.host.changedmessage"));
     }
   
   /**
    * Overwrites the DIIOP settings of the DominoServer named by dominoid with the submitted values
    * without comparing them, saves the server and keeps its tab open. It does not touch the agent
    * version.
    */
   private void updateDominoServer(HttpServletRequest req, EditHostBean bean) 
     throws ServiceException, ItemNotFoundException 
   {
      DominoServerService dominoServerService = getServiceRegistry().getService(DominoServerService.class);
      SessionBean sessionBean = getSessionBean(req);
      
      int dominoId = Integer.parseInt(req.getParameter("dominoid"));
      String diiopAccount = req.getParameter("diiopacc");
      String diiopPwd = req.getParameter("diioppwd");
      boolean diiopEnabled = "on".equals(req.getParameter("diiopenabled"));
      int diiopPort = 0;
      // A missing or non-numeric port throws NumberFormatException, which leaves the port at 0.
      try {
         diiopPort = Integer.parseInt(req.getParameter("diiopport"));
      } catch (NumberFormatException e) {
      }
      // Empty account and password values are stored as null. Both fields must be sent, since
      // length is read on them.
      if (diiopAccount.length() == 0) {
         diiopAccount = null;
      }
      if (diiopPwd.length() == 0) {
         diiopPwd = null;
      }
      DominoServer dominoServer = dominoServerService.getObject(dominoId);
      dominoServer.setDiiopAccount(diiopAccount);
      dominoServer.setDiiopPassword(diiopPwd);
      dominoServer.setDiiopEnabled(diiopEnabled);
      dominoServer.setDiiopPort(diiopPort);
      dominoServerService.updateObject(dominoServer);
      
      bean.setActiveTab("domino"+dominoServer.getId());      
      
      setMessage(req, LanguageService.getString(sessionBean.getLanguageType(), "admin.host.domino.changed"));  
   }
   
   /**
    * Sets traffic push for each user of the BES server named by besid through TrafficPushService,
    * walking the users through an Iterable built from the user filter. It then logs the change
    * with the server name and sets a green message.
    */
   private void setTrafficPush(HttpServletRequest req, boolean enabled) throws BESServiceException, ItemNotFoundException {
      BESService besService = getServiceRegistry().getService(BESService.class);
      TrafficPushService trafficPushService = getServiceRegistry().getService(TrafficPushService.class);
      SessionBean sessionBean = getSessionBean(req);
      BESServerDBBean.Id besId = BESServerDBBean.Id.valueOf(req.getParameter("besid"));
      BESServerDBBean besServer = besService.getBESServerById(besId);
      BESUserFilter filter = besService.createBESUserFilter();
      filter.add(BESUserFilterRestriction.eq(BESUserFilter.Field.BES_SERVER_ID, besId));
      Iterable<BESUserDBBean> besUsers = besService.getBESUserIterable(filter);
      for(BESUserDBBean besUser : besUsers) {
         trafficPushService.setPushEnabled(besUser, enabled);
      }
      
      String message;
      if (enabled) {
         logUserAction(req, "enabled traffic push for users on BES with id " + besServer.getId() + " (Name: " + besServer.getName()+")");
         message = LanguageService.getString(sessionBean.getLanguageType(), "admin.host.enabletrafficpushmessage");
      }
      else {
         logUserAction(req, "disabled traffic push for users on BES with id " + besServer.getId() + " (Name: " + besServer.getName()+")");
         message = LanguageService.getString(sessionBean.getLanguageType(), "admin.host.disabletrafficpushmessage");
      }      
      setMessage(req, "<div style=\"font-weight:bold;color:green\">"+message+"</div>");
   }
   
   /**
    * Updates one disk of the host, identified by host and caption. The threshold is entered in
    * megabytes and stored in bytes: 500 becomes 500 × 1024 × 1024 = 524288000. Monitoring is on
    * only when the checkbox sends on.
    */
   private void updateHostDisk(HttpServletRequest req, HostDBBean host) 
   throws ItemNotFoundException, HostServiceException
   {
      HarddiskService harddiskService = getServiceRegistry().getService(HarddiskService.class);
      String caption = req.getParameter("caption");
      Harddisk hdbean = harddiskService.getObject(new Harddisk.Id(host, caption));                
      hdbean.setThreshold(Long.parseLong(req.getParameter("threshold")) * 1024L * 1024L);
      hdbean.setMonitored("on".equals(req.getParameter("monitored")));                    
      harddiskService.updateObject(hdbean);
      logUserAction(req, "update harddisk "+hdbean.getCaption()+" for host " + hdbean.getHost().getId());
   }
   
   /**
    * Only the exact text true marks the service as needed; anything else, including a missing
    * parameter, marks it not needed.
    */
   private void changeServiceNeeded(HttpServletRequest req, long hostId) throws HostServiceException {
      HostService hostService = getServiceRegistry().getService(HostService.class);
      String service = req.getParameter("service");
      boolean needed = "true".equals(req.getParameter("needed"));
      hostService.changeServiceNeeded(hostId, service, needed);
      logUserAction(req, "change needed service for host with id " + hostId + " (service: " + service + " needed: "+needed);
   }
   
   /**
    * Sets the required flag on the loaded DominoTask whose numeric id is in dominoProcess, and
    * reopens the tab of the server that task belongs to.
    */
   private void changeDominoProcessNeeded(HttpServletRequest req, EditHostBean bean) throws ServiceException {
      DominoServerService dominoServerService = getServiceRegistry().getService(DominoServerService.class);
      String dominoProcess = req.getParameter("dominoProcess");
      boolean needed = "true".equals(req.getParameter("needed"));
      DominoTask task = dominoServerService.getDominoTask(Integer.parseInt(dominoProcess));
      task.setRequired(needed);
      bean.setActiveTab("domino"+task.getServer().getId());
      logUserAction(req, "change needed for domino process: " + dominoProcess + " (needed: "+needed+")");
   }
   
   /**
    * Updates the connection settings of the BES SQL server named by sqlid, read from fields named
    * bessql plus the id plus a suffix such as .port. Each field is compared with the stored value,
    * and only if something differed is the server saved, logged and a message set.
    */
   private void updateHostSQLDB(HttpServletRequest req) throws BESServiceException, ItemNotFoundException 
   {
      BESService besService = getServiceRegistry().getService(BESService.class);
      SessionBean sessionBean = getSessionBean(req);
      
      // A null result from getBESSqlServer skips the whole update without a message.
      Long sqlId = Long.valueOf(req.getParameter("sqlid"));
      BESSqlServerDBBean sqlbean = besService.getBESSqlServer(sqlId);
      if (sqlbean != null) {
         boolean changed = false;
         String dbname = req.getParameter("bessql" + sqlbean.getId()+".dbname");
         if (!sqlbean.getDbName().equals(dbname)) {
            sqlbean.setDbName(dbname);
            changed = true;
         }
         // The port field must hold a number, since Integer.parseInt throws otherwise.
         int port = Integer.parseInt(req.getParameter("bessql" + sqlbean.getId()+".port"));
         if (port != sqlbean.getPort()) {
            sqlbean.setPort(port);
            changed = true;
         }
         String user = req.getParameter("bessql" + sqlbean.getId()+".user");
         // A stored null and a submitted empty string count as different, so a stored null with an
         // empty field stores the empty string.
         if ((sqlbean.getUsername() == null && user != null) || (sqlbean.getUsername() != null && !sqlbean.getUsername().equals(user))) {
            sqlbean.setUsername(user);
            changed = true;
         }
         String password = req.getParameter("bessql" + sqlbean.getId()+".pass");
         // The five-asterisk value is never stored, so sending it keeps the current password.
         if (((sqlbean.getPassword() == null && password != null) || (sqlbean.getPassword() != null && !sqlbean.getPassword().equals(password))) && !"*****".equals(password)) {
            sqlbean.setPassword(password);
            changed = true;
         }   
         String domain = req.getParameter("bessql" + sqlbean.getId()+".domain");
         if ((sqlbean.getDomain() == null && domain != null) || (sqlbean.getDomain() != null && !sqlbean.getDomain().equals(domain))) {
            sqlbean.setDomain(domain);
            changed = true;
         }   
         
         if (changed) {
            besService.updateBESSqlServer(sqlbean);
            logUserAction(req, "update BESSqlServer with Id " + sqlbean.getId());
            setMessage(req, "<div style=\"font-weight:bold;color:green\">"+LanguageService.getString(sessionBean.getLanguageType(), "admin.host.changedmessage")+"</div>");
         }
      }      
   }

   /**
    * Applies the main host form. A non-empty IP that already belongs to another host moves
    * references from this host to that one and returns it at once, skipping every other field.
    * Otherwise hostname, IP and flags are compared and saved if changed; only the host and
    * performance monitoring flags raise the agent version.
    */
   private HostDBBean updateHost(HttpServletRequest req, HostDBBean host) 
   throws HostServiceException, ItemNotFoundException {
      HostService hostService = getServiceRegistry().getService(HostService.class);
      SessionBean sessionBean = getSessionBean(req);
      
      boolean changed = false;
      boolean pwChanged = false;
      
      String hostname = req.getParameter("hostname");        
      if (hostname != null) {
         if (!hostname.equals(host.getHost())) {
            host.setHost(hostname);
            changed = true;
         }        
      }
      String ip = req.getParameter("ip");
      if (ip!= null) {
         HostDBBean[] tempHost = hostService.getHostByIp(ip);
         // An empty IP clears the stored one unless it is already the empty string.
         if ("".equals(ip)) {
            if (!"".equals(host.getIp())) {
               host.setIp(ip);
               changed = true;
            }
         }
         else {
            // Only the first host found for the IP is considered. Example: host 5 submits an IP
            // stored on host 9, so replaceHostIdOnAllServers gets 5 and 9 and host 9 is returned
            // unchanged. An IP already on host 5 itself is handled as a plain value change.
            if (tempHost.length > 0) {
               HostDBBean bean = tempHost[0];
               if (!bean.equals(host)) {
                  ToolBoxService.getInstance().replaceHostIdOnAllServers(host.getId(), bean.getId());
                  host = bean;
                  return bean;
               }
               else {
                  if (!ip.equals(host.getIp())) {
                     host.setIp(ip);
                     changed = true;
                  }
               }
            }
            else {
               if (!ip.equals(host.getIp())) {
                  host.setIp(ip);
                  changed = true;
               }
            }
         }
      }
     
      // Checkboxes send on when ticked, so an absent fixip or icmp field switches the flag off.
      boolean fixIP = "on".equals(req.getParameter("fixip"));
      if (fixIP != host.isFixIP()) {
         host.setFixIP(fixIP);
         changed = true;
      }
      boolean icmpMonitoring = "on".equals(req.getParameter("icmp"));
      if (icmpMonitoring != host.isIcmpMonitoring()) {
         host.setIcmpMonitoring(icmpMonitoring);
         changed = true;
      }
      // snmpactive counts as set whenever the parameter is present, whatever its value.
      boolean snmpactive = req.getParameter("snmpactive") != null;
      if (snmpactive != host.isSnmpActive()) {
         host.setSnmpActive(snmpactive);
         changed = true;
      }
      String snmpCommunity = req.getParameter("snmpcommunity");
      String snmpCommunityRepeat = req.getParameter("snmpcommunityrepeat");
        
      // The community is set only when both fields are sent and the first is not the five-asterisk
      // value. A matching pair always counts as a password change, even if it equals the stored
      // one. A mismatch sets the red message and leaves the community unchanged.
      if (snmpCommunity != null && snmpCommunityRepeat != null &&
          !snmpCommunity.equals("*****")) 
      {
         if (snmpCommunityRepeat.equals(snmpCommunity)) {
            host.setSnmpCommunity(snmpCommunity);
            pwChanged = true;
         }
         else {
            setMessage(req, "<div style=\"font-weight:bold;color:red\">"+LanguageService.getString(sessionBean.getLanguageType(), "admin.passwordmismatch")+"</div>");     
         }
      }
      // These two flags are agent-relevant, so each change also raises the agent version; changing
      // both raises it twice.
      boolean hostMonitoring = "on".equals(req.getParameter("hostMonitoring"));
      if (hostMonitoring != host.isHostMonitoring()) {
         host.setHostMonitoring(hostMonitoring);
         changed = true;
         host.incAgentConfigVersion();
      }
      boolean performanceMonitoring = "on".equals(req.getParameter("performanceMonitoring"));
      if (performanceMonitoring != host.isPerformanceMonitoring()) {
         host.setPerformanceMonitoring(performanceMonitoring);
         changed = true;
         host.incAgentConfigVersion();
      }
     
      // Clearing resets the stored agent version text to empty and the last contact to null.
      boolean clearAgentInfo = "on".equals(req.getParameter("clearAgentInfo"));
      if (clearAgentInfo) {
          host.setAgentVersion("");
          host.setAgentLastContact(null);
          changed = true;
      }
      // Each kind of change saves and logs on its own, so a form that changes both fields and
      // passwords calls updateHost twice. The green message set here replaces an earlier mismatch
      // warning when other fields also changed.
      if (changed || pwChanged) {
         if (changed) {
            hostService.updateHost(host);
            logUserAction(req, "changed host with id " + host.getId());
         }
         if (pwChanged) {
            hostService.updateHost(host);            
            logUserAction(req, "changed passwords for host with id " + host.getId());
         }
         setMessage(req, "<div style=\"font-weight:bold;color:green\">"+LanguageService.getString(sessionBean.getLanguageType(), "admin.host.changedmessage")+"</div>");
      }
      
      return host;
   }
   
   /**
    * Updates the BES user admin client settings of the host: its database, path and password. The
    * agent version rises when the database goes from none to one or from one to none, or when the
    * path changes. Switching between two databases is saved without raising it.
    */
   private void updateBBUA(HttpServletRequest req, HostDBBean host)
   throws BESServiceException, ItemNotFoundException 
   {
     HostService hostService = getServiceRegistry().getService(HostService.class);
     BESService besService = getServiceRegistry().getService(BESService.class);
     SessionBean sessionBean = getSessionBean(req);
      
     boolean changed = false;
     boolean updateConfig = false;
     
     String bbuaDatabase = req.getParameter("bbuadatabase");
     if (!StringUtils.isEmpty(bbuaDatabase)) {
        Long databaseId = Long.valueOf(bbuaDatabase);
        BESSqlServerDBBean besDatabase = besService.getBESSqlServer(databaseId);
        if (!besDatabase.equals(host.getBesUserAdminClientDatabase())) {
           if (host.getBesUserAdminClientDatabase() == null) {
              updateConfig = true;
           }
           host.setBesUserAdminClientDatabase(besDatabase);        
           changed = true;
        }
     }
     else {
        if (host.getBesUserAdminClientDatabase() != null) {
           host.setBesUserAdminClientDatabase(null);
           changed = true;
           updateConfig = true;
        }
     }
     // The bbuapath field must be sent, since equals is called on it.
     String besUserAdminClientPath = req.getParameter("bbuapath");
     if (!besUserAdminClientPath.equals(host.getBesUserAdminClientPath())) {
        host.setBesUserAdminClientPath(besUserAdminClientPath);
        changed = true;
        updateConfig = true;
     }
     
     String pass1 = req.getParameter("pass");
     if (pass1 != null) {
        String pass2 = req.getParameter("passrepeat");
        // Passwords of 1 to 4 characters are rejected. An empty one with an empty repeat passes
        // and is stored if the stored password differs. Example: abcd is refused, while abcde with
        // the same repeat is stored.
        if (pass1.length() > 0 && pass1.length() <= 4) {
          setMessage(req, "<div style=\"font-weight:bold;color:red\">"+LanguageService.getString(sessionBean.getLanguageType(), "admin.host.passwordshort")+"</div>");
        }
        else {
           if (!pass1.equals(pass2)) {
             setMessage(req, "<div style=\"font-weight:bold;color:red\">"+LanguageService.getString(sessionBean.getLanguageType(), "admin.host.passwordrepeatfailure")+"</div>");
           }
           else {
              if (!pass1.equals(host.getBesUserAdminClientPassword())) {
                 host.setBesUserAdminClientPassword(pass1);
                 changed = true;
              }
           }
        }
     }

     // The version is raised before the save, so the host passed to updateHost already has the new
     // number.
     if (updateConfig) {
       host.incAgentConfigVersion();
     }

     if (changed) {
        hostService.updateHost(host);
        logUserAction(req, "changed host with id " + host.getId());
        setMessage(req, "<div style=\"font-weight:bold;color:green\">"+LanguageService.getString(sessionBean.getLanguageType(), "admin.host.changedmessage")+"</div>");
     }   
   }
   
   /**
    * Assigns or clears the BES server used for the host's mail round trip. As with the admin
    * client database, only going from none to one or back raises the agent version; replacing one
    * server by another is saved without raising it.
    */
   private void updateMRT(HttpServletRequest req, HostDBBean host)
   throws BESServiceException, ItemNotFoundException 
   {
      HostService hostService = getServiceRegistry().getService(HostService.class);
      BESService besService = getServiceRegistry().getService(BESService.class);
      SessionBean sessionBean = getSessionBean(req);
      
      boolean changed = false;
      boolean updateConfig = false;
      
      String mailRoundTripBESString = req.getParameter("mailroundtripbes");
      if (!StringUtils.isEmpty(mailRoundTripBESString)) {
         BESServerDBBean.Id mailRoundTripBESId = BESServerDBBean.Id.valueOf(mailRoundTripBESString);
         BESServerDBBean mailRoundTripBES = besService.getBESServerById(mailRoundTripBESId);
         if (!mailRoundTripBES.equals(host.getMailRoundTripBES())) {
            if (host.getMailRoundTripBES() == null) {
               updateConfig = true;
            }
            host.setMailRoundTripBES(mailRoundTripBES);        
            changed = true;
         }
      }
      else {
         if (host.getMailRoundTripBES() != null) {
            host.setMailRoundTripBES(null);
            changed = true;
            updateConfig = true;
         }
      }
      
      if (updateConfig) {
        host.incAgentConfigVersion();
      }
 
      if (changed) {
         hostService.updateHost(host);
         logUserAction(req, "changed host with id " + host.getId());
         setMessage(req, "<div style=\"font-weight:bold;color:green\">"+LanguageService.getString(sessionBean.getLanguageType(), "admin.host.changedmessage")+"</div>");
      }         
   }
   
   /**
    * Stores the 64-bit JRE path. A changed path always both saves the host and raises its version.
    * The jre64bitpath field must be sent, since equals is called on it.
    */
   private void updateJRE(HttpServletRequest req, HostDBBean host)
   throws BESServiceException, ItemNotFoundException 
   {
     HostService hostService = getServiceRegistry().getService(HostService.class);
     SessionBean sessionBean = getSessionBean(req);
      
     boolean changed = false;
     boolean updateConfig = false;

     String jre64BitPath = req.getParameter("jre64bitpath");
     if (!jre64BitPath.equals(host.getJRE64BitPath())) {
        host.setJRE64BitPath(jre64BitPath);
        changed = true;
        updateConfig = true;
     }
     
     if (updateConfig) {
       host.incAgentConfigVersion();
     }

     if (changed) {
        hostService.updateHost(host);
        logUserAction(req, "changed host with id " + host.getId());
        setMessage(req, "<div style=\"font-weight:bold;color:green\">"+LanguageService.getString(sessionBean.getLanguageType(), "admin.host.changedmessage")+"</div>");
     }   
   }


   /**
    * Adds a new replication monitoring for the database named in the request to the DominoServer
    * given by dominoid, with an empty target set, and reopens that server's tab.
    */
   private void addDominoReplicationMonitoring(HttpServletRequest req, EditHostBean bean) {
      DominoServerService dominoServerService = getServiceRegistry().getService(DominoServerService.class); 
      int dominoId = Integer.parseInt(req.getParameter("dominoid"));
      DominoServer dominoServer = dominoServerService.getObject(dominoId);
      
      DominoReplicationMonitoring dominoReplicationMonitoring = new DominoReplicationMonitoring();
      dominoReplicationMonitoring.setServer(dominoServer);
      dominoReplicationMonitoring.setDatabase(req.getParameter("database"));
      dominoReplicationMonitoring.setTargets(new HashSet<DominoReplicationTarget>());      
      dominoServer.getReplicationMonitorings().add(dominoReplicationMonitoring);
      
      bean.setActiveTab("domino"+dominoServer.getId());
   }
   
   /**
    * Searches the server's monitorings in order by id and returns the first match, or null when
    * none has that id.
    */
   private DominoReplicationMonitoring getDominoReplicationMonitoring(DominoServer dominoServer, int id) {
      for (DominoReplicationMonitoring replicationMonitoring : dominoServer.getReplicationMonitorings()) {
         if (replicationMonitoring.getId() == id) {
            return replicationMonitoring;
         }
      }
      return null;
   }
   
   /**
    * Removes the monitoring with the given id from the server's collection. An unknown id changes
    * nothing, but the tab is still reopened.
    */
   private void delDominoReplicationMonitoring(HttpServletRequest req, EditHostBean bean) {
      DominoServerService dominoServerService = getServiceRegistry().getService(DominoServerService.class);
      int dominoId = Integer.parseInt(req.getParameter("dominoid"));
      int monitoringId = Integer.parseInt(req.getParameter("monitoringid"));
      DominoServer dominoServer = dominoServerService.getObject(dominoId);
      DominoReplicationMonitoring targetReplicationMonitoring = getDominoReplicationMonitoring(dominoServer, monitoringId);
      if (targetReplicationMonitoring != null) {
        dominoServer.getReplicationMonitorings().remove(targetReplicationMonitoring);
      }
      bean.setActiveTab("domino"+dominoServer.getId());
   }
   
   /**
    * Creates a target linking the monitoring and the DominoServer given by targetid, and adds it
    * to the monitoring's targets. With an unknown monitoring id nothing is added.
    */
   private void addDominoReplicationMonitoringTarget(HttpServletRequest req, EditHostBean bean) {
      DominoServerService dominoServerService = getServiceRegistry().getService(DominoServerService.class);
      int dominoId = Integer.parseInt(req.getParameter("dominoid"));
      int monitoringId = Integer.parseInt(req.getParameter("monitoringid"));
      int targetId = Integer.parseInt(req.getParameter("targetid"));
      DominoServer dominoServer = dominoServerService.getObject(dominoId);
      DominoReplicationMonitoring replicationMonitoring = getDominoReplicationMonitoring(dominoServer, monitoringId);
      if (replicationMonitoring != null) {
        DominoServer targetServer = dominoServerService.getObject(targetId);
        DominoReplicationTarget target = new DominoReplicationTarget();
        target.setReplicationMonitoring(replicationMonitoring);
        target.setServer(targetServer);
        replicationMonitoring.getTargets().add(target);
      }
      bean.setActiveTab("domino"+dominoServer.getId());
   }
   
   /**
    * Removes the first target with the given id from the monitoring; unknown monitoring or target
    * ids change nothing.
    */
   private void delDominoReplicationMonitoringTarget(HttpServletRequest req, EditHostBean bean) {
      DominoServerService dominoServerService = getServiceRegistry().getService(DominoServerService.class);
      int dominoId = Integer.parseInt(req.getParameter("dominoid"));
      int monitoringId = Integer.parseInt(req.getParameter("monitoringid"));
      int targetId = Integer.parseInt(req.getParameter("targetid"));
      DominoServer dominoServer = dominoServerService.getObject(dominoId);
      DominoReplicationMonitoring replicationMonitoring = getDominoReplicationMonitoring(dominoServer, monitoringId);
      DominoReplicationTarget replicationTarget = null;
      if (replicationMonitoring != null) {
        for(DominoReplicationTarget t : replicationMonitoring.getTargets()) {
           if (t.getId() == targetId) {
              replicationTarget = t;
              break;
           }
        }
      }
      // replicationTarget can only be non-null when replicationMonitoring was found, so the
      // removal never runs against a missing monitoring.
      if (replicationTarget != null) {
        replicationMonitoring.getTargets().remove(replicationTarget);
      }
      bean.setActiveTab("domino"+dominoServer.getId());
   }
   
   /**
    * For the IdokorroServer given by rovemobileadminid, sets monitoring from the presence of its
    * checkbox and overwrites the install path. It then always raises the host's agent version,
    * even if nothing differs.
    */
   private void updateRoveMobileAdmin(HttpServletRequest req, HostDBBean host, EditHostBean bean) {
      IdokorroServerService idokorroServerService = getServiceRegistry().getService(IdokorroServerService.class);
      int id = Integer.valueOf(req.getParameter("rovemobileadminid"));
      IdokorroServer roveMobileAdminServer = idokorroServerService.getObject(id);
       roveMobileAdminServer.setMonitoring(req.getParameter("monitoring_"+roveMobileAdminServer.getId().toString()) != null);
      roveMobileAdminServer.setInstallPath(req.getParameter("installpath_"+roveMobileAdminServer.getId().toString()));
      bean.setActiveTab("rovemobileadmin"+roveMobileAdminServer.getId().toString());
      host.incAgentConfigVersion();
      logUserAction(req, "updated rovemobileadmin with id " + id);
   }
   
   /**
    * Same pattern for an IQSuiteServer: config parsing follows its checkbox, the install path is
    * overwritten, and the host's agent version is always raised.
    */
   private void updateIQSuite(HttpServletRequest req, HostDBBean host, EditHostBean bean) {
      IQSuiteServerService iQSuiteServerService = getServiceRegistry().getService(IQSuiteServerService.class);
      int id = Integer.valueOf(req.getParameter("iqsuiteid"));
      IQSuiteServer iQSuiteServer = iQSuiteServerService.getObject(id);
      iQSuiteServer.setConfigParsingEnabled(req.getParameter("configParsing_"+iQSuiteServer.getId().toString()) != null);
      iQSuiteServer.setInstallPath(req.getParameter("installpath_"+iQSuiteServer.getId().toString()));
      bean.setActiveTab("iqsuite"+iQSuiteServer.getId().toString());
      host.incAgentConfigVersion();
      logUserAction(req, "updated iqsuite with id " + id);
   }
}
