/*
 * Reconciles the storage groups stored for the sending host's Exchange server with those listed in
 * a storage group information message, matched by group name. Groups found in both get new mail
 * and BlackBerry user counts. Stored groups missing from the message are removed from the server's
 * collection. Names left over in the message are added as new groups. Changes go into the server's
 * storage group collection, and the handler returns null.
 */
package de.cyranix.exchangemonitor;

import com.drarivel.serviceregistry.ServiceRegistry;

import de.cyranix.comm.Response;
import de.cyranix.comm.exchangemonitor.ExchangeStorageGroupInformationMessage;
import de.cyranix.comm.exchangemonitor.ExchangeStorageGroupInformationMessage.StorageGroupInformation;
import de.cyranix.materials.HostDBBean;
import de.cyranix.materials.mail.ExchangeServer;
import de.cyranix.materials.mail.StorageGroup;
import de.cyranix.module.Module;
import de.cyranix.module.ModuleMessageHandler;
import de.cyranix.services.ItemNotFoundException;
import de.cyranix.services.mail.MailServerService;

import java.util.HashSet;
import java.util.Map;
import java.util.Map.Entry;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ExchangeStorageGroupInformationHandler extends
		ModuleMessageHandler<ExchangeStorageGroupInformationMessage> {

	private final Log logger = LogFactory
			.getLog(ExchangeStorageGroupInformationHandler.class);

	protected ExchangeStorageGroupInformationHandler(Module module,
			ServiceRegistry registry) {
		super(module, registry);

	}

	@Override
	protected Response receiveMessage(HostDBBean host,
			ExchangeStorageGroupInformationMessage message) {

		MailServerService mailServerService = getServiceRegistry()
				.getService(MailServerService.class);

		try {
			ExchangeServer exchangeServer = mailServerService
					.getExchangeServer(host);

			// update existing and
			// remove no more existing storage groups
			Map<String, StorageGroupInformation> storageGroupInfos = message
					.getStorageGroups();
			// Iterates over a copy because the else branch removes from
			// exchangeServer.getStorageGroups(). Removing while iterating the live collection
			// would break the loop.
			for (StorageGroup storageGroup : new HashSet<StorageGroup>(
					exchangeServer.getStorageGroups())) {
				// Group names are the only key, so a renamed group counts as one removal plus one
				// addition.
				if (storageGroupInfos.containsKey(storageGroup.getName())) {
					StorageGroupInformation storageGroupInfo = storageGroupInfos
							.get(storageGroup.getName());
					storageGroup.setMailUsers(storageGroupInfo.getMailUsers());
					storageGroup.setBlackBerryUsers(storageGroupInfo
							.getBlackBerryUsers());
					// This removes the matched name from the map returned by the message, so after
					// the loop the map holds only new names. For example, stored {SG1, SG2} and
					// message {SG1, SG3}: SG1 is updated and dropped from the map, SG2 is removed
					// from the server, and SG3 is left to be added.
					storageGroupInfos.remove(storageGroup.getName());
					logger.debug("updated information for storage group "
							+ storageGroup.getName() + " on exchange server "
							+ exchangeServer.getId());
				} else {
					// Removal goes through the live collection, not the copy being iterated.
					exchangeServer.getStorageGroups().remove(storageGroup);
					logger
							.info("removed no longer existing storage group "
									+ storageGroup.getName()
									+ " from exchange server "
									+ exchangeServer.getId());
				}
			}

			// add new storage groups
			for (Entry<String, StorageGroupInformation> entry : storageGroupInfos
					.entrySet()) {
				// Reached only for names that matched no stored group in the first loop.
				StorageGroup storageGroup = new StorageGroup();
				storageGroup.setName(entry.getKey());
				// The new group points back to its server as well as being added to the server's
				// collection, so both sides of the link are set.
				storageGroup.setExchangeServer(exchangeServer);
				storageGroup.setMailUsers(entry.getValue().getMailUsers());
				storageGroup.setBlackBerryUsers(entry.getValue()
						.getBlackBerryUsers());
				exchangeServer.getStorageGroups().add(storageGroup);

				logger.info("added new storage group " + storageGroup.getName()
						+ " to exchange server " + exchangeServer.getId());
			}

		} catch (ItemNotFoundException infe) {
			logger.warn("received exchange server info for unknown mailserver "
					+ host.getHost());
		}

		return null;
	}
}
