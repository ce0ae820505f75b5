/*
 * Converts every Exchange_Mailbox instance in the Exchange WMI namespace into an
 * ExchangeMailboxInformationMessage. getMessages queries WMI once and returns an Iterable whose
 * iterators walk that result through MailboxMessageIterator. MailboxMessageIterator builds one
 * message per next call, turning the numeric properties from text into numbers with fixed defaults
 * when a property is absent.
 */
package de.cyranix.agent.exchangemonitor.wmi;

import com4j.Com4jObject;
import com4j.wbemdisp.ISWbemObject;
import com4j.wbemdisp.ISWbemObjectSet;
import com4j.wbemdisp.ISWbemServices;

import de.cyranix.agent.exchangemonitor.ExchangeMailboxInformationSender;
import de.cyranix.agent.utils.Wmi;
import de.cyranix.comm.MessageClient;
import de.cyranix.comm.exchangemonitor.ExchangeMailboxInformationMessage;

import java.util.Iterator;

public class WmiExchangeMailboxInformationSender extends ExchangeMailboxInformationSender implements Runnable {
	public WmiExchangeMailboxInformationSender(MessageClient messageClient) {
		super(messageClient);
	}
	
	/**
	 * Helper class to iterate over Exchange_Mailbox objects
	 */
	private class MailboxMessageIterator implements Iterator<ExchangeMailboxInformationMessage> {
		/**
		 * Underlying com4j iterator; hasNext and next both delegate to it.
		 */
		private Iterator<Com4jObject> wbemObjects;
		public MailboxMessageIterator(Iterator<Com4jObject> wbemObjects) {
			this.wbemObjects = wbemObjects;
		}

		@Override
		public boolean hasNext() {
			return wbemObjects.hasNext();
		}

		@Override
		public ExchangeMailboxInformationMessage next() {
			Com4jObject object = wbemObjects.next();
			ISWbemObject wbemObject = object.queryInterface(ISWbemObject.class);
			ExchangeMailboxInformationMessage message = new ExchangeMailboxInformationMessage();
			message.setLegacyDN(Wmi.getProperty(wbemObject, "LegacyDN"));
			// A null property becomes 0, here and for StorageLimitInfo. A non-numeric string would
			// make Integer.parseInt throw NumberFormatException out of next.
			String totalItems = Wmi.getProperty(wbemObject, "TotalItems");
			if (totalItems != null) {
				message.setTotalItems(Integer.parseInt(totalItems));
			} else {
				message.setTotalItems(0);
			}
			String size = Wmi.getProperty(wbemObject, "Size");
			// The value is parsed as a long and multiplied as a long, so large mailboxes do not
			// overflow int: a Size of "2048" becomes 2048 * 1024 = 2,097,152 bytes. A null Size
			// becomes 0.
			if (size != null) {
				// WMI returns size in KB, message uses bytes
				message.setSize(Long.parseLong(size) * 1024);
			} else {
				message.setSize(0);
			}
			String storageLimitInfo = Wmi.getProperty(wbemObject, "StorageLimitInfo");
			if (storageLimitInfo != null) {
				message.setStorageLimitInfo(Integer.parseInt(storageLimitInfo));
			} else {
				message.setStorageLimitInfo(0);
			}
			// The three name fields are copied as returned, without a null check.
			message.setStorageGroupName(Wmi.getProperty(wbemObject, "StorageGroupName"));
			message.setStoreName(Wmi.getProperty(wbemObject, "StoreName"));
			message.setMailboxDisplayName(Wmi.getProperty(wbemObject, "MailboxDisplayName"));
			return message;
		}

		@Override
		public void remove() {
			// Intentionally left blank
		}
	}
	
	/**
	 * Builds and returns all Exchange_Mailbox messages
	 * @return All Exchange_Mailbox messages
	 */
	@Override
	protected Iterable<ExchangeMailboxInformationMessage> getMessages() {
		// Get all Exchange_Mailbox objects
		ISWbemServices wbemServices = Wmi.createSWbemServices(WmiExchangeMonitor.NAMESPACE_EXV2);
		// The query runs once per getMessages call; every iterator() call walks this same object
		// set again.
		final ISWbemObjectSet wbemObjectSet = Wmi.execQuery(wbemServices, "SELECT * FROM Exchange_Mailbox");
		// Construct iterable list of mailboxes
		return new Iterable<ExchangeMailboxInformationMessage>() {
			@Override
			public Iterator<ExchangeMailboxInformationMessage> iterator() {
				return new MailboxMessageIterator(wbemObjectSet.iterator());
			}
		};
	}
}
