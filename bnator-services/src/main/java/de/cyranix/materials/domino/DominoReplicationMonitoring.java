/*
 * Ties one database on a DominoServer to the DominoReplicationTarget records that report its
 * replication; the targets set stays null until setTargets is called.
 */
package de.cyranix.materials.domino;

import java.util.Set;

public class DominoReplicationMonitoring {
  private int id;
  private DominoServer server;
  private String database;
  private Set<DominoReplicationTarget> targets;

  public DominoServer getServer() {
    return server;
  }

  public void setServer(DominoServer server) {
    this.server = server;
  }

  public String getDatabase() {
    return database;
  }

  public void setDatabase(String database) {
    this.database = database;
  }

  public Set<DominoReplicationTarget> getTargets() {
    return targets;
  }

  public void setTargets(Set<DominoReplicationTarget> targets) {
    this.targets = targets;
  }

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}
}
