/*
 * Builds a pie-chart keyed-values dataset of active BES users grouped by mail host. produceDataset
 * takes the UserMailServerChartBean stored under "data" in params. For each mail server it asks
 * BESService for the active user count and HostService for the host, then accumulates the count
 * under the host name, or under "Unknown" when there is no host, through addValue. Any failure
 * inside the loop is logged and rethrown as DatasetProduceException.
 */
package de.cyranix.web.datasetproducers;

import com.drarivel.serviceregistry.ServiceRegistry;

import de.cyranix.materials.HostDBBean;
import de.cyranix.materials.mail.MailServer;
import de.cyranix.services.bes.BESService;
import de.cyranix.services.host.HostService;
import de.laures.cewolf.DatasetProduceException;
import de.laures.cewolf.DatasetProducer;

import java.io.Serializable;
import java.util.Date;
import java.util.Map;

import org.apache.log4j.Logger;
import org.jfree.data.general.DefaultKeyedValuesDataset;

/**
 * Liefert Daten der BES-Server und Benutzer. Verwendet dafür den UserMailServerChartBean
 *
 */
public class UserMailServerChartProducer implements DatasetProducer, Serializable {
	private static final long serialVersionUID = 1L;

	private final Logger logger = Logger.getLogger(UserMailServerChartProducer.class);
	private final ServiceRegistry serviceRegistry;

	public UserMailServerChartProducer(ServiceRegistry serviceRegistry) {
		this.serviceRegistry = serviceRegistry;
	}


	/** get the dataset */
	@SuppressWarnings("unchecked")
	public Object produceDataset(Map params) throws DatasetProduceException {
		final BESService besService = serviceRegistry.getService(BESService.class);
		final HostService hostService = serviceRegistry.getService(HostService.class);
		final DefaultKeyedValuesDataset dataSet = new DefaultKeyedValuesDataset();
		// Read before the try block, so a ClassCastException from a wrong "data" type is not
		// wrapped; a null bean instead fails at getMailServers inside the try and is wrapped.
		final UserMailServerChartBean databean = (UserMailServerChartBean) params.get("data");

		try {
			final MailServer[] mailServers = databean.getMailServers();
			for (int i = 0; i < mailServers.length; i++) {
				final MailServer bean = mailServers[i];
				final int count = besService.getActiveBESUserCountForMailServer(bean.getId());
				if (bean.getHostId() != null) {
					final HostDBBean host = hostService.getHost(bean.getHostId());
					// Servers on the same host share one key, so their counts are added together.
					addValue(dataSet, host.getHost(), count);
				} else { // sonst Unknown in Statistiken aufnehmen
					// All servers without a host share the "Unknown" key; their counts are
					// added together.
					addValue(dataSet, "Unknown", count);
				}
			}
		} catch (Exception e) {
			logger.error("UserMailServerChartData can not produce Dataset " + e.getMessage(), e);
			// Only the message is passed on, not the exception itself, so the full stack trace is
			// kept only in the log entry above.
			throw new DatasetProduceException("UserMailServerChartData can not produce Dataset " + e.getMessage());
		}
		return dataSet;
	}

	/**
	 * getIndex returns a negative number for a key not yet present, which starts the sum at 0; a
	 * stored null value also counts as 0. Example: key "mx1" holding 10 plus a count of 4 becomes
	 * 14.
	 */
	private static void addValue(DefaultKeyedValuesDataset dataSet, Comparable key, int count) {
		final int index = dataSet.getIndex(key);
		final Number previous = index >= 0 ? dataSet.getValue(index) : null;
		dataSet.setValue(key, (previous != null ? previous.intValue() : 0) + count);
	}

	/** interface */
	public boolean hasExpired(Map params, Date since) {
		// Always reports expiry, so the counts are queried from the services again for each chart
		// render.
		return true;
	}

	/** interface */
	public String getProducerId() {
		return "UserMailServerChartData DatasetProducer";
	}
}
