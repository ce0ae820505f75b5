/*
 * Keeps one shared JMX connection to a monitor at localhost on the configured port, and hands out
 * MBean proxies over it. When no connection exists, getMBeanServerConnection and getMBean return
 * null at once. In that case reconnect starts a background thread that connects and publishes the
 * connector and connection under the class lock. That thread then holds off further attempts for a
 * second. Every shared static except port is read and written under the class monitor, and destroy
 * clears them, interrupts a pending attempt and closes the old connector. initialize must run
 * before the first attempt, because the connect thread reads port when it builds the URL.
 */
package de.cyranix.jmx;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.management.MBeanServerConnection;
import javax.management.MBeanServerInvocationHandler;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class BNatorConnectorClient {
    private static final Log logger = LogFactory
            .getLog(BNatorConnectorClient.class);

    private static int port;

    /**
     * Non-null only after a connect thread that was still current has published it; reconnect and
     * destroy clear it before dropping the connector.
     */
    private static MBeanServerConnection mbsc;

    private static JMXConnector connector;

    /**
     * Set from the start of an attempt until the end of its one-second pause; while it is set,
     * reconnect returns without starting another attempt.
     */
    private static Thread connectThread;

    public static void initialize(int port) throws Exception {
        BNatorConnectorClient.port = port;
    }

    public static void destroy() {
        JMXConnector old;
        synchronized (BNatorConnectorClient.class) {
            mbsc = null;
            old = connector;
            connector = null;
            if (connectThread != null) {
                connectThread.interrupt();
                connectThread = null;
            }
        }
        // The close runs after the lock is released, so a slow network close does not block
        // callers waiting on the class monitor.
        closeQuietly(old);
    }

    private static void closeQuietly(JMXConnector jmxc) {
        if (jmxc != null) {
            try {
                jmxc.close();
            } catch (IOException e) {
                logger.debug("closing jmx connector failed", e);
            }
        }
    }

    /**
     * Synchronized on the class, so checking connectThread and starting a thread is one step; the
     * two public callers already hold the same monitor, which Java allows to be re-entered.
     */
    private synchronized static void reconnect() {
        if (connectThread != null) {
            return;
        }

        logger.debug("initializing jmx reconnect");

        mbsc = null;
        // The old connector is handed to the new thread and closed there, so the caller holding
        // the lock does not wait on the close.
        final JMXConnector old = connector;
        connector = null;
        connectThread = new Thread() {
            @Override
            public void run() {
                closeQuietly(old);
                JMXConnector jmxc = null;
                try {
                    Map<String, Object> env = new HashMap<String, Object>();
                    JMXServiceURL url = new JMXServiceURL("service:jmx:rmi:///jndi/rmi://localhost:"
                            + port + "/monitor");

                    jmxc = JMXConnectorFactory.connect(url, env);

                    MBeanServerConnection conn = jmxc.getMBeanServerConnection();
                    synchronized (BNatorConnectorClient.class) {
                        // Publishes only if this thread is still current; if destroy cleared
                        // connectThread meanwhile, jmxc stays set and is closed below instead of
                        // leaking.
                        if (connectThread == this) {
                            connector = jmxc;
                            mbsc = conn;
                            // Clearing the local hands ownership to the static field, so the
                            // closeQuietly call after the try does nothing on success.
                            jmxc = null;
                        }
                    }
                } catch (IOException e) {
                    logger.warn("connection to monitor on port " + port + " failed", e);
                }
                closeQuietly(jmxc);

                // dont allow reconnects within a second
                try {
                    // An interrupt from destroy ends this wait early, and the thread then proceeds
                    // straight to clearing itself.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    // shutdown !
                }
                // Cleared under the class lock, and only while still the current thread, so a
                // concurrent reconnect sees either this thread or none.
                synchronized (BNatorConnectorClient.class) {
                    if (connectThread == this) {
                        connectThread = null;
                    }
                }
            }
        };
        connectThread.setName(BNatorConnectorClient.class.getSimpleName());
        connectThread.start();
    }

    public static MBeanServerConnection getMBeanServerConnection()
            throws IOException {
        synchronized (BNatorConnectorClient.class) {
            if (mbsc != null) {
                return mbsc;
            }

            // Even after starting a reconnect, this call returns null; a later call sees the
            // connection once the thread has published it.
            reconnect();

            return null;
        }
    }

    /**
     * Returns a proxy for the first MBean matching name, which may be a pattern; for a pattern
     * matching several MBeans, the one used is whichever the returned set yields first. Returns
     * null when there is no connection, the name is malformed, nothing matches or the query fails.
     */
    public static <T> T getMBean(String name, Class<T> iface) {
        synchronized (BNatorConnectorClient.class) {
            try {
                MBeanServerConnection mbsc = getMBeanServerConnection();
                if (mbsc == null) {
                    return null;
                }
                ObjectName mbeanName = new ObjectName(name);

                Set<ObjectName> names = mbsc.queryNames(mbeanName, null);
                if (names.size() == 0) {
                    return null;
                }
                // The false argument makes a proxy that does not implement NotificationEmitter.
                return MBeanServerInvocationHandler.newProxyInstance(mbsc,
                        names.iterator().next(), iface, false);
            } catch (MalformedObjectNameException e) {
                return null;
            } catch (IOException e) {
                logger
                        .info("connection to monitor failed, reconnecting");
                // Clears the connection and starts a new attempt, so later calls return null until
                // the background thread has reconnected.
                reconnect();
            }
            return null;
        }
    }

}
