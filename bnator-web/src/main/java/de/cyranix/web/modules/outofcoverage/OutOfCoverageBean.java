/*
 * Carries the out of coverage page data: the provider summaries in name order and, when one
 * provider was requested, its out of coverage users.
 */
package de.cyranix.web.modules.outofcoverage;

import de.cyranix.materials.bes.BESUserDBBean;

import java.util.Iterator;

public class OutOfCoverageBean {
	private ProviderBean[] providers;
	/**
	 * Stays null unless a provider was requested; as an iterator it can be walked only once.
	 */
	private Iterator<BESUserDBBean> outOfCoverageUsers;
	public ProviderBean[] getProviders() {
		return providers;
	}
	public void setProviders(ProviderBean[] providers) {
		this.providers = providers;
	}
	public Iterator<BESUserDBBean> getOutOfCoverageUsers() {
		return outOfCoverageUsers;
	}
	public void setOutOfCoverageUsers(Iterator<BESUserDBBean> outOfCoverageUsers) {
		this.outOfCoverageUsers = outOfCoverageUsers;
	}


}
