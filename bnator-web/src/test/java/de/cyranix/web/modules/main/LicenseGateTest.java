/*
 * Calls MainServlet directly through a ServletContainer after pointing the licence service at a
 * temporary conf folder. The class setup fixes the licence path once. Each test either leaves the
 * licence file absent or writes one, and the file is removed after every test, so the next test
 * starts without it. The request helper builds a fresh servlet for each call, runs one GET of
 * /BNator with the given path info, and returns the request so its attributes can be checked,
 * while the container records where the servlet forwarded.
 */
package de.cyranix.web.modules.main;

import static org.junit.Assert.*;

import de.cyranix.services.LicenseAndUpdateService;
import de.cyranix.web.ServletContainer;
import de.cyranix.web.modules.license.InvalidLicenseBean;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import javax.servlet.http.HttpServletRequest;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The licence gate in front of every screen: without a valid licence MainServlet answers each
 * request with the licence page. The licence service is set up as StartupListener does it.
 */
public class LicenseGateTest {

	/**
	 * The file the service looks for; shared by all tests and deleted after each one.
	 */
	private static File licenseFile;

	@BeforeClass
	public static void initializeLicenseService() throws IOException {
		File dir = Files.createTempDirectory("bnator").toFile();
		dir.deleteOnExit();
		File conf = new File(dir, "conf");
		// Set before initialize runs, so that the service is set up with the temporary folder.
		System.setProperty("license.path", conf.getPath());
		// the path the service reads: <license.path>\BNator.lic
		licenseFile = new File(conf.getPath() + "\\BNator.lic");
		licenseFile.deleteOnExit();
		// Initialized once for the class; the tests change only the file, never the path.
		LicenseAndUpdateService.initialize();
	}

	@After
	public void removeLicense() {
		// Removes whatever a test wrote, so the missing-file case holds whichever order the tests
		// run in.
		licenseFile.delete();
	}

	private HttpServletRequest request(ServletContainer container, String pathInfo) throws Exception {
		MainServlet servlet = new MainServlet();
		// Each servlet is initialized with the container's MainServlet config before it serves.
		servlet.init(container.config("MainServlet"));
		HttpServletRequest req = container.get("/BNator", pathInfo);
		servlet.service(req, container.response());
		return req;
	}

	@Test
	public void withoutLicenceFileEveryRequestShowsTheInvalidLicencePage() throws Exception {
		ServletContainer container = new ServletContainer();
		// Even the admin path ends on the licence page.
		HttpServletRequest req = request(container, "/admin");

		assertEquals("/licenseinvalid.jsp", container.forwardedTo);
		// The base URL is still set for the licence page.
		assertEquals("http://localhost:8080/bnator/", req.getAttribute("baseurl"));
		InvalidLicenseBean bean = (InvalidLicenseBean) req.getAttribute("invalidLicenseBean");
		assertEquals("Your licensefile could not be found. please check the settings in your properties file.", bean.getMessage());
		assertNull(bean.getSubMessage());
	}

	@Test
	public void anUnsignedLicenceFileIsInvalid() throws Exception {
		// A file that has the fields but no signature is read and rejected as invalid rather than
		// as missing.
		Files.write(licenseFile.toPath(), "Licensor=someone\nLicensee=someone\nLicenseeNr=1\nVersion=2.1\nType=Professional\nBBCount=10\n".getBytes("ISO-8859-1"));
		ServletContainer container = new ServletContainer();
		// Null path info, that is the bare /BNator, is gated the same way.
		HttpServletRequest req = request(container, null);

		assertEquals("/licenseinvalid.jsp", container.forwardedTo);
		assertEquals("Your licensefile is invalid. it may be corrupted, please try to reinstall the provided original",
				((InvalidLicenseBean) req.getAttribute("invalidLicenseBean")).getMessage());
	}
}
