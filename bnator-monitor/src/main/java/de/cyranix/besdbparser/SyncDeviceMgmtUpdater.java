/*
 * Base for the per-table updaters. execute selects Data, plus Guid when isGuidNeeded is true, from
 * one user's SyncDeviceMgmt rows of one table id and hands each row to the parseData overload that
 * the subclass overrides. getTagData extracts the text between a simple open and close tag.
 */
package de.cyranix.besdbparser;

import de.cyranix.materials.bes.BESUserDBBean;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.commons.logging.Log;

abstract class SyncDeviceMgmtUpdater extends BESDBCheck {

	private final Log logger;

	private BESUserDBBean user;
	private int tableId;

	SyncDeviceMgmtUpdater(LoggerFactory logFactory, BESUserDBBean user, int tableId) {
		this.logger = logFactory.getLog(SyncDeviceMgmtSummaryUpdater.class);
		this.user = user;
		this.tableId = tableId;
	}

	protected void execute(Connection besSqlConnection) throws SQLException {
		logger.debug("checking SyncDeviceMgmt data for user " + user.getDisplayName() + " and table " + tableId);
		// With the GUID needed the text reads "SELECT Data , Guid FROM SyncDeviceMgmt WHERE
		// UserConfigId = ? AND TableId = ?".
		StringBuilder query = new StringBuilder()
			.append("SELECT Data ")
			.append((isGuidNeeded() ? ", Guid " : ""))
			.append("FROM ")
			.append("SyncDeviceMgmt ")
			.append("WHERE ")
			.append("UserConfigId = ? AND ")
			.append("TableId = ?");
		PreparedStatement pstmt = besSqlConnection.prepareStatement(query.toString());
		try {
		pstmt.setLong(1, user.getId().getItemId());
		pstmt.setInt(2, tableId);
		ResultSet resultSet = pstmt.executeQuery();
		while(resultSet.next()) {
			try {
				if (!isGuidNeeded()) {
					parseData(resultSet.getString("Data"));
				} else {
					parseData(resultSet.getString("Data"), resultSet.getInt("Guid"));
				}
			} catch (NumberFormatException e) {
				logger.warn("found unparseable value: " + e.toString());
			}
		}
		resultSet.close();
		} finally {
			pstmt.close();
		}
	}

	boolean isGuidNeeded() { return false; }
	
	final String getTagData(final String data, final String tag) {
		// Only the first opening and first closing tag count. Example: "<t4>Foo</t4>" gives start
		// 0 and end 7, so the content starts at 0+2+2=4 and is "Foo".
		int startIndex = data.indexOf("<" + tag + ">");
		if (startIndex == -1) { return null; }
		int endIndex = data.indexOf("</" + tag + ">");
		if (endIndex == -1) { return null; }
		if (endIndex <= startIndex) { return null; }
		return data.substring(startIndex + tag.length() + 2, endIndex);
	}

	/**
	 * A subclass overrides this one or the two-argument overload, matching what isGuidNeeded
	 * returns.
	 */
	void parseData(final String data) {
		throw new AssertionError("method must be overridden when isGuidNeeded() is false");
	}
	void parseData(final String data, final int guid) {
		throw new AssertionError("method must be overridden when isGuidNeeded() is true");
	}
}
