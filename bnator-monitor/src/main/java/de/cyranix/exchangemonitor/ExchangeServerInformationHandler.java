/*
 * Updates the Exchange server record of the sending host with the version, administrative group
 * and FQDN from an Exchange server information message, and saves it through MailServerService. A
 * host with no Exchange server record only produces a warning in the log. The handler returns
 * null, so no reply is sent.
 */
package de.cyranix.exchangemonitor;

import com.drarivel.serviceregistry.ServiceRegistry;

import de.cyranix.comm.Response;
import de.cyranix.comm.exchangemonitor.ExchangeServerInformationMessage;
import de.cyranix.materials.HostDBBean;
import de.cyranix.materials.mail.ExchangeServer;
import de.cyranix.module.Module;
import de.cyranix.module.ModuleMessageHandler;
import de.cyranix.services.ItemNotFoundException;
import de.cyranix.services.mail.MailServerService;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

class ExchangeServerInformationHandler extends
		ModuleMessageHandler<ExchangeServerInformationMessage> {

	private final Log logger = LogFactory
			.getLog(ExchangeServerInformationHandler.class);

	ExchangeServerInformationHandler(Module module, ServiceRegistry registry) {
		super(module, registry);
	}

	@Override
	protected Response receiveMessage(HostDBBean host,
			ExchangeServerInformationMessage message) {
		MailServerService mailServerService = getServiceRegistry()
				.getService(MailServerService.class);

		try {
			// The server is found from the sending host, not from any field in the message.
			ExchangeServer exchangeServer = mailServerService
					.getExchangeServer(host);

			exchangeServer.setVersion(message.getExchangeVersion());
			exchangeServer.setAdministrativeGroup(message
					.getAdministrativeGroup());
			exchangeServer.setFQDN(message.getFqdn());

			// All three fields are set first so that one update call writes them together.
			mailServerService.updateMailServer(exchangeServer);

			logger.info("updated exchange server info for " + host.getHost());
		} catch (ItemNotFoundException e) {
			// The not-found case ends here, with nothing stored.
			logger.warn("received exchange server info for unknown mailserver "
					+ host.getHost());
		}

		return null;
	}

}
