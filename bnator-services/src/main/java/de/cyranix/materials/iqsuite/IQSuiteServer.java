/*
 * Server record holding a customer, a release, an install path, a config-parsing flag and a map of
 * modules keyed by string. Every field is a plain get/set pair with no checks, except for the
 * flag's null handling.
 */
package de.cyranix.materials.iqsuite;

import de.cyranix.materials.Server;

import java.util.Map;

public class IQSuiteServer extends Server<Integer, IQSuitePermissions> {

	private static final long serialVersionUID = 932289791611169456L;
	private String customer;
	private String release;
	private Map<String,IQSuiteModule> modules;
	private boolean configParsingEnabled;
	private String installPath;
	
	public Map<String,IQSuiteModule> getModules(){
		return modules;
	}
	
	public void setModules(Map<String,IQSuiteModule> modules){
		this.modules = modules;
	}
	
	public String getCustomer(){
		return customer;
	}
	
	public void setCustomer(String customer){
		this.customer = customer;
	}
	
	/**
	 * @return the release
	 */
	public String getRelease() {
		return release;
	}

	/**
	 * @param release the release to set
	 */
	public void setRelease(String release) {
		this.release = release;
	}
	
	/**
	 * Requires the modules map to have been set; with a null map this call throws
	 * NullPointerException instead of returning 0.
	 */
	public int getNumberOfModules(){
		return modules.size();
	}
	
	public boolean isConfigParsingEnabled(){
		return configParsingEnabled;
	}
	
	/**
	 * Takes a Boolean so that a null input becomes false instead of failing on unboxing.
	 */
	public void setConfigParsingEnabled(Boolean configParserEnabled){
		this.configParsingEnabled = configParserEnabled!=null?configParserEnabled:false;
	}

	/**
	 * @return the installPath
	 */
	public String getInstallPath() {
		return installPath;
	}

	/**
	 * @param installPath the installPath to set
	 */
	public void setInstallPath(String installPath) {
		this.installPath = installPath;
	}

}
