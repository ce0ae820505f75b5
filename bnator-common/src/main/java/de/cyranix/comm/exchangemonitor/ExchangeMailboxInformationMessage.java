/*
 * Bean carrying one mailbox's details: several strings plus an item count, a size and a storage
 * limit value, all set through setters after the no-argument constructor. Fields left unset read
 * back as null or zero.
 */
package de.cyranix.comm.exchangemonitor;

import de.cyranix.comm.Message;

public class ExchangeMailboxInformationMessage extends Message {

	private static final long serialVersionUID = -2296474997817216671L;

	private String legacyDN;
	private int totalItems;
	/**
	 * Held as a long, unlike the int item count, so large values fit without overflow.
	 */
	private long size;
	/**
	 * An int passed through unchanged; nothing in this class interprets it.
	 */
	private int storageLimitInfo;
	private String storageGroupName;
	private String storeName;
	private String mailboxDisplayName;
	
	public String getLegacyDN() {
		return legacyDN;
	}
	public void setLegacyDN(String legacyDN) {
		this.legacyDN = legacyDN;
	}
	public int getTotalItems() {
		return totalItems;
	}
	public void setTotalItems(int totalItems) {
		this.totalItems = totalItems;
	}
	public long getSize() {
		return size;
	}
	public void setSize(long size) {
		this.size = size;
	}
	public int getStorageLimitInfo() {
		return storageLimitInfo;
	}
	public void setStorageLimitInfo(int storageLimitInfo) {
		this.storageLimitInfo = storageLimitInfo;
	}
	public String getStorageGroupName() {
		return storageGroupName;
	}
	public void setStorageGroupName(String storageGroupName) {
		this.storageGroupName = storageGroupName;
	}
	public String getStoreName() {
		return storeName;
	}
	public void setStoreName(String storeName) {
		this.storeName = storeName;
	}
	public String getMailboxDisplayName() {
		return mailboxDisplayName;
	}
	public void setMailboxDisplayName(String mailboxDisplayName) {
		this.mailboxDisplayName = mailboxDisplayName;
	}	
	
}
