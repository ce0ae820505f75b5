/*
 * Checks the endpoints that agents, the installer and device clients call, mostly with browsers
 * that have no login. The class setup writes an installer jar into the application's files folder
 * and turns on log parsing for a NamedBES, so the update, file list and configuration endpoints
 * have data to serve. The installer is a zip holding the agent jar (itself a zip with a build
 * number) and three libraries. Each test then reads a response the way its client would: the file
 * list as lines, the configuration by unwrapping an RSA-wrapped AES key, and device answers with
 * readUTF.
 */
package de.cyranix.web.modules.agent;

import static org.junit.Assert.*;

import de.cyranix.Version;
import de.cyranix.materials.File;
import de.cyranix.materials.User;
import de.cyranix.materials.bes.BESUserDBBean;
import de.cyranix.materials.uss.Application;
import de.cyranix.materials.uss.ApplicationVersion;
import de.cyranix.materials.uss.FavoriteIcon;
import de.cyranix.services.bes.BESService;
import de.cyranix.services.host.HostService;
import de.cyranix.services.uss.ApplicationsService;
import de.cyranix.services.uss.FavoritesService;
import de.cyranix.utils.FileUtils;
import de.cyranix.utils.SSLContextHelper;
import de.cyranix.web.NamedBES;
import de.cyranix.web.WebApp;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.Key;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import java.net.http.HttpRequest;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * What agents, the agent installer and device clients fetch from the web application (the
 * agent's version, files and configuration, the keystore, the device client's data, favourite icons
 * and the application repository's files). MainServlet serves them before its login but after its
 * licence gate, so they are reached from behind the gate.
 */
public class AgentEndpointsTest {

	/**
	 * Shared by all tests and created in the class setup.
	 */
	private static NamedBES bes;

	/**
	 * The same bytes serve as all three library files, so one hash describes each of them.
	 */
	private static final byte[] LIBRARY = "a library of the agent".getBytes(StandardCharsets.UTF_8);

	/**
	 * Pairs names[i] with contents[i], so contents needs at least names.length entries; close
	 * finishes the archive before its bytes are taken.
	 */
	private static byte[] zip(String[] names, byte[]... contents) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(bytes);
		for (int i = 0; i < names.length; i++) {
			zip.putNextEntry(new ZipEntry(names[i]));
			zip.write(contents[i]);
		}
		zip.close();
		return bytes.toByteArray();
	}

	@BeforeClass
	public static void installerAndAgentHost() throws Exception {
		// the agent installer as the web application holds it: BNator/agent/lib with the agent's jar
		byte[] agent = zip(new String[] { "de/cyranix/build_agent.properties" }, "build=42\n".getBytes(StandardCharsets.UTF_8));
		String lib = "BNator/agent/lib/";
		// wrapper.jar and the platform jar are included so the test can check that the file list
		// leaves them out.
		byte[] installer = zip(new String[] { lib + "BNatorAgent-" + Version.getFullVersion() + ".jar", lib + "commons-agent.jar",
				lib + "wrapper.jar", lib + "BNatorAgentPlatform-2.1.7.jar" }, agent, LIBRARY, LIBRARY, LIBRARY);
		java.io.File folder = new java.io.File(WebApp.files(), "agent");
		folder.mkdirs();
		// The file name carries the current full version, matching the jar name the agent
		// installer's JNLP file refers to.
		Files.write(new java.io.File(folder, "BNatorAgentInstall-" + Version.getFullVersion() + ".jar").toPath(), installer);

		bes = new NamedBES("w7bes");
		bes.bes.setLogParsingEnabled(true);
		bes.bes.setLogParsingPath("D:\\BES\\Logs");
		// The changes are stored, so the generated configuration shows parser.activated as true
		// and the log path.
		bes.registry.getService(BESService.class).updateBESServer(bes.bes);
	}

	@Test
	public void agentUpdatesItselfFromTheInstaller() throws Exception {
		WebApp.Browser agent = new WebApp.Browser();
		// The full version followed by "." and the build number read from the agent jar inside the
		// installer.
		assertEquals(Version.getFullVersion() + ".42", agent.get("/test/agent/update"));
		String files = agent.get("/test/agent/update/files");
		// Each list line is "name;hash", and the list ends with a line "done".
		String hash = FileUtils.getFileHash(new ByteArrayInputStream(LIBRARY));
		assertTrue(files, files.contains("commons-agent.jar;" + hash + "\n"));
		assertTrue(files, files.contains("BNatorAgent-" + Version.getFullVersion() + ".jar;"));
		assertFalse(files, files.contains("wrapper.jar") || files.contains("BNatorAgentPlatform"));
		assertTrue(files, files.endsWith("done\n"));
		agent.get("/test/agent/update/get?file=commons-agent.jar");
		assertArrayEquals(LIBRARY, agent.response.body());
	}

	@Test
	public void agentConfigurationIsEncryptedForTheAgentAndPlainForAnAdministrator() throws Exception {
		WebApp.Browser agent = new WebApp.Browser();
		long version = bes.registry.getService(HostService.class).getHost("w7bes").getAgentConfigVersion();
		// This endpoint answers with the configuration version and a newline only.
		assertEquals(version + "\n", agent.get("/test/agent/config?id=w7bes"));

		// the agent unwraps the AES key with the monitor's private key (conf/keystore)
		agent.get("/test/agent/config/get?id=w7bes");
		// Response layout: an int length, that many bytes of wrapped AES key, then the AES
		// ciphertext up to the end of the stream.
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(agent.response.body()));
		byte[] wrapped = new byte[in.readInt()];
		in.readFully(wrapped);
		Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		rsa.init(Cipher.UNWRAP_MODE, SSLContextHelper.getBNatorKey());
		Key key = rsa.unwrap(wrapped, "AES", Cipher.SECRET_KEY);
		Cipher aes = Cipher.getInstance("AES/CFB/PKCS5Padding");
		// The decrypting stream continues on the same DataInputStream, so it starts right after
		// the wrapped key has been read.
		aes.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(new byte[aes.getBlockSize()]));
		Properties config = new Properties();
		config.loadFromXML(new CipherInputStream(in, aes));
		assertEquals(String.valueOf(version), config.getProperty("config.version"));
		assertEquals("true", config.getProperty("parser.activated"));
		assertEquals("D:\\BES\\Logs", config.getProperty("log.path"));
		assertEquals("true", config.getProperty("exchangemonitoring.enabled"));
		assertEquals("false", config.getProperty("mailroundtrip.active"));
		assertNotNull(config.getProperty("monitor.port"));

		WebApp.Browser admin = new WebApp.Browser("w7admin", User.Type.ADMIN);
		admin.get("/test/agent/config/get?id=w7bes");
		Properties plain = new Properties();
		plain.loadFromXML(new ByteArrayInputStream(admin.response.body()));
		// An administrator gets the same properties as plain XML, with no encryption.
		assertEquals(config, plain);
	}

	@Test
	public void keystoreOnlyForAnAdministrator() throws Exception {
		WebApp.Browser installer = new WebApp.Browser();
		installer.get("/test/agent/keystore");
		// Without a login the keystore request is refused with 403.
		assertEquals(403, installer.response.statusCode());

		WebApp.Browser admin = new WebApp.Browser("w7admin", User.Type.ADMIN);
		admin.get("/test/agent/keystore");
		java.io.File keystore = new java.io.File(WebApp.servletContext().getInitParameter("confDir"), SSLContextHelper.KEYSTORE_FILE);
		// The administrator receives the keystore file from confDir byte for byte.
		assertArrayEquals(Files.readAllBytes(keystore.toPath()), admin.response.body());
	}

	@Test
	public void deviceClientReportsItsTimeZoneAndLocation() throws Exception {
		bes.user(1, "w7user", "27000001");
		String data = "<data><pin>27000001</pin><version>2.3.0</version><timezoneoffset>3600000</timezoneoffset>"
				+ "<timezoneid>Europe/Berlin</timezoneid><location><latitude>52.5</latitude><longitude>13.25</longitude>"
				+ "<datetime>1700000000000</datetime></location></data>";
		// One answer line for the stored location and one for the updated user.
		assertEquals("<location_received/>\n<user_updated/>\n", clientData(data));
		// the answer is sent before the request's transaction commits
		BESUserDBBean user = null;
		// Polls up to 100 times: the first pass does not wait, later passes wait 100 ms each,
		// about 10 seconds in all.
		for (int i = 0; i < 100 && (user == null || user.getTimeZoneId() == null); i++) {
			Thread.sleep(user == null ? 0 : 100);
			user = bes.registry.getService(BESService.class).getBESUserByPin("27000001");
		}
		assertEquals("Europe/Berlin", user.getTimeZoneId());
		assertEquals(13.25f, user.getLocationLongitude(), 0);
		assertNotNull(user.getLastClientContact());

		// An older client version is answered with the minimum version, and an unknown pin with
		// no_user_for_pin.
		assertEquals("<minversion>2.3.0</minversion>\n", clientData(data.replace("2.3.0", "2.2.9")));
		assertEquals("<no_user_for_pin/>\n", clientData(data.replace("27000001", "27000099")));
	}

	@Test
	public void deviceClientWithoutVersionGetsTheMinimumVersion() throws Exception {
		// Data without a version element is also answered with the minimum version.
		assertEquals("<minversion>2.3.0</minversion>\n", clientData("<data><pin>27000001</pin></data>"));
	}

	/** what the device client sends: the data AES-encrypted, with its length before */
	private String clientData(String data) throws Exception {
		// The request body is an int length followed by the AES/ECB ciphertext of the data.
		Cipher aes = Cipher.getInstance("AES/ECB/PKCS5Padding");
		aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec("1234567890123456".getBytes(), "AES"));
		byte[] encrypted = aes.doFinal(data.getBytes());
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(body);
		out.writeInt(encrypted.length);
		out.write(encrypted);
		WebApp.Browser client = new WebApp.Browser();
		client.send(HttpRequest.newBuilder(URI.create(client.url("/test/clientdata")))
				.POST(HttpRequest.BodyPublishers.ofByteArray(body.toByteArray())));
		// The answer is one readUTF string: a two-byte length followed by modified UTF-8.
		return new DataInputStream(new ByteArrayInputStream(client.response.body())).readUTF();
	}

	@Test
	public void favouriteIconsAndRepositoryFilesAreDownloaded() throws Exception {
		File image = new File();
		image.setName("star.png");
		image.setData(new byte[] { (byte) 0x89, 'P', 'N', 'G' });
		FavoriteIcon icon = new FavoriteIcon();
		icon.setFile(image);
		bes.registry.getService(FavoritesService.class).addIcon(icon);
		WebApp.Browser device = new WebApp.Browser();
		// The icon is fetched by id, and its content type must be the one for PNG images.
		device.get("/test/favorites/icon?id=" + icon.getId());
		assertEquals("image/png", device.contentType());
		assertArrayEquals(image.getData(), device.response.body());

		File jad = new File();
		jad.setName("w7app.jad");
		jad.setData("MIDlet-Name: W7 App\n".getBytes(StandardCharsets.UTF_8));
		ApplicationVersion version = new ApplicationVersion();
		version.setVersion("1.0");
		version.getJads().add(jad);
		Application application = new Application();
		application.setName("W7 App");
		application.setDescription("");
		application.getVersions().add(version);
		bes.registry.getService(ApplicationsService.class).addApplication(application);
		// The file is reached through application id, version id and file name, and a jad is
		// served with the MIDP descriptor content type.
		device.get("/test/apprepos/" + application.getId() + "/" + version.getId() + "/w7app.jad");
		assertEquals("text/vnd.sun.j2me.app-descriptor", device.contentType());
		assertArrayEquals(jad.getData(), device.response.body());
	}
}
