/*
 * Carries the data for the sent-messages chart: BES servers in display order and their sent-mail
 * counts keyed by the same server objects. MsgsSentChartProducer reads only the array and the map.
 * totalMails travels with them but is not used in building the dataset.
 */
package de.cyranix.web.datasetproducers.charts;

import de.cyranix.materials.bes.BESServerDBBean;

import java.io.Serializable;
import java.util.Map;

/** bean für msgs sent chart */
public class MsgsSentChartBean implements Serializable {
	private static final long serialVersionUID = -3343407391086373509L;
	private BESServerDBBean[] besServers;
	/**
	 * Lookups use BESServerDBBean's equals and hashCode; a server in the array but not in this map
	 * produces a null value in the dataset.
	 */
	private Map<BESServerDBBean, Long> mailCounts;
	private long totalMails;

	public BESServerDBBean[] getBesServers() {
		return besServers;
	}

	public void setBesServers(final BESServerDBBean[] besServers) {
		this.besServers = besServers;
	}

	public Map<BESServerDBBean, Long> getMailCounts() {
		return mailCounts;
	}

	public void setMailCounts(final Map<BESServerDBBean, Long> mailCounts) {
		this.mailCounts = mailCounts;
	}

	public long getTotalMails() {
		return totalMails;
	}

	public void setTotalMails(final long totalMails) {
		this.totalMails = totalMails;
	}

}
