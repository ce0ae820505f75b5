/*
 * Reports whether the agent build is current by comparing the local build string with the first
 * line served by the update endpoint.
 */
package de.cyranix.agent.updater;

import de.cyranix.Version;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

import org.apache.log4j.Logger;

public class AgentVersionChecker {
	private final Logger logger = Logger.getLogger(AgentVersionChecker.class);
	private URL bnatorURL;

	public AgentVersionChecker(URL bnatorURL) {
		this.bnatorURL=bnatorURL;
	}

	public boolean check() throws IOException {
		String currentVersion = Version.getBuild("agent");
		// With no known local build the agent counts as current and the server is not asked.
		if(currentVersion==null) {
			return true;
		}
		logger.info("Current version is: "+currentVersion);
		// Downloading newest version from BNator server
		URL url = new URL(bnatorURL,bnatorURL.getFile()+"/BNator/agent/update");
		URLConnection con = url.openConnection();
		con.connect();
		BufferedReader reader = new BufferedReader(new InputStreamReader(con.getInputStream()));
		String newestVersion = reader.readLine();
		reader.close();
		logger.info("Newest version is: "+newestVersion);
		// An empty response gives a null line and so reports not current.
		if(currentVersion.equals(newestVersion)) {
			return true;
		} else {
			return false;
		}
	}
}
