/*
 * Mirrors the table 6 rows of SyncDeviceMgmt into the user's stored service books. execute loads
 * the stored books into servicebookDeleteList by GUID, and the base query passes each row's Data
 * and Guid to parseData, which updates or adds a book and removes its GUID. Books still listed
 * afterwards are deleted by id. Only a missing name tag skips a row and flags a warning; a missing
 * t3 or t4 tag becomes an empty string.
 */
package de.cyranix.besdbparser;

import de.cyranix.db.materials.ServiceBook;
import de.cyranix.materials.bes.BESUserDBBean;
import de.cyranix.services.bes.BESUserService;
import de.cyranix.services.bes.BESUserServiceException;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.log4j.Logger;

class SyncDeviceMgmtTable6Updater extends SyncDeviceMgmtUpdater {

	private final Logger logger = Logger.getLogger(SyncDeviceMgmtTable6Updater.class);

	private BESUserDBBean user;
	/**
	 * Integer keys match the int guid passed to parseData through autoboxing.
	 */
	private HashMap<Integer, ServiceBook> servicebookDeleteList;
	private boolean suspiciousServicebooks;
	
	private static final String NAME_TAG = "t2";
	private static final String T3_TAG = "t3";
	private static final String T4_TAG = "t4";
	
	SyncDeviceMgmtTable6Updater(LoggerFactory logFactory, BESUserDBBean user) {
		super(logFactory, user, 6);
		this.user = user;
		this.servicebookDeleteList = new HashMap<Integer, ServiceBook>();
		this.suspiciousServicebooks = false;
	}

	protected void execute(Connection besSqlConnection) throws SQLException {
		BESUserService besUserService = getServiceRegistry().getService(BESUserService.class);
		try {
			// A service failure while loading skips parsing and deleting for this call; SQL errors
			// from the query are not caught here and reach the caller.
			for (ServiceBook serviceBook : besUserService.getServiceBooks(user.getId().getBesSqlServerId(), user.getId().getItemId())) {
				servicebookDeleteList.put(serviceBook.getGuid(), serviceBook);
			}
			// this will call parseData(String, int) for each entry in the
			// SyncDeviceMgmt for user and given table id
			super.execute(besSqlConnection);
			// all items still left in the deleteList were not found in the
			// SyncDeviceMgmt data, so they are deleted
			for (Iterator<ServiceBook> iter = servicebookDeleteList.values().iterator(); iter.hasNext();) {
				ServiceBook book = iter.next();
				// A failed delete ends the loop, so the later books stay stored.
				besUserService.deleteServiceBook(book.getId());
			}
		} catch (BESUserServiceException e) {
			logger.warn("error while updating the installed servicebooks for user " + user.getId());
			logger.debug(e);
		}
		if (suspiciousServicebooks) {
			logger.warn("found errors in servicebook strings for user " + user.getUserName());
		}
	}

	boolean isGuidNeeded() { return true; }

	void parseData(final String data, final int guid) {
		String name = getTagData(data, NAME_TAG);
		if (name == null) {
			logSuspiciousServiceBook(data);
			return;
		}
		String t3 = getTagData(data, T3_TAG);
		if (t3 == null) {
			// With a missing tag taken as "", a row that lacks t3 overwrites a stored t3 with the
			// empty string.
			t3 = "";
			logger.debug("could not parse t3 for module " + name);
		}
		String t4 = getTagData(data, T4_TAG);
		if (t4 == null) {
			t4 = "";
			logger.debug("could not parse t4 for module " + name);
		}
		BESUserService besUserService = getServiceRegistry().getService(BESUserService.class);
		// if the guid is in the delete list we already have the service book
		if (servicebookDeleteList.containsKey(guid)) {
			ServiceBook book = servicebookDeleteList.get(guid);
			// The name is neither compared nor updated; only t3 and t4 changes cause a write.
			// Example: stored t3 is "a" and the row has no t3 tag, so t3 is "" and the book is
			// updated.
			if (!t3.equals(book.getT3())
				|| !t4.equals(book.getT4())){
				book.setT3(t3);
				book.setT4(t4);
				try {
					besUserService.updateServiceBook(book);
				} catch (BESUserServiceException e) {
					logger.error("could not update service book " + book.getName());
				}
			}
			// Removed even when the update failed, so the book is not deleted afterwards; a
			// repeated GUID in a later row is added as a new book.
			servicebookDeleteList.remove(guid);
		} else {
			// otherwise we have to add a new service book
			ServiceBook book = new ServiceBook();
			book.setBesSqlServerId(user.getId().getBesSqlServerId());
			book.setBesUserId(user.getId().getItemId());
			book.setName(name);
			book.setT3(t3);
			book.setT4(t4);
			book.setGuid(guid);
			try {
				besUserService.addServiceBook(book);
			} catch (BESUserServiceException e) {
				logger.error("could not add service book " + book.getName());
			}
		}
	}
	
	/**
	 * These lines go out at debug level only; the summary warning comes from execute.
	 */
	void logSuspiciousServiceBook(String data) {
		logger.debug("found suspicious entry for service book");
		logger.debug("data string: " + data);
		this.suspiciousServicebooks = true;
	}
}
