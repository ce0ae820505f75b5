/*
 * Turns the MsgsForwardedChartBean given at construction into a keyed-values dataset with one
 * entry per BES server name, in array order. params is ignored. The bean's getters are called on
 * every produceDataset call, so setter changes made after construction appear in the next dataset.
 * A null array or map throws NullPointerException, which is not caught here.
 */
package de.cyranix.web.datasetproducers.charts;

import de.cyranix.materials.bes.BESServerDBBean;
import de.laures.cewolf.DatasetProduceException;
import de.laures.cewolf.DatasetProducer;

import java.io.Serializable;
import java.util.Date;
import java.util.Map;

import org.jfree.data.general.DefaultKeyedValuesDataset;

/**
 * Liefert Daten für eine Statistiken über die weitergeleiteten Mails. Verwendet dafür MsgsForwardedChartBean
 *
 */
public class MsgsForwardedChartProducer implements DatasetProducer, Serializable {
	private static final long serialVersionUID = 1L;
	private MsgsForwardedChartBean bean;

	public MsgsForwardedChartProducer(final MsgsForwardedChartBean bean) {
		this.bean = bean;
	}

	/** interface */
	@SuppressWarnings("unchecked")
	public Object produceDataset(final Map params) throws DatasetProduceException {
		final DefaultKeyedValuesDataset dataSet = new DefaultKeyedValuesDataset();
		final BESServerDBBean[] besServers = bean.getBesServers();
		// setValue replaces the value under an existing key, so two servers with the same name
		// leave only the later server's count.
		for (final BESServerDBBean besServer : besServers)
			dataSet.setValue(besServer.getName(), bean.getMailCounts().get(besServer));
		return dataSet;
	}

	/** interface */
	public boolean hasExpired(final Map params, final Date since) {
		// Always true, so the dataset is rebuilt from the bean on each request.
		return true;
	}

	/** interface */
	public String getProducerId() {
		return "MsgsForwardedChartData DatasetProducer";
	}
}
