package de.cyranix.jmx;

import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.util.HashMap;
import java.util.Map;

import javax.management.remote.JMXConnectorServer;
import javax.management.remote.JMXConnectorServerFactory;
import javax.management.remote.JMXServiceURL;
import javax.management.remote.rmi.RMIConnectorServer;

/**
 * Makes the platform MBean server of the monitor reachable for {@link BNatorConnectorClient}: an
 * RMI registry on the given port, where the connector is bound as "monitor"; the connections
 * themselves run over the SSL socket factories of this package.
 */
public class BNatorConnectorServer {
    private static Registry registry;

    private static JMXConnectorServer connectorServer;

    public static void initialize(int port) throws IOException {
        registry = LocateRegistry.createRegistry(port);

        Map<String, Object> env = new HashMap<String, Object>();
        env.put(RMIConnectorServer.RMI_CLIENT_SOCKET_FACTORY_ATTRIBUTE, new BNatorRMIClientSocketFactory());
        env.put(RMIConnectorServer.RMI_SERVER_SOCKET_FACTORY_ATTRIBUTE, new BNatorRMIServerSocketFactory());
        JMXServiceURL url = new JMXServiceURL("service:jmx:rmi:///jndi/rmi://localhost:" + port + "/monitor");
        connectorServer = JMXConnectorServerFactory.newJMXConnectorServer(url, env,
                ManagementFactory.getPlatformMBeanServer());
        connectorServer.start();
    }
}
