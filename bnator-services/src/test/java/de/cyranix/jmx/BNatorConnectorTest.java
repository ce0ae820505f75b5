package de.cyranix.jmx;

import static org.junit.Assert.*;

import de.cyranix.TestKeystore;
import de.cyranix.utils.SSLContextHelper;

import java.io.File;
import java.lang.management.ManagementFactory;
import java.lang.management.RuntimeMXBean;
import java.net.ServerSocket;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The monitor's JMX connector (RMI over the SSL sockets of conf/keystore) serving the web
 * application's BNatorConnectorClient. The keystore is made with the JDK's keytool under the
 * aliases SSLContextHelper reads.
 */
public class BNatorConnectorTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void clientReachesThePlatformMBeansThroughTheConnector() throws Exception {
		TestKeystore.create(folder.getRoot());
		SSLContextHelper.initialize(folder.getRoot().getPath());
		int port;
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		try {
			BNatorConnectorServer.initialize(port);
			BNatorConnectorClient.initialize(port);
			// the client connects in the background and answers null until it is connected
			RuntimeMXBean runtime = null;
			for (int i = 0; i < 600 && runtime == null; i++) {
				runtime = BNatorConnectorClient.getMBean("java.lang:type=Runtime", RuntimeMXBean.class);
				if (runtime == null) {
					Thread.sleep(100);
				}
			}
			assertNotNull("no connection within a minute", runtime);
			assertEquals(ManagementFactory.getRuntimeMXBean().getName(), runtime.getName());
			assertNull(BNatorConnectorClient.getMBean("de.cyranix:type=NoSuchModule,*", RuntimeMXBean.class));
		} finally {
			BNatorConnectorClient.destroy();
			SSLContextHelper.destroy();
		}
	}
}
