/*
 * Supplies logon messages to ExchangeLogonInformationSender by running the Exchange cmdlet
 * Get-LogonStatistics through a PowerShellCommandExecutor. getMessages() runs the command once and
 * wraps the parsed list in an Iterable. Its iterators convert each entry lazily, as the base run()
 * loop asks for it. I/O or XML parse failures produce a null result, which the base class treats
 * as nothing to send.
 */
package de.cyranix.agent.exchangemonitor.powershell;

import de.cyranix.agent.exchangemonitor.ExchangeLogonInformationSender;
import de.cyranix.agent.utils.PowerShellCommandExecutor;
import de.cyranix.comm.MessageClient;
import de.cyranix.comm.exchangemonitor.ExchangeLogonInformationMessage;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.xml.sax.SAXException;

public class PowerShellExchangeLogonInformationSender extends ExchangeLogonInformationSender {
	private final Log logger = LogFactory.getLog(PowerShellExchangeLogonInformationSender.class);

	private PowerShellCommandExecutor powerShellCommandExecutor;

	public PowerShellExchangeLogonInformationSender(MessageClient messageClient, File javaHome, File psConsoleFile) throws ParserConfigurationException {
		super(messageClient);

		// Each sender owns its own executor; a ParserConfigurationException from creating it
		// propagates to whoever constructs this sender.
		powerShellCommandExecutor = new PowerShellCommandExecutor(javaHome, psConsoleFile);
	}

	private class MailboxLogonIterator implements Iterator<ExchangeLogonInformationMessage> {
		private Iterator<Object> objects;

		public MailboxLogonIterator(Iterator<Object> objects) {
			this.objects = objects;
		}

		public boolean hasNext() {
			return objects.hasNext();
		}

		public ExchangeLogonInformationMessage next() {
			ExchangeLogonInformationMessage message = new ExchangeLogonInformationMessage();

			// Each parsed entry is cast to a map of property names to values; Identity is itself a
			// nested map that holds the mailbox's legacy DN.
			@SuppressWarnings("unchecked")
			Map<String, Object> exchangeLogon = (Map<String, Object>) objects.next();

			@SuppressWarnings("unchecked")
			Map<String, Object> identity = (Map<String, Object>) exchangeLogon.get("Identity");

			String legacyDN = (String) identity.get("MailboxExchangeLegacyDn");
			message.setMailboxLegacyDN(legacyDN);

			String clientVersion = (String) exchangeLogon.get("ClientVersion");
			message.setClientVersion(clientVersion);

			return message;
		}

		/**
		 * Calls do nothing; the parsed list is left unchanged.
		 */
		public void remove() {
		}
	}

	@Override
	protected Iterable<ExchangeLogonInformationMessage> getMessages() {
		try {
			final List<Object> result = powerShellCommandExecutor.parseXMLOutput("Get-LogonStatistics");
			// Every iterator() call wraps a fresh iterator over the same parsed list, so the list
			// can be walked again without rerunning the command.
			return new Iterable<ExchangeLogonInformationMessage>() {
				public Iterator<ExchangeLogonInformationMessage> iterator() {
					return new MailboxLogonIterator(result.iterator());
				}
			};
		} catch (IOException e) {
			logger.warn("failed to parse powershell output", e);
		} catch (SAXException e) {
			logger.warn("failed to parse powershell output", e);
		}
		return null;
	}

}
