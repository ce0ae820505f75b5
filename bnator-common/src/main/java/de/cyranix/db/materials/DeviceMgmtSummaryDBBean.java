/*
 * Carries six text fields describing a device, including model name, phone number and IMEI, each
 * exposed through a getter and setter with no parsing or checks.
 */
package de.cyranix.db.materials;

public class DeviceMgmtSummaryDBBean {
	private String modelName;
	private String appsVer;
	private String phoneNumber;
	/**
	 * Every field, flashSize included, is a String and null until set, so numeric-looking values
	 * are stored as unchanged text.
	 */
	private String imei;
	private String homeNetwork;
	private String flashSize;
	
	public String getAppsVer() {
		return appsVer;
	}
	public void setAppsVer(String appsVer) {
		this.appsVer = appsVer;
	}
	public String getFlashSize() {
		return flashSize;
	}
	public void setFlashSize(String flashSize) {
		this.flashSize = flashSize;
	}
	public String getHomeNetwork() {
		return homeNetwork;
	}
	public void setHomeNetwork(String homeNetwork) {
		this.homeNetwork = homeNetwork;
	}
	public String getImei() {
		return imei;
	}
	public void setImei(String imei) {
		this.imei = imei;
	}
	public String getModelName() {
		return modelName;
	}
	public void setModelName(String modelName) {
		this.modelName = modelName;
	}
	public String getPhoneNumber() {
		return phoneNumber;
	}
	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}
	
}
