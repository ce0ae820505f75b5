package de.cyranix.web.modules.escalation;

/**
 * One Domino server in a Domino escalation report: host name, Domino version and operating
 * system.
 */
public class DominoServerInfoBean {
	private String name;
	private String version;
	private String osVersion;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getOsVersion() {
		return osVersion;
	}

	public void setOsVersion(String osVersion) {
		this.osVersion = osVersion;
	}
}
