/*
 * Collects what the navigation page shows: license days and status, four global status picture
 * names, the navigation tree, an updates flag and per-key flags for showing only failed entries.
 * Every field has a plain getter and setter, so callers may fill it in any order.
 */
package de.cyranix.web.modules.navigation;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NavigationBean {
	private int remainingDays;
	private int licenseStatus;
	private String globalBesStatusPic;
	private String globalMailStatusPic;
	private String globalSqlStatusPic;
	private String globalOtherStatusPic;
	/**
	 * Stays null until setNavigationTree is called, so the page must cope with a missing tree.
	 */
	private List<NavigationTreeBean> navigationTree;
	/**
	 * Created empty in the constructor, so getShowOnlyFailed is non-null unless a caller sets
	 * null; an absent key yields null, not false, from Map.get.
	 */
	private Map<String,Boolean> showOnlyFailed;
	/**
	 * Defaults to true, so the page reports updates as available unless a caller clears the flag.
	 */
	private boolean updatesAvailable = true;

	public NavigationBean() {
		showOnlyFailed = new HashMap<String,Boolean>();
	}

	public int getRemainingDays() {
		return remainingDays;
	}

	public void setRemainingDays(int remainingDays) {
		this.remainingDays = remainingDays;
	}

	public int getLicenseStatus() {
		return licenseStatus;
	}

	public void setLicenseStatus(int licenseStatus) {
		this.licenseStatus = licenseStatus;
	}

	public String getGlobalBesStatusPic() {
		return globalBesStatusPic;
	}

	public void setGlobalBesStatusPic(String globalBesStatusPic) {
		this.globalBesStatusPic = globalBesStatusPic;
	}

	public String getGlobalMailStatusPic() {
		return globalMailStatusPic;
	}

	public void setGlobalMailStatusPic(String globalMailStatusPic) {
		this.globalMailStatusPic = globalMailStatusPic;
	}

	public String getGlobalOtherStatusPic() {
		return globalOtherStatusPic;
	}

	public void setGlobalOtherStatusPic(String globalOtherStatusPic) {
		this.globalOtherStatusPic = globalOtherStatusPic;
	}

	public String getGlobalSqlStatusPic() {
		return globalSqlStatusPic;
	}

	public void setGlobalSqlStatusPic(String globalSqlStatusPic) {
		this.globalSqlStatusPic = globalSqlStatusPic;
	}

	public boolean isUpdatesAvailable() {
		return updatesAvailable;
	}

	public void setUpdatesAvailable(boolean updatesAvailable) {
		this.updatesAvailable = updatesAvailable;
	}

	public List<NavigationTreeBean> getNavigationTree() {
		return navigationTree;
	}

	public void setNavigationTree(List<NavigationTreeBean> navigationTree) {
		this.navigationTree = navigationTree;
	}

	public Map<String, Boolean> getShowOnlyFailed() {
		return showOnlyFailed;
	}

	public void setShowOnlyFailed(Map<String, Boolean> showOnlyFailed) {
		this.showOnlyFailed = showOnlyFailed;
	}
}
