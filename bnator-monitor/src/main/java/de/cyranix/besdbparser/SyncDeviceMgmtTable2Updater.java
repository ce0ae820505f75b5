/*
 * Keeps the stored list of installed applications for one user in step with the SyncDeviceMgmt
 * rows of table 2. execute first loads every stored application into deleteList keyed by GUID. The
 * base class query then feeds each row's Data and Guid to parseData, which updates or adds an
 * application and strikes its GUID from the list. Whatever GUIDs remain afterwards had no row and
 * are deleted. Rows missing a name, version or vendor tag are skipped and only raise one warning
 * at the end of execute.
 */
package de.cyranix.besdbparser;

import de.cyranix.materials.bes.BBApplication;
import de.cyranix.materials.bes.BESUserDBBean;
import de.cyranix.services.bes.BESUserService;
import de.cyranix.services.bes.BESUserServiceException;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.commons.logging.Log;

class SyncDeviceMgmtTable2Updater extends SyncDeviceMgmtUpdater {
	
	private final Log logger;

	private BESUserDBBean user;
	/**
	 * Keys are the string form of the row's integer Guid, so a Guid of 42 in the database matches
	 * a stored GUID of "42".
	 */
	private HashMap<String, BBApplication> deleteList;
	/**
	 * Set by logSuspiciousApplication, so any number of skipped rows turns into a single warning
	 * per execute call.
	 */
	private boolean suspiciousApplication;

	private static final String NAME_TAG = "t4";
	private static final String VERSION_TAG = "t6";
	private static final String VENDOR_TAG = "t7";
	
	SyncDeviceMgmtTable2Updater(LoggerFactory logFactory, BESUserDBBean user) {
		super(logFactory, user, 2);
		this.logger = logFactory.getLog(SyncDeviceMgmtSummaryUpdater.class);
		this.user = user;
		this.deleteList = new HashMap<String, BBApplication>();
		this.suspiciousApplication = false;
	}

	@Override
	protected void execute(Connection besSqlConnection) throws SQLException {
		BESUserService besUserService = getServiceRegistry().getService(BESUserService.class);
		try {
			// If loading fails here, the service exception skips the whole parse and delete phase
			// for this call.
			for (BBApplication application : besUserService.getBBApplications(user.getId().getBesSqlServerId(), user.getId().getItemId())) {
				deleteList.put(application.getGuid(), application);
			}
			// this will call parseData(String, int) for each entry in the
			// SyncDeviceMgmt for user and given table id
			super.execute(besSqlConnection);
			// all items still left in the deleteList were not found in the
			// SyncDeviceMgmt data, so they are deleted for the user
			for (Iterator<BBApplication> iter = deleteList.values().iterator(); iter.hasNext();) {
				BBApplication app = iter.next();
				// Deletion goes by application name, not GUID; a failure here ends the loop and
				// leaves the remaining applications stored.
				besUserService.deleteBBApplication(user.getId().getBesSqlServerId(), user.getId().getItemId(), app.getName());
			}
		} catch (BESUserServiceException e) {
			logger.warn("error while updating the installed applications for user " + user.getId());
			logger.debug(e);
		}
		if (suspiciousApplication) {
			logger.warn("found errors in application strings for user " + user.getDisplayName());
		}
	}

	boolean isGuidNeeded() {
		return true;
	}

	void parseData(final String data, final int guidNumber) {
		// Converted so the int from the Guid column can be looked up among the string keys of
		// deleteList.
		String guid = Integer.toString(guidNumber);
		String name = getTagData(data, NAME_TAG);
		if (name == null) {
			logSuspiciousApplication(data);
			return;
		}
		String version = getTagData(data, VERSION_TAG);
		if (version == null) {
			logSuspiciousApplication(data);
			return;
		}
		String vendor = getTagData(data, VENDOR_TAG);
		if (vendor == null) {
			logSuspiciousApplication(data);
			return;
		}
		BESUserService besUserService = getServiceRegistry().getService(BESUserService.class);
		// if the guid is in the delete list we already have the application
		if (deleteList.containsKey(guid)) {
			BBApplication app = deleteList.get(guid);
			// The service is called only when one of the three fields changed, so unchanged rows
			// cause no write.
			if (!name.equals(app.getName())
				|| !version.equals(app.getVersion())
				|| !vendor.equals(app.getVendor())) {
				app.setName(name);
				app.setVersion(version);
				app.setVendor(vendor);
				try {
					besUserService.updateBBApplication(app);
				} catch (BESUserServiceException e) {
					logger.error("could not update application " + app.getName());
				}
			}
			// Removed even if the update failed, so a failing update never leads to deletion. A
			// later row with the same GUID then falls through to the add branch.
			deleteList.remove(guid);
		} else {
			// otherwise we have to add a new application
			BBApplication app = new BBApplication();
			app.setBesSqlServerId(user.getId().getBesSqlServerId());
			app.setBesUserId(user.getId().getItemId());
			app.setName(name);
			app.setVersion(version);
			app.setVendor(vendor);
			app.setGuid(guid);
			try {
				besUserService.addInstalledBBApplication(app);
			} catch (BESUserServiceException e) {
				logger.error("could not add application " + app.getName());
			}
		}
	}

	/**
	 * Logs the raw string at debug level only; the user-level warning comes from execute.
	 */
	private void logSuspiciousApplication(String data) {
		logger.debug("found suspicious entry for application");
		logger.debug("data string: " + data);
		suspiciousApplication = true;
	}
}
