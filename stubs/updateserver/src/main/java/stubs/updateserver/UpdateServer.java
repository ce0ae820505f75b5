package stubs.updateserver;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the update and licence server the monitor's update check asks (GET
 * /new_update.php?kdnr=...&amp;le=...&amp;lc=...&amp;v=...): an HTTP server on localhost that
 * refuses every request with 403 Forbidden, so the check ends as it does when the server cannot
 * be used (the licence stays as the licence file and its checks make it). Each refused request is
 * printed and kept in getRefused().
 * <p>
 * Usage: java stubs/updateserver/src/main/java/stubs/updateserver/UpdateServer.java &lt;port&gt;
 */
public class UpdateServer {
	private final HttpServer server;
	private final List<String> refused = new CopyOnWriteArrayList<String>();

	public UpdateServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", exchange -> {
			String request = exchange.getRequestMethod() + " " + exchange.getRequestURI();
			refused.add(request);
			System.out.println("update server stand-in refused " + request);
			exchange.sendResponseHeaders(403, -1);
			exchange.close();
		});
		server.start();
	}

	public static void main(String[] args) throws IOException {
		new UpdateServer(Integer.parseInt(args[0]));
		System.out.println("update server stand-in on localhost:" + args[0] + ", refusing every request");
	}

	/** The refused requests, "METHOD URI" each. */
	public List<String> getRefused() {
		return refused;
	}

	public void stop() {
		server.stop(0);
	}
}
