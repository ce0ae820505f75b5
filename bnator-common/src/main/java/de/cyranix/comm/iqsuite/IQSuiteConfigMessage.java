/*
 * Carries a customer string, a release string and a map from String keys to Integer values. Each
 * is filled through its setter and stays null until set.
 */
package de.cyranix.comm.iqsuite;

import de.cyranix.comm.Message;

import java.util.Map;

public class IQSuiteConfigMessage extends Message {

	private static final long serialVersionUID = 4068705254859348136L;

	private String customer;

	private String release;

	private Map<String, Integer> modules;

	public Map<String, Integer> getModules() {
		return modules;
	}

	/**
	 * Keeps the caller's map itself rather than a copy. Later changes to that map are therefore
	 * visible through getModules.
	 */
	public void setModules(Map<String, Integer> features) {
		this.modules = features;
	}

	public String getCustomer() {
		return customer;
	}

	public void setCustomer(String customer) {
		this.customer = customer;
	}

	public String getRelease() {
		return release;
	}

	public void setRelease(String release) {
		this.release = release;
	}
}
