/*
 * Immutable pair of device model and four-part version: every field is set once in the constructor
 * and there are no setters.
 */
package de.cyranix.db.materials;

/**
 * A device model with one handheld software version (version.subVersion.servicePack.release) found
 * among the users.
 */
public class DeviceVersionDBBean {
	private String device;
	private int version;
	private int subVersion;
	private int servicePack;
	private int release;

	public DeviceVersionDBBean(String device, int version, int subVersion, int servicePack, int release) {
		this.device = device;
		this.version = version;
		this.subVersion = subVersion;
		this.servicePack = servicePack;
		this.release = release;
	}

	public String getDevice() {
		return device;
	}
	public int getVersion() {
		return version;
	}
	public int getSubVersion() {
		return subVersion;
	}
	public int getServicePack() {
		return servicePack;
	}
	public int getRelease() {
		return release;
	}
}
