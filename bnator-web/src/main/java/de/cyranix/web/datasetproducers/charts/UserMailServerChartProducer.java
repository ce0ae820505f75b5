package de.cyranix.web.datasetproducers.charts;

import de.cyranix.materials.mail.MailServer;
import de.laures.cewolf.DatasetProduceException;
import de.laures.cewolf.DatasetProducer;

import java.io.Serializable;
import java.util.Date;
import java.util.Map;

import org.jfree.data.general.DefaultKeyedValuesDataset;

/**
 * Liefert Daten für einen Chart, welcher die Userverteilung auf den Mailservern angibt. Verwendet dafür UserMailServerChartBean
 *
 */
public class UserMailServerChartProducer implements DatasetProducer, Serializable {
	private static final long serialVersionUID = 1L;

	private UserMailServerChartBean bean;

	/**
	 * @param bean bean aus dem die Daten genutzt werden
	 */
	public UserMailServerChartProducer(UserMailServerChartBean bean) {
		this.bean = bean;
	}

	/** interface */
	@SuppressWarnings("unchecked")
	public Object produceDataset(Map params) throws DatasetProduceException {
		final DefaultKeyedValuesDataset dataSet = new DefaultKeyedValuesDataset();
		final MailServer[] mailServers = bean.getMailServers();
		String hostName;
		int count;
		for (final MailServer mailServer : mailServers) {
			// Unboxing into int throws NullPointerException if a server has no entry in
			// userCounts.
			count = bean.getUserCounts().get(mailServer);
			hostName = bean.getHostNames().get(mailServer);
			// Keyed by host name, so servers on the same host share one slice holding the sum of
			// their counts.
			final int index = dataSet.getIndex(hostName);
			dataSet.setValue(hostName, index >= 0 ? dataSet.getValue(index).intValue() + count : count);
		}
		return dataSet;
	}

	/** interface */
	public boolean hasExpired(Map params, Date since) {
		return true;
	}

	public String getProducerId() {
		return "UserMailServerChartData DatasetProducer";
	}
}
