/*
 * Turns every Exchange_Logon instance in the Exchange WMI namespace into an
 * ExchangeLogonInformationMessage that carries the mailbox legacy DN and the client version.
 * getMessages runs the WMI query once and returns an Iterable over the result. Each iterator it
 * hands out wraps a fresh walk of that same object set in a LogonMessageIterator, which converts
 * one WMI object per next call.
 */
package de.cyranix.agent.exchangemonitor.wmi;

import com4j.Com4jObject;
import com4j.wbemdisp.ISWbemObject;
import com4j.wbemdisp.ISWbemObjectSet;
import com4j.wbemdisp.ISWbemServices;

import de.cyranix.agent.exchangemonitor.ExchangeLogonInformationSender;
import de.cyranix.agent.utils.Wmi;
import de.cyranix.comm.MessageClient;
import de.cyranix.comm.exchangemonitor.ExchangeLogonInformationMessage;

import java.util.Iterator;

public class WmiExchangeLogonInformationSender extends ExchangeLogonInformationSender implements Runnable {
	public WmiExchangeLogonInformationSender(MessageClient messageClient) {
		super(messageClient);
	}
	
	/**
	 * Helper class to iterate over Exchange_Logon objects
	 */
	private class LogonMessageIterator implements Iterator<ExchangeLogonInformationMessage> {
		/**
		 * Underlying com4j iterator over the raw WMI result objects; hasNext and next both
		 * delegate to it, so both iterators always advance together.
		 */
		private Iterator<Com4jObject> wbemObjects;
		public LogonMessageIterator(Iterator<Com4jObject> wbemObjects) {
			this.wbemObjects = wbemObjects;
		}

		@Override
		public boolean hasNext() {
			return wbemObjects.hasNext();
		}

		@Override
		public ExchangeLogonInformationMessage next() {
			// Each call converts exactly one WMI object, via its ISWbemObject interface. Both
			// properties are copied as Wmi.getProperty returns them, with no null check.
			Com4jObject object = wbemObjects.next();
			ISWbemObject wbemObject = object.queryInterface(ISWbemObject.class);
			ExchangeLogonInformationMessage message = new ExchangeLogonInformationMessage();
			message.setMailboxLegacyDN(Wmi.getProperty(wbemObject, "MailboxLegacyDN"));
			message.setClientVersion(Wmi.getProperty(wbemObject, "ClientVersion"));

			return message;
		}

		@Override
		public void remove() {
			// Intentionally left blank
		}
	}
	
	/**
	 * Builds and returns all Exchange_Logon messages
	 * @return All Exchange_Logon messages
	 */
	@Override
	protected Iterable<ExchangeLogonInformationMessage> getMessages() {
		// Get all Exchange_Logon objects
		ISWbemServices wbemServices = Wmi.createSWbemServices(WmiExchangeMonitor.NAMESPACE_EXV2);
		// The query runs once, when getMessages is called; each later iterator() call walks this
		// same object set again rather than querying WMI anew.
		final ISWbemObjectSet wbemObjectSet = Wmi.execQuery(wbemServices, "SELECT * FROM Exchange_Logon");
		// Construct iterable list of logons
		return new Iterable<ExchangeLogonInformationMessage>() {
			@Override
			public Iterator<ExchangeLogonInformationMessage> iterator() {
				return new LogonMessageIterator(wbemObjectSet.iterator());
			}
		};
	}
}
