/*
 * Carries the data for the user-count chart: BES servers in display order and their user counts
 * keyed by the same server objects. UserBESServerChartProducer reads only the array and the map.
 * totalUsers is kept alongside but is not used in building the dataset.
 */
package de.cyranix.web.datasetproducers.charts;

import de.cyranix.materials.bes.BESServerDBBean;

import java.io.Serializable;
import java.util.Map;

/** bean für userCountChart */
public class UserBESServerChartBean implements Serializable {
	private static final long serialVersionUID = -3657891715360392789L;
	private BESServerDBBean[] besServers;
	/**
	 * Values are Integer, and a server in the array but not in this map produces a null value in
	 * the dataset; lookups rely on BESServerDBBean's equals and hashCode.
	 */
	private Map<BESServerDBBean, Integer> userCounts;
	private int totalUsers;

	public int getTotalUsers() {
		return totalUsers;
	}

	public void setTotalUsers(final int totalUsers) {
		this.totalUsers = totalUsers;
	}

	public Map<BESServerDBBean, Integer> getUserCounts() {
		return userCounts;
	}

	public void setUserCounts(final Map<BESServerDBBean, Integer> userCounts) {
		this.userCounts = userCounts;
	}

	public BESServerDBBean[] getBesServers() {
		return besServers;
	}

	public void setBesServers(final BESServerDBBean[] besServers) {
		this.besServers = besServers;
	}

}
