/*
 * Plain holder for one installed module row: values go in through the setters and come back
 * unchanged, with no checks.
 */
package de.cyranix.db.materials;

/**
 * A software module installed on a user's device (table installedmodules).
 */
public class BBInstalledModule {
	/**
	 * Null until set.
	 */
	private Long id;
	private Long besUserId;
	private Long besSqlServerId;
	/**
	 * Name and version are kept as given text; nothing parses the version.
	 */
	private String name;
	private String version;
	/**
	 * An int, so it reads 0 when never set, while the Long ids read null.
	 */
	private int guid;

	public Long getId() {
		return id;
	}
	public void setId(Long id) {
		this.id = id;
	}
	public Long getBesUserId() {
		return besUserId;
	}
	public void setBesUserId(Long besUserId) {
		this.besUserId = besUserId;
	}
	public Long getBesSqlServerId() {
		return besSqlServerId;
	}
	public void setBesSqlServerId(Long besSqlServerId) {
		this.besSqlServerId = besSqlServerId;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getVersion() {
		return version;
	}
	public void setVersion(String version) {
		this.version = version;
	}
	public int getGuid() {
		return guid;
	}
	public void setGuid(int guid) {
		this.guid = guid;
	}
}
