/*
 * Carries the data for the forwarded-messages chart. MsgsForwardedChartProducer walks the server
 * array in order and looks up each server's count in the map by that same server object. The total
 * is stored alongside but is not used in building the dataset.
 */
package de.cyranix.web.datasetproducers.charts;

import de.cyranix.materials.bes.BESServerDBBean;

import java.io.Serializable;
import java.util.Map;

/** bean für msgs forwarded chart */
public class MsgsForwardedChartBean implements Serializable {
	private static final long serialVersionUID = -9002534161982524801L;
	private BESServerDBBean[] besServers;
	/**
	 * Keyed by BESServerDBBean, so lookups depend on that class's equals and hashCode; a server
	 * missing from the map yields a null count.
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
