package de.cyranix.materials.iqsuite;

/**
 * A licensed module of an iQ.Suite server with its number of licenses.
 */
public class IQSuiteModule {
	private String name;
	private Integer licenses;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Integer getLicenses() {
		return licenses;
	}

	public void setLicenses(Integer licenses) {
		this.licenses = licenses;
	}
}
