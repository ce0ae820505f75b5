/*
 * Syncs a host's stored harddisks with the list in a harddisk message, matching disks by caption,
 * and then requests a HarddiskStatusCheck for the host. CollectionUpdater is told how to key both
 * sides and how to create a disk for a new caption. It is also told how to copy message fields
 * into a disk and whether a disk absent from the message may be dropped.
 */
package de.cyranix.hostmonitor;

import com.drarivel.serviceregistry.ServiceRegistry;

import de.cyranix.comm.Response;
import de.cyranix.comm.hostmonitor.HarddiskMessage;
import de.cyranix.materials.HostDBBean;
import de.cyranix.module.Module;
import de.cyranix.utils.CollectionUpdater;
import de.drarivel.bnator.materials.host.Harddisk;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

class HarddiskMessageHandler extends
		HostModuleMessageHandler<HarddiskMessage> {
	
	private final Log logger = LogFactory.getLog(HarddiskMessageHandler.class);

	public HarddiskMessageHandler(Module module, ServiceRegistry registry) {
		super(module, registry);
	}

	@Override
	protected Response receiveMessage(final HostDBBean host, HarddiskMessage message) {

		logger.info("getting harddisk information for host " + host.getHost());

		new CollectionUpdater<Harddisk, HarddiskMessage.HarddiskInfo, String>() {

			@Override
			protected String getNaturalIdFromInfo(HarddiskMessage.HarddiskInfo info) {
				return info.getCaption();
			}

			@Override
			protected String getNaturalIdFromItem(Harddisk item) {
				return item.getCaption();
			}

			@Override
			protected Harddisk newItem(String naturalId) {
				Harddisk harddisk = new Harddisk();
				// A new disk's id combines the owning host and its caption.
				harddisk.setId(new Harddisk.Id(host, naturalId));
				return harddisk;
			}

			@Override
			protected void updateItem(Harddisk item, HarddiskMessage.HarddiskInfo info) {
				// A null volume name or filesystem is stored as an empty string.
				item.setVolumeName(info.getVolumeName() != null ? info.getVolumeName() : "");
				item.setFilesystem(info.getFilesystem() != null ? info.getFilesystem() : "");
				item.setMySize(info.getSize());
				item.setFreeSpace(info.getFreeSpace());
			}

			@Override
			protected boolean allowRemove(Harddisk item) {
				// A monitored disk missing from the message is kept with its free space set to 0
				// instead of being removed. Unmonitored missing disks may be removed.
				if (item.isMonitored()) {
					item.setFreeSpace(0);
					return false;
				} else
					return true;
			}

		}.sync(host.getHarddisks(), message.getHarddisks());
		
		// Runs after the sync so the check sees the new values. The check may be delayed during
		// maintenance, or skipped if one is already pending for this host.
		runHostCheck(host, new HarddiskStatusCheck());

		return null;
	}
}
