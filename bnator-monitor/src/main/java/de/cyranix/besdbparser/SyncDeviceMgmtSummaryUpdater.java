/*
 * Copies a user's device details (model, software version, phone number, IMEI, home network, flash
 * size) from that user's SyncDeviceMgmtSummary row into the BESUserDBBean, and clears them when no
 * row exists.
 */
package de.cyranix.besdbparser;

import de.cyranix.materials.bes.BESUserDBBean;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.commons.logging.Log;

class SyncDeviceMgmtSummaryUpdater extends BESDBCheck {

	private final Log logger;

	private BESUserDBBean user;

	SyncDeviceMgmtSummaryUpdater(LoggerFactory logFactory, BESUserDBBean user) {
		logger = logFactory.getLog(SyncDeviceMgmtSummaryUpdater.class);
		this.user = user;
	}

	protected void execute(Connection besSqlConnection) throws SQLException {
		logger.debug("checking SyncDeviceMgmtSummary data for user " + user.getDisplayName());
		// Rows are matched by the user's item id; the finally block closes the statement even if a
		// getter throws.
		PreparedStatement pstmt = besSqlConnection.prepareStatement("SELECT ModelName, AppsVer, PhoneNumber, IMEI, HomeNetwork, FlashSize FROM SyncDeviceMgmtSummary WHERE UserConfigId = ?");
		try {
		pstmt.setLong(1, user.getId().getItemId());
		ResultSet resultSet = pstmt.executeQuery();
	
		//update mobile fields of user, or reset them if there is no entry
		if (resultSet.next()) {
			user.setModelName(resultSet.getString("ModelName"));
			user.setAppsVer(resultSet.getString("AppsVer"));
			user.setPhoneNumber(resultSet.getString("PhoneNumber"));
			user.setIMEI(resultSet.getString("IMEI"));
			user.setHomeNetwork(resultSet.getString("HomeNetwork"));
			user.setFlashSize(resultSet.getString("FlashSize"));
		} else {
			// Clearing stops old device data from outliving a removed device entry.
			user.setModelName(null);
			user.setAppsVer(null);
			user.setPhoneNumber(null);
			user.setIMEI(null);
			user.setHomeNetwork(null);
			user.setFlashSize(null);
		}
		} finally {
			// closing the statement also closes its result set
			pstmt.close();
		}
	}

}
