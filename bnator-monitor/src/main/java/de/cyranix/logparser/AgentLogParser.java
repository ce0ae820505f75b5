/*
 * Runs as a monitoring module that receives messages from agents through a MessageServer. It
 * resolves the sending host from the sender name and routes log entries, server configuration and
 * performance samples either to storage or to per-type command objects. BES log lines from each
 * reported server pass, one by one, through a chain of checks that update activation steps,
 * message tracking, hanging threads, component versions, service restarts and per-user traffic;
 * any line that a check flags is saved as a log entry. After each server's lines, completed
 * message flows become hourly runtime averages that can raise or clear notifications, and the SRP
 * connection state seen in the batch goes to an updater. While the module runs, doWork keeps the
 * handlers registered and prunes old data when the hour of day changes, until stopModule wakes it.
 */
package de.cyranix.logparser;

import com.drarivel.bnator.domainvalues.BESMailStoreType;
import com.drarivel.hibernate.utils.PersistenceWrapper;
import com.drarivel.serviceregistry.ServiceException;
import com.drarivel.serviceregistry.ServiceRegistry;

import de.cyranix.comm.Message;
import de.cyranix.comm.MessageHandler;
import de.cyranix.comm.MessageServer;
import de.cyranix.comm.Response;
import de.cyranix.comm.VoidResponse;
import de.cyranix.comm.agent.DatabaseChangedMessage;
import de.cyranix.comm.agent.LogEntries;
import de.cyranix.comm.agent.LogMessage;
import de.cyranix.comm.bes.BESLogEntries;
import de.cyranix.comm.bes.BESVersionInfo;
import de.cyranix.comm.compliance.PINLogEntries;
import de.cyranix.comm.compliance.PhoneLogEntries;
import de.cyranix.comm.compliance.SMSLogEntries;
import de.cyranix.comm.idokorro.IdokorroConfigMessage;
import de.cyranix.comm.idokorro.IdokorroLogEntries;
import de.cyranix.comm.iqsuite.IQSuiteConfigMessage;
import de.cyranix.comm.perf.DiskPerformance;
import de.cyranix.comm.perf.MemoryUsage;
import de.cyranix.comm.perf.NetworkUsage;
import de.cyranix.comm.perf.PerformanceData;
import de.cyranix.comm.perf.PerformanceMessage;
import de.cyranix.comm.perf.ProcessTime;
import de.cyranix.db.materials.HangingThreadDBBean;
import de.cyranix.db.materials.LogDBBean;
import de.cyranix.logs.bes.BESLogLine;
import de.cyranix.logs.bes.BESLogMatcher;
import de.cyranix.materials.BESSqlServerDBBean;
import de.cyranix.materials.HostDBBean;
import de.cyranix.materials.ModuleConfig;
import de.cyranix.materials.bes.BESMessageFlowAverage;
import de.cyranix.materials.bes.BESServerDBBean;
import de.cyranix.materials.bes.BESServiceRestart;
import de.cyranix.materials.bes.BESUserDBBean;
import de.cyranix.materials.bes.MessageTrackingDBBean;
import de.cyranix.materials.idokorro.IdokorroServer;
import de.cyranix.materials.mail.MailServerMessageFlowAverage;
import de.cyranix.module.Module;
import de.cyranix.module.ModuleType;
import de.cyranix.notification.Notificator;
import de.cyranix.services.ConfigService;
import de.cyranix.services.ItemNotFoundException;
import de.cyranix.services.LicenseAndUpdateService;
import de.cyranix.services.bes.BESService;
import de.cyranix.services.bes.BESServiceException;
import de.cyranix.services.bes.BESUserFilter;
import de.cyranix.services.bes.BESUserFilterRestriction;
import de.cyranix.services.bes.HangingThreadsException;
import de.cyranix.services.bes.HangingThreadsService;
import de.cyranix.services.bes.LogService;
import de.cyranix.services.bes.MailRoundTripService;
import de.cyranix.services.bes.MessageTrackingException;
import de.cyranix.services.bes.MessageTrackingService;
import de.cyranix.services.host.HostService;
import de.cyranix.services.host.HostServiceException;
import de.cyranix.services.host.PerformanceService;
import de.cyranix.services.host.PerformanceServiceException;
import de.cyranix.services.idokorro.IdokorroLogEntryService;
import de.cyranix.services.idokorro.IdokorroServerService;
import de.cyranix.services.mail.MailServerServiceException;
import de.cyranix.utils.Reference;

import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Future;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * Holds state that lives across messages: configuration read once in the constructor, the
 * activation threads still waiting for a user line, and the pending SRP checks that are cancelled
 * when the module stops.
 */
public class AgentLogParser extends Module {
  private final Logger logger = Logger.getLogger(AgentLogParser.class);
  /**
   * Every service is looked up through this registry at the point of use, not cached in fields.
   */
  private ServiceRegistry registry;
  /**
   * Starts at -1 so that the first pass of the doWork loop always cleans, because every hour of
   * day from 0 to 23 is greater than -1.
   */
  private int lastCleaningHour = -1;

  /**
   * Gates checkMessageFlow; when false, no message tracking rows are written from log lines.
   */
  private boolean messageflow;

  /**
   * Holds the log codes that trigger a notification and force the line to be stored. The default
   * is the immutable empty set, which the constructor replaces only when the system property is
   * present.
   */
  private Set<String> notificationEvents = Collections.emptySet();
  
  /**
   * The largest runtime, in milliseconds, that still counts toward the hourly averages; runtimes
   * at or above it are left out of both average tables.
   */
  private long mfMaxMilliSeconds;
  /**
   * Extra percentage allowed above the hourly average in AVERAGE mode; for example, 50 lets a
   * message take 1.5 times the average before it notifies.
   */
  private long mfPercent;
  /**
   * Passed unchanged to the Notificator when a message flow notification is added.
   */
  private int maxMsgFlowCount;
  /**
   * A bucket's runtime count must exceed this value before any notification is raised or cleared
   * for it.
   */
  private long mfMinimumCount;
  /**
   * Chooses how the runtime limit is derived: a fixed number of seconds, or the bucket average
   * plus mfPercent.
   */
  private ConfigService.MessageFlowNotificationType mfNotificationType;
  /**
   * Limit in seconds for FIXED mode; it is multiplied by 1000 before being compared with runtimes
   * in milliseconds.
   */
  private long mfFixedRuntimeSeconds;
  
  private MessageServer messageServer;
  
  
  /**
   * Pending SRP connection checks keyed by BES server id. The map is handed to
   * BESSRPConnectionStateUpdater and emptied in cancelPendingChecks. It is wrapped with
   * Collections.synchronizedMap because it can be reached from message handling and from the
   * thread that stops the module.
   */
  private Map<BESServerDBBean.Id, Future<?>> srpConnectionChecks = Collections.synchronizedMap(new HashMap<BESServerDBBean.Id, Future<?>>());
  
  /**
   * Reads system properties and configuration once. Later changes to these settings only take
   * effect when a new instance is created.
   */
  public AgentLogParser(ModuleConfig moduleConfig, ServiceRegistry registry, MessageServer messageServer) throws ServiceException {
    super(moduleConfig, registry);
    this.registry = registry;
    this.messageServer = messageServer;
    
    this.messageflow = true;
    
    // Boolean.parseBoolean returns true only for "true", ignoring case, so any other value of the
    // messageflow property turns message tracking off.
    if (System.getProperty("messageflow") != null) {
      this.messageflow = Boolean.parseBoolean(System.getProperty("messageflow"));
    }
    
    if (System.getProperty("notificationEvents") != null) {
      notificationEvents = new HashSet<String>();
      // StringUtils.split treats adjacent commas as one separator and drops empty tokens, so
      // "A,,B" yields the two codes A and B.
      for (String s : StringUtils.split(System.getProperty("notificationEvents"), ',')) {
        notificationEvents.add(s);
      }
    }
    
    ConfigService configService = registry.getService(ConfigService.class);
    // Converts the configured seconds to milliseconds so the value compares directly with message
    // runtimes; 600 becomes 600000.
    mfMaxMilliSeconds = configService.getIntegerValue(ConfigService.ConfigKey.MESSAGE_FLOW_MAX_SECONDS) * 1000;
    mfPercent = configService.getIntegerValue(ConfigService.ConfigKey.MESSAGE_FLOW_PERCENT);
    mfMinimumCount = configService.getIntegerValue(ConfigService.ConfigKey.MESSAGE_FLOW_MINIMUM_COUNT);
    maxMsgFlowCount = configService.getIntegerValue(ConfigService.ConfigKey.MESSAGE_FLOW_MAX_MESSAGE_COUNT);
    mfFixedRuntimeSeconds = configService.getIntegerValue(ConfigService.ConfigKey.MESSAGE_FLOW_FIXED_RUNTIME);
    // The stored value is expected to be a MessageFlowNotificationType; a value of any other type
    // fails here with a ClassCastException, which aborts construction.
    mfNotificationType = (ConfigService.MessageFlowNotificationType) configService.getValue(ConfigService.ConfigKey.MESSAGE_FLOW_WARNING_TYPE);
  }

  @Override
  public ModuleType getType() {
    return ModuleType.AGENTLOGPARSER;
  }

  @Override
  public String getDescription() {
    return "LogParserService";
  }

  /**
   * Registers the handlers, then loops: on each pass it cleans the database if the hour of day has
   * advanced, then sleeps for up to an hour or until stopModule notifies. The finally block
   * removes the handlers and cancels the SRP checks however the loop ends.
   */
  @Override
  public void doWork() throws Exception {
    try {
      // The qualified AgentLogParser.this call forwards to the outer receive(String, Message); an
      // unqualified call would resolve to this handler's own receive method.
      messageServer.registerMessageHandler(LogMessage.class, new MessageHandler<LogMessage>() {
        @Override
        public Response receive(String sender, LogMessage message) {
          return AgentLogParser.this.receive(sender, (Message) message);
        }
      });
      messageServer.registerMessageHandler(IdokorroConfigMessage.class, new MessageHandler<IdokorroConfigMessage>() {
        @Override
        public Response receive(String sender, IdokorroConfigMessage message) {
          return AgentLogParser.this.receive(sender, (Message) message);
        }
      });
      messageServer.registerMessageHandler(PerformanceMessage.class, new MessageHandler<PerformanceMessage>() {
        @Override
        public Response receive(String sender, PerformanceMessage message) {
          return AgentLogParser.this.receive(sender, (Message) message);
        }
      });
      // These three message types are handled by separate receiver objects rather than by receive
      // below; two of them are also given this module.
      messageServer.registerMessageHandler(DatabaseChangedMessage.class, new DatabaseChangedMessageReceiver(registry));
      messageServer.registerMessageHandler(IQSuiteConfigMessage.class, new IQSuiteConfigMessageReceiver(this, registry));
      messageServer.registerMessageHandler(BESVersionInfo.class, new BESVersionMessageReceiver(this, registry));
      while (!isStopped()) {
        GregorianCalendar now = new GregorianCalendar();
        // Cleans when the hour has moved forward, or when it has wrapped to midnight. For example,
        // with lastCleaningHour 23 and the time now 00:10, the first test fails (0 > 23 is false)
        // but the second holds, so cleaning runs and the stored hour becomes 0. A wake-up within
        // the same hour cleans nothing.
        if (now.get(Calendar.HOUR_OF_DAY) > lastCleaningHour || (now.get(Calendar.HOUR_OF_DAY) == 0 && lastCleaningHour != 0)) {
          lastCleaningHour = now.get(Calendar.HOUR_OF_DAY);
          cleanDB();
        }
        // wait needs this object's monitor. Because stopModule is synchronized too, checking
        // isStopped under the same lock means a stop request cannot slip in between the check and
        // the wait and be missed.
        synchronized (this) {
          if (!isStopped()) {
            // 60*1000*60 is 3,600,000 ms, one hour. An early wake-up, from notify or a spurious
            // one, simply runs the loop again.
            wait(60*1000*60);
          }
        }
      }
    } finally {
      // Unregisters the handlers registered above, in the finally block so it also happens when
      // the loop ends by an exception.
      messageServer.unregisterMessageHandler(LogMessage.class);
      messageServer.unregisterMessageHandler(IdokorroConfigMessage.class);
      messageServer.unregisterMessageHandler(PerformanceMessage.class);
      messageServer.unregisterMessageHandler(DatabaseChangedMessage.class);
      messageServer.unregisterMessageHandler(IQSuiteConfigMessage.class);
      messageServer.unregisterMessageHandler(BESVersionInfo.class);

      // Cancels SRP checks that are still outstanding so they do not outlive the module.
      cancelPendingChecks();
    }
  }
  
  /**
   * Iterating the values of a Collections.synchronizedMap requires holding the map's own lock,
   * which also keeps the map unchanged between cancelling and clearing. cancel(false) lets tasks
   * that are already running finish without being interrupted.
   */
  private void cancelPendingChecks() {
    synchronized (srpConnectionChecks) {
      for (Future<?> future : srpConnectionChecks.values()) {
        future.cancel(false);
      }
      srpConnectionChecks.clear();
    }
  }

  @Override
  public synchronized void stopModule() {
    notify();
    super.stopModule();
  }

  /**
   * Prunes old data in one PersistenceWrapper unit: message tracking and round-trip mails by their
   * configured keep hours, performance tables by a fixed 48 hours, and the log entries of each
   * server from getServers by age and count. Any exception is logged and swallowed, so a failed
   * cleanup does not end the doWork loop.
   */
  private void cleanDB() {
    final MessageTrackingService messageTrackingService = registry.getService(MessageTrackingService.class);
    final PerformanceService performanceService = registry.getService(PerformanceService.class);
    final ConfigService configService = registry.getService(ConfigService.class);
    final MailRoundTripService mailRoundTripService = registry.getService(MailRoundTripService.class);

    final IdokorroServerService idokorroServerService = registry.getService(IdokorroServerService.class);
    final IdokorroLogEntryService idokorroLogEntryService = registry.getService(IdokorroLogEntryService.class);
    try {
      new PersistenceWrapper<Void>() {
          @Override
          protected Void doWork() {
            logger.debug("cleaning database");
            int maxLogEntryCount = configService.getIntegerValue(ConfigService.ConfigKey.LOGGING_MAXCOUNT);
            int maxLogEntryAge = configService.getIntegerValue(ConfigService.ConfigKey.LOGGING_MAXAGE);
            int mtKeepHours = configService.getIntegerValue(ConfigService.ConfigKey.MESSAGE_FLOW_KEEP_HOURS); 
            int mrtKeepHours = configService.getIntegerValue(ConfigService.ConfigKey.MAIL_ROUND_TRIP_KEEP_HOURS); 
            messageTrackingService.cleanMessageTracking(mtKeepHours);
            // The four performance tables keep 48 hours of data; this period is not read from
            // configuration.
            performanceService.cleanDiskPerformance(48); 
            performanceService.cleanMemoryUsage(48);
            performanceService.cleanNetworkUsage(48);
            performanceService.cleanProcessTime(48);
            IdokorroServer[] idokorroServers = idokorroServerService.getServers();
            for (IdokorroServer server : idokorroServers) {
              // Each server returned by getServers is pruned with the same age and count limits
              // used for BES log entries.
              idokorroLogEntryService.cleanLogEntries(server, maxLogEntryAge, maxLogEntryCount);
            }
            
            // The cutoff is now minus the keep hours; with 72 it is three days before the moment
            // of cleaning, and round-trip mails before it are deleted.
            Calendar cutTime = Calendar.getInstance();
            cutTime.add(Calendar.HOUR_OF_DAY, -mrtKeepHours);
            mailRoundTripService.deleteMailRoundTripMails(cutTime.getTime());
            
            return null;
          }
        }.work(registry);
    } catch (Exception e) {
      logger.error(e.getMessage(), e);
    }
  }

  /**
   * Common entry point for LogMessage, IdokorroConfigMessage and PerformanceMessage. Only senders
   * named "Agent_" plus a known hostname get work done; the others return null, or VoidResponse
   * when the host is unknown.
   */
  public Response receive(String sender, Message message) {
    HostService hostService = registry.getService(HostService.class);
    
    // Recorded before the sender check, so any message, including one from a sender that is not an
    // agent, counts as activity.
    setLastActivity();
    
    if (!sender.startsWith("Agent_")) {
      /* Non-Agent message */
      return null;
    }

    // Strips the six-character "Agent_" prefix, so "Agent_host01" is looked up as "host01".
    String hostname = sender.substring(6);
    
    HostDBBean host;
    try {
      host = hostService.getHost(hostname);
    } catch (ItemNotFoundException e) {
      logger.error("could not find host with hostname " + hostname);
      // An unknown host still gets a VoidResponse, unlike a sender that is not an agent, which
      // gets null.
      return new VoidResponse();
    }
    Long hostId = host.getId();
    logger.debug("received message from " + hostname + " for host with id " + hostId);
    if (message instanceof LogMessage) {
      // Dispatches on the concrete type of the entries; a LogEntries type not listed below is
      // dropped without a log line.
      LogEntries<?,?> logEntries = ((LogMessage) message).getLogEntries();
      if (logEntries instanceof BESLogEntries) {
        parseBESLogEntries((BESLogEntries) logEntries);
      } else if (logEntries instanceof IdokorroLogEntries) {
        
        logger.debug("received rove mobile admin log lines from agent (" + host.getHost() + ")");
        // Entries of this kind are processed only when the license allows the ROVEMOBILEADMIN
        // addon; otherwise they are received and discarded.
        if (LicenseAndUpdateService.getInstance().isAddonAllowed(LicenseAndUpdateService.BNatorAddon.ROVEMOBILEADMIN)) {
          new IdokorroLogEntriesCommand(registry, (Long) host.getId(), (IdokorroLogEntries) logEntries).execute();
        }
      } else if (logEntries instanceof PhoneLogEntries) {
        logger.debug("received phone log lines from agent (" + host.getHost() + ")");
        // The phone, SMS and PIN commands get the whole HostDBBean, whereas the two commands
        // guarded by the license above get only the host id.
        new PhoneLogEntriesCommand(registry, host, (PhoneLogEntries) logEntries).execute();
      } else if (logEntries instanceof SMSLogEntries) {
        logger.debug("received sms log lines from agent (" + host.getHost() + ")");
        new SMSLogEntriesCommand(registry, host, (SMSLogEntries) logEntries).execute();
      } else if (logEntries instanceof PINLogEntries) {
        logger.debug("received PIN log lines from agent (" + host.getHost() + ")");
        new PINLogEntriesCommand(registry, host, (PINLogEntries) logEntries).execute();        
      }
    } else if (message instanceof IdokorroConfigMessage) {
      logger.debug("received rove mobile admin server data from " + host.getHost());
      // Configuration data is stored only under the same addon license check as its log entries.
      if (LicenseAndUpdateService.getInstance().isAddonAllowed(LicenseAndUpdateService.BNatorAddon.ROVEMOBILEADMIN)) {
        IdokorroConfigMessage data = (IdokorroConfigMessage) message;
        new IdokorroConfigCommand(registry, (Long) host.getId(), data).execute();
      }
    } else if (message instanceof PerformanceMessage) {
      List<PerformanceData> performanceData = ((PerformanceMessage) message).getPerformanceData();
      // The host id from the lookup above tags every stored sample.
      storePerformanceData(performanceData, host.getId());
    } else {
      logger.warn("I'm connected to: " + host.getHost());
      logger.warn("received unknown object");
    }
    return new VoidResponse();
  }
  
  
  /**
   * Stores each sample's process times, disk performance, memory usage and network usage under the
   * sample's own timestamp. Null samples and null items are skipped. A PerformanceServiceException
   * on one item is logged and the loop moves on, so one bad record does not lose the rest. The
   * arrays themselves are read without a null check.
   */
  private void storePerformanceData(List<PerformanceData> performanceData, Long hostId) {
    logger.debug("store performance data for host " + hostId + " count (" + performanceData.size() + ")" );
    PerformanceService performanceService = registry.getService(PerformanceService.class); 
    for (PerformanceData element : performanceData) {
      if (element != null) {
        GregorianCalendar timeStamp = element.getTimeStamp();
        for (int i = 0; i < element.getProcessTimes().length; i++) {
          ProcessTime item = element.getProcessTimes()[i];
          try {
            if (item != null) {
              performanceService.addProcessorTime(hostId, item.getProcessName(), item.getProcessTime(), timeStamp);
            }
          } catch (PerformanceServiceException e) {
            logger.error(e.getMessage());
            // Only the message is logged at error level; the stack trace appears only when debug
            // logging is on.
            logger.debug("", e);
          }
        }
        for (int i = 0; i < element.getDiskPerformances().length; i++) {
          DiskPerformance item = element.getDiskPerformances()[i];
          try {
            if (item != null) {
              performanceService.addDiskPerformance(hostId, item.getDiskName(), item.getDiskTime(), item.getAvgDiskQueueLength(), timeStamp);
            }
          } catch (PerformanceServiceException e) {
            logger.error(e.getMessage());
            logger.debug("", e);
          }
        }
        MemoryUsage memUsage = element.getMemoryUsage();
        try {
          if (memUsage != null) {
            performanceService.addMemoryUsage(hostId, memUsage.getCommittedBytes(), memUsage.getPagesPerSecond(), timeStamp);  
          }
        } catch (PerformanceServiceException e) {
          logger.error(e.getMessage());
          logger.debug("", e);
        }
        for (int i = 0; i < element.getNetworkUsage().length; i++) {
          NetworkUsage item = element.getNetworkUsage()[i];
          try {
            if (item != null) {
              performanceService.addNetworkUsage(hostId, item.getInterfaceName(), item.getCurrentBandwidth(), item.getOutputQueueLength(), item.getPacketsOutboundErrors(), item.getPacketsPerSecond(), item.getTotalBytesPerSecond(), timeStamp);
            }
          } catch (PerformanceServiceException e) {
            logger.error(e.getMessage());
            logger.debug("", e);
          }
        }
      }
    }
  }

  /**
   * Matches each reported BES name to a known server and runs every line through the checks. It
   * saves flagged lines, updates averages and the SRP state, and trims old entries per server.
   * After all servers are done, it runs one traffic updater per user seen in the batch.
   */
  private void parseBESLogEntries(BESLogEntries logEntries) {
    LogService logParserService = registry.getService(LogService.class);
    BESService besService = registry.getService(BESService.class);
    ConfigService configService = registry.getService(ConfigService.class);
    
    // Server names are stored lower-cased so that names from the agent match regardless of case.
    Map<String,LogParserServerBean> besname2BESServerMap = new HashMap<String,LogParserServerBean>();
    // Collects per-user contact times and traffic across every server in this batch; it is filled
    // by parseLine and read after the loop.
    Map<String,LogParserUserBean> besUsers = new HashMap<String,LogParserUserBean>();

    int maxLogEntryCount = configService.getIntegerValue(ConfigService.ConfigKey.LOGGING_MAXCOUNT);
    int maxLogEntryAge = configService.getIntegerValue(ConfigService.ConfigKey.LOGGING_MAXAGE);

    for (BESServerDBBean bean : besService.getBESServers()) {
      LogParserServerBean besServerBean = new LogParserServerBean(bean.getBesId(), bean.getBesSqlServerId());
      besname2BESServerMap.put(bean.getName().toLowerCase(), besServerBean);
    }

    for (String besname : logEntries.getLines().keySet()) {

      List<BESLogLine> lines = logEntries.getLines().get(besname);
      // Empty lists are skipped before the log call below, which reads the first and last line.
      if (lines.size() == 0) {
        continue;
      }
      logger.info("parsing " + lines.size() + " logs for bes " + besname + " from " + lines.get(0).getTime() + " to " + lines.get(lines.size() - 1).getTime());
      if (besname2BESServerMap.containsKey(besname.toLowerCase())) {
        LogParserServerBean besServerBean = besname2BESServerMap.get(besname.toLowerCase());
        Long besServerId = besServerBean.getBesServerId();
        Long besSqlServerId = besServerBean.getBesSqlServerId();

        // Holds the SRP state for the whole batch. Each line that reports a state overwrites it,
        // so after the loop it holds the last reported state and the time of that line.
        Reference<Boolean> srpConnectionFailed = new Reference<Boolean>();
        Reference<Date> srpLastContact = new Reference<Date>();

        for (BESLogLine line : lines) {
          // With |= the right-hand side is always evaluated, so every check sees every line even
          // when an earlier check already flagged it.
          boolean saveToDatabase = false;

          // A fresh reference for each line; it stays null unless this line reports an SRP state.
          // parseLine runs after checkForSRP, so its value wins when both set one.
          Reference<Boolean> srpConnectionFailedRef = new Reference<Boolean>();
          saveToDatabase |= checkForSRP(line, srpConnectionFailedRef);
          saveToDatabase |= checkForServiceRestart(line, besServerId, besSqlServerId);
          saveToDatabase |= checkForVersionInfo(line, besServerId, besSqlServerId);
          saveToDatabase |= checkMessageFlow(line, besServerId, besSqlServerId);
          saveToDatabase |= checkHangingThreads(line, besServerId, besSqlServerId);
          saveToDatabase |= checkForEA(line, besServerId, besSqlServerId);
          saveToDatabase |= parseNotificationEvents(line, besServerId, besSqlServerId);
          saveToDatabase |= parseLine(line, besServerId, besSqlServerId, besUsers, srpConnectionFailedRef);
          
          if (srpConnectionFailedRef.getObject() != null) {
          	srpConnectionFailed.setObject(srpConnectionFailedRef.getObject());
          	srpLastContact.setObject(line.getTime());
          }

          // Only parseNotificationEvents, checkHangingThreads and parseLine can return true, so
          // only configured event codes, hanging-thread lines and errors or warnings are stored.
          if (saveToDatabase) {
            LogDBBean logBean = new LogDBBean();
            logBean.setErrorNumber(line.getCode());
            logBean.setTimestamp(line.getTime());
            logBean.setThreadId(line.getThreadId());
            logBean.setLogEntry(line.getText());
            logBean.setBesServerId(besServerId);
            logBean.setBesSqlServerId(besSqlServerId);
            logBean.setService(line.getServiceId());
            logBean.setHost(besname);
            logBean.setLogParserType("AgentLogParser");
            // Each flagged line is inserted on its own as it is seen.
            logParserService.insertLogfileEntries("BES", logBean);
          }
        }
        // Runs once per server after all its lines, so message flows completed by any line in this
        // batch are averaged together.
        calcMessageFlowAverage(besSqlServerId, besServerId);
        
        if (srpConnectionFailed.getObject() != null) {
        	// Runs only when some line in the batch reported a state. It receives the shared map
        	// so the check it schedules for this server can be tracked and cancelled later.
        	new BESSRPConnectionStateUpdater(registry, srpConnectionChecks, new BESServerDBBean.Id(besServerId, besSqlServerId), srpConnectionFailed.getObject(), srpLastContact.getObject()).work(registry);
        }
        
        logger.debug("done parsing " + lines.size() + " from bes " + besname);
        // Pruning follows the inserts, so the age and count limits also cover the rows just added.
        logParserService.cleanLogEntries(besSqlServerId, besServerId, maxLogEntryAge, maxLogEntryCount);
      } else {
        // Lines for a BES name that has no matching server are not processed or stored.
        logger.warn("Unknown bes: " + besname);
      }
    }
    
  	// The traffic settings are read once per batch, after all servers, and shared by every user
  	// updater.
  	long trafficWarningPercent = configService.getIntegerValue(ConfigService.ConfigKey.TRAFFIC_LIMIT_WARNING_PERCENT);
  	long defaultTrafficLimit = configService.getIntegerValue(ConfigService.ConfigKey.TRAFFIC_LIMIT);
    boolean trafficUserNotification = configService.getBooleanValue(ConfigService.ConfigKey.TRAFFIC_LIMIT_USER_NOTIFICATION);
    boolean autoDisableMDS = configService.getBooleanValue(ConfigService.ConfigKey.AUTO_DISABLE_MDS);

    for (Iterator<LogParserUserBean> iterator = besUsers.values().iterator(); iterator.hasNext();) {
      // One updater runs per display name collected from contact and traffic lines in this batch.
      new BESUserTrafficUpdater(registry, iterator.next(), trafficWarningPercent, defaultTrafficLimit, trafficUserNotification, autoDisableMDS).work(registry);
		}
  }

  /**
   * A line whose code is in notificationEvents raises a BES log notification and is marked for
   * storage. It stays marked even when the server lookup fails and no notification is sent.
   */
  private boolean parseNotificationEvents(BESLogLine line, Long besServerId, Long besSqlServerId) {
    if (notificationEvents.contains(line.getCode())) {
      BESService besService = registry.getService(BESService.class);
      try {
        BESServerDBBean bes = besService.getBESServerById(besServerId, besSqlServerId);
        Notificator.getInstance().addBESLogNotification(bes, line.getTime(), line.getText());
      } catch(ItemNotFoundException e) {
        logger.warn("bes not found", e);
      }
      
      return true;
    } else {
      return false;
    }
  }

  /**
   * Sets the reference to true for a failed connection and to false for an established connection
   * or a ping; other lines leave it null. It returns false on every path, so SRP lines are not
   * stored because of this check.
   */
  private boolean checkForSRP(BESLogLine line, Reference<Boolean> srpConnectionFailedRef) {
    if (BESLogMatcher.SRP_CONNECTION_FAILED.matches(line)) {
    	srpConnectionFailedRef.setObject(true);
    } else if (BESLogMatcher.SRP_CONNECTION_ESTABLISHED.matches(line)) {
    	srpConnectionFailedRef.setObject(false);
    } else if (BESLogMatcher.SRP_PING_RECEIVED.matches(line)) {
    	srpConnectionFailedRef.setObject(false);
    	return false;
    }
    return false;
  }
  
  /**
   * Thread ids of activation lines whose user could not be resolved. A later USERNAME line on the
   * same thread retries the lookup. Entries outlive a single batch and are removed only by that
   * later line.
   */
  private Set<String> eaThreads = new HashSet<String>();

  private BESUserDBBean getBESUserByMAGTLine (BESLogLine line, Long besServerId, Long besSqlServerId) throws BESServiceException {
    BESService besService = registry.getService(BESService.class);

    String text = line.getText();
    int end = text.indexOf('}', 1);
    if (end < 0) {
      return null;
    }
    String email = text.substring(1, end);
    
    try {
      return besService.getBESUserByMailboxSMTPAddrAndBesId(besSqlServerId, besServerId, email);
    } catch (ItemNotFoundException e) {
      return null;
    }
  }

  private BESUserDBBean getBESUserByPOLCLine (BESLogLine line, Long besServerId, Long besSqlServerId) throws BESServiceException {
    BESService besService = registry.getService(BESService.class);

    String text = line.getText();
    int end = text.indexOf(',', 1);
    String email = text.substring(1, end);
    
    try {
      return besService.getBESUserByMailboxSMTPAddrAndBesId(besSqlServerId, besServerId, email);
    } catch (ItemNotFoundException e) {
      return null;
    }
  }

  /**
   * Takes the text after the last '[', drops the final character, splits on ':' and parses the
   * second part as the user id. For example, "... [User:42]" becomes "User:42", then the id 42.
   * The lookup is by that id within the SQL server alone.
   */
  private BESUserDBBean getBESUserBySYNCLine (BESLogLine line, Long besSqlServerId) throws BESServiceException {
    BESService besService = registry.getService(BESService.class);

    String text = line.getText();
    int start = text.lastIndexOf('[');
    long id = Long.parseLong(text.substring(start + 1, text.length() - 1).split(":")[1]);
    
    try {
      return besService.getBESUser(id, besSqlServerId);
    } catch (ItemNotFoundException e) {
      return null;
    }
  }
  
  /**
   * Tracks activation progress only on servers whose mail store type is TYPE_EXCHANGE. Each step
   * matcher picks a user parser and a step number; the user's step and time are saved only when
   * the step moves forward or is forced. It returns false on every path, so these lines are never
   * stored because of it.
   */
  private boolean checkForEA(BESLogLine line, Long besServerId, Long besSqlServerId) throws BESServiceException {
    BESService besService = registry.getService(BESService.class);

    BESServerDBBean besServer;
    try {
      besServer = besService.getBESServerById(besServerId, besSqlServerId);
    } catch (ItemNotFoundException e) {
      return false;
    }

    if (besServer.getMailStoreType() != BESMailStoreType.TYPE_EXCHANGE) {
    	return false;
    }
    
    
    BESUserDBBean besUser = null;
    // step 0 means no activation matcher fired. forceStep lets a step be written whatever the
    // user's current step is; it is set for a resolved activation start and for step 10.
    int step = 0;
    boolean forceStep = false;
    
    if (BESLogMatcher.ENTERPRISE_ACTIVATION_STEP01_ACTIVATION.matches(line)) {
    	besUser = getBESUserByMAGTLine(line, besServerId, besSqlServerId);
    	
    	if (besUser != null) {
    		step = 1;
    		forceStep = true;
				logger.debug("detected EA start for " + besUser);
    	} else {
    		// The activation line named no known user, so the thread is remembered and the
    		// following USERNAME line on it can supply the user.
    		eaThreads.add(line.getThreadId());
    	}
    } else if (BESLogMatcher.ENTERPRISE_ACTIVATION_STEP01_USERNAME.matches(line)) {
    	String threadId = line.getThreadId();
    	// USERNAME lines count only when their thread had an unresolved activation line; all
    	// others are ignored.
    	if (eaThreads.contains(threadId)) {
    		besUser = getBESUserByMAGTLine(line, besServerId, besSqlServerId);
	    	
	    	if (besUser != null) {
	    		step = 1;
	    		forceStep = true;
	  			logger.debug("detected EA start for " + besUser.getDisplayName());
	    	}
    		// The thread is removed whether or not the second lookup succeeds, so each activation
    		// line gets one retry.
    		eaThreads.remove(threadId);
    	}
    } else if (BESLogMatcher.ENTERPRISE_ACTIVATION_STEP02.matches(line)) {
    	besUser = getBESUserByMAGTLine(line, besServerId, besSqlServerId);
    	step = 2;
    } else if (BESLogMatcher.ENTERPRISE_ACTIVATION_STEP03.matches(line)) {
    	besUser = getBESUserByMAGTLine(line, besServerId, besSqlServerId);
    	step = 3;
    } else if (BESLogMatcher.ENTERPRISE_ACTIVATION_STEP04.matches(line)) {
    	besUser = getBESUserByPOLCLine(line, besServerId, besSqlServerId);
    	step = 4;
    } else if (BESLogMatcher.ENTERPRISE_ACTIVATION_STEP05.matches(line)) {
    	besUser = getBESUserByPOLCLine(line, besServerId, besSqlServerId);
    	step = 5;
    } else if (BESLogMatcher.ENTERPRISE_ACTIVATION_STEP06.matches(line)) {
    	besUser = getBESUserByPOLCLine(line, besServerId, besSqlServerId);
    	step = 6;
    } else if (BESLogMatcher.ENTERPRISE_ACTIVATION_STEP07.matches(line)) {
    	besUser = getBESUserByPOLCLine(line, besServerId, besSqlServerId);
    	step = 7;
    } else if (BESLogMatcher.ENTERPRISE_ACTIVATION_STEP08.matches(line)) {
    	besUser = getBESUserByMAGTLine(line, besServerId, besSqlServerId);
    	step = 8;
    } else if (BESLogMatcher.ENTERPRISE_ACTIVATION_STEP09.matches(line)) {
    	besUser = getBESUserByMAGTLine(line, besServerId, besSqlServerId);
    	step = 9;
    } else if (BESLogMatcher.ENTERPRISE_ACTIVATION_STEP10.matches(line)) {
    	besUser = getBESUserBySYNCLine(line, besSqlServerId);
    	step = 10;
    	forceStep = true;
    } else if (BESLogMatcher.ENTERPRISE_ACTIVATION_STEP11.matches(line)) {
    	besUser = getBESUserBySYNCLine(line, besSqlServerId);
    	step = 11;
    }

  	if (besUser == null) {
  		return false;
  	}
  	//logs of other protocol types
  	if (step == 0) {
  		return false;
  	}
  	//logs for ACT which aren't preceded by a ACT.
  	if (besUser.getActivationStepNumber() == 0 && !forceStep) {
  		return false;
  	}
  	
  	//logs without ACT/POLC/SYNC OR user not in step ACT, POLC or SYNC
  	if (step <= besUser.getActivationStepNumber() && !forceStep) {
  		return false;
  	}

  	// The step and the log line's time are written together, so the activation time always belongs
  	// to the latest saved step.
  	besUser.setActivationStep(step);
  	besUser.setActivationTime(line.getTime());
  	besService.updateBESUser(besUser);
    logger.debug("update " + besUser.getDisplayName() + "'s EA status to " + step);

    return false;
  }
  
  /**
   * Parses wait count, message, handle and thread id from a hanging-thread line. It then updates
   * or inserts the row by thread id and notifies when the wait count reaches the configured
   * threshold. Every matching line returns true and is stored, even when its fields cannot be
   * parsed.
   */
  private boolean checkHangingThreads(BESLogLine line, Long besServerId, Long besSqlServerId) {
    if (BESLogMatcher.HANGING_THREADS.matches(line)) {
      HangingThreadsService htService = registry.getService(HangingThreadsService.class);
      try {
        HangingThreadDBBean htbean = new HangingThreadDBBean();
        
        StringBuffer cl = new StringBuffer(line.getText());
        
        GregorianCalendar cal = new GregorianCalendar();
        cal.setTime(line.getTime());
        htbean.setInsertTimestamp(cal);
        
        htbean.setBesServerId(besServerId);
        htbean.setBesSqlServerId(besSqlServerId);
        htbean.setServiceId(line.getServiceId());
        
        
        // Adding 10 skips "WaitCount=". The value runs to the next comma, so "WaitCount=5, ..."
        // yields "5".
        int waitCountIndexStart = cl.indexOf("WaitCount=") + 10;
        int waitCountIndexEnd = cl.indexOf(",",waitCountIndexStart);
        String waitCount = cl.substring(waitCountIndexStart,waitCountIndexEnd);
        htbean.setWaitCount(Integer.parseInt(waitCount));
        
        // The stored message is everything after the comma and space that follow the wait count.
        htbean.setMessage(cl.substring(waitCountIndexEnd + 2));
        
        // Adding 7 skips "Handle=" and adding 10 below skips "Thread Id="; each value ends at the
        // next comma.
        int handleIndexStart = cl.indexOf("Handle=") + 7;
        int handleIndexEnd = cl.indexOf(",", handleIndexStart);
        String handle = cl.substring(handleIndexStart, handleIndexEnd);
        
        htbean.setHandle(handle);
        
        int threadIdIndexStart = cl.indexOf("Thread Id=") + 10;
        int threadIdIndexEnd = cl.indexOf(",", threadIdIndexStart);
        String threadId = cl.substring(threadIdIndexStart, threadIdIndexEnd);
        
        htbean.setThreadId(threadId);
        
        try {
          // The lookup is only an existence test; its result is discarded and the new bean
          // overwrites the stored row.
          htService.getHangingThreadByThreadId(htbean.getBesServerId(), htbean.getBesSqlServerId(), htbean.getThreadId());
          htService.updateHangingThread(htbean);
        } catch (ItemNotFoundException e) {
           // thread id does not exist in db
           try {
            htService.addHangingThread(htbean);
          } catch (HangingThreadsException e1) {
            logger.warn("could not add hanging thread to db. thread id:" + htbean.getThreadId());
            logger.debug("",e1);
          }
        } catch (HangingThreadsException e) {
          logger.warn("could not update hanging thread.");
          logger.debug("", e);
        }
        
        ConfigService configService = registry.getService(ConfigService.class);    
        // The threshold comes back as an object and is cast to Integer; the comparison below
        // unboxes it.
        Integer notificationWaitCount = (Integer) configService.getValue(ConfigService.ConfigKey.HANGING_THREADS_NOTIFICATION_WAIT_COUNT);
        
        
        // A line at or above the threshold notifies every time it is seen, not only the first
        // time.
        if (htbean.getWaitCount() >= notificationWaitCount) {
          try {
            BESService besService = registry.getService(BESService.class);
            BESServerDBBean besServer = besService.getBESServerById(besServerId, besSqlServerId);
            Notificator.getInstance().addHangingThreadNotification(besServer);
          } catch (ItemNotFoundException e) {
            logger.warn("could not get BES from db",e);
          }
        }
        
        
      } catch (StringIndexOutOfBoundsException e) {
        logger.debug("could not parse line as Non Responsive Thread: " + line.getText());
      } catch (NumberFormatException e) {
        logger.debug("could not parse line as Non Responsive Thread: " + line.getText());
      }
      return true;
    } else {
      return false;
    }
  }

  /**
   * Returns true only for errors or warnings. Contact lines (code 30368 from DISP) refresh the
   * user's last contact time, and traffic lines add their size to one of the user's counters. Both
   * kinds mark the SRP connection as not failed.
   */
  private boolean parseLine(BESLogLine line, Long besServerId, Long besSqlServerId, Map<String, LogParserUserBean> besUsers, Reference<Boolean> srpConnectionFailedRef) {

    String code = line.getCode();
    String serviceId = line.getServiceId();
    String text = line.getText();
    
    /* Keep all errors and warnings */
    if (BESLogMatcher.ERRORS_OR_WARNINGS.matches(line)) {
    	return true;
    }
    
    LogParserUserBean userBean;

    // The code comparison comes first, so a null serviceId is reached only when the code is 30368.
    if (code.equals("30368") && serviceId.equals("DISP")) {
      try {
      	srpConnectionFailedRef.setObject(false);

        // The display name is the trimmed text between the first '{' and the first '}'.
        String displayName = text.substring(text.indexOf("{") + 1, text.indexOf("}")).trim();

        userBean = null;
        // Users are created on first sight and reused for later lines of the same batch, so their
        // counters add up across lines.
        if (besUsers.containsKey(displayName)) {
          userBean = besUsers.get(displayName);
        } else {
          userBean = new LogParserUserBean(displayName, besServerId, besSqlServerId);
          besUsers.put(userBean.getDisplayName(), userBean);
        }
        if (userBean != null) {
          GregorianCalendar cal = new GregorianCalendar();
          cal.setTime(line.getTime());
          userBean.setLastContactTime(cal);
        }
      } catch (Exception e) {
        logger.warn("error parsing log line");
        logger.debug("",e);
      }
      return false;
    } else if (BESLogMatcher.TRAFFIC.matches(line)) {
      String displayName = text.substring(text.indexOf("{") + 1, text.indexOf("}")).trim();
      // Adding 12 skips "contentType=" and adding 8 skips "sizeOTA="; each value ends at the next
      // comma. For "contentType=CMIME, sizeOTA=1024," this gives CMIME and 1024.
      String tempString = text.substring(text.indexOf("contentType=") + 12);
      String contentType = tempString.substring(0, tempString.indexOf(",")).trim();
      tempString = text.substring(text.indexOf("sizeOTA=") + 8);
      int size = Integer.parseInt(tempString.substring(0, tempString.indexOf(",")).trim());

      boolean toHandheld = true;
      // The marker "} MFH:" right after the name marks traffic from the handheld; without it the
      // size counts as traffic to the handheld.
      if (text.indexOf("} MFH:") > -1) {
        toHandheld = false;
      }

      srpConnectionFailedRef.setObject(false);

      userBean = null;
      if (besUsers.containsKey(displayName)) {
        userBean = besUsers.get(displayName);
      } else {
        userBean = new LogParserUserBean(displayName, besServerId, besSqlServerId);
        besUsers.put(userBean.getDisplayName(), userBean);
      }
      if (userBean != null) {
        // Four content types have their own counters; any other type, including an empty one, is
        // added to the MISC counters.
        if ("CMIME".equals(contentType)) {
          if (toHandheld) {
            userBean.addCMIMETO(size);
          } else {
            userBean.addCMIMEFROM(size);
          }
        } else if ("CICAL".equals(contentType)) {
          if (toHandheld) {
            userBean.addCICALTO(size);
          } else {
            userBean.addCICALFROM(size);
          }
        } else if ("IPPP".equals(contentType)) {
          if (toHandheld) {
            userBean.addMDSTO(size);
          } else {
            userBean.addMDSFROM(size);
          }
        } else if ("sync".equals(contentType)) {
          if (toHandheld) {
            userBean.addOTASYNCTO(size);
          } else {
            userBean.addOTASYNCFROM(size);
          }
        } else {
          if (toHandheld) {
            userBean.addMISCTO(size);
          } else {
            userBean.addMISCFROM(size);
          }
        }
      } else {
        logger.warn("Unknown user: " + displayName);
      }
      return false;

    } else {
      return false;
    }
  }

  /**
   * Turns message tracking log lines into calls on MessageTrackingService, keyed by service id,
   * code and the server's mail store type. It parses ids, tags and users out of the line text. It
   * returns false on every path, so these lines are not stored because of this check.
   */
  private boolean checkMessageFlow(BESLogLine line, Long besServerId, Long besSqlServerId) throws MessageTrackingException, BESServiceException {
    if (!messageflow) {
      return false;
    }
    BESService besService = registry.getService(BESService.class);
    MessageTrackingService messageTrackingService = registry.getService(MessageTrackingService.class);

    String code = line.getCode();
    String text = line.getText();
    String serviceId = line.getServiceId();
    Date timeStamp = line.getTime();
    BESServerDBBean besServer;
    
    try {
      besServer = besService.getBESServerById(besServerId, besSqlServerId);
    } catch (ItemNotFoundException e1) {
      return false;
    }

    // For MAGT lines, the mail store type decides which codes are read and how the user is found.
    if (serviceId.equals("MAGT")) {
      if (besServer.getMailStoreType() == BESMailStoreType.TYPE_EXCHANGE || besServer.getMailStoreType() == BESMailStoreType.TYPE_GROUPWISE) {
        if (code.equals("30085")) {
          int emailIndexStart = text.indexOf("{");
          int emailIndexEnd = text.indexOf("}", emailIndexStart);
          // The identifier between the braces is used as an SMTP address for TYPE_EXCHANGE and as
          // a display name otherwise.
          String identifier = text.substring(emailIndexStart + 1, emailIndexEnd);
          try {
            BESUserDBBean user;
            if (besServer.getMailStoreType() == BESMailStoreType.TYPE_EXCHANGE) {
              user = besService.getBESUserByMailboxSMTPAddrAndBesId(besSqlServerId, besServerId, identifier);
            } else {
              user = besService.getBESUserByDisplayName(besSqlServerId, besServerId, identifier);
            }
            int entryIdIndexStart = text.indexOf("EntryId=");
            // The entry id is everything after "EntryId=", up to the end of the text.
            String entryId = text.substring(entryIdIndexStart + 8);

            messageTrackingService.updateMessageFlow30085(besServer, user, identifier, entryId, timeStamp);
          } catch (ItemNotFoundException e) {
            logger.warn("ignoring message flow for unknown user " + identifier);
          }
        } else if (code.equals("30092")) {
          String entryId = text.substring(text.indexOf("EntryId=") + 8);
          messageTrackingService.updateMessageFlowStatus(besServer, entryId, MessageTrackingDBBean.MAGT_STATUS_FILTERED, timeStamp);
        } else if (code.equals("30081")) {
          int entryIdStart = text.indexOf("EntryId=");
          int entryIdEnd = text.indexOf(",", entryIdStart);
          // Unlike the other codes, the entry, reference and transaction ids here end at the next
          // comma; the tag takes the rest of the text.
          String entryId = text.substring(entryIdStart + 8, entryIdEnd);

          int refIdStart = text.indexOf("RefId=");
          int refIdEnd = text.indexOf(",", refIdStart);
          String refId = text.substring(refIdStart + 6, refIdEnd);

          int agentTagStart = text.indexOf("Tag=");
          String agentTag = text.substring(agentTagStart + 4);

          int transactionIdStart = text.indexOf("TransactionId=");
          int transactionIdEnd = text.indexOf(",", transactionIdStart);
          String transactionId = text.substring(transactionIdStart + 14, transactionIdEnd);

          messageTrackingService.updateMessageFlow30081(besServer, entryId, refId, agentTag, transactionId, timeStamp);
        } else if (code.equals("30097")) {
          int entryIdStart = text.indexOf("EntryId=");
          String entryId = text.substring(entryIdStart + 8);

          messageTrackingService.updateMessageFlowStatus(besServer, entryId, MessageTrackingDBBean.MAGT_STATUS_DELIVERED, timeStamp);
        } else if (code.equals("30101")) {
          String entryId = text.substring(text.indexOf("EntryId=") + 8);
          messageTrackingService.updateMessageFlowStatus(besServer, entryId, MessageTrackingDBBean.MAGT_STATUS_CANCELED, timeStamp);
        }
      } else if (besServer.getMailStoreType() == BESMailStoreType.TYPE_DOMINO) {
        // This code comes in two text layouts. For "... handheld (user A/B, tag 7, refID 9, NoteID
        // 11", the user is "A/B", the tag "7", the refID "9" and the noteID "11". The other layout
        // reads the user from braces and the values after TID=, RID= and NID=.
        if (code.equals("30305")) {
          String user = null;
          String agentTag = null;
          String refID = null;
          String noteID = null;

          if (text.indexOf("handheld (user ") > -1) {
            String temp = text.substring(text.indexOf("(user ") + 6);
            user = temp.substring(0, temp.indexOf(",")).trim();
            temp = temp.substring(temp.indexOf(", tag ") + 6);
            agentTag = temp.substring(0, temp.indexOf(",")).trim();
            temp = temp.substring(temp.indexOf(", refID ") + 8);
            refID = temp.substring(0, temp.indexOf(",")).trim();
            noteID = temp.substring(temp.indexOf(", NoteID ") + 9).trim();
          } else {
            String temp = text.substring(text.indexOf("{") + 1);
            user = temp.substring(0, temp.indexOf("}"));
            temp = temp.substring(temp.indexOf(", TID=") + 6);
            agentTag = temp.substring(0, temp.indexOf(",")).trim();
            temp = temp.substring(temp.indexOf(", RID=") + 6);
            refID = temp.substring(0, temp.indexOf(",")).trim();
            noteID = temp.substring(temp.indexOf(", NID=") + 6).trim();
          }

          /* Lookup user by using the message user attribute (can be a partial match) */
          BESUserFilter filter = besService.createBESUserFilter();
          // Restricts the user search to this BES server.
          filter.add(BESUserFilterRestriction.eq(BESUserFilter.Field.BES_SERVER_ID, besServer.getId()));
          
          StringBuilder searchString = new StringBuilder();
          // Prefixes each '/'-separated part with "%=" so that a LIKE pattern matches whatever key
          // stands before each '='. The user "A/B" becomes the pattern "%=A/%=B".
          for (String part : user.split("/")) {
            if (searchString.length() > 0) {
              searchString.append("/");
            }
            searchString.append("%=" + part);
          }
          
          filter.add(BESUserFilterRestriction.like(BESUserFilter.Field.USERNAME, searchString.toString()));
          List<BESUserDBBean> users = besService.getBESUsers(filter);
          
          // The flow is recorded only when exactly one user matches; zero or several matches are
          // logged at debug and skipped.
          if (users.size() == 1) {
            BESUserDBBean userBean = users.get(0);
            // The matched user's SMTP address is passed as the identifier, so these flows are
            // keyed the same way as the address lookups above.
            messageTrackingService.updateMessageFlow30305(besServer, userBean, userBean.getMailboxSMTPAddress(), noteID, refID, agentTag, timeStamp);
          } else {
            logger.debug("ignoring message flow for user " + user + ": " + (users.size() == 0 ? "no" : "multiple") + " matching users found in database");
          }
        } else if (code.equals("30302")) {
          String noteID = null;
          // The note id is read in one of two layouts, ending at " returned" or at the next comma.
          if (text.indexOf(" SRP (user ") > -1) {
            String temp = text.substring(text.indexOf(", NoteID ") + 9);
            noteID = temp.substring(0, temp.indexOf(" returned")).trim();
          } else {
            String temp = text.substring(text.indexOf(", NID=") + 6);
            noteID = temp.substring(0, temp.indexOf(",")).trim();
          }
          messageTrackingService.updateMessageFlowStatus(besServer, noteID, MessageTrackingDBBean.MAGT_STATUS_DELIVERED, timeStamp);
        }
      }
    } else if (serviceId.equals("DISP")) {
      if (code.equals("30310")) {
        int transactionIdStart = text.indexOf("TransactionId=");
        int transactionIdEnd = text.indexOf(",", transactionIdStart);
        String transactionId = text.substring(transactionIdStart + 14, transactionIdEnd);

        // The leading space in " Tag=" keeps it from matching inside "intTag="; adding 5 skips "
        // Tag=" and adding 8 skips " intTag=".
        int dispatcherTagStart = text.indexOf(" Tag=");
        int dispatcherTagEnd = text.indexOf(",", dispatcherTagStart);
        String dispatcherTag = text.substring(dispatcherTagStart + 5, dispatcherTagEnd);

        int agentTagStart = text.indexOf(" intTag=");
        int agentTagEnd = text.indexOf(",", agentTagStart);
        String agentTag = text.substring(agentTagStart + 8, agentTagEnd);

        messageTrackingService.updateMessageFlow30310(besServer, transactionId, agentTag, dispatcherTag, timeStamp);
      } else if (code.equals("30368")) {
        int dispatcherTagStart = text.indexOf(" Tag=");
        // For code 30368, the dispatcher tag is the rest of the text after " Tag=".
        String dispatcherTag = text.substring(dispatcherTagStart + 5);

        messageTrackingService.updateMessageFlow30368(besServer, dispatcherTag, timeStamp);
      }
    }
    return false;
  }

  /**
   * For every completed flow of this server, the runtime is the status time minus the new-mail
   * time in milliseconds, so 10:00:00 to 10:00:45 gives 45000. A negative difference is stored as
   * 0 with a warning. The result is saved and fed into both the server and the mail-server hourly
   * averages.
   */
  private void calcMessageFlowAverage(Long besSqlServerId, Long besServerId) throws MessageTrackingException, BESServiceException, MailServerServiceException, HostServiceException {
    MessageTrackingService messageTrackingService = registry.getService(MessageTrackingService.class);
    MessageTrackingDBBean[] mfBeans = messageTrackingService.getCompletedMessageFlowBeans(besSqlServerId, besServerId);
    for (int i = 0; i < mfBeans.length; i++) {
      MessageTrackingDBBean bean = mfBeans[i];
      long runTime = bean.getMagtStatusTime().getTime() - bean.getNewMail().getTime();
      if(runTime < 0) {
        runTime = 0;
        logger.warn("messageRunTime < 0 for message with entryId " + bean.getEntryId());
      }
      bean.setMessageRunTime(runTime);
      messageTrackingService.updateMessageRuntime(bean.getId(), bean.getMessageRunTime());
      addMessageFlowAverage(bean);
      addMailMessageFlowAverage(bean);
    }
  }

  /**
   * Adds a runtime below mfMaxMilliSeconds to the server's bucket for the hour of day of the new
   * mail. Once the bucket's count exceeds mfMinimumCount, the runtime is compared with the limit,
   * adding a notification when it is over and clearing it otherwise. A missing bucket is created
   * with count 1 and checks nothing.
   */
  private void addMessageFlowAverage(MessageTrackingDBBean mfbean) throws MessageTrackingException, BESServiceException {
    BESService besService = registry.getService(BESService.class);
    MessageTrackingService messageTrackingService = registry.getService(MessageTrackingService.class);

    if (mfbean.getMessageRunTime() < mfMaxMilliSeconds) {
      Calendar time = Calendar.getInstance();
      time.setTime(mfbean.getNewMail());
      
      int hourTime = time.get(Calendar.HOUR_OF_DAY);
      try {
        BESMessageFlowAverage flowBean = messageTrackingService.getMessageFlowAverage(mfbean.getBESServerId().getId(),mfbean.getBESServerId().getBesSqlServerId(), hourTime);
        flowBean.setRuntimeCount(flowBean.getRuntimeCount() + 1);
        // Milliseconds are divided down to whole seconds, so 45500 ms adds 45 seconds to the
        // bucket.
        flowBean.setRuntimeSeconds(flowBean.getRuntimeSeconds() + mfbean.getMessageRunTime() / 1000);
        messageTrackingService.updateMessageFlowAverage(flowBean);

        if (flowBean.getRuntimeCount() > mfMinimumCount) {
          long maxRuntime;
          switch (mfNotificationType) {
            case FIXED:
              maxRuntime = mfFixedRuntimeSeconds;
              break;
            case AVERAGE:
              // In AVERAGE mode the limit is the bucket average plus mfPercent: an average of 40
              // with 50 percent gives 40 * 150 / 100 = 60 seconds, so a runtime over 60000 ms
              // notifies.
              maxRuntime = flowBean.getAverageRuntime() * (100 + mfPercent) / 100;
              break;
            default:
              maxRuntime = 0L;
              break;
          }
          // The limit is in seconds and the runtime in milliseconds, hence the factor of 1000.
          if (mfbean.getMessageRunTime() > maxRuntime * 1000) {
            BESServerDBBean besServer = besService.getBESServerById(mfbean.getBESServerId());
            Notificator.getInstance().addMessageFlowNotification(mfbean.getBESServerId().getId(),mfbean.getBESServerId().getBesSqlServerId(), besServer.getName(), maxMsgFlowCount);
          } else {
            Notificator.getInstance().clearMessageFlowNotification(mfbean.getBESServerId().getId(),mfbean.getBESServerId().getBesSqlServerId());
          }
        }
      } catch (ItemNotFoundException e) {
        // This is the first runtime for this server and hour; the bucket starts with its seconds
        // and a count of 1.
        messageTrackingService.addMessageFlowAverage(mfbean.getBESServerId().getId(),mfbean.getBESServerId().getBesSqlServerId(), hourTime, mfbean.getMessageRunTime() / 1000, 1L);
        logger.debug("add message flow average for hour: " + hourTime + " server: " + mfbean.getBESServerId());
      }
    }
  }

  /**
   * Does the same bucketing and notification as addMessageFlowAverage, but per mail server of the
   * flow's BES user, inside its own PersistenceWrapper unit. Flows with no valid user id are
   * skipped, and an unknown user is logged and skipped.
   */
  private void addMailMessageFlowAverage(final MessageTrackingDBBean mfbean) throws MessageTrackingException, BESServiceException, MailServerServiceException, HostServiceException {
    final BESService besService = registry.getService(BESService.class);
    final MessageTrackingService messageTrackingService = registry.getService(MessageTrackingService.class);

    if (!mfbean.getBESUserId().isValid()) {
    	/* Message tracking is not associated with a BES user */
    	return;
    }
    
    new PersistenceWrapper<Void>() {
      @Override
      protected Void doWork() {
        if (mfbean.getMessageRunTime() < mfMaxMilliSeconds) {
          try {
	          BESUserDBBean besUser = besService.getBESUser(mfbean.getBESUserId());
	          
	          Calendar time = Calendar.getInstance();
	          time.setTime(mfbean.getNewMail());
	          
	          int hourTime = time.get(Calendar.HOUR_OF_DAY);
	          try {
	            // Buckets here are keyed by mail server and hour only, so users on different BES
	            // servers that share a mail server add to the same bucket.
	            MailServerMessageFlowAverage flowBean = messageTrackingService.getMailMessageFlowAverage(besUser.getMailServerId(), hourTime);
	            flowBean.setRuntimeCount(flowBean.getRuntimeCount() + 1);
	            flowBean.setRuntimeSeconds(flowBean.getRuntimeSeconds() + mfbean.getMessageRunTime() / 1000);
	            messageTrackingService.updateMailMessageFlowAverage(flowBean);
	
	            if (flowBean.getRuntimeCount() > mfMinimumCount) {
	              long maxRuntime;
	              switch (mfNotificationType) {
	                case FIXED:
	                  maxRuntime = mfFixedRuntimeSeconds;
	                  break;
	                case AVERAGE:
	                  maxRuntime = flowBean.getAverageRuntime() * (100 + mfPercent) / 100;
	                  break;
	                default:
	                  maxRuntime = 0L;
	                  break;
	              }
	              if (mfbean.getMessageRunTime() > maxRuntime * 1000) {
	                BESServerDBBean besServer = besService.getBESServerById(mfbean.getBESServerId());
	                Notificator.getInstance().addMailMessageFlowNotification(besServer.getName(), besUser.getMailServerId(), maxMsgFlowCount);
	              } else {
	                Notificator.getInstance().clearMailMessageFlowNotification(besUser.getMailServerId());
	              }
	            }
	          } catch (ItemNotFoundException e) {
	            // The first runtime for this mail server and hour creates the bucket with a count
	            // of 1; no notification is checked.
	            messageTrackingService.addMailMessageFlowAverage(besUser.getMailServerId(), hourTime, mfbean.getMessageRunTime() / 1000, 1L);
	          }
          } catch(ItemNotFoundException e) {
          	logger.warn("BESUser " + mfbean.getBESUserId() + " not found. unable to update mail message flow average");
          }
        }

        return null;
      }
    }.work(registry);
  }  

  /**
   * Returns the text after the key, cut at the first ';' if there is one, or null when the key is
   * absent. For "DBMS Name = X; DBMS Version = 1;" and the key "DBMS Name = " it returns "X".
   */
  private String extractVersionValue(String text, String start) {
    int startIdx = text.indexOf(start);
    if(startIdx != -1) {
      String result = text.substring(startIdx + start.length());
      int endIdx = result.indexOf(";");
      if(endIdx != -1){
        result = result.substring(0, endIdx);
      }
      return result;
    }
    return null;
}
  
  /**
   * Loads both server beans for each line, then tests the text for component markers and sets the
   * matching version fields. Each bean is written back only when something in it changed. A line
   * that matches nothing still costs the two lookups. It returns false on every path.
   */
  private boolean checkForVersionInfo(BESLogLine line, Long besServerId, Long besSqlServerId) throws BESServiceException {
    BESService besService = registry.getService(BESService.class);
    String text = line.getText();
    try {
      boolean updateBES = false, updateBESSqlServer = false;
      String version;
      BESServerDBBean besserver = besService.getBESServerById(besServerId, besSqlServerId);
      BESSqlServerDBBean besSqlServer = besService.getBESSqlServer(besSqlServerId);

      if (text.indexOf("MDAC version") > -1) {
        // Adding 14 skips the 12-character marker and the two characters after it; the version is
        // the rest of the text.
        version = text.substring(text.indexOf("MDAC version") + 14);
        besserver.setMdac(version);
        updateBES = true;
      }

      if (text.indexOf("MSADO15.DLL") > -1 && text.indexOf("Version") > -1) {
        // Adding 8 skips "Version" and one character after it. Every marker block below takes its
        // version from the first "Version" in the line.
        version = text.substring(text.indexOf("Version") + 8);
        besserver.setMsado15dll(version);
        updateBES = true;
      }

      if (text.indexOf("CDO.DLL") > -1 && text.indexOf("Version") > -1) {
        version = text.substring(text.indexOf("Version") + 8);
        besserver.setCdodll(version);
        updateBES = true;
      }

      if (text.indexOf("MAPI32.DLL") > -1 && text.indexOf("Version") > -1) {
        version = text.substring(text.indexOf("Version") + 8);
        besserver.setMapi32dll(version);
        updateBES = true;
      }

      if (text.indexOf("EMSMDB32.DLL") > -1 && text.indexOf("Version") > -1) {
        version = text.substring(text.indexOf("Version") + 8);
        besserver.setEmsmdb32dll(version);
        updateBES = true;
      }

      if (text.indexOf("BlackBerry Dispatcher") > -1 && text.indexOf("Version") > -1) {
        version = text.substring(text.indexOf("Version") + 8);
        // When a ')' appears anywhere, the last character is dropped, on the assumption that it is
        // the closing parenthesis.
        if (version.indexOf(")") > -1) {
          version = version.substring(0, version.length() - 1);
        }
        besserver.setDispatcherVersion(version);
        updateBES = true;
      }

      if (text.indexOf("BlackBerry User Administration Service") > -1 && text.indexOf("Version") > -1) {
        version = text.substring(text.indexOf("Version") + 8);
        besserver.setUserAdminServiceVersion(version);
        updateBES = true;
      }

      if (text.indexOf("BlackBerry Attachment Service") > -1 && text.indexOf("Version") > -1) {
        version = text.substring(text.indexOf("Version") + 8);
        besserver.setAttachmentServiceVersion(version);
        updateBES = true;
      }

      if (text.indexOf("BlackBerry MDS Connection Service") > -1 && text.indexOf("Version") > -1) {
        version = text.substring(text.indexOf("Version") + 8);
        besserver.setMdsConnectionServiceVersion(version);
        updateBES = true;
      }

      if (text.indexOf("BlackBerry Database Consistency Service") > -1 && text.indexOf("Version") > -1) {
        version = text.substring(text.indexOf("Version") + 8);
        besserver.setDatabaseConsitencyServiceVersion(version);
        updateBES = true;
      }

      if (text.indexOf("BlackBerry Policy Service") > -1 && text.indexOf("Version") > -1) {
        version = text.substring(text.indexOf("Version") + 8);
        besserver.setPolicyServiceVersion(version);
        updateBES = true;
      }

      if (text.indexOf("BlackBerry Synchronization Service") > -1 && text.indexOf("Version") > -1) {
        version = text.substring(text.indexOf("Version") + 8);
        besserver.setSynchronizationServiceVersion(version);
        updateBES = true;
      }

      if (text.indexOf("BlackBerry Router") > -1 && text.indexOf("Version") > -1) {
        version = text.substring(text.indexOf("Version") + 8);
        besserver.setRouterVersion(version);
        updateBES = true;
      }

      if (text.indexOf("BlackBerry Controller") > -1 && text.indexOf("Version") > -1) {
        version = text.substring(text.indexOf("Version") + 8);
        if (version.indexOf(")") > -1) {
          version = version.substring(0, version.length() - 1);
        }
        besserver.setControllerVersion(version);
        updateBES = true;
      }

      if (text.indexOf("BlackBerry Alert") > -1 && text.indexOf("Version") > -1) {
        version = text.substring(text.indexOf("Version") + 8);
        besserver.setAlertVersion(version);
        updateBES = true;
      }

      // For this line format, the database and engine versions are the text from their marker to
      // the end of the line.
      if (BESLogMatcher.SQL_SERVER_VERSION_40.matches(line)) {
        if (text.contains("Microsoft SQL Server")) {
          version = text.substring(text.indexOf("Microsoft SQL Server"));
          besSqlServer.setDbVersion(version);
          updateBESSqlServer = true;
        }
        
        if (text.contains("Desktop Engine")) {
          version = text.substring(text.indexOf("Desktop Engine"));
          besSqlServer.setMsdeVersion(version);
          updateBESSqlServer = true;
        }
      }
      
      // The newer line format gives the database name and version as separate key values joined
      // with " - ". It clears the engine version, which must not be null when it is read.
      if (BESLogMatcher.SQL_SERVER_VERSION_41.matches(line)) {
        String dbmsName = extractVersionValue(text, "DBMS Name = ");
        String dbmsVersion = extractVersionValue(text, "DBMS Version = ");
        if(dbmsName != null && dbmsVersion != null){
          besSqlServer.setDbVersion(dbmsName + " - " + dbmsVersion);
          updateBESSqlServer = true;

          if(besSqlServer.getMsdeVersion().length() > 0) {
            besSqlServer.setMsdeVersion("");
          }
        }
      }
      
      // Writes are skipped when nothing matched, so most lines cause no update.
      if (updateBES) {
        besService.updateBESServer(besserver);
      }
      
      if (updateBESSqlServer) {
        besService.updateBESSqlServer(besSqlServer);
      }
        
    }
    catch (ItemNotFoundException e) {
      logger.warn("BES not found, ignoring version info");
    }
    return false;

  }

  /**
   * Recognizes service start or stop messages by fixed text; the first matching text chooses the
   * service label, so a line yields at most one restart. The restart is stored with the line's
   * time; when the server is not found it is silently dropped. It returns false on every path.
   */
  private boolean checkForServiceRestart(BESLogLine line, Long besServerId, Long besSqlServerId) throws BESServiceException {

    BESService besService = registry.getService(BESService.class);

    BESServiceRestart restart = null;
    String text = line.getText();
    if (text.indexOf("BESAlert started") > -1) {
      restart = new BESServiceRestart();
      restart.setService("BB Alert");
    } else if (text.indexOf("Starting") > -1 && text.indexOf("BES Controller") > -1) {
      restart = new BESServiceRestart();
      restart.setService("BB Controller");
    } else if (text.indexOf("Starting BlackBerry Dispatcher") > -1 && !line.getServiceId().equals("ALRT")) {
      restart = new BESServiceRestart();
      restart.setService("BB Dispatcher");
    } else if (text.indexOf("MDS has started") > -1) {
      restart = new BESServiceRestart();
      restart.setService("BB Policy Service");
    } else if (text.indexOf("RouterEngine thread stop signalled.") > -1) {
      restart = new BESServiceRestart();
      restart.setService("BB Router");
    } else if (text.indexOf("Starting Backup Connector") > -1) {
      restart = new BESServiceRestart();
      restart.setService("BB Synchronization");
    }
    if (restart != null) {
      logger.debug("restart of service " + restart.getService() + " at " + line.getTime() + " detected.");
      try {
        BESServerDBBean besServer = besService.getBESServerById(besServerId, besSqlServerId);
        restart.setTimestamp(line.getTime());
        restart.setBESServer(besServer);
        besService.addBESServiceRestart(restart);
      } catch (ItemNotFoundException e) {
        
      }
    }
    return false;
  }

}
