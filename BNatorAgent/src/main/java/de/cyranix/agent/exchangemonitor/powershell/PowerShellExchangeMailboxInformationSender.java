/*
 * Supplies mailbox messages to ExchangeMailboxInformationSender from the output of
 * Get-MailboxStatistics, run through a PowerShellCommandExecutor. getMessages() runs the command
 * once. Its Iterable converts each parsed map into an ExchangeMailboxInformationMessage on demand,
 * copying identity, count, size, limit status, storage group and display name. Sizes arrive as
 * text with a unit suffix and are turned into bytes by parseByteQuantifiedSize. I/O or XML
 * failures yield null.
 */
package de.cyranix.agent.exchangemonitor.powershell;

import de.cyranix.agent.exchangemonitor.ExchangeMailboxInformationSender;
import de.cyranix.agent.utils.PowerShellCommandExecutor;
import de.cyranix.comm.MessageClient;
import de.cyranix.comm.exchangemonitor.ExchangeMailboxInformationMessage;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.xml.sax.SAXException;

public class PowerShellExchangeMailboxInformationSender extends ExchangeMailboxInformationSender {
	private final Log logger = LogFactory.getLog(PowerShellExchangeMailboxInformationSender.class);

	private PowerShellCommandExecutor powerShellCommandExecutor;

	public PowerShellExchangeMailboxInformationSender(MessageClient messageClient, File javaHome, File psConsoleFile) throws ParserConfigurationException {
		super(messageClient);

		powerShellCommandExecutor = new PowerShellCommandExecutor(javaHome, psConsoleFile);
	}

	private class MailboxMessageIterator implements Iterator<ExchangeMailboxInformationMessage> {
		private Iterator<Object> objects;

		public MailboxMessageIterator(Iterator<Object> objects) {
			this.objects = objects;
		}

		public boolean hasNext() {
			return objects.hasNext();
		}

		public ExchangeMailboxInformationMessage next() {
			ExchangeMailboxInformationMessage message = new ExchangeMailboxInformationMessage();

			@SuppressWarnings("unchecked")
			Map<String, Object> exchangeMailbox = (Map<String, Object>) objects.next();

			String legacyDN = (String) exchangeMailbox.get("LegacyDN");
			message.setLegacyDN(legacyDN);
				
			// Optional numeric properties are applied only when present, so a missing value leaves
			// the message's default instead of unboxing null.
			Integer itemCount = (Integer) exchangeMailbox.get("ItemCount");
			if (itemCount != null) {
				message.setTotalItems(itemCount);
			}
			
			@SuppressWarnings("unchecked")
			Map<String, Object> totalItemSize = (Map<String, Object>) exchangeMailbox.get("TotalItemSize");
			if (totalItemSize != null) {
				message.setSize(parseByteQuantifiedSize(totalItemSize));
			}
			
			Integer storageLimitStatus = (Integer) exchangeMailbox.get("StorageLimitStatus");
			if (storageLimitStatus != null) {
				message.setStorageLimitInfo(storageLimitStatus);
			}

			String storageGroupName = (String) exchangeMailbox.get("StorageGroupName");
			message.setStorageGroupName(storageGroupName);

			String displayName = (String) exchangeMailbox.get("DisplayName");
			message.setMailboxDisplayName(displayName);

			return message;
		}

		public void remove() {
		}
	}

	@Override
	protected Iterable<ExchangeMailboxInformationMessage> getMessages() {
		try {
			final List<Object> result = powerShellCommandExecutor.parseXMLOutput("Get-MailboxStatistics");
			// Each iterator() call wraps a new iterator over the same parsed list, so the command
			// runs once per getMessages() call, not once per iteration.
			return new Iterable<ExchangeMailboxInformationMessage>() {
				public Iterator<ExchangeMailboxInformationMessage> iterator() {
					return new MailboxMessageIterator(result.iterator());
				}
			};
		} catch (IOException e) {
			logger.warn("failed to parse powershell output", e);
		} catch (SAXException e) {
			logger.warn("failed to parse powershell output", e);
		}
		return null;
	}
	
	/**
	 * Turns a size string such as 5MB into bytes. The unit suffix picks the multiplier and the
	 * rest must parse as a whole number, so 5MB gives 5 × 1048576 = 5242880. An unknown suffix or
	 * non-integer digits log a warning and give 0.
	 */
	private long parseByteQuantifiedSize(Map<String, Object> object) {
		String value = (String) object.get("Value");
		int multiplier;
		if (value.endsWith("GB")) {
			value = value.substring(0, value.length() - 2);
			multiplier = 1024 * 1024 * 1024;
		} else if (value.endsWith("MB")) {
			value = value.substring(0, value.length() - 2);
			multiplier = 1024 * 1024;
		} else if (value.endsWith("KB")) {
			value = value.substring(0, value.length() - 2);
			multiplier = 1024;
		} else if (value.endsWith("B")) {
			value = value.substring(0, value.length() - 1);
			multiplier = 1;
		} else {
			logger.warn("unknown ByteQuantifiedSize format: " + value);
			return 0;
		}
		
		try {
			// The long from parseLong widens the product, so 1024GB gives 1099511627776 without
			// int overflow.
			return Long.parseLong(value) * multiplier;
		} catch (NumberFormatException e) {
			logger.warn("unknown ByteQuantifiedSize format: " + value);
			return 0;			
		}
	}
}
