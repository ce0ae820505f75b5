/*
 * Carries the release notes version and link that ReleaseNotesCommand reads from the license and
 * update service and passes to releasenotes.jsp.
 */
package de.cyranix.web.modules.update;

public class ReleaseNotesBean {

	private String version;
	private String releaseNotesLink;

	public String getReleaseNotesLink() {
		return releaseNotesLink;
	}

	public void setReleaseNotesLink(String releaseNotesLink) {
		this.releaseNotesLink = releaseNotesLink;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

}
