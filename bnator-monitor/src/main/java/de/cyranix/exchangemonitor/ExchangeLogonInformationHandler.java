/*
 * Records the mail client version from an Exchange logon message on the BlackBerry user whose
 * mailbox legacy DN matches the message. The user is looked up through BESService from the
 * registry, changed, and written back through the same service. A message for an unknown mailbox
 * changes nothing. Every call returns null, so the sender gets no reply.
 */
package de.cyranix.exchangemonitor;

import com.drarivel.serviceregistry.ServiceRegistry;

import de.cyranix.comm.Response;
import de.cyranix.comm.exchangemonitor.ExchangeLogonInformationMessage;
import de.cyranix.materials.HostDBBean;
import de.cyranix.materials.bes.BESUserDBBean;
import de.cyranix.module.Module;
import de.cyranix.module.ModuleMessageHandler;
import de.cyranix.services.ItemNotFoundException;
import de.cyranix.services.bes.BESService;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ExchangeLogonInformationHandler extends ModuleMessageHandler<ExchangeLogonInformationMessage> {

	private final Log logger = LogFactory
			.getLog(ExchangeLogonInformationHandler.class);

	public ExchangeLogonInformationHandler(Module module,
			ServiceRegistry registry) {
		super(module, registry);
	}

	@Override
	protected Response receiveMessage(HostDBBean host,
			ExchangeLogonInformationMessage message) {

		BESService besService = getServiceRegistry().getService(
				BESService.class);

		try {
			BESUserDBBean userbean = besService.getBESUserByMailboxDN(message
					.getMailboxLegacyDN());

			String cv = message.getClientVersion();
			// Only a non-null version that does not start with "6.0" or "5.5" is stored. For
			// example, "6.0.1" is skipped and "8.1" is saved.
			if ((cv != null) && !cv.startsWith("6.0") && !cv.startsWith("5.5")) {
				userbean.setClientVersion(cv);
				besService.updateBESUser(userbean);
				logger.debug("updating client parameters for user "
						+ userbean.getDisplayName() + " " + cv);
			}
			
		} catch (ItemNotFoundException e) {

		}
		return null;
	}

}
