/*
 * Runs the monitor as a Commons Daemon service. init keeps the daemon controller, and start reads
 * ../conf/BNator.properties and sets up logging, system properties, the service registry, the
 * proxy, an hourly licence check, languages, the notificator and JMX. Only if the licence is valid
 * does start go on to build an embedded ActiveMQ broker with the message server, client and module
 * manager. stop tears these down roughly in reverse, skipping the messaging part when the licence
 * gate kept it from being built. The fields carry what stop needs from start.
 */
package de.cyranix;

import com.drarivel.bnator.utils.resources.ConfigResourceBundleProvider;
import com.drarivel.bnator.utils.resources.FactoryResourceBundleProvider;
import com.drarivel.bnator.utils.resources.ResourceBundleProvider;
import com.drarivel.serviceregistry.ServiceRegistry;

import de.cyranix.agent.AgentConfigMessageHandler;
import de.cyranix.agent.AgentVersionMessageHandler;
import de.cyranix.agent.HeartbeatMessageHandler;
import de.cyranix.comm.JMSProvider;
import de.cyranix.comm.MessageClient;
import de.cyranix.comm.MessageClientImpl;
import de.cyranix.comm.MessageServerImpl;
import de.cyranix.comm.agent.AgentConfigMessage;
import de.cyranix.comm.agent.AgentVersionMessage;
import de.cyranix.comm.agent.HeartbeatMessage;
import de.cyranix.eventlog.EventLogService;
import de.cyranix.jmx.BNatorConnectorServer;
import de.cyranix.modulemanager.ModuleManager;
import de.cyranix.notification.Notificator;
import de.cyranix.services.ConfigService;
import de.cyranix.services.ConfigServiceException;
import de.cyranix.services.LanguageService;
import de.cyranix.services.LicenseAndUpdateService;
import de.cyranix.services.bes.BESUserAdminClient;
import de.cyranix.services.impl.registry.ServiceRegistryFactory;
import de.cyranix.utils.Logging;
import de.cyranix.utils.ProxyUtils;
import de.cyranix.utils.SSLContextHelper;
import de.cyranix.utils.ToolBoxService;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.util.Arrays;
import java.util.Properties;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.management.MBeanServer;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.activemq.broker.SslBrokerService;
import org.apache.activemq.broker.jmx.ManagementContext;
import org.apache.activemq.command.ActiveMQQueue;
import org.apache.activemq.store.memory.MemoryPersistenceAdapter;
import org.apache.commons.daemon.Daemon;
import org.apache.commons.daemon.DaemonContext;
import org.apache.commons.daemon.DaemonController;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class BNator implements Daemon {

    private final Logger logger = Logger.getLogger(BNator.class);

    /**
     * Set by init and handed to LicenseCheck so that the check can shut the daemon down; init must
     * therefore run before start.
     */
    private DaemonController daemonController;

    private Future<?> licenseCheck;

    /**
     * Stays null when start returns at the licence gate; stop relies on that to skip the messaging
     * teardown.
     */
    private SslBrokerService broker;

    private JMSProvider provider;

    private ServiceRegistry registry;



    private void initLoggers(Properties properties) {
        Level level = Level.DEBUG;
        // Level.toLevel falls back to DEBUG when debugLevel is missing or not a level name, so
        // DEBUG is the effective default.
        level = Level.toLevel(properties.getProperty("debugLevel"));

        // logPath is relative to the working directory unless it is absolute; module logs go into
        // its monitor subdirectory, while the event log goes into logPath itself.
        String logPath = properties.getProperty("logPath", "../logs");

        String loggingString = properties.getProperty("logging.console");
        if ("true".equals(loggingString)) {
            Logging.setConsoleLogging(true);
        }

        File dir = new File(logPath + "/monitor/");

        // A failure to create the directory is only reported on stderr; initialization then goes
        // on with the same path.
        try {
            if (!dir.exists()) {
                dir.mkdirs();
            } else if (!dir.isDirectory()) {
                dir.mkdirs();
            }
        } catch (Exception e) {
            System.err.println("============================");
            System.err.println("Can not create log directory");
            System.err.println("============================");
        }

        // Each call gives Logging a logger or logger name, the monitor log directory, a name and
        // the level; the root logger gets the name Others.
        Logging.initialize(Logger.getRootLogger(), dir.getAbsolutePath(), "Others", level);
        Logging.initialize("de.cyranix", dir.getAbsolutePath(), "BNator", level);
        Logging.initialize("de.cyranix.services", dir.getAbsolutePath(), "Services", level);
        Logging.initialize("de.cyranix.db", dir.getAbsolutePath(), "Database", level);
        Logging.initialize("de.cyranix.notification.Notificator", dir.getAbsolutePath(), "Notificator", level);
        Logging.initialize(Logger.getLogger(BESUserAdminClient.class), dir.getAbsolutePath(), "BESUserAdminClient",
                           level);
        Logging.initialize("de.cyranix.modulemanager", dir.getAbsolutePath(), "ModuleManager", level);
        Logging.initialize("de.cyranix.snmp", dir.getAbsolutePath(), "SNMPCollector", level);
        Logging.initialize("de.cyranix.network", dir.getAbsolutePath(), "NetworkMonitor", level);
        Logging.initialize("de.cyranix.besdbparser", dir.getAbsolutePath(), "BESDBParser", level);
        Logging.initialize("de.cyranix.hostmonitor", dir.getAbsolutePath(), "HostMonitor", level);
        Logging.initialize("de.cyranix.exchangemonitor", dir.getAbsolutePath(), "ExchangeMonitor", level);
        Logging.initialize("de.cyranix.logparser", dir.getAbsolutePath(), "AgentLogParser", level);
        Logging.initialize("de.cyranix.trafficpusher", dir.getAbsolutePath(), "TrafficPusher", level);
        Logging.initialize("de.cyranix.notification.NotificationMonitor", dir.getAbsolutePath(),
                           "NotificationMonitor", level);
        Logging.initialize("de.cyranix.dominomonitor", dir.getAbsolutePath(), "DominoMonitor", level);
        Logging.initialize("de.cyranix.maintenance", dir.getAbsolutePath(), "Maintainer", level);
        Logging.initialize("de.cyranix.mailroundtrip", dir.getAbsolutePath(), "MailRoundTripMonitor", level);

        File eventLogDir = new File(logPath);
        if (!eventLogDir.exists() || !eventLogDir.isDirectory()) {
            eventLogDir.mkdirs();
        }
        EventLogService.initialize(eventLogDir);
    }



    /**
     * Commons Daemon calls init before start; only the controller is kept here.
     */
    public void init(DaemonContext context) throws Exception {
        daemonController = context.getController();
    }



    public void start() {
        Properties p = new Properties();
        // The config path is relative, so the daemon's working directory must be one whose ../conf
        // holds BNator.properties; if the file can't be read, start fails with a RuntimeException
        // before anything else is set up.
        try (FileInputStream in = new FileInputStream("../conf/BNator.properties")) {
            p.load(in);
        } catch (IOException e) {
            throw new RuntimeException("Could not read config file", e);
        }

        // init loggers
        initLoggers(p);
        // The startup banner is logged at INFO whatever level is configured, and then the previous
        // level is restored. getLevel may return null, meaning the logger inherits its level, and
        // setting null back restores that.
        Level previousLevel = logger.getLevel();
        logger.setLevel(Level.INFO);
        logger.info("BNator startup (" + Version.getFullVersion() + ")");
        logger.setLevel(previousLevel);

        // set system variables
        Properties systemProperties = System.getProperties();

        // check for monitor port
        int monitorPort = Integer.parseInt(p.getProperty("monitor.port", "13657"));

        // check for agent autoupdate
        String agentAutoUpdateString = p.getProperty("agent.autoupdate");
        // Auto-update defaults to true and changes only for a non-empty value.
        // Boolean.parseBoolean maps anything but "true" (in any case) to false, so "yes" disables
        // it.
        boolean agentAutoUpdate = true;
        if (agentAutoUpdateString != null && agentAutoUpdateString.length() > 0) {
            agentAutoUpdate = Boolean.parseBoolean(agentAutoUpdateString);
            logger.info("agent.autoupdate: " + agentAutoUpdate);
        }

        // check for message flow enabled
        String messageFlowEnabled = p.getProperty("messageflow");
        if (messageFlowEnabled != null && messageFlowEnabled.length() > 0) {
            // The messageflow, notificationEvents, licensePath and updateServer settings are
            // copied into JVM system properties only when non-empty; licensePath and updateServer
            // are renamed to license.path and update.server.
            systemProperties.setProperty("messageflow", messageFlowEnabled);
            logger.info("messageflow: " + messageFlowEnabled);
        }

        // check for notification event to be handled by BNator
        String notificationEvents = p.getProperty("notificationEvents");
        if (notificationEvents != null && notificationEvents.length() > 0) {
            systemProperties.setProperty("notificationEvents", notificationEvents);
            logger.info("notificationEvents: " + notificationEvents);
        }

        // check for set for license key installation area
        String licensePath = p.getProperty("licensePath");
        if (licensePath != null && licensePath.length() > 0) {
            systemProperties.setProperty("license.path", licensePath);
            logger.info("license.path: " + licensePath);
        }

        // check for another update server than the vendor's
        String updateServer = p.getProperty("updateServer");
        if (updateServer != null && updateServer.length() > 0) {
            systemProperties.setProperty("update.server", updateServer);
            logger.info("update.server: " + updateServer);
        }

        // check for parser max queue, default is 100
        String parserMaxQueue = p.getProperty("parser.maxqueue");
        if (parserMaxQueue != null && parserMaxQueue.length() > 0) {
            systemProperties.setProperty("parser.maxqueue", parserMaxQueue);
            logger.info("parser.maxqueue: " + parserMaxQueue);
        } else {
            // parser.maxqueue is always set, to 100 when it is absent, so the system property is
            // present in every case.
            systemProperties.setProperty("parser.maxqueue", "100");
            logger.info("parser.maxqueue: 100");
        }

        // check for jmx port
        int jmxPort = 13658;
        String jmxPortString = p.getProperty("jmx.port");
        if (jmxPortString != null && jmxPortString.length() > 0) {
            // A non-numeric jmx.port throws NumberFormatException out of start, and so does a bad
            // monitor.port.
            jmxPort = Integer.parseInt(jmxPortString);
        }

        // init update service
        LicenseAndUpdateService.initialize();

        // initialize ServiceRegistry
        ServiceRegistryFactory srf = new ServiceRegistryFactory();
        // The registry is built from the same properties. The ConfigService taken from it supplies
        // the proxy settings, the language bundles and later the logging level.
        registry = srf.buildServiceRegistry(p);

        // get config service to get configured proxy
        ConfigService configService = registry.getService(ConfigService.class);

        // initialize proxy
        String proxyHost = configService.getValue(ConfigService.ConfigKey.PROXY_HOST);
        // A proxy host stored in the configuration wins, and its port and credentials then also
        // come from there; with an empty host the http proxy settings come from the properties
        // file instead.
        if (proxyHost.length() > 0) {
            ProxyUtils.setProxyHost(proxyHost);
            String proxyPort = configService.getValue(ConfigService.ConfigKey.PROXY_PORT);
            ProxyUtils.setProxyPort(proxyPort);
            String proxyUser = configService.getValue(ConfigService.ConfigKey.PROXY_USER);
            String proxyPassword = configService.getValue(ConfigService.ConfigKey.PROXY_PASSWORD);

            ProxyUtils.setProxyCredentials(proxyUser, proxyPassword);
        } else {
            // proxy not configured so use proxy properties
            ProxyUtils.setSystemProperties(p);

            ProxyUtils.setProxyCredentials(p.getProperty("http.proxyUser"), p.getProperty("http.proxyPassword"));
        }
        // The update service gets the registry only after the proxy is set, and then starts its
        // update check.
        LicenseAndUpdateService.getInstance().setServiceRegistry(registry);
        LicenseAndUpdateService.getInstance().startCheckUpdateTask();

        // check the license
        Runnable licenseCheck = new LicenseCheck(daemonController);
        // The check runs at once and then every 3600 seconds (hourly) on the registry's scheduler,
        // and the Future is kept so stop can cancel it. It is scheduled before the licence gate
        // below, so an expired trial can still shut the daemon down.
        this.licenseCheck =
                registry.getService(ScheduledExecutorService.class).scheduleAtFixedRate(licenseCheck, 0, 3600, TimeUnit.SECONDS);

        // Loads the SSL material from ../conf; this must come before the broker setup, whose SSL
        // connector takes these key and trust managers.
        SSLContextHelper.initialize("../conf");

        // initialize languages service
        LanguageService.initialize(registry, new ResourceBundleProvider[] {
                                       new ConfigResourceBundleProvider(configService),
                                       new FactoryResourceBundleProvider("de.cyranix.messages.default") });

        // initialize notificator
        Notificator.initialize(registry);

        ToolBoxService.initialize(registry);

        try {
            // initialize BNatorConnectorServer
            BNatorConnectorServer.initialize(jmxPort);
        } catch (IOException e) {
            // A JMX connector that cannot bind is logged, and start continues without it.
            logger.error("could not start JMX connector server on port " + jmxPort, e);
        }

        // Licence gate: with an invalid licence start returns here, leaving broker, provider and
        // the module manager unset while the licence check keeps running.
        if (!LicenseAndUpdateService.getInstance().isLicenseValid()) {
            logger.error("invalid license");
            return;
        }

        // initialize the logging level
        try {
            // The logging level stored in the configuration overrides debugLevel; if it can't be
            // read, the level from the properties file stays.
            String logLevel =
                registry.getService(ConfigService.class).getValue(ConfigService.ConfigKey.LOGGING_LEVEL);
            Logging.changeLogLevel(logLevel);
        } catch (ConfigServiceException ex) {
            // Ignore, use default log level
        }

        try {
            // jetzt starten wir den ActiveMQ
            MBeanServer mbs = ManagementFactory.getPlatformMBeanServer();

            ActiveMQQueue messageQueue = new ActiveMQQueue("BNator.Messages");

            // The broker keeps messages only in memory and registers its MBeans on the platform
            // MBean server.
            broker = new SslBrokerService();
            broker.setPersistent(false);
            // hier schaltet man den persistenten Speicher ab
            broker.setPersistenceAdapter(new MemoryPersistenceAdapter());
            broker.setManagementContext(new ManagementContext(mbs));
            broker.addConnector("vm://localhost");
            broker.addSslConnector("ssl://localhost:" + monitorPort, SSLContextHelper.getKeyManagers(),
                                   SSLContextHelper.getTrustManagers(), null);

            ActiveMQConnectionFactory connectionFactory = new ActiveMQConnectionFactory();
            // auch hier VM-Protokoll verwenden
            connectionFactory.setBrokerURL("vm://localhost?create=false");
            // Only classes from these packages are deserialized from object messages. A message
            // carrying any other type, such as a java.net.URI field, cannot be read, and
            // MonitorTest expects the agent then to get a restart request.
            connectionFactory.setTrustedPackages(Arrays.asList("de.cyranix", "java.lang", "java.util", "sun.util.calendar"));

            connectionFactory.setDispatchAsync(true);

            provider = new JMSProvider(connectionFactory);

            // The server and client share the provider, the name Monitor and the BNator.Messages
            // queue; the three agent message types are dispatched to their handlers by class.
            MessageServerImpl serverImpl = new MessageServerImpl(provider, "Monitor", messageQueue);
            serverImpl.registerMessageHandler(HeartbeatMessage.class, new HeartbeatMessageHandler(registry));
            serverImpl.registerMessageHandler(AgentVersionMessage.class, new AgentVersionMessageHandler(registry, agentAutoUpdate));
            serverImpl.registerMessageHandler(AgentConfigMessage.class, new AgentConfigMessageHandler(registry));

            // builds the message client
            MessageClient client = new MessageClientImpl(provider, "Monitor", messageQueue);
            serverImpl.addExceptionListener(new MessageSystemExceptionListener(client));

            // opens the message server
            serverImpl.start();
            logger.debug("started message server");

            // opens the message client
            client.start();
            logger.debug("started message client");

            // The BES user admin client gets the started message client, and the module manager
            // gets the message server so that modules can register their own handlers on it.
            registry.getService(BESUserAdminClient.class).setMessageClient(client);

            ModuleManager.initialize(registry, monitorPort, serverImpl);
            ModuleManager.getInstance().startModuleManager();

            // The broker and provider are started only after the handlers, the client and the
            // modules are in place.
            broker.start();
            provider.start();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }



    public void stop() {
        // broker, message system and modules exist only when start() passed the licence gate
        if (broker != null) {
            // Modules are stopped first, then the provider, then the broker; a failure while
            // stopping the broker is swallowed so the rest of stop still runs.
            ModuleManager.getInstance().stopModuleManager();
            provider.stop();

            try {
                if (broker.isStarted()) {
                    broker.stop();
                }
            } catch (Exception e) {
                // Ignore
            }
        }
        // cancel(false) lets a check that is already running finish.
        licenseCheck.cancel(false);

        LicenseAndUpdateService.getInstance().destroy();

        if (registry != null) {
            ScheduledExecutorService executorService = registry.getService(ScheduledExecutorService.class);

            try {
                // An orderly shutdown gets up to five seconds. shutdownNow in finally then
                // interrupts whatever is left, even after an interrupted wait, before the registry
                // is destroyed.
                executorService.shutdown();
                executorService.awaitTermination(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                // Ignore
            } finally {
                executorService.shutdownNow();
            }
            registry.destroy();
        }
    }



    /**
     * Nothing is left to release here, since stop has already freed everything.
     */
    public void destroy() {
    }
}
