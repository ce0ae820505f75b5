package de.cyranix.web.modules.escalation;

/**
 * One Exchange server in an Exchange escalation report: host name, Exchange version and
 * operating system.
 */
public class ExchangeServerInfoBean {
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
