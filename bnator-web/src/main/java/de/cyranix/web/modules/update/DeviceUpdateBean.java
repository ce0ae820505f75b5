/*
 * Holds one device type's installed firmware version as four numbers, along with the firmware
 * update record found for it and a status picture for the update page. UpdateServlet fills one per
 * device version row and switches the green picture to yellow when an unacknowledged newer
 * firmware exists.
 */
package de.cyranix.web.modules.update;

import de.cyranix.materials.SoftwareVersionInformation;

public class DeviceUpdateBean {

	private String deviceType;
	
	private int version;
	private int subVersion;
	private int servicePack;
	private int release;
	
	/**
	 * Null when no firmware record exists for the device type.
	 */
	private SoftwareVersionInformation updateDBBean;
	private String statusPic = "green.png";

	public String getDeviceType() {
		return deviceType;
	}

	public void setDeviceType(String deviceType) {
		this.deviceType = deviceType;
	}

	public int getRelease() {
		return release;
	}

	public void setRelease(int release) {
		this.release = release;
	}

	public int getServicePack() {
		return servicePack;
	}

	public void setServicePack(int servicePack) {
		this.servicePack = servicePack;
	}

	public String getStatusPic() {
		return statusPic;
	}

	public void setStatusPic(String statusPic) {
		this.statusPic = statusPic;
	}

	public int getSubVersion() {
		return subVersion;
	}

	public void setSubVersion(int subVersion) {
		this.subVersion = subVersion;
	}

	public SoftwareVersionInformation getUpdateDBBean() {
		return updateDBBean;
	}

	public void setUpdateDBBean(SoftwareVersionInformation updateDBBean) {
		this.updateDBBean = updateDBBean;
	}

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}
	
	public String getCompleteVersionString() {
		return version + "." + subVersion + "." + servicePack + "." + release;
	}
	
	
	
}
