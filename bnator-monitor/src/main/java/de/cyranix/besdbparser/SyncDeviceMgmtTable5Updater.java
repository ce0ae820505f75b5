/*
 * Copies free memory, battery level and uptime from the table 5 rows of SyncDeviceMgmt into the
 * user bean, setting each one only when it changed.
 */
package de.cyranix.besdbparser;

import de.cyranix.materials.bes.BESUserDBBean;

class SyncDeviceMgmtTable5Updater extends SyncDeviceMgmtUpdater {
	
	private BESUserDBBean user;

	private static final String FREE_MEMORY_TAG = "t3";
	private static final String BATTERY_LEVEL_TAG = "t4";
	private static final String UPTIME_TAG = "t5";
	
	SyncDeviceMgmtTable5Updater(LoggerFactory logFactory, BESUserDBBean user) {
		super(logFactory, user, 5);
		this.user = user;
	}

	void parseData(final String data) {
		String tagData = getTagData(data, FREE_MEMORY_TAG);
		if (tagData != null) {
			// free memory on device is given in bytes
			int value = Integer.parseInt(tagData) / 1024;
			if (value != user.getFreeMemoryOnDevice()) {
				user.setFreeMemoryOnDevice(value);
			}
		}
		tagData = getTagData(data, BATTERY_LEVEL_TAG);
		if (tagData != null) {
			int value = Integer.parseInt(tagData);
			if (value != user.getBatteryLevel()) {
				user.setBatteryLevel(value);
			}
		}
		tagData = getTagData(data, UPTIME_TAG);
		if (tagData != null) {
			int value = Integer.parseInt(tagData);
			if (value != user.getUptime()) {
				user.setUptime(value);
			}
		}
	}
}
