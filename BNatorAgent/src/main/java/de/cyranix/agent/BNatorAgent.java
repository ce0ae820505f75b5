/*
 * Runs the agent as a Commons Daemon and serves as the environment for loaded modules. init builds
 * the exception-safe scheduler and the module set. start reads the properties, sets up logging,
 * proxy and SSL, and runs version and config updates on background threads. It then connects to
 * ActiveMQ over SSL, wires handlers and status listeners to one queue, schedules the heartbeat,
 * starts modules and finally the server. stop tears this down, and destroy drops the executor,
 * modules and SSL state.
 */
package de.cyranix.agent;

import de.cyranix.agent.heartbeat.AgentHeartbeat;
import de.cyranix.agent.updater.AgentUpdater;
import de.cyranix.agent.updater.AgentVersionChecker;
import de.cyranix.agent.updater.ConfigUpdater;
import de.cyranix.agent.updater.ConfigVersionCheck;
import de.cyranix.agent.utils.ExceptionSafeExecutorService;
import de.cyranix.comm.ExceptionListener;
import de.cyranix.comm.JMSProvider;
import de.cyranix.comm.MessageClient;
import de.cyranix.comm.MessageClientImpl;
import de.cyranix.comm.MessageServer;
import de.cyranix.comm.MessageServerImpl;
import de.cyranix.comm.agent.AgentConfigMessage;
import de.cyranix.comm.agent.AgentRestartMessage;
import de.cyranix.utils.Logging;
import de.cyranix.utils.ProxyUtils;
import de.cyranix.utils.SSLContextHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Properties;
import java.util.ServiceLoader;
import java.util.Set;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.jms.Queue;

import org.apache.activemq.ActiveMQSslConnectionFactory;
import org.apache.activemq.command.ActiveMQQueue;
import org.apache.commons.daemon.Daemon;
import org.apache.commons.daemon.DaemonContext;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Main agent which keeps contact to the bnator server. Also initializes and starts
 * all loaded modules.
 */
public class BNatorAgent implements Daemon, ModuleEnvironment {

	/**
	 * Relative path, resolved against the process's working directory, so the agent must be
	 * launched from a directory next to conf.
	 */
	public static final String CONFIG_FILENAME = "../conf/BNatorAgent.properties";

	/**
	 * Initialize all loggers.
	 * @param properties Agent configuration properties.
	 */
	private static void initLogger(Properties properties) {
		String logPath = properties.getProperty("logging.dir", "./logs/agent/");

		// Level.toLevel maps an unrecognised name to DEBUG, so a misspelt logging.level turns on
		// verbose logging instead of failing.
		Level level = Level.toLevel(properties.getProperty("logging.level", "ERROR"));
		File dir = new File(logPath);
		if (!dir.exists() || !dir.isDirectory()) {
			// If the directory cannot be created, the error goes only to stderr and logging is
			// still initialised with that path.
			if (!dir.mkdirs()) {
				System.err.println("============================");
				System.err.println("Can not create log directory");
				System.err.println("============================");
				System.err.println("logging dir: " + logPath);
			}
		}

        // Only the exact lower-case string true enables console output; any other value leaves it
        // off.
        if("true".equals(properties.getProperty("logging.console"))) {
            Logging.setConsoleLogging(true);
        }

        Logging.initialize("de.cyranix", dir.getAbsolutePath(), "BNatorAgent", level);
        Logging.initialize("de.drarivel.bnator", dir.getAbsolutePath(), "BNatorAgent", level);
    }
    private final Logger logger = Logger.getLogger(BNatorAgent.class);

    /**
     * The agents deamon context.
     */
    private DaemonContext daemonContext;

    /**
     * Execution service the agent and ist modules use.
     */
    private ScheduledExecutorService executor;

    /**
     * The enabled modules.
     */
    private Set<Module> modules;

    /**
     * Id/Name of the local host.
     */
    private String agentId;

    /**
     * Agent configuration.
     */
    private Properties agentConfig;

    /**
     * Connectionfactory for ActiveMQ.
     */
    private JMSProvider jmsProvider;

    /**
     * MessageServer of the agent (to receive messages from the bnator server).
     */
    private MessageServerImpl messageServer;

    /**
     * MessageClient of the agent (to send messages to the bnator server).
     */
    private MessageClient messageClient;

    @Override
    public void init(DaemonContext daemonContext) throws Exception {
        this.daemonContext = daemonContext;
        // One thread per available processor; the wrapper keeps an uncaught task error from ending
        // the agent, as ModuleEnvironment promises modules.
        executor = new ExceptionSafeExecutorService(new ScheduledThreadPoolExecutor(Runtime.getRuntime().availableProcessors()));
        // stop() iterates this set and destroy() sets it to null, so init must run again before
        // the next start.
        modules = new HashSet<>();
    }

    @Override
    public void start() {
        agentConfig = new Properties();
        // The properties are re-read on every start, and a missing or unreadable file aborts start
        // with a RuntimeException.
        try (FileInputStream configStream = new FileInputStream(CONFIG_FILENAME)) {
            agentConfig.load(configStream);
        } catch (IOException e) {
            throw new RuntimeException("Could not read config file", e);
        }

        initLogger(agentConfig);

        // get local ip address
        InetAddress addr;
        try {
            addr = InetAddress.getLocalHost();
        } catch (UnknownHostException e) {
            throw new RuntimeException("Could get local ip address", e);
        }
        // The first label of the lower-cased host name becomes the agent ID used in config lookups
        // and the queue identity "Agent_<id>", as the server addresses it.
        this.agentId = addr.getHostName().toLowerCase().split("\\.")[0];

        logger.info("agent starting (host " + agentId + ")");

        // proxy settings
        ProxyUtils.setSystemProperties(agentConfig);
        ProxyUtils.setProxyCredentials(agentConfig.getProperty("http.proxyUser"),
                agentConfig.getProperty("http.proxyPassword"));

        URL bnatorURL;
        try {
            bnatorURL = new URL(agentConfig.getProperty("bnator"));
        } catch (MalformedURLException e) {
            throw new RuntimeException("Invalid B*Nator monitor URL", e);
        }

        String confDir = agentConfig.getProperty("conf.dir");
        // Integer.parseInt throws NumberFormatException when monitor.port is absent or not a
        // number, aborting start before any connection is made.
        int monitorPort = Integer.parseInt(agentConfig.getProperty("monitor.port"));

        // Must run before the key and trust managers are read for the broker factory; destroy()
        // releases this state.
        SSLContextHelper.initialize(confDir);

        try {
            // When check() returns false, the updater runs on its own thread and start continues
            // without waiting. An IOException is only logged, so the agent keeps its current
            // version.
            if (!new AgentVersionChecker(bnatorURL).check()) {
                new Thread(new AgentUpdater(bnatorURL, agentConfig, daemonContext.getController())).start();
            }
        } catch (IOException e) {
            logger.warn("Agent version update failed", e);
        }

        try {
            // The same pattern applies to the configuration: an outdated config is fetched in the
            // background while startup continues with the loaded properties.
            if (!new ConfigVersionCheck(bnatorURL, agentId, agentConfig).check()) {
                new Thread(new ConfigUpdater(bnatorURL, agentId, agentConfig, daemonContext.getController())).start();
            }
        } catch (IOException e) {
            logger.warn("Agent config update failed", e);
        }

        // add authentication
        ActiveMQSslConnectionFactory factory = new ActiveMQSslConnectionFactory();
        factory.setKeyAndTrustManagers(SSLContextHelper.getKeyManagers(), SSLContextHelper.getTrustManagers(), null);
        // the shared keystore's certificate is named B*Nator, not after the monitor's host
        factory.setBrokerURL("ssl://" + bnatorURL.getHost() + ":" + monitorPort + "?wireFormat.maxInactivityDuration=0&socket.verifyHostName=false");
        factory.setDispatchAsync(true);
        // ActiveMQ deserialises object messages only when their classes are in these packages, so
        // message types from other packages would be rejected.
        factory.setTrustedPackages(java.util.Arrays.asList("de.cyranix", "java.lang", "java.util"));

        jmsProvider = new JMSProvider(factory);
        jmsProvider.start();

        // init server (messages from the server to this agent)
        String id = "Agent_" + agentId;
        Queue messageQueue = new ActiveMQQueue("BNator.Messages");
        // One listener instance serves both server and client, so a failure on either side reloads
        // the agent.
        ExceptionListener exceptionListener = new MessageSystemExceptionListener(daemonContext.getController());
        messageServer = new MessageServerImpl(jmsProvider, id, messageQueue);
        messageServer.registerMessageHandler(AgentConfigMessage.class,
                new AgentConfigMessageHandler(bnatorURL, agentId, agentConfig, daemonContext.getController()));
        messageServer.registerMessageHandler(AgentRestartMessage.class,
                new AgentRestartMessageHandler(daemonContext.getController()));
        messageServer.addExceptionListener(exceptionListener);

        // init client (messages from this agent to the server)
        messageClient = new MessageClientImpl(jmsProvider, id, messageQueue);
        // The status listeners are added before start() so both senders are in place when the
        // client reports the message system as available.
        messageClient.addStatusListener(new AgentVersionMessageSender(messageClient, bnatorURL,
                agentConfig, daemonContext.getController()));
        messageClient.addStatusListener(new AgentConfigMessageSender(messageClient, bnatorURL,
                agentId, agentConfig, daemonContext.getController()));
        messageClient.addExceptionListener(exceptionListener);

        messageClient.start();

        // The first heartbeat runs after 60 seconds, then every 300 seconds, on the shared
        // executor.
        executor.scheduleAtFixedRate(new AgentHeartbeat(messageClient), 60, 300, TimeUnit.SECONDS);

        // init modules
        Iterator<Module> modules = ServiceLoader.load(Module.class, this.getClass().getClassLoader()).iterator();
        while (modules.hasNext()) {
            Module module = modules.next();
            try {
                // Only modules whose start returns true are kept and later stopped; one that
                // throws is logged and skipped. The local iterator shadows the field, hence
                // this.modules.
                if (module.start(this)) {
                    this.modules.add(module);
                }
            } catch (Exception e) {
                logger.error("failed to start module " + module.getClass().getSimpleName(), e);
            }
        }

        // start server
        messageServer.start();
        // The server starts after every module's start(), so any handler a module registers there
        // is already registered when it starts.
        logger.debug("started message server");
    }

    @Override
    public ScheduledExecutorService getExecutorService() {
        return executor;
    }

    @Override
    public MessageClient getMessageClient() {
        return messageClient;
    }

    @Override
    public MessageServer getMessageServer() {
        return messageServer;
    }

    @Override
    public Properties getConfig() {
        return agentConfig;
    }

    @Override
    public void stop() {
        logger.info("stopping agent");

        // stop modules
        for (Module module : modules) {
            // Modules are stopped before the executor and messaging are torn down.
            module.stop();
        }

        // shut down the executor & wait for running tasks to finish
        try {
            executor.shutdown();
            // Waits at most 10 seconds for running tasks; an interrupt during the wait cancels
            // them with shutdownNow.
            executor.awaitTermination(10, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            executor.shutdownNow();
        }

        // These null checks cover a start() that failed before the client, server or provider was
        // created.
        if (messageClient != null) {
            messageClient.destroy();
        }

        if (messageServer != null) {
            messageServer.destroy();
        }

        if (jmsProvider != null) {
            jmsProvider.stop();
        }
    }

    @Override
    public void destroy() {
        executor = null;
        modules = null;

        SSLContextHelper.destroy();
    }
}
