/*
 * Copies mailbox statistics from an Exchange mailbox message onto the BlackBerry user found by the
 * message's legacy DN, then saves that user through BESService. The statistics are item count,
 * size, storage limit info, storage group, store and mailbox display name. The reply tells the
 * sender whether the DN belongs to a known BlackBerry user.
 */
package de.cyranix.exchangemonitor;

import com.drarivel.serviceregistry.ServiceRegistry;

import de.cyranix.comm.Response;
import de.cyranix.comm.exchangemonitor.ExchangeMailboxInformationMessage;
import de.cyranix.comm.exchangemonitor.ExchangeMailboxInformationResponse;
import de.cyranix.materials.HostDBBean;
import de.cyranix.materials.bes.BESUserDBBean;
import de.cyranix.module.Module;
import de.cyranix.module.ModuleMessageHandler;
import de.cyranix.services.ItemNotFoundException;
import de.cyranix.services.bes.BESService;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ExchangeMailboxInformationHandler extends
		ModuleMessageHandler<ExchangeMailboxInformationMessage> {

	private final Log logger = LogFactory
			.getLog(ExchangeMailboxInformationHandler.class);
	
	protected ExchangeMailboxInformationHandler(Module module,
			ServiceRegistry registry) {
		super(module, registry);

	}

	@Override
	protected Response receiveMessage(HostDBBean host,
			ExchangeMailboxInformationMessage message) {

		BESService besService = getServiceRegistry().getService(
				BESService.class);

		// The response is built before the lookup so it can be returned on both the found and the
		// not-found path.
		ExchangeMailboxInformationResponse response = new ExchangeMailboxInformationResponse();

		try {
			BESUserDBBean userbean = besService
					.getBESUserByMailboxDN(message.getLegacyDN());

			userbean.setTotalItems(message.getTotalItems());
			userbean.setMailboxSize(message.getSize());
			userbean.setStorageLimitInfo(message.getStorageLimitInfo());

			userbean.setStorageGroupName(message.getStorageGroupName());
			userbean.setStoreName(message.getStoreName());
			userbean.setMailboxDisplayName(message.getMailboxDisplayName());

			besService.updateBESUser(userbean);
			
			// Reached only when neither the lookup nor updateBESUser threw ItemNotFoundException.
			response.setBlackBerryUser(true);
			
			logger.debug("updating mailbox parameters for user "
					+ userbean);
		} catch (ItemNotFoundException e) {
			// An unknown DN is not treated as an error here. The reply reports false and nothing
			// is stored.
			response.setBlackBerryUser(false);
		}

		return response;
	}

}
