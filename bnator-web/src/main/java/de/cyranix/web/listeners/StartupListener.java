/*
 * Starts and stops the web application's back end with the servlet context. Startup reads
 * BNator.properties from the confDir init parameter and sets up log files and system properties.
 * It then builds the service registry, configures proxy, language, SSL, notification and JMX
 * clients, and opens an SSL JMS connection with a message client. The registry and message client
 * are stored as context attributes. Shutdown reads them back and tears everything down, and the
 * started flag makes each method run its body only when needed.
 */
package de.cyranix.web.listeners;

import com.drarivel.bnator.utils.resources.ConfigResourceBundleProvider;
import com.drarivel.bnator.utils.resources.FactoryResourceBundleProvider;
import com.drarivel.bnator.utils.resources.ResourceBundleProvider;
import com.drarivel.serviceregistry.ServiceRegistry;

import de.cyranix.comm.JMSProvider;
import de.cyranix.comm.MessageClient;
import de.cyranix.comm.MessageClientImpl;
import de.cyranix.jmx.BNatorConnectorClient;
import de.cyranix.notification.Notificator;
import de.cyranix.services.ConfigService;
import de.cyranix.services.ConfigService.ConfigKey;
import de.cyranix.services.LanguageService;
import de.cyranix.services.LicenseAndUpdateService;
import de.cyranix.services.bes.BESUserAdminClient;
import de.cyranix.services.crypto.PasswordService;
import de.cyranix.services.impl.registry.ServiceRegistryFactory;
import de.cyranix.utils.Logging;
import de.cyranix.utils.ProxyUtils;
import de.cyranix.utils.SSLContextHelper;
import de.cyranix.utils.ToolBoxService;
import de.cyranix.web.services.StatusService;

import java.io.File;
import java.io.FileInputStream;
import java.sql.Driver;
import java.sql.DriverManager;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.jms.Queue;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import org.apache.activemq.ActiveMQSslConnectionFactory;
import org.apache.activemq.command.ActiveMQQueue;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class StartupListener implements ServletContextListener {

    private final Log logger = LogFactory.getLog(StartupListener.class);

    /**
     * Becomes true only when startup completes without error. After a failed startup it stays
     * false, so contextDestroyed returns at once.
     */
    private boolean started = false;

    /**
     * Kept in a field rather than a context attribute, so the startup failure path and
     * contextDestroyed can both stop it.
     */
    private JMSProvider jmsProvider;

    @Override
	public void contextInitialized(ServletContextEvent event) {
        if (started) {

            /*
             * if we are already started
             */

            return;
        }

        // The same directory is later passed to SSLContextHelper.initialize.
        final String confDir = event.getServletContext().getInitParameter("confDir");

        // Declared outside the try, so the catch block can destroy a client that was created
        // before a later step failed.
        MessageClient messageClient = null;
        try {
            Properties properties = new Properties();
            FileInputStream propertiesIn = new FileInputStream(confDir + File.separator + "BNator.properties");
            // The stream is closed in finally even when load throws.
            try {
                properties.load(propertiesIn);
            } finally {
                propertiesIn.close();
            }

            String logPath = properties.getProperty("logPath") + "\\web";
            logger.info("log dir: " + logPath);
            System.getProperties().put("web.log.path", logPath);

            Level level = Level.INFO;

            File dir = new File(logPath);
            if (!dir.exists()) {
                dir.mkdirs();
            } else if (!dir.isDirectory()) {
                dir.mkdirs();
            }

            String loggingString = properties.getProperty("logging.console");
            if ("true".equals(loggingString)) {
                Logging.setConsoleLogging(true);
            }

            // Log4j's Level.toLevel returns DEBUG when debugLevel is missing or not a known level
            // name.
            level = Level.toLevel(properties.getProperty("debugLevel"));
            // The root logger writes to "Others", and each named logger below gets its own file
            // base name. "UserLogging" is the logger that WebServlet uses for user actions.
            Logging.initialize(Logger.getRootLogger(), dir.getAbsolutePath(), "Others", level);

            Logging.initialize("de.cyranix", dir.getAbsolutePath(), "BNator", level);
            Logging.initialize("de.drarivel.bnator", dir.getAbsolutePath(), "BNator", level);
            Logging.initialize("de.cyranix.services", dir.getAbsolutePath(), "Services", level);
            Logging.initialize("de.cyranix.db", dir.getAbsolutePath(), "Database", level);
            Logging.initialize("de.cyranix.notification.Notificator", dir.getAbsolutePath(), "Notificator", level);
            Logging.initialize(Logger.getLogger(BESUserAdminClient.class), dir.getAbsolutePath(), "BNatorAgentClient", level);
            Logging.initialize("de.cyranix.web", dir.getAbsolutePath(), "BNatorWeb", level);
            Logging.initialize("UserLogging", dir.getAbsolutePath(), "UserLogging", level);

            String licensePath = properties.getProperty("licensePath");
            // A missing licensePath is only logged, and startup continues.
            if (licensePath != null) {
                logger.debug("license.path: " + licensePath);
                System.getProperties().put("license.path", licensePath);
            } else {
                logger.error("no licenspath found");
            }
            // another update server than the vendor's
            String updateServer = properties.getProperty("updateServer");
            if (updateServer != null) {
                System.getProperties().put("update.server", updateServer);
            }

            int jmxPort = 13658;
            String jmxPortString = properties.getProperty("jmx.port");
            // jmx.port falls back to 13658 when it is missing or empty. A non-numeric value throws
            // NumberFormatException, which aborts startup through the catch below.
            if ((jmxPortString != null) && (jmxPortString.length() > 0)) {
                jmxPort = Integer.parseInt(jmxPortString);
            }

            int monitorPort = Integer.parseInt(properties.getProperty("monitor.port", "13657"));

            LicenseAndUpdateService.initialize();

            Map<String, Object> config = new HashMap<String, Object>();
            // The registry config receives the context attribute under the key that ServiceFactory
            // reads for BBSessionService.
            config.put("bbSessionService", event.getServletContext().getAttribute("bbSessionService"));

            ServiceRegistry registry = new ServiceRegistryFactory().buildServiceRegistry(properties, config);

            ConfigService configService = registry.getService(ConfigService.class);

            String proxyHost = (String) configService.getValue(ConfigKey.PROXY_HOST);
            // A non-empty proxy host from the config service takes precedence. Otherwise the proxy
            // settings and the http.proxyUser and http.proxyPassword credentials come from
            // BNator.properties.
            if (proxyHost.length() > 0) {
                ProxyUtils.setProxyHost(proxyHost);
                String proxyPort = (String) configService.getValue(ConfigKey.PROXY_PORT);
                ProxyUtils.setProxyPort(proxyPort);

                String proxyUser = (String) configService.getValue(ConfigKey.PROXY_USER);
                String proxyPassword = (String) configService.getValue(ConfigKey.PROXY_PASSWORD);
                ProxyUtils.setProxyCredentials(proxyUser, proxyPassword);
            } else {
                ProxyUtils.setSystemProperties(properties);
                ProxyUtils.setProxyCredentials(properties.getProperty("http.proxyUser"), properties.getProperty("http.proxyPassword"));
            }

            // The registry is attached before the update check task starts.
            LicenseAndUpdateService.getInstance().setServiceRegistry(registry);
            LicenseAndUpdateService.getInstance().startCheckUpdateTask();

            String logLevel = (String) configService.getValue(ConfigKey.LOGGING_LEVEL);
            // This level is read from the config service, so it can only be applied once the
            // registry exists, after the earlier debugLevel setup.
            Logging.changeLogLevel(logLevel.toUpperCase());

            LanguageService.initialize(registry,
                new ResourceBundleProvider[]{
                        new FactoryResourceBundleProvider("com.drarivel.bnator.messages.web"),
                        new ConfigResourceBundleProvider(configService),
                        new FactoryResourceBundleProvider("de.cyranix.messages.default")}
                );

            // SSLContextHelper must be initialized before the ActiveMQ factory below, which takes
            // its key and trust managers.
            SSLContextHelper.initialize(confDir);
            Notificator.initialize(registry);
            ToolBoxService.initialize(registry);
            BNatorConnectorClient.initialize(jmxPort);

            StatusService.initialize(registry);

            ActiveMQSslConnectionFactory factory = new ActiveMQSslConnectionFactory();
            // A null SecureRandom lets the SSL context use its default source of randomness.
            factory.setKeyAndTrustManagers(SSLContextHelper.getKeyManagers(), SSLContextHelper.getTrustManagers(), null);
            // disable inactivity monitor
            // the shared keystore's certificate is named B*Nator, not after the monitor's host
            factory.setBrokerURL("ssl://localhost:"+monitorPort+"?wireFormat.maxInactivityDuration=0&socket.verifyHostName=false");
            jmsProvider = new JMSProvider(factory);
            jmsProvider.start();

            Queue messageQueue = new ActiveMQQueue("BNator.Messages");
            // The message client is created only after the JMS provider has started.
            messageClient = new MessageClientImpl(jmsProvider, "Web", messageQueue);
            messageClient.start();

            // BESUserAdminClient receives the message client, so it sends its messages over this
            // connection.
            registry.getService(BESUserAdminClient.class).setMessageClient(messageClient);

            // These two attributes are what contextDestroyed reads back.
            event.getServletContext().setAttribute(MessageClient.class.getName(), messageClient);
            event.getServletContext().setAttribute(ServiceRegistry.class.getName(), registry);
        } catch (Throwable e) {
            logger.error("Startup Failed", e);
            try {
                if (messageClient != null) {
                    messageClient.destroy();
                }
                if (jmsProvider != null) {
                    jmsProvider.stop();
                }
            } catch (Throwable t) {
                // A cleanup failure is only logged, so the original startup error is the one
                // rethrown.
                logger.error("Failed to stop messaging after failed startup", t);
            }
            throw new RuntimeException(e);
        }

        // we are done setting up our registries "mark" us as initialized
        started = true;
    }

    @Override
	public void contextDestroyed(ServletContextEvent event) {
        if (!started) {

            /*
             * if we are already stopped
             */

            return;
        }

        try {
            ServiceRegistry registry = (ServiceRegistry) event.getServletContext().getAttribute(ServiceRegistry.class.getName());
            // The registry is read before its attribute is removed, and it is destroyed after the
            // services that were initialized with it.
            event.getServletContext().removeAttribute(ServiceRegistry.class.getName());

            MessageClient messageClient = (MessageClient) event.getServletContext().getAttribute(MessageClient.class.getName());
            messageClient.destroy();
            event.getServletContext().removeAttribute(MessageClient.class.getName());
            // The message client is destroyed before the provider it runs on is stopped.
            jmsProvider.stop();

            StatusService.getInstance().destroy();
            BNatorConnectorClient.destroy();
            ToolBoxService.getInstance().destroy();
            Notificator.getInstance().destroy();
            SSLContextHelper.destroy();
            LanguageService.getInstance().destroy();
            LicenseAndUpdateService.getInstance().destroy();
            registry.destroy();

            /*
             * deregister the JDBC drivers loaded by this webapp's class loader
             */
            Enumeration<Driver> e = DriverManager.getDrivers();
            while (e.hasMoreElements()) {
                Driver driver = e.nextElement();
                // Only drivers whose class came from this webapp's class loader are removed, so
                // drivers of the container or other applications stay registered.
                if (driver.getClass().getClassLoader() == getClass().getClassLoader()) {
                    DriverManager.deregisterDriver(driver);
                }
            }

            PasswordService.getInstance().destroy();

            // Releases commons-logging's cached factories for this class loader, so they do not
            // keep the webapp's classes alive.
            LogFactory.release(Thread.currentThread().getContextClassLoader());
        } catch (Throwable e) {
            // Shutdown errors are logged, not rethrown, so undeployment goes on.
            logger.error("Failed to cleanup ClassLoader for webapp", e);
        }
    }
}
