/*
 * Serves the agent update protocol from the installer jar for the current server version. "files"
 * lists each bundled library under BNator/agent/lib/ as "name;hash" lines ending with "done", and
 * "get" streams one named library. Any other path returns the agent version read from the
 * installer. The hash map is static and built once under a class lock, so all instances share it.
 * The version string is cached per instance.
 */
package de.cyranix.web.modules.agent;

import de.cyranix.Version;
import de.cyranix.utils.AgentVersionUtils;
import de.cyranix.utils.FileUtils;
import de.cyranix.web.modules.ServletCommand;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

class UpdateCommand extends ServletCommand
{
	private static final String INSTALLER_LIB_PATH = "BNator/agent/lib/";

	/**
	 * Shared by every instance and null until the first "files" request. It is never rebuilt
	 * afterwards, so a changed installer is not noticed.
	 */
	private static Map<String, String> hashes = null;

	private String agentVersion = null;

	@Override
	protected void execute(HttpServletRequest req, HttpServletResponse resp) throws Exception
	{
		String pathInfo = getExtraPath();
		if ("files".equals(pathInfo))
		{

			PrintWriter printer = new PrintWriter(new OutputStreamWriter(resp.getOutputStream()));
			// The lock makes sure only one request builds the map. If building fails, hashes stays
			// null and the next request tries again.
			synchronized (UpdateCommand.class)
			{
				if (hashes == null)
				{
					createHashes();
				}
			}
			for (Map.Entry<String, String> filehashes : hashes.entrySet())
			{
				printer.write(filehashes.getKey() + ";" + filehashes.getValue() + "\n");
			}
			printer.write("done\n");
			printer.flush();
		}
		else if ("get".equals(pathInfo))
		{
			getFile(resp, req.getParameter("file"));
		}
		else
		{
			// A missing installer returns 404 and leaves agentVersion null, so later requests look
			// for it again.
			if (agentVersion == null)
			{
				InputStream in = getAgentInstaller();
				if (in == null)
				{
					resp.sendError(HttpServletResponse.SC_NOT_FOUND);
					return;
				}
				agentVersion = AgentVersionUtils.getAgentVersion(in);
			}
			PrintWriter printer = new PrintWriter(new OutputStreamWriter(resp.getOutputStream()));
			printer.write(agentVersion);
			printer.flush();
		}
	}

	private InputStream getAgentInstaller()
	{
		return getServletContext().getResourceAsStream("/agent/BNatorAgentInstall-" + Version.getFullVersion() + ".jar");
	}

	private void createHashes() throws NoSuchAlgorithmException, IOException
	{
		InputStream in = getAgentInstaller();
		if (in == null)
			throw new IOException("Agent installer file not found");
		// Example: an entry "BNator/agent/lib/foo.jar" becomes the key "foo.jar". wrapper.jar and
		// BNatorAgentPlatform-*.jar entries are skipped and never listed.
		hashes = new HashMap<String, String>();
		ZipInputStream installer = new ZipInputStream(in);
		ZipEntry entry;
		while ((entry = installer.getNextEntry()) != null)
		{
			if (entry.isDirectory() || !entry.getName().startsWith(INSTALLER_LIB_PATH))
				continue;
			String filename = entry.getName().substring(INSTALLER_LIB_PATH.length());
			if ("wrapper.jar".equals(filename))
				continue;
			if (filename.matches("BNatorAgentPlatform-.*\\.jar"))
				continue;
			// A ZipInputStream yields only the current entry's bytes until getNextEntry is called,
			// so this hashes just that entry.
			String hash = FileUtils.getFileHash(installer);
			hashes.put(filename, hash);
		}
	}

	private void getFile(HttpServletResponse resp, String filename) throws IOException
	{
		ZipInputStream installer = new ZipInputStream(getAgentInstaller());
		ZipEntry entry;
		while ((entry = installer.getNextEntry()) != null)
		{
			// The requested name is matched against the full entry path under the lib prefix.
			// Every matching entry is copied, and an unmatched name sends an empty response.
			if (entry.getName().equals(INSTALLER_LIB_PATH + filename))
			{
				OutputStream out = resp.getOutputStream();
				FileUtils.copyStream(installer, out);
				out.flush();
			}
		}
		installer.close();
	}

}
