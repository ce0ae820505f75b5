/*
 * Copies device class, screen size and network type from the table 3 rows of SyncDeviceMgmt into
 * the user bean, calling a setter only when the value differs. A tag missing from a row leaves the
 * old value. A non-numeric screen value makes parseInt throw NumberFormatException, which the base
 * loop logs, so the later fields of that row stay unchanged.
 */
package de.cyranix.besdbparser;

import de.cyranix.materials.bes.BESUserDBBean;

class SyncDeviceMgmtTable3Updater extends SyncDeviceMgmtUpdater {
	
	private BESUserDBBean user;

	private static final String SCREEN_X_TAG = "t13";
	private static final String SCREEN_Y_TAG = "t14";
	private static final String NETWORK_TYPE_TAG = "t15";
	private static final String DEVICE_CLASS_TAG = "t7";

	SyncDeviceMgmtTable3Updater(LoggerFactory logFactory, BESUserDBBean user) {
		super(logFactory, user, 3);
		this.user = user;
	}

	void parseData(final String data) {
		String tagData = getTagData(data, DEVICE_CLASS_TAG);
		if ((tagData != null) && (!tagData.equals(user.getDeviceClass()))) {
			user.setDeviceClass(tagData);
		}
		tagData = getTagData(data, SCREEN_X_TAG);
		if (tagData != null) {
			int value = Integer.parseInt(tagData);
			if (value != user.getScreenX()) {
				user.setScreenX(value);
			}
		}
		tagData = getTagData(data, SCREEN_Y_TAG);
		if (tagData != null) {
			int value = Integer.parseInt(tagData);
			if (value != user.getScreenY()) {
				user.setScreenY(value);
			}
		}
		tagData = getTagData(data, NETWORK_TYPE_TAG);
		if ((tagData != null) && (!tagData.equals(user.getNetworkType()))) {
			user.setNetworkType(tagData);
		}
	}
}
