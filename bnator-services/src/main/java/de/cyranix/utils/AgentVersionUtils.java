/*
 * Reads the build version from an agent installer zip. The installer contains an inner agent jar,
 * and that jar holds a build_*.properties file. getAgentLib advances the outer stream to the jar
 * entry, and the same stream is then reread as a nested zip.
 */
package de.cyranix.utils;

import de.cyranix.Version;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class AgentVersionUtils {

	public static String getAgentVersion(InputStream agentInstaller) throws IOException {
		ZipInputStream in = new ZipInputStream(agentInstaller);
		// getAgentLib returns the outer stream positioned at the jar entry, so this nested stream
		// reads only that entry's bytes.
		ZipInputStream inContainer = new ZipInputStream(getAgentLib(in));
		ZipEntry ze = null;
		while ((ze = inContainer.getNextEntry()) != null) {
			if (ze.isDirectory()) {
				continue;
			}

			String filename = ze.getName();
			// Keeps the text after the last slash, so "conf/build_7.properties" becomes
			// "build_7.properties".
			filename = filename.substring(filename.lastIndexOf("/") + 1);

			if (filename.startsWith("build_") && filename.endsWith(".properties")) {
				return Version.getBuild(inContainer);
			}
		}

		throw new IOException("build properties not found in installer file");
	}

	private static InputStream getAgentLib(ZipInputStream in) throws IOException {
		ZipEntry ze = null;

		// The expected jar name comes from the running Version, so an installer from another
		// version fails here.
		final String agentJar = "BNatorAgent-" + Version.getFullVersion() + ".jar";

		while ((ze = in.getNextEntry()) != null) {
			if (ze.isDirectory()) {
				continue;
			}

			String filename = ze.getName();
			filename = filename.substring(filename.lastIndexOf("/") + 1);

			if (filename.equals(agentJar)) {
				return in;
			}
		}

		throw new IOException(agentJar + " not found in installer file");
	}

	public static void main(String[] args) throws IOException {
		File file = new File("../BNatorWeb/WebContent/agent/BNatorAgentInstall-2.2.0.73.jar");
		System.out.println(getAgentVersion(new FileInputStream(file)));
	}
}
