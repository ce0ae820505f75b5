/*
 * Keeps a user's stored installed-module records in step with the module entries read through the
 * inherited SyncDeviceMgmtUpdater. execute loads the stored modules into moduleDeleteList keyed by
 * GUID, runs the inherited execute, and then deletes every module still left in that map.
 * parseData updates or adds the module for its GUID and removes that GUID from the map, so only
 * modules not reported during the run get deleted.
 */
package de.cyranix.besdbparser;

import de.cyranix.db.materials.BBInstalledModule;
import de.cyranix.materials.bes.BESUserDBBean;
import de.cyranix.services.bes.BESUserService;
import de.cyranix.services.bes.BESUserServiceException;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.commons.logging.Log;

class SyncDeviceMgmtTable1Updater extends SyncDeviceMgmtUpdater {

	private static final String NAME_TAG = "t2";

	private static final String VERSION_TAG = "t3";

	private final Log logger;

	private BESUserDBBean user;
	
	/**
	 * Stored modules, by GUID, not yet matched in this run.
	 */
	private HashMap<Integer, BBInstalledModule> moduleDeleteList;
	
	/**
	 * Set by any entry that lacks a name or version, and reported once as a warning at the end of
	 * execute.
	 */
	private boolean suspiciousModules;

	SyncDeviceMgmtTable1Updater(LoggerFactory logFactory, BESUserDBBean user) {
		super(logFactory, user, 1);
		logger = logFactory.getLog(SyncDeviceMgmtSummaryUpdater.class);
		this.user = user;
		moduleDeleteList = new HashMap<Integer, BBInstalledModule>();
		suspiciousModules = false;
	}
	
	protected void execute(Connection besSqlConnection) throws SQLException {
		BESUserService besUserService = getServiceRegistry().getService(BESUserService.class);
		
		try{
			BBInstalledModule[] installedModules = besUserService.getBBModules(user.getId().getBesSqlServerId(), user.getId().getItemId());
			for (int j=0; j < installedModules.length; j++) {
				BBInstalledModule module = installedModules[j];
				moduleDeleteList.put(module.getGuid(), module);						
			}
			super.execute(besSqlConnection);
			for (Iterator<BBInstalledModule> iter = moduleDeleteList.values().iterator(); iter.hasNext(); ){
				BBInstalledModule module = iter.next();
				besUserService.deleteBBModule(module.getId());
			}
		} catch (BESUserServiceException e){
			logger.warn("error while updating the installed applications for user " + user.getId());
			logger.debug(e);
		}
		
		if (suspiciousModules) logger.warn("found errors in module strings for user " + user.getUserName());
	}
	
	boolean isGuidNeeded() {
		return true;
	}
	
	void parseData(String data, int guid){
		String name = getTagData(data, NAME_TAG);
		// An entry lacking either tag is skipped and flagged; its GUID stays in the delete map, so
		// a stored module with that GUID is deleted.
		if ( name == null ){
			logSuspiciousModule(data);
			return;
		}
		String version = getTagData(data, VERSION_TAG);
		if ( version == null ){
			logSuspiciousModule(data);
			return;
		}
		
		BESUserService besUserService = getServiceRegistry().getService(BESUserService.class);
		if (moduleDeleteList.containsKey(guid)) {
			BBInstalledModule module = moduleDeleteList.get(guid);
			
			// Only a changed name or version is written back; the GUID is removed either way, so
			// the module is kept.
			if (!name.equals(module.getName()) || !version.equals(module.getVersion())) {
				module.setName(name);
				module.setVersion(version);
				try {
					besUserService.updateBBModule(module);
				} catch (BESUserServiceException e) {
					logger.error("could not update module " + module.getName() + " for user " + user.getDisplayName());
				}
			}
			moduleDeleteList.remove(guid);
		} else {
			BBInstalledModule module = new BBInstalledModule();
			module.setBesSqlServerId(user.getId().getBesSqlServerId());
			module.setBesUserId(user.getId().getItemId());	
			module.setName(name);
			module.setVersion(version);
			module.setGuid(guid);
			try {
				besUserService.addInstalledBBModule(module);	
			} catch (BESUserServiceException e) {
				logger.error("could not add module " + module.getName() + " for user " + user.getDisplayName());
			}
		}
	}
	
	private void logSuspiciousModule(String data) {
		logger.debug("found suspicious entry for module");
		logger.debug("data string: " + data);
		suspiciousModules = true;
	}

}
