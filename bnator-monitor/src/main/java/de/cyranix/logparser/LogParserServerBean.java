/*
 * Mutable holder for a server's two ids and a map of per-user beans keyed by string; callers read
 * and change the map directly through its getter.
 */
package de.cyranix.logparser;

import java.util.HashMap;

public class LogParserServerBean
{
	private Long besServerId;
	private Long besSqlServerId;
	private HashMap<String, LogParserUserBean> besUsers;
	
	public LogParserServerBean(Long besServerId, Long besSqlServerId)
	{
		this.besServerId = besServerId;
		this.besSqlServerId = besSqlServerId;
		// The map starts empty, so getBesUsers returns non-null until setBesUsers replaces it.
		this.besUsers = new HashMap<String, LogParserUserBean>();
	}

	public Long getBesServerId() {
		return besServerId;
	}

	public void setBesServerId(Long besServerId) {
		this.besServerId = besServerId;
	}

	public Long getBesSqlServerId() {
		return besSqlServerId;
	}

	public void setBesSqlServerId(Long besSqlServerId) {
		this.besSqlServerId = besSqlServerId;
	}

	public HashMap<String, LogParserUserBean> getBesUsers() {
		return besUsers;
	}

	public void setBesUsers(HashMap<String, LogParserUserBean> besUsers) {
		this.besUsers = besUsers;
	}

}
