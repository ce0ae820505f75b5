/*
 * Value key whose equality covers all three fields, so it can serve as a map or set key.
 */
package de.cyranix.db.materials.identifier;

import java.io.Serializable;

/**
 * Identifies a BES SQL server together with the host it runs on.
 */
public class BESSqlServerIdentifier implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Has no getter; it is read only by equals and hashCode.
	 */
	private Long hostId;
	private String hostname;
	private Long besSqlServerId;

	public BESSqlServerIdentifier(Long hostId, String hostname, Long besSqlServerId) {
		this.hostId = hostId;
		this.hostname = hostname;
		this.besSqlServerId = besSqlServerId;
	}

	public String getHostname() {
		return hostname;
	}
	public Long getBesSqlServerId() {
		return besSqlServerId;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof BESSqlServerIdentifier)) {
			return false;
		}
		BESSqlServerIdentifier other = (BESSqlServerIdentifier) obj;
		// Each field is compared null-safely: two nulls match, a null and a value do not.
		return (hostId == null ? other.hostId == null : hostId.equals(other.hostId))
				&& (hostname == null ? other.hostname == null : hostname.equals(other.hostname))
				&& (besSqlServerId == null ? other.besSqlServerId == null : besSqlServerId.equals(other.besSqlServerId));
	}

	@Override
	public int hashCode() {
		// Folds the fields in order with factor 31: hostId 1, hostname null and besSqlServerId 2
		// give 1, then 31, then 963.
		int result = hostId == null ? 0 : hostId.hashCode();
		result = 31 * result + (hostname == null ? 0 : hostname.hashCode());
		return 31 * result + (besSqlServerId == null ? 0 : besSqlServerId.hashCode());
	}
}
