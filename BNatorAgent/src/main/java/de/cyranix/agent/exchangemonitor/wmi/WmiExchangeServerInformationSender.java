/*
 * Builds an ExchangeServerInformationMessage for the Exchange server whose WMI Name matches the
 * given hostname. getMessage queries all Exchange_Server instances, skips those whose Name is null
 * or differs ignoring case, and fills the version, administrative group and FQDN from the first
 * one that matches.
 */
package de.cyranix.agent.exchangemonitor.wmi;

import com4j.Com4jObject;
import com4j.wbemdisp.ISWbemObject;
import com4j.wbemdisp.ISWbemObjectSet;
import com4j.wbemdisp.ISWbemServices;

import de.cyranix.agent.exchangemonitor.ExchangeServerInformationSender;
import de.cyranix.agent.utils.Wmi;
import de.cyranix.comm.MessageClient;
import de.cyranix.comm.exchangemonitor.ExchangeServerInformationMessage;

public class WmiExchangeServerInformationSender extends ExchangeServerInformationSender implements Runnable {
	public WmiExchangeServerInformationSender(MessageClient messageClient) {
		super(messageClient);
	}

	@Override
	protected ExchangeServerInformationMessage getMessage(String hostname) {
		ISWbemServices wbemServices = Wmi.createSWbemServices(WmiExchangeMonitor.NAMESPACE_EXV2);
		ISWbemObjectSet wbemObjectSet = Wmi.execQuery(wbemServices, "SELECT * FROM Exchange_Server");
		
		for (Com4jObject object : wbemObjectSet) {
			ISWbemObject wbemObject = object.queryInterface(ISWbemObject.class);

			// The Name property is read twice, once for the null test and once for the comparison.
			// The match ignores case, so "MAIL01" matches the hostname "mail01".
			if (Wmi.getProperty(wbemObject, "Name") == null ||
			    !hostname.equalsIgnoreCase(Wmi.getProperty(wbemObject, "Name"))) {
				// Skip servers whose name doesn't match the local hostname
				continue;
			}

			ExchangeServerInformationMessage message = new ExchangeServerInformationMessage();
			message.setExchangeVersion(Wmi.getProperty(wbemObject, "ExchangeVersion"));
			message.setAdministrativeGroup(Wmi.getProperty(wbemObject, "AdministrativeGroup"));
			message.setFqdn(Wmi.getProperty(wbemObject, "FQDN"));

			// The first matching server wins; any later instance with the same name is never read.
			return message;
		}
		
		// Null when no server in the result has the local hostname.
		return null;
	}
}
