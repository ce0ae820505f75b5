/*
 * Carries the data for the chart of users per mail server: the mail servers, the host name of each
 * server and the user count of each server, all keyed by the same MailServer objects, plus a
 * total. The UserMailServerChartProducer in this package sums the counts of servers whose host
 * name is equal, so one slice stands for one host.
 */
package de.cyranix.web.datasetproducers.charts;

import de.cyranix.materials.mail.MailServer;

import java.io.Serializable;
import java.util.Map;

/** bean für server count chart */
public class UserMailServerChartBean implements Serializable {
	private static final long serialVersionUID = 1021267636175272174L;
	private MailServer[] mailServers;
	private Map<MailServer, String> hostNames;
	/**
	 * The producer unboxes each value into an int, so every server in mailServers needs an entry
	 * here, or a NullPointerException follows.
	 */
	private Map<MailServer, Integer> userCounts;
	private int totalUsers;

	public Map<MailServer, String> getHostNames() {
		return hostNames;
	}

	public void setHostNames(final Map<MailServer, String> hostNames) {
		this.hostNames = hostNames;
	}

	public MailServer[] getMailServers() {
		return mailServers;
	}

	public void setMailServers(final MailServer[] mailServers) {
		this.mailServers = mailServers;
	}

	public int getTotalUsers() {
		return totalUsers;
	}

	public void setTotalUsers(final int totalUsers) {
		this.totalUsers = totalUsers;
	}

	public Map<MailServer, Integer> getUserCounts() {
		return userCounts;
	}

	public void setUserCounts(final Map<MailServer, Integer> userCounts) {
		this.userCounts = userCounts;
	}
}
