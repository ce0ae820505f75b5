/*
 * Runs, once per JVM, an in-process message broker with a message server named Monitor that
 * records and answers every message the agent sends, plus an HTTP server that answers update and
 * config requests from this class's static fields. Tests call start(), build a config with
 * config(), then startAgent() writes it to conf, clears the record and starts the agent in this
 * JVM; await() then blocks until enough matching messages have been recorded. The receive handler
 * and await share the received list, guarded by its own lock, and the arrivals semaphore, which
 * gets one permit per message. The answers map and the HTTP fields are read at request time, so a
 * test sets them before the agent asks.
 */
package de.cyranix.agent;

import static org.junit.Assert.fail;

import de.cyranix.Version;
import de.cyranix.comm.JMSProvider;
import de.cyranix.comm.Message;
import de.cyranix.comm.MessageClient;
import de.cyranix.comm.MessageClientImpl;
import de.cyranix.comm.MessageHandler;
import de.cyranix.comm.MessageServerImpl;
import de.cyranix.comm.Response;
import de.cyranix.comm.VoidResponse;
import de.cyranix.utils.FileUtils;
import de.cyranix.utils.SSLContextHelper;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.management.ManagementFactory;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.security.Key;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.IvParameterSpec;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.activemq.broker.SslBrokerService;
import org.apache.activemq.broker.jmx.ManagementContext;
import org.apache.activemq.command.ActiveMQQueue;
import org.apache.activemq.store.memory.MemoryPersistenceAdapter;
import org.apache.commons.daemon.DaemonContext;
import org.apache.commons.daemon.DaemonController;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * The monitor side of the agent for the tests, started once per test JVM: the broker as
 * BNator.start() starts it behind the licence gate (SslBrokerService with vm and ssl connectors,
 * key and trust managers of conf/keystore from SSLContextHelper, a MessageServerImpl "Monitor"
 * answering every message) and an HTTP server speaking the web application's agent protocol.
 * The tests run in target/test-agent/lib, the agent's working folder.
 */
public class TestMonitor {
	/**
	 * Parent of the working directory, normalized; every agent folder the tests use (conf, logs,
	 * test data) lies under it.
	 */
	public static final File AGENT_DIR = new File("..").getAbsoluteFile().toPath().normalize().toFile();
	public static final File CONF_DIR = new File(AGENT_DIR, "conf");
	public static final File STUBS_BIN = new File(AGENT_DIR, "../../../stubs/bin").toPath().normalize().toFile();

	/**
	 * Both are set by start(); config() copies them into the agent config, so start() must run
	 * first.
	 */
	public static int sslPort;
	public static int httpPort;
	/** the Monitor's client, to send actions to the agent */
	public static MessageClient client;

	/** what the Monitor answers per message type; VoidResponse for the rest */
	public static final Map<Class<?>, Function<Message, Response>> answers = new ConcurrentHashMap<>();
	/** the web application's answers */
	public static volatile String agentBuild = Version.getBuild("agent");
	/**
	 * Insertion order is kept, so update/files lists the names in the order they were put.
	 */
	public static final Map<String, byte[]> updateFiles = new LinkedHashMap<>();
	public static volatile String configVersion = "1";
	/**
	 * Stored as XML and encrypted anew on each config/get request.
	 */
	public static final Properties serverConfig = new Properties();

	/**
	 * Every message the Monitor received since the last clear() or startAgent(); always accessed
	 * under its own lock.
	 */
	private static final List<Message> received = new ArrayList<>();
	/**
	 * One permit per received message, so await can sleep until something new arrives instead of
	 * polling.
	 */
	private static final Semaphore arrivals = new Semaphore(0);
	private static boolean started;

	/**
	 * Guarded by the class lock, so a second call from any test class returns at once and the
	 * broker and HTTP server exist only once.
	 */
	public static synchronized void start() throws Exception {
		if (started) {
			return;
		}
		started = true;
		CONF_DIR.mkdirs();
		// The agent's own keystore is copied into conf, so the broker here and the agent read the
		// same key material.
		Files.copy(new File(AGENT_DIR, "../agent/conf/keystore").toPath(), new File(CONF_DIR, "keystore").toPath(),
				java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		SSLContextHelper.initialize(CONF_DIR.getPath());
		// Picked before the broker starts because the SSL connector URI needs a fixed number,
		// which config() later gives the agent as monitor.port.
		sslPort = freePort();

		SslBrokerService broker = new SslBrokerService();
		broker.setPersistent(false);
		broker.setPersistenceAdapter(new MemoryPersistenceAdapter());
		broker.setManagementContext(new ManagementContext(ManagementFactory.getPlatformMBeanServer()));
		// The vm connector lets clients in this JVM reach the broker without a socket;
		// create=false in the factory URIs stops them from starting a second embedded broker.
		broker.addConnector("vm://localhost");
		broker.addSslConnector("ssl://localhost:" + sslPort, SSLContextHelper.getKeyManagers(),
				SSLContextHelper.getTrustManagers(), null);
		ActiveMQConnectionFactory connectionFactory = new ActiveMQConnectionFactory("vm://localhost?create=false");
		connectionFactory.setDispatchAsync(true);
		// Object message bodies whose classes lie outside these packages are refused when this
		// connection deserializes them.
		connectionFactory.setTrustedPackages(Arrays.asList("de.cyranix", "java.lang", "java.util", "sun.util.calendar"));
		JMSProvider provider = new JMSProvider(connectionFactory);
		ActiveMQQueue queue = new ActiveMQQueue("BNator.Messages");
		MessageServerImpl server = new MessageServerImpl(provider, "Monitor", queue);
		// The message is recorded and a permit released before the answer is chosen, so await sees
		// it even if an answer function throws.
		server.registerMessageHandler(Message.class, new MessageHandler<Message>() {
			public Response receive(String sender, Message message) {
				synchronized (received) {
					received.add(message);
				}
				arrivals.release();
				Function<Message, Response> answer = answers.get(message.getClass());
				// Answers are looked up by the exact class of the message; a type with no entry,
				// including a subclass of a registered one, gets a VoidResponse.
				return answer == null ? new VoidResponse() : answer.apply(message);
			}
		});
		client = new MessageClientImpl(provider, "Monitor", queue);
		server.start();
		client.start();
		broker.start();
		provider.start();
		// the agent initializes it again from the same keystore
		SSLContextHelper.destroy();

		// Port 0 lets the system choose a free port, read back into httpPort once the server is
		// started.
		HttpServer http = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		http.createContext("/BNator/agent/", TestMonitor::serve);
		http.start();
		httpPort = http.getAddress().getPort();
	}

	/**
	 * Binds port 0, reads the number the system assigned and closes the socket again.
	 */
	private static int freePort() throws IOException {
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}

	/** The web application's agent commands (bnator-web UpdateCommand, ConfigCommand). */
	private static void serve(HttpExchange exchange) throws IOException {
		// Strips the context prefix: for /BNator/agent/update/get?file=a.jar the path is
		// update/get and the query file=a.jar.
		String path = exchange.getRequestURI().getPath().substring("/BNator/agent/".length());
		String query = exchange.getRequestURI().getQuery();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		// A path matching none of these branches gets a 200 response with an empty body.
		if (path.equals("update")) {
			body.write(agentBuild.getBytes());
		} else if (path.equals("update/files")) {
			// One line per file as name;hash, then a closing done line, so two files give three
			// lines.
			for (Map.Entry<String, byte[]> file : updateFiles.entrySet()) {
				body.write((file.getKey() + ";" + FileUtils.getFileHash(new java.io.ByteArrayInputStream(file.getValue())) + "\n").getBytes());
			}
			body.write("done\n".getBytes());
		} else if (path.equals("update/get")) {
			// The query must begin with file=; the rest, a.jar in file=a.jar, is the updateFiles
			// key.
			body.write(updateFiles.get(query.substring("file=".length())));
		} else if (path.equals("config")) {
			body.write((configVersion + "\n").getBytes());
		} else if (path.equals("config/get")) {
			writeEncryptedConfig(body);
		}
		// The body is fully buffered first, so the response can be sent with its exact length.
		exchange.sendResponseHeaders(200, body.size());
		exchange.getResponseBody().write(body.toByteArray());
		exchange.close();
	}

	/**
	 * Encrypts the config as the web application's ConfigCommand does: an AES key wrapped with
	 * the public key of the keystore's certificate, then the XML properties in AES/CFB.
	 */
	private static void writeEncryptedConfig(OutputStream respOut) throws IOException {
		try {
			KeyGenerator keyGen = KeyGenerator.getInstance("AES");
			// A fresh 128 bit key for every request.
			keyGen.init(128);
			Key aesKey = keyGen.generateKey();
			Cipher rsaCipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			rsaCipher.init(Cipher.WRAP_MODE, SSLContextHelper.getBNatorCertificate().getPublicKey());
			byte[] aesKeyWrapped = rsaCipher.wrap(aesKey);
			// A 4 byte big-endian length prefix tells the reader where the wrapped key ends and
			// the cipher text begins.
			new DataOutputStream(respOut).writeInt(aesKeyWrapped.length);
			respOut.write(aesKeyWrapped);
			Cipher aesCipher = Cipher.getInstance("AES/CFB/PKCS5Padding");
			// The IV is all zeros, one block long (16 bytes for AES); the reader has to use the
			// same IV.
			aesCipher.init(Cipher.ENCRYPT_MODE, aesKey, new IvParameterSpec(new byte[aesCipher.getBlockSize()]));
			OutputStream out = new CipherOutputStream(respOut, aesCipher);
			serverConfig.storeToXML(out, null, "UTF-8");
			// Closing runs the cipher's final step and writes the last bytes; it also closes
			// respOut, the response buffer.
			out.close();
		} catch (Exception e) {
			// Checked crypto exceptions are wrapped to fit serve's IOException signature.
			throw new IOException(e);
		}
	}

	/** The id the agent answers to: Agent_&lt;first label of the host name&gt;. */
	public static String agentDestination() throws IOException {
		// Lower-cased first label of the host name: a host called Box.Example.org gives Agent_box.
		return "Agent_" + InetAddress.getLocalHost().getHostName().toLowerCase().split("\\.")[0];
	}

	/** The agent config pointing at this monitor, with the given settings added. */
	public static Properties config(String... keysAndValues) {
		// Arguments are taken as key, value pairs in order and set after the defaults, so
		// config("logging.level", "INFO") overrides DEBUG; an odd count throws at the last key.
		Properties config = new Properties();
		config.setProperty("bnator", "http://localhost:" + httpPort);
		// The agent's working folder is AGENT_DIR/lib, so ../conf is CONF_DIR and ../logs lies
		// beside it.
		config.setProperty("conf.dir", "../conf");
		config.setProperty("monitor.port", String.valueOf(sslPort));
		config.setProperty("config.version", configVersion);
		config.setProperty("logging.dir", "../logs");
		config.setProperty("logging.level", "DEBUG");
		for (int i = 0; i < keysAndValues.length; i += 2) {
			config.setProperty(keysAndValues[i], keysAndValues[i + 1]);
		}
		return config;
	}

	public static void writeConfig(File confDir, Properties config) throws IOException {
		// Replaces the file on each call.
		try (OutputStream out = new FileOutputStream(new File(confDir, "BNatorAgent.properties"))) {
			config.store(out, null);
		}
	}

	/** Records the agent's calls on its daemon controller. */
	public static class Controller implements DaemonController {
		/**
		 * One permit per reload call, so awaitReload consumes exactly one reload.
		 */
		public final Semaphore reloads = new Semaphore(0);

		/**
		 * Every call other than reload is accepted and ignored.
		 */
		public void shutdown() {
		}

		public void reload() {
			reloads.release();
		}

		public void fail() {
		}

		public void fail(String message) {
		}

		public void fail(Exception exception) {
		}

		public void fail(String message, Exception exception) {
		}

		public boolean awaitReload() throws InterruptedException {
			// Waits at most 60 seconds and returns false on timeout.
			return reloads.tryAcquire(60, TimeUnit.SECONDS);
		}
	}

	/** Starts the agent in this JVM as procrun does (init, start) with the given config. */
	public static BNatorAgent startAgent(Properties config, final Controller controller) throws Exception {
		// Written before init so that the agent finds this config when it starts.
		writeConfig(CONF_DIR, config);
		// Cleared so that await counts only messages recorded from this agent run onward.
		synchronized (received) {
			received.clear();
		}
		BNatorAgent agent = new BNatorAgent();
		agent.init(new DaemonContext() {
			public DaemonController getController() {
				return controller;
			}

			public String[] getArguments() {
				return new String[0];
			}
		});
		agent.start();
		return agent;
	}

	public static void stopAgent(BNatorAgent agent) {
		// Stop before destroy, the same order as the daemon lifecycle.
		agent.stop();
		agent.destroy();
	}

	/** Waits until count messages of the type have arrived since the agent started and returns them. */
	public static <T extends Message> List<T> await(Class<T> type, int count) throws InterruptedException {
		// One deadline of 300 seconds for the whole wait, not one per pass.
		long end = System.currentTimeMillis() + 300000;
		while (true) {
			// Each pass rescans the whole list, so results come in arrival order and a later call
			// sees the same messages again until clear().
			List<T> found = new ArrayList<>();
			synchronized (received) {
				for (Message message : received) {
					if (type.isInstance(message)) {
						found.add(type.cast(message));
					}
				}
			}
			if (found.size() >= count) {
				return found;
			}
			// A permit only means that some message arrived, maybe of another type, so the loop
			// scans again; with no time left tryAcquire returns at once.
			if (!arrivals.tryAcquire(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS)) {
				// fail throws an AssertionError, which ends the loop.
				fail("no " + count + " " + type.getSimpleName() + " from the agent");
			}
		}
	}

	public static <T extends Message> T await(Class<T> type) throws InterruptedException {
		// The first message of the type recorded since the last clear.
		return await(type, 1).get(0);
	}

	/**
	 * The permits in arrivals stay; they only cause extra scans in a later await.
	 */
	public static void clear() {
		synchronized (received) {
			received.clear();
		}
	}
}
