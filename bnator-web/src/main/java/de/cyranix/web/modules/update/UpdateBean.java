/*
 * Collects everything the update page shows. It holds the application's own running version, the
 * version reported by the license and update service with its download URL and acknowledgement
 * flag, and one list each for BES servers and device types. UpdateServlet creates one per request,
 * sets the scalar fields and appends to both lists. It then hands the bean to update.jsp as the
 * request attribute updateBean.
 */
package de.cyranix.web.modules.update;

import java.util.ArrayList;

public class UpdateBean {

	/**
	 * UpdateServlet sets this true only when updates are available and the newest version has not
	 * been acknowledged.
	 */
	private boolean bnatorUpdate;
	private String bnatorVersion;
	private boolean bnatorVersionAcknowledged;
	private String bnatorCurrentVersion;
	private String bnatorDownloadURL;

	
	/**
	 * Starts empty so callers can append through the getter without a null check; the getter
	 * returns this same list, not a copy.
	 */
	private ArrayList<BESUpdateBean> besUpdates = new ArrayList<BESUpdateBean>();
	
	private ArrayList<DeviceUpdateBean> deviceUpdates = new ArrayList<DeviceUpdateBean>();

	public boolean isBnatorUpdate() {
		return bnatorUpdate;
	}

	public void setBnatorUpdate(boolean bnatorUpdate) {
		this.bnatorUpdate = bnatorUpdate;
	}

	public String getBnatorVersion() {
		return bnatorVersion;
	}

	public void setBnatorVersion(String bnatorVersion) {
		this.bnatorVersion = bnatorVersion;
	}

	public boolean isBnatorVersionAcknowledged() {
		return bnatorVersionAcknowledged;
	}

	public void setBnatorVersionAcknowledged(boolean bnatorVersionAcknowledged) {
		this.bnatorVersionAcknowledged = bnatorVersionAcknowledged;
	}

	public String getBnatorCurrentVersion() {
		return bnatorCurrentVersion;
	}

	public void setBnatorCurrentVersion(String bnatorCurrentVersion) {
		this.bnatorCurrentVersion = bnatorCurrentVersion;
	}

	public String getBnatorDownloadURL() {
		return bnatorDownloadURL;
	}

	public void setBnatorDownloadURL(String bnatorDownloadURL) {
		this.bnatorDownloadURL = bnatorDownloadURL;
	}

	public ArrayList<BESUpdateBean> getBesUpdates() {
		return besUpdates;
	}

	public void setBesUpdates(ArrayList<BESUpdateBean> besUpdates) {
		this.besUpdates = besUpdates;
	}

	public ArrayList<DeviceUpdateBean> getDeviceUpdates() {
		return deviceUpdates;
	}

	public void setDeviceUpdates(ArrayList<DeviceUpdateBean> deviceUpdates) {
		this.deviceUpdates = deviceUpdates;
	}
	
	
	
}
