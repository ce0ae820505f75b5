/*
 * Exercises the Tomcat manager commands against an in-process HttpServer that imitates the
 * manager's text interface. Each test starts a fresh server on a free port. The handler records
 * every request's decoded path and query in requests and answers by command prefix: list gets two
 * app lines, undeploy a FAIL line and anything else an OK deploy line. A wrong Authorization
 * header gets an empty 401.
 */
package install.tomcat;

import static org.junit.Assert.*;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

/**
 * The manager commands against a small HTTP server that answers like Tomcat's manager text
 * interface for the user admin/secret.
 */
public class TomcatManagerCommandTest {

	private HttpServer server;
	private int port;
	private List<String> requests = new ArrayList<String>();

	@Before
	public void startManager() throws IOException {
		// Port 0 lets the operating system pick a free port; it is read back after start so the
		// commands can target it.
		server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/manager/text/", exchange -> {
			// Path and raw query are joined and decoded together, so the assertions compare plain
			// text such as path=/bnator rather than percent-escapes.
			String uri = exchange.getRequestURI().getPath() + "?" + exchange.getRequestURI().getRawQuery();
			requests.add(URLDecoder.decode(uri, "UTF-8"));
			String body;
			// Only this exact Basic header is accepted; any other credentials leave body null,
			// which becomes a 401 reply.
			if (!"Basic YWRtaW46c2VjcmV0".equals(exchange.getRequestHeaders().getFirst("Authorization")))
				body = null;
			else if (uri.startsWith("/manager/text/list"))
				body = "OK - Listed applications for virtual host [localhost]\n/manager:running:0:manager\n/bnator:running:0:bnator\n";
			else if (uri.startsWith("/manager/text/undeploy"))
				body = "FAIL - No context exists named [&#47;bnator_test]\n";
			else
				body = "OK - Deployed application at context path [/bnator]\n";
			byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
			// A length of -1 tells HttpServer that no body follows, which is used for the empty
			// 401 reply.
			exchange.sendResponseHeaders(body == null ? 401 : 200, bytes.length == 0 ? -1 : bytes.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(bytes);
			}
		});
		server.start();
		port = server.getAddress().getPort();
	}

	@After
	public void stopManager() {
		server.stop(0);
	}

	@Test
	public void deploySendsPathAndContextFileWithBasicAuthAndReadsOk() throws IOException {
		File contextXML = new File("/tmp/context.xml");
		DeployCommand command = new DeployCommand("localhost", port, "admin", "secret", "/bnator", contextXML);

		assertEquals(TomcatManagerCommand.Result.OK, command.execute());
		String request = requests.get(0);
		assertTrue(request, request.startsWith("/manager/text/deploy?"));
		assertTrue(request, request.contains("path=/bnator"));
		assertTrue(request, request.contains("config=file:/tmp/context.xml"));
	}

	@Test
	public void listReadsTheAppLinesAfterOkAndFailIsNoOk() throws IOException {
		ListAppsCommand list = new ListAppsCommand("localhost", port, "admin", "secret");
		assertEquals(TomcatManagerCommand.Result.OK, list.execute());
		assertEquals(Arrays.asList("manager", "bnator"), list.getApps());

		UndeployCommand undeploy = new UndeployCommand("localhost", port, "admin", "secret", "/bnator_test");
		assertEquals(TomcatManagerCommand.Result.FAIL, undeploy.execute());
		// The undeploy is the second request of this test, after the list, hence index 1.
		assertEquals("/manager/text/undeploy?path=/bnator_test", requests.get(1));
	}

	@Test(expected = IOException.class)
	public void refusedLoginIsAnIOException() throws IOException {
		new ListAppsCommand("localhost", port, "admin", "wrong").execute();
	}
}
