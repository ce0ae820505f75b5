/*
 * Plain holder for one service book row, filled through setters and read back unchanged.
 */
package de.cyranix.db.materials;

/**
 * A service book on a user's device (table servicebooks).
 */
public class ServiceBook {
	private Long id;
	/**
	 * User and SQL server are held as ids only.
	 */
	private Long besUserId;
	private Long besSqlServerId;
	private String name;
	/**
	 * Both text fields are stored exactly as given, with no check on null.
	 */
	private String t3;
	private String t4;
	/**
	 * An int, so it reads 0 until set, while the Long ids start as null.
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
	public String getT3() {
		return t3;
	}
	public void setT3(String t3) {
		this.t3 = t3;
	}
	public String getT4() {
		return t4;
	}
	public void setT4(String t4) {
		this.t4 = t4;
	}
	public int getGuid() {
		return guid;
	}
	public void setGuid(int guid) {
		this.guid = guid;
	}
}
