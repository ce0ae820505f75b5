package de.cyranix;

import static org.junit.Assert.*;

import de.cyranix.services.LicenseAndUpdateService;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.apache.commons.daemon.DaemonController;
import org.junit.Test;

/**
 * The hourly licence check shuts the daemon down once the trial has expired. No licence can
 * be made here, so the licence files are unsigned (signatures 0, which never verify):
 * LicenseAndUpdateService reads such a file as invalid, and one with a past Expiration as an
 * expired trial; the gate stays closed for both.
 */
public class LicenseCheckTest {

	@Test
	public void anExpiredTrialShutsTheDaemonDown() throws Exception {
		TestDatabase.registry();
		List<String> calls = new ArrayList<String>();
		DaemonController controller = (DaemonController) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { DaemonController.class }, (proxy, method, args) -> {
					calls.add(method.getName());
					return null;
				});
		LicenseAndUpdateService service = LicenseAndUpdateService.getInstance();
		// the licence file the monitor reads without licensePath: BNator.lic in its working directory
		File file = new File("BNator.lic");
		try {
			licence(file, null);
			assertFalse(service.isLicenseValid());
			new LicenseCheck(controller).run();
			assertEquals("no trial, nothing to do", 0, calls.size());

			licence(file, "31.12.2020");
			assertFalse(service.isLicenseValid());
			assertTrue(service.isTrial());
			new LicenseCheck(controller).run();
			assertEquals(List.of("shutdown"), calls);
		} finally {
			file.delete();
		}
	}

	private static void licence(File file, String expiration) throws Exception {
		Properties licence = new Properties();
		licence.setProperty("Licensor", "test");
		licence.setProperty("Licensee", "test");
		licence.setProperty("LicenseeNr", "1");
		licence.setProperty("Version", "2.1");
		licence.setProperty("Type", "Standard");
		licence.setProperty("BBCount", "0");
		if (expiration != null) {
			licence.setProperty("Expiration", expiration);
		}
		licence.setProperty("Signature1", "AA==");
		licence.setProperty("Signature2", "AA==");
		try (FileOutputStream out = new FileOutputStream(file)) {
			licence.store(out, null);
		}
	}
}
