/*
 * Carries a map from string keys to per-group user counts. The nested class holds the two counts
 * and implements Serializable itself, so the map values can be serialized along with the message.
 */
package de.cyranix.comm.exchangemonitor;

import de.cyranix.comm.Message;

import java.io.Serializable;
import java.util.Map;

public class ExchangeStorageGroupInformationMessage extends Message {

	private static final long serialVersionUID = -7939976272003832054L;

	public static class StorageGroupInformation implements Serializable {
		
		private static final long serialVersionUID = 7035838774800228035L;
		private long mailUsers;
		private long blackBerryUsers;
		
		public long getMailUsers() {
			return mailUsers;
		}
		public void setMailUsers(long mailUsers) {
			this.mailUsers = mailUsers;
		}
		public long getBlackBerryUsers() {
			return blackBerryUsers;
		}
		public void setBlackBerryUsers(long blackBerryUsers) {
			this.blackBerryUsers = blackBerryUsers;
		}		
	}

	/**
	 * Null until setStorageGroups is called; the map is stored and returned as given, not copied.
	 */
	private Map<String, StorageGroupInformation> storageGroups;
	
	public Map<String, StorageGroupInformation> getStorageGroups() {
		return storageGroups;
	}

	public void setStorageGroups(Map<String, StorageGroupInformation> storageGroups) {
		this.storageGroups = storageGroups;
	}
	
}
