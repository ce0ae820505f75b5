/*
 * Starts a push server on a free port and registers it as the push server of a new BES's database,
 * then turns on traffic push for one user. It runs the traffic pusher until the push server has
 * recorded a request. That request must be a POST whose DESTINATION is the value given when the
 * user was added, and it must carry the traffic info title. The user must then hold a traffic info
 * key. The push server is stopped in finally.
 */
package de.cyranix.trafficpusher;

import static org.junit.Assert.*;

import com.drarivel.serviceregistry.ServiceRegistry;

import de.cyranix.TestMonitor;
import de.cyranix.materials.BESSqlServerDBBean;
import de.cyranix.materials.HostDBBean;
import de.cyranix.materials.bes.BESServerDBBean;
import de.cyranix.materials.bes.BESUserDBBean;
import de.cyranix.materials.bes.MDSServerDBBean;
import de.cyranix.services.bes.BESService;
import de.cyranix.services.bes.MDSService;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;

import org.junit.Test;

import stubs.mds.MdsPushServer;

/**
 * The traffic pusher pushes a user's traffic channel through the MDS push server of the
 * user's BES (stubs/mds, which records each push it takes).
 */
public class TrafficPusherTest {

	@Test
	public void trafficPushReachesTheMDS() throws Exception {
		ServiceRegistry registry = TestMonitor.start();
		BESService besService = registry.getService(BESService.class);
		int port;
		// Binding to port 0 lets the system pick a free port. The socket is closed at once so that
		// the push server can take the port.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		File pushes = new File("../mds-pushes");
		// Clears pushes from earlier runs, so the first file found belongs to this run; the
		// isDirectory check covers a first run, when the directory is missing.
		if (pushes.isDirectory()) {
			for (File old : pushes.listFiles()) {
				old.delete();
			}
		}
		MdsPushServer mds = new MdsPushServer(port, pushes);
		try {
			BESServerDBBean.Id bes = TestMonitor.addBES("m9-bes", TestMonitor.addHost("m9-bes", "127.0.0.1")).getId();
			HostDBBean mdsHost = TestMonitor.addHost("m9-mds", "127.0.0.1");
			TestMonitor.inTransaction(() -> {
				BESSqlServerDBBean database = besService.getBESSqlServer(bes.getBesSqlServerId());
				MDSServerDBBean mdsServer = new MDSServerDBBean();
				// MDS id 1 within the BES's database. The web server listen port is the one the
				// push server bound, and it is where the pusher connects.
				mdsServer.setId(new MDSServerDBBean.Id(1, database));
				mdsServer.setMachineName("m9-mds");
				mdsServer.setHost(mdsHost);
				mdsServer.setWebServerListenPort(port);
				mdsServer.setPushServer(true);
				registry.getService(MDSService.class).addObject(mdsServer);
				return null;
			});
			BESUserDBBean user = TestMonitor.addBESUser(bes, 1, "m9-alice", "2100009A");
			// Only users with traffic push turned on are pushed, so this flag is what gives the
			// module work.
			user.setTrafficPush(true);
			besService.updateBESUser(user);

			// The run ends as soon as the push server has written any file for a request it took.
			assertTrue(TestMonitor.runUntil("TrafficPusher", () -> pushes.list().length > 0));
			String push = new String(Files.readAllBytes(new File(pushes, pushes.list()[0]).toPath()), "UTF-8");
			assertTrue(push, push.startsWith("POST /push?DESTINATION=2100009A"));
			assertTrue(push, push.contains("B*Nator Traffic Info"));
			// The user was read back fresh, and it now holds a traffic info key set by the push
			// run.
			assertNotNull(besService.getBESUser(1L, bes.getBesSqlServerId()).getTrafficInfoKey());
		} finally {
			mds.stop();
		}
	}
}
