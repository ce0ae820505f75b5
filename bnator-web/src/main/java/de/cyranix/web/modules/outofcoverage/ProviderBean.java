/*
 * One provider's row in the out of coverage report: total users, users out of coverage, their
 * percentage and a status picture name.
 */
package de.cyranix.web.modules.outofcoverage;

public class ProviderBean {

	private int userCount;
	private int usersOutOfCoverage;
	private float percent;
	private String providerName;
	/**
	 * Starts as green.png; the servlet switches it to red.png only when both thresholds are
	 * reached, and nothing in the report resets it.
	 */
	private String statusPic = "green.png";
	public String getProviderName() {
		return providerName;
	}
	public void setProviderName(String providerName) {
		this.providerName = providerName;
	}
	public int getUserCount() {
		return userCount;
	}
	public void setUserCount(int userCount) {
		this.userCount = userCount;
	}
	public int getUsersOutOfCoverage() {
		return usersOutOfCoverage;
	}
	public void setUsersOutOfCoverage(int usersOutOfCoverage) {
		this.usersOutOfCoverage = usersOutOfCoverage;
	}
	public String getStatusPic() {
		return statusPic;
	}
	public void setStatusPic(String statusPic) {
		this.statusPic = statusPic;
	}
	public float getPercent() {
		return percent;
	}
	public void setPercent(float percent) {
		this.percent = percent;
	}

}
