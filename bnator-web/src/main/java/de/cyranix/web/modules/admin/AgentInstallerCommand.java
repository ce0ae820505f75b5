/*
 * Answers with a JNLP launch file built from a template. It reads BNator.properties from the
 * directory named by the confDir init parameter. It then streams /WEB-INF/agentinstaller.jnpl line
 * by line, replacing placeholders for the agent version, the server's own URL, the caller's
 * session id and the bnator.suffix property.
 */
package de.cyranix.web.modules.admin;

import de.cyranix.Version;
import de.cyranix.web.modules.ServletCommand;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

class AgentInstallerCommand extends ServletCommand {

	@Override
	protected void execute(HttpServletRequest req, HttpServletResponse resp) throws Exception {
		resp.setContentType("application/x-java-jnlp-file");
		
		String confDir = getServletContext().getInitParameter("confDir");
		Properties properties = new Properties();
		// A missing confDir parameter or properties file makes this throw before any output is
		// written; the finally closes the stream even if load fails.
		FileInputStream propIn = new FileInputStream(confDir + File.separator + "BNator.properties");
		try {
			properties.load(propIn);
		} finally {
			propIn.close();
		}

		String agentVersion = Version.getFullVersion();
		String bnatorUrl = "http://" + req.getServerName() + ":" + req.getServerPort() + req.getContextPath();

		BufferedReader in = new BufferedReader(new InputStreamReader(getServletContext()
				.getResourceAsStream("/WEB-INF/agentinstaller.jnpl")));
		String line;
		try {
			PrintWriter out = new PrintWriter(new OutputStreamWriter(resp.getOutputStream()));
			while ((line = in.readLine()) != null) {
				line = line.replaceAll("%agentversion%", agentVersion);
				line = line.replaceAll("%bnatorurl%", bnatorUrl);
				// getSession() creates a session if none exists, so every served file carries a
				// session id.
				line = line.replaceAll("%JSESSIONID%", req.getSession().getId());
				// An absent bnator.suffix property yields an empty replacement, which removes the
				// placeholder.
				line = line.replaceAll("%bnator.suffix%", properties.getProperty("bnator.suffix", ""));
				// Lines are rejoined with \n whatever line ending the template used.
				out.write(line + "\n");
			}
			// Flushing pushes the buffered lines to the response stream; the writer itself is left
			// open for the container.
			out.flush();
		} finally {
			in.close();
		}
	}

}
