package stubs.mds;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the BES MDS push server (the MDS web server listen port a traffic push goes to):
 * an HTTP server on localhost that takes every POST, whatever its path (e.g.
 * /push?DESTINATION=&lt;PIN&gt;&amp;PORT=...&amp;REQUESTURI=...), answers 200 and records it in a
 * folder as push-&lt;n&gt;.txt: the request line, the headers, an empty line and the body. Other
 * methods get 405.
 * <p>
 * Usage: java stubs/mds/src/main/java/stubs/mds/MdsPushServer.java &lt;port&gt; &lt;folder&gt;
 */
public class MdsPushServer {
	private final HttpServer server;
	private final File folder;
	private int count;

	public MdsPushServer(int port, File folder) throws IOException {
		this.folder = folder;
		folder.mkdirs();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public static void main(String[] args) throws IOException {
		new MdsPushServer(Integer.parseInt(args[0]), new File(args[1]));
		System.out.println("MDS push stand-in on localhost:" + args[0] + ", recording to " + args[1]);
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		if (!"POST".equals(exchange.getRequestMethod())) {
			exchange.sendResponseHeaders(405, -1);
			exchange.close();
			return;
		}
		ByteArrayOutputStream push = new ByteArrayOutputStream();
		push.write(("POST " + exchange.getRequestURI() + "\r\n").getBytes(StandardCharsets.UTF_8));
		for (Map.Entry<String, List<String>> header : exchange.getRequestHeaders().entrySet()) {
			for (String value : header.getValue()) {
				push.write((header.getKey() + ": " + value + "\r\n").getBytes(StandardCharsets.UTF_8));
			}
		}
		push.write("\r\n".getBytes(StandardCharsets.UTF_8));
		try (InputStream body = exchange.getRequestBody()) {
			body.transferTo(push);
		}
		synchronized (this) {
			Files.write(new File(folder, "push-" + (++count) + ".txt").toPath(), push.toByteArray());
		}
		exchange.sendResponseHeaders(200, -1);
		exchange.close();
	}
}
