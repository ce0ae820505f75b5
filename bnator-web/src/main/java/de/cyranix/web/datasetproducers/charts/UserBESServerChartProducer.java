/*
 * Builds a keyed-values dataset of user counts per BES server name from the UserBESServerChartBean
 * supplied at construction. It walks the server array in order and looks up each count in the
 * bean's map. params is ignored. The bean is read on each call, so its current contents are always
 * what is charted.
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
 * Liefert Daten der BES-Server und Benutzer. Verwendet dafür den UserBESServerChartBean
 *
 */
public class UserBESServerChartProducer implements DatasetProducer, Serializable {
	private static final long serialVersionUID = 1L;

	private UserBESServerChartBean bean;

	/**
	 * @param bean verwendeter Datenbean
	 */
	public UserBESServerChartProducer(UserBESServerChartBean bean) {
		this.bean = bean;
	}

	/** interface */
	@SuppressWarnings("unchecked")
	public Object produceDataset(Map params) throws DatasetProduceException {
		final DefaultKeyedValuesDataset dataSet = new DefaultKeyedValuesDataset();
		final BESServerDBBean[] serverBeans = bean.getBesServers();
		// Because the dataset is keyed by name, a second server with an already used name
		// overwrites the first one's count instead of adding to it; a null array or map throws
		// NullPointerException out of this method.
		for (final BESServerDBBean besServer : serverBeans)
			dataSet.setValue(besServer.getName(), bean.getUserCounts().get(besServer));
		return dataSet;
	}

	/** interface */
	public boolean hasExpired(Map params, Date since) {
		// Always true, so the dataset is never served from cache.
		return true;
	}

	/** interface */
	public String getProducerId() {
		return "UserBESServerChartData DatasetProducer";
	}
}
