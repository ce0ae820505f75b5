/*
 * Reports whether the agent's config is current by comparing its config.version setting with the
 * first line the server returns for this agent id.
 */
package de.cyranix.agent.updater;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ConfigVersionCheck {
	private final Log logger = LogFactory.getLog(ConfigVersionCheck.class);
	private URL bnatorURL;
	private String agentId;
	private Properties settings;

	public ConfigVersionCheck(URL bnatorURL, String agentId, Properties settings) {
		this.bnatorURL=bnatorURL;
		this.agentId = agentId;
		this.settings = settings;
	}

	public boolean check() throws IOException {
		// The cast expects the value to be stored as a String; a missing version counts as
		// outdated without contacting the server.
		String currentConfig = (String) settings.get("config.version");
		if(currentConfig==null) {
			return false;
		}
		logger.info("Current config is: "+currentConfig);
		// Downloading newest config version from BNator server
		URL url = new URL(bnatorURL,bnatorURL.getFile()+"/BNator/agent/config?id="+agentId);
		URLConnection con = url.openConnection();
		con.connect();
		BufferedReader reader = new BufferedReader(new InputStreamReader(con.getInputStream()));
		String newestConfig = reader.readLine();
		reader.close();
		// An empty response counts as current, unlike a missing local version.
		if(newestConfig==null) {
			return true;
		}
		logger.info("Newest config is: "+newestConfig);
		// Plain string equality, so any difference, newer or older, reports outdated.
		if(currentConfig.equals(newestConfig)) {
			return true;
		} else {
			return false;
		}
	}
}
