package de.cyranix.services;

import static org.junit.Assert.*;

import com.drarivel.serviceregistry.ServiceRegistry;

import de.cyranix.TestDatabase;

import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.updateserver.UpdateServer;

/**
 * The licence read refuses a missing and an unsigned licence file, and the update check asks
 * only the update server of the setting updateServer (system property update.server, set before
 * LicenseAndUpdateService loads; this class runs in a JVM of its own): the stand-in, which refuses.
 * No licence is made: the checks stay in force.
 */
public class LicenseAndUpdateServiceTest {

	private static UpdateServer updateServer;

	private static File licensePath;

	private static ServiceRegistry registry;

	@BeforeClass
	public static void start() throws Exception {
		int port;
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		updateServer = new UpdateServer(port);
		System.setProperty("update.server", "http://127.0.0.1:" + port);
		licensePath = Files.createTempDirectory("license").toFile();
		System.setProperty("license.path", licensePath.getPath());
		registry = TestDatabase.registry(); // initialises LicenseAndUpdateService
	}

	@AfterClass
	public static void stop() {
		updateServer.stop();
		licenseFile().delete();
		licensePath.delete();
	}

	/** where the service reads the licence: &lt;licensePath&gt;\BNator.lic */
	private static File licenseFile() {
		return new File(licensePath.getPath() + "\\BNator.lic");
	}

	@Test
	public void missingLicenseFileIsRefused() {
		licenseFile().delete();
		LicenseAndUpdateService license = LicenseAndUpdateService.getInstance();
		assertFalse(license.isLicenseValid());
		assertEquals(LicenseAndUpdateService.LICENSE_FILE_NOT_FOUND, license.getLicenseStatus());
	}

	@Test
	public void unsignedLicenseFileIsRefused() throws Exception {
		FileOutputStream out = new FileOutputStream(licenseFile());
		out.write(("Licensor=BNator\nLicensee=Example Ltd\nLicenseeNr=4711\nVersion=2.1\nType=Professional\nBBCount=500\n"
				+ "Signature1=AQ==\nSignature2=AQ==\n").getBytes("ISO-8859-1"));
		out.close();
		LicenseAndUpdateService license = LicenseAndUpdateService.getInstance();
		assertFalse(license.isLicenseValid());
		assertEquals(LicenseAndUpdateService.LICENSE_INVALID, license.getLicenseStatus());
		assertEquals("Example Ltd", license.getLicensee());
	}

	@Test
	public void updateCheckReachesOnlyTheStandIn() throws Exception {
		LicenseAndUpdateService license = LicenseAndUpdateService.getInstance();
		license.setServiceRegistry(registry);
		license.startCheckUpdateTask();
		for (int i = 0; i < 600 && license.getLicenseStatus() != LicenseAndUpdateService.LICENSE_UPDATE_PROBLEM; i++) {
			Thread.sleep(100);
		}
		assertEquals(LicenseAndUpdateService.LICENSE_UPDATE_PROBLEM, license.getLicenseStatus());
		assertFalse(license.isConnectionState());
		assertEquals(1, updateServer.getRefused().size());
		assertTrue(updateServer.getRefused().get(0), updateServer.getRefused().get(0).startsWith("GET /new_update.php?kdnr="));
	}
}
