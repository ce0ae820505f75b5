/*
 * Value for one app server group in the navigation, pairing a key and display name with the
 * group's overall host status; all three are set only by the constructor.
 */
package de.cyranix.web.modules.navigation;

import de.cyranix.domainvalues.HostStatus;

public class NavigationAppServerGroupBean {
	private String key;
	private String name;
	private HostStatus overallStatus;
	
	public NavigationAppServerGroupBean(String key, String name, HostStatus overallStatus) {
		this.key = key;
		this.name = name;
		this.overallStatus = overallStatus;
	}
	
	public String getName() {
		return name;
	}

	public HostStatus getOverallStatus() {
		return overallStatus;
	}

	public String getKey() {
		return key;
	}
}
