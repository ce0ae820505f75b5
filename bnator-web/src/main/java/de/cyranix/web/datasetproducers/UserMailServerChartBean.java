package de.cyranix.web.datasetproducers;

import de.cyranix.materials.mail.MailServer;

import java.io.Serializable;

/** Bean für den Datensatz des Pie-Diagramms, welches den Gesamtverlgleich aller Server darstellt
 *
 */
public class UserMailServerChartBean implements Serializable {
	private static final long serialVersionUID = -2418076555125414607L;
	private MailServer[] mailServers;

	public MailServer[] getMailServers() {
		return mailServers;
	}

	public void setMailServers(MailServer[] mailServers) {
		this.mailServers = mailServers;
	}

}
