package de.cyranix.db.materials;

import java.io.Serializable;

/**
 * Identifies a BES server by its id and the id of its BES SQL server; the name is only shown and
 * takes no part in equals and hashCode.
 */
public class ServerIdentifier implements Serializable {
	private static final long serialVersionUID = 1L;

	private Long serverId;
	private Long sqlServerId;
	private String name;

	public ServerIdentifier(Long serverId, Long sqlServerId, String name) {
		this.serverId = serverId;
		this.sqlServerId = sqlServerId;
		this.name = name;
	}

	public Long getServerId() {
		return serverId;
	}
	public Long getSqlServerId() {
		return sqlServerId;
	}
	public String getName() {
		return name;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof ServerIdentifier)) {
			return false;
		}
		ServerIdentifier other = (ServerIdentifier) obj;
		return (serverId == null ? other.serverId == null : serverId.equals(other.serverId))
				&& (sqlServerId == null ? other.sqlServerId == null : sqlServerId.equals(other.sqlServerId));
	}

	@Override
	public int hashCode() {
		return 31 * (serverId == null ? 0 : serverId.hashCode()) + (sqlServerId == null ? 0 : sqlServerId.hashCode());
	}
}
