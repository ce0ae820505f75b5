/*
 * Builds agent installer jars in memory as nested zips and reads the agent version from them. The
 * version is read once through `getAgentVersion` on a stream and once through the tool's main, run
 * in a separate JVM against a file in a temporary folder. An installer built for another version
 * must be refused with an IOException.
 */
package de.cyranix.utils;

import static org.junit.Assert.*;

import de.cyranix.Version;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The agent version read from an agent installer jar (BNator/agent/lib/BNatorAgent-&lt;version&gt;.jar
 * holding de/cyranix/build_agent.properties), by the library call the web application makes and
 * by the tool's main.
 */
public class AgentVersionUtilsTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Writes a zip holding a manifest entry followed by the named entry; closing the stream writes
	 * the zip's directory, so the bytes are complete only after it.
	 */
	private static byte[] zip(String name, byte[] content) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(bytes);
		zip.putNextEntry(new ZipEntry("META-INF/MANIFEST.MF"));
		zip.write("Manifest-Version: 1.0\n".getBytes(StandardCharsets.UTF_8));
		zip.putNextEntry(new ZipEntry(name));
		zip.write(content);
		zip.close();
		return bytes.toByteArray();
	}

	/**
	 * Nests an agent jar holding a properties file with build=42 inside an installer zip; the
	 * agent version is part of the inner jar's path.
	 */
	private static byte[] installer(String agentVersion) throws IOException {
		byte[] agent = zip("de/cyranix/build_agent.properties", "build=42\n".getBytes(StandardCharsets.UTF_8));
		return zip("BNator/agent/lib/BNatorAgent-" + agentVersion + ".jar", agent);
	}

	@Test
	public void versionFromTheInstallerThroughLibraryAndMain() throws Exception {
		// The expected version is the full version with the build number 42 from the properties
		// file appended.
		String expected = Version.getFullVersion() + ".42";
		assertEquals(expected, AgentVersionUtils.getAgentVersion(new ByteArrayInputStream(installer(Version.getFullVersion()))));

		// main reads ../BNatorWeb/WebContent/agent/BNatorAgentInstall-2.2.0.73.jar from its working directory
		File jar = new File(folder.getRoot(), "BNatorWeb/WebContent/agent/BNatorAgentInstall-2.2.0.73.jar");
		jar.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(jar);
		out.write(installer(Version.getFullVersion()));
		out.close();
		// Runs main in a new JVM on the same class path, with "work" as its working directory;
		// stderr is merged into the output so a failure shows it.
		Process main = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
				System.getProperty("java.class.path"), AgentVersionUtils.class.getName())
				.directory(folder.newFolder("work")).redirectErrorStream(true).start();
		String printed = new String(main.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		// The printed output is the assertion message, so a nonzero exit shows what main wrote.
		assertEquals(printed, 0, main.waitFor());
		assertEquals(expected, printed.trim());
	}

	@Test
	public void installerOfAnotherVersionIsRefused() throws Exception {
		try {
			// The installer only holds BNatorAgent-1.0.0.jar, not the jar for the current version,
			// so the lookup fails with an IOException.
			AgentVersionUtils.getAgentVersion(new ByteArrayInputStream(installer("1.0.0")));
			fail();
		} catch (IOException e) {
			assertEquals("BNatorAgent-" + Version.getFullVersion() + ".jar not found in installer file", e.getMessage());
		}
	}
}
