/*
 * Builds the Exchange server message for this host from Get-ExchangeServer output, run through a
 * PowerShellCommandExecutor. getMessage scans the parsed entries for one whose Name matches the
 * host name. It turns that entry's version details and FQDN into an
 * ExchangeServerInformationMessage. If no entry matches, or the output cannot be read or parsed,
 * it logs a warning and returns null, which the base run() reports instead of sending anything.
 */
package de.cyranix.agent.exchangemonitor.powershell;

import de.cyranix.agent.exchangemonitor.ExchangeServerInformationSender;
import de.cyranix.agent.utils.PowerShellCommandExecutor;
import de.cyranix.comm.MessageClient;
import de.cyranix.comm.exchangemonitor.ExchangeServerInformationMessage;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.xml.sax.SAXException;

public class PowerShellExchangeServerInformationSender extends ExchangeServerInformationSender implements Runnable {
	private final Log logger = LogFactory.getLog(PowerShellExchangeServerInformationSender.class);
	private PowerShellCommandExecutor powerShellCommandExecutor;

	public PowerShellExchangeServerInformationSender(MessageClient messageClient, File javaHome, File psConsoleFile) 
															throws ParserConfigurationException {
		super(messageClient);

		powerShellCommandExecutor = new PowerShellCommandExecutor(javaHome, psConsoleFile);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected ExchangeServerInformationMessage getMessage(String hostname) {
		try {
			List<Object> result = powerShellCommandExecutor.parseXMLOutput("Get-ExchangeServer");
			for (Object object : result) {
				Map<String, Object> exchangeServer = (Map<String, Object>) object;
				String name = (String) exchangeServer.get("Name");
				// The comparison ignores case, and entries without a Name are skipped; the first
				// match ends the scan.
				if ((name == null) || !name.equalsIgnoreCase(hostname)) {
					continue;
				}

				ExchangeServerInformationMessage message = new ExchangeServerInformationMessage();

				Map<String, Object> adminDisplayVersion = (Map<String, Object>) exchangeServer.get("AdminDisplayVersion");
				// Builds text such as Version 8.1 (Build 240.6): Major 8, Minor 1, Build 240 and
				// Revision 6 give that string. When a FilePatchLevelDescription is present, it is
				// appended after a colon, before the closing parenthesis.
				StringBuilder sb = new StringBuilder();
				sb.append("Version ");
				sb.append(((Integer) adminDisplayVersion.get("Major")).toString());
				sb.append(".");
				sb.append(((Integer) adminDisplayVersion.get("Minor")).toString());
				sb.append(" (Build ");
				sb.append(((Integer) adminDisplayVersion.get("Build")).toString());
				sb.append(".");
				sb.append(((Integer) adminDisplayVersion.get("Revision")).toString());

				String filePatchLevelDescription = (String) adminDisplayVersion.get("FilePatchLevelDescription");
				if (filePatchLevelDescription != null) {
					sb.append(": ");
					sb.append(filePatchLevelDescription);
				}

				sb.append(")");
				message.setExchangeVersion(sb.toString());

				String fqdn = (String) exchangeServer.get("Fqdn");
				message.setFqdn(fqdn);

				return message;
			}
		} catch (SAXException e) {
			logger.warn("failed to parse powershell output", e);
		} catch (IOException e) {
			logger.warn("failed to parse powershell output", e);
		}
		// Reached both when no entry matched and after a caught exception, so this warning also
		// follows a parse failure.
		logger.warn("exchange server info for hostname '" + hostname + "' not found in Get-ExchangeServer output");
		return null;
	}
}
