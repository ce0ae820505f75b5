package de.cyranix.web;

import static org.junit.Assert.assertEquals;

import com.drarivel.serviceregistry.ServiceRegistry;

import de.cyranix.TestDatabase;
import de.cyranix.TestKeystore;
import de.cyranix.materials.User;
import de.cyranix.services.ItemNotFoundException;
import de.cyranix.services.UserService;
import de.cyranix.services.crypto.PasswordService;
import de.cyranix.utils.SSLContextHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.CookieManager;
import java.net.ServerSocket;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.ServletContext;

import org.apache.catalina.Context;
import org.apache.catalina.Lifecycle;
import org.apache.catalina.WebResourceRoot;
import org.apache.catalina.startup.Tomcat;
import org.apache.catalina.webresources.DirResourceSet;
import org.apache.catalina.webresources.StandardRoot;
import org.apache.tomcat.util.descriptor.web.FilterMap;
import org.apache.tomcat.util.scan.StandardJarScanner;

/**
 * The web application for the screen tests: the war's content (src/main/webapp, web.xml with its
 * listeners, filters and servlets, the JSPs compiled by Jasper) with the module's classes, run in
 * an embedded Tomcat 9 as /bnator, once per JVM. Its conf folder (context parameter confDir) holds
 * BNator.properties for bnator-services's test database and a keystore made with keytool, and no licence file:
 * StartupListener starts for real and MainServlet keeps every screen behind the licence gate. The
 * screens are reached through /test/* (BehindGateServlet), which works as MainServlet behind its
 * gate. The monitor is not running: its broker and JMX connector are tried in the background.
 */
public class WebApp {

	/** the password of the users made by {@link #user} */
	public static final String PASSWORD = "secret";

	private static Tomcat tomcat;

	private static Context context;

	private static String url;

	private static File files;

	private static int freePort() throws Exception {
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}

	/** starts the web application on first use */
	public static synchronized void start() throws Exception {
		if (tomcat != null) {
			return;
		}
		File dir = Files.createTempDirectory("bnator-web").toFile();
		File conf = new File(dir, "conf");
		conf.mkdirs();
		Properties settings = TestDatabase.settings("web");
		TestDatabase.create(settings);
		settings.setProperty("logPath", new File(dir, "logs").getPath());
		settings.setProperty("licensePath", conf.getPath());
		settings.setProperty("updateServer", "http://127.0.0.1:9");
		settings.setProperty("jmx.port", String.valueOf(freePort()));
		settings.setProperty("monitor.port", String.valueOf(freePort()));
		try (OutputStream out = new FileOutputStream(new File(conf, "BNator.properties"))) {
			settings.store(out, null);
		}
		// the aliases SSLContextHelper reads, as the installer's keystore has them
		TestKeystore.create(conf);
		// cewolf's TLD, which the war build copies into WEB-INF
		File webInf = new File(dir, "WEB-INF");
		webInf.mkdirs();
		try (InputStream tld = WebApp.class.getResourceAsStream("/cewolf.tld")) {
			Files.copy(tld, new File(webInf, "cewolf.tld").toPath());
		}

		files = new File(dir, "webapp");
		files.mkdirs();

		tomcat = new Tomcat();
		tomcat.setBaseDir(new File(dir, "tomcat").getPath());
		tomcat.setPort(0);
		tomcat.getConnector();
		context = tomcat.addWebapp("/bnator", new File("src/main/webapp").getAbsolutePath());
		context.addParameter("confDir", conf.getPath());
		// the jars named in manifests (itext's) are not there
		((StandardJarScanner) context.getJarScanner()).setScanManifest(false);
		WebResourceRoot resources = new StandardRoot(context);
		resources.addPreResources(new DirResourceSet(resources, "/WEB-INF", webInf.getPath(), "/"));
		resources.addPreResources(new DirResourceSet(resources, "/", files.getPath(), "/"));
		context.setResources(resources);
		// the test servlet behind the gate, with the filters of MainServlet's paths
		context.addLifecycleListener(event -> {
			if (Lifecycle.CONFIGURE_START_EVENT.equals(event.getType())) {
				// after web.xml
				Tomcat.addServlet(context, "BehindGateServlet", BehindGateServlet.class.getName());
				context.addServletMappingDecoded("/test/*", "BehindGateServlet");
				// the self service's paths /uss and /uss-mobile
				context.addServletMappingDecoded("/test/uss", "BehindGateServlet");
				context.addServletMappingDecoded("/test/uss-mobile/*", "BehindGateServlet");
				for (String filter : new String[] { "TransactionFilter", "AAFilter" }) {
					FilterMap map = new FilterMap();
					map.setFilterName(filter);
					map.addServletName("BehindGateServlet");
					context.addFilterMap(map);
				}
			}
		});
		tomcat.start();
		assertEquals("the web application did not start", "STARTED", context.getState().name());
		url = "http://localhost:" + tomcat.getConnector().getLocalPort() + "/bnator";
	}

	public static ServletContext servletContext() throws Exception {
		start();
		return context.getServletContext();
	}

	/**
	 * a folder laid over the war's content for files a test adds (the agent installer, user
	 * guides); they must be there before they are first asked for
	 */
	public static File files() throws Exception {
		start();
		return files;
	}

	/** the registry StartupListener built */
	public static ServiceRegistry registry() throws Exception {
		return (ServiceRegistry) servletContext().getAttribute(ServiceRegistry.class.getName());
	}

	/** a local user of that name and type with the password {@link #PASSWORD}, made on first use */
	public static User user(String name, User.Type type) throws Exception {
		UserService users = registry().getService(UserService.class);
		try {
			return users.getUser(name);
		} catch (ItemNotFoundException e) {
			User user = new User();
			user.setName(name);
			user.setEmail(name + "@example.org");
			user.setPassword(PasswordService.getInstance().encrypt(PASSWORD));
			user.setType(type);
			users.addUser(user);
			return users.getUser(name);
		}
	}

	/**
	 * A browser on the web application: keeps its cookies (session, language, time zone) and does
	 * not follow redirects. Paths are relative to the context, such as /test?mod=overview.
	 */
	public static class Browser {

		private final HttpClient client = HttpClient.newBuilder().cookieHandler(new CookieManager())
				.followRedirects(HttpClient.Redirect.NEVER).build();

		/** the last response */
		public HttpResponse<byte[]> response;

		public Browser() throws Exception {
			start();
		}

		/** a browser with the local user of that name logged in through MainServlet's login */
		public Browser(String user, User.Type type) throws Exception {
			user(user, type);
			get("/test?act=login&username=" + user + "&pass=" + PASSWORD);
			assertEquals(200, response.statusCode());
		}

		/** the URL of a path of the context */
		public String url(String path) {
			return url + path;
		}

		public HttpResponse<byte[]> send(HttpRequest.Builder request) throws Exception {
			response = client.send(request.build(), HttpResponse.BodyHandlers.ofByteArray());
			return response;
		}

		/** the body of a GET as text */
		public String get(String path) throws Exception {
			return new String(send(HttpRequest.newBuilder(URI.create(url + path))).body(), StandardCharsets.UTF_8);
		}

		/** the body of a form POST (name, value, name, value …) as text */
		public String post(String path, String... form) throws Exception {
			StringBuilder body = new StringBuilder();
			for (int i = 0; i < form.length; i += 2) {
				body.append(i > 0 ? "&" : "").append(URLEncoder.encode(form[i], "UTF-8")).append('=')
						.append(URLEncoder.encode(form[i + 1], "UTF-8"));
			}
			return new String(send(HttpRequest.newBuilder(URI.create(url + path))
					.header("Content-Type", "application/x-www-form-urlencoded")
					.POST(HttpRequest.BodyPublishers.ofString(body.toString()))).body(), StandardCharsets.UTF_8);
		}

		/**
		 * Fetches the chart images of a page (the cewolf img tags' URLs, rendered by CewolfRenderer
		 * in the same session) and returns how many there were; each must be a PNG image.
		 */
		public int charts(String page) throws Exception {
			Matcher img = Pattern.compile("src=\"/bnator(/cewolf[^\"]*)\"").matcher(page);
			int count = 0;
			while (img.find()) {
				byte[] png = send(HttpRequest.newBuilder(URI.create(url + img.group(1).replace("&amp;", "&")))).body();
				assertEquals(img.group(1), 200, response.statusCode());
				assertEquals(img.group(1), "image/png", contentType());
				assertEquals("PNG", new String(png, 1, 3, StandardCharsets.ISO_8859_1));
				count++;
			}
			return count;
		}

		/**
		 * the body of a multipart form POST as text: text fields (name, value …) and then one file
		 * field of that name with the file's name and content
		 */
		public String upload(String path, String field, String fileName, byte[] content, String... form) throws Exception {
			String boundary = "----bnatortest" + System.nanoTime();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			for (int i = 0; i < form.length; i += 2) {
				body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + form[i] + "\"\r\n\r\n" + form[i + 1] + "\r\n")
						.getBytes(StandardCharsets.UTF_8));
			}
			body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + field + "\"; filename=\"" + fileName
					+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes(StandardCharsets.UTF_8));
			body.write(content);
			body.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
			return new String(send(HttpRequest.newBuilder(URI.create(url + path))
					.header("Content-Type", "multipart/form-data; boundary=" + boundary)
					.POST(HttpRequest.BodyPublishers.ofByteArray(body.toByteArray()))).body(), StandardCharsets.UTF_8);
		}

		/** the content type of the last response */
		public String contentType() {
			return response.headers().firstValue("Content-Type").orElse("");
		}
	}
}
