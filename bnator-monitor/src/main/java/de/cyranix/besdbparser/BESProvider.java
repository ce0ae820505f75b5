/*
 * Supplies BES server records to a Cache by loading them through BESService, and yields null when
 * the id is unknown.
 */
package de.cyranix.besdbparser;

import de.cyranix.materials.bes.BESServerDBBean;
import de.cyranix.services.ItemNotFoundException;
import de.cyranix.services.bes.BESService;
import de.cyranix.utils.Cache;

class BESProvider implements Cache.Provider<BESServerDBBean.Id, BESServerDBBean> {

	private final BESService besService;

	BESProvider(BESService besService) {
		this.besService = besService;		
	}

	public BESServerDBBean get(BESServerDBBean.Id key) {
		try {
			return this.besService.getBESServerById(key);
		} catch (ItemNotFoundException e) {
			return null;
		}
	}

}
