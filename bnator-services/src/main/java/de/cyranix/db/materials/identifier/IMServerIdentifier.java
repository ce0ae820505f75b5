package de.cyranix.db.materials.identifier;

import java.io.Serializable;

/**
 * Identifies an IM server by its id, its BES server and its BES SQL server. The host id and host
 * name are carried along but take no part in equals and hashCode, so a key built without them
 * finds the same entry.
 */
public class IMServerIdentifier implements Serializable {
	private static final long serialVersionUID = 1L;

	private Long hostId;
	private String host;
	private Long id;
	private Long besServerId;
	private Long besSqlServerId;

	public IMServerIdentifier(Long hostId, String host, Long id, Long besServerId, Long besSqlServerId) {
		this.hostId = hostId;
		this.host = host;
		this.id = id;
		this.besServerId = besServerId;
		this.besSqlServerId = besSqlServerId;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof IMServerIdentifier)) {
			return false;
		}
		IMServerIdentifier other = (IMServerIdentifier) obj;
		return (id == null ? other.id == null : id.equals(other.id))
				&& (besServerId == null ? other.besServerId == null : besServerId.equals(other.besServerId))
				&& (besSqlServerId == null ? other.besSqlServerId == null : besSqlServerId.equals(other.besSqlServerId));
	}

	@Override
	public int hashCode() {
		int result = id == null ? 0 : id.hashCode();
		result = 31 * result + (besServerId == null ? 0 : besServerId.hashCode());
		return 31 * result + (besSqlServerId == null ? 0 : besSqlServerId.hashCode());
	}
}
