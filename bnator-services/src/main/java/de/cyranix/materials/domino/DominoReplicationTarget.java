/*
 * Holds replication figures for one target server within a DominoReplicationMonitoring: the newest
 * replicated and oldest unreplicated document times, replicated and unreplicated document counts,
 * and minimum, average and maximum replication times. The class only stores these values and
 * computes none of them.
 */
package de.cyranix.materials.domino;

import java.util.Date;

public class DominoReplicationTarget {
  private int id;
  /**
   * Back reference to the owning monitoring. Setting it does not add this target to that
   * monitoring's targets set, so both sides must be set.
   */
  private DominoReplicationMonitoring replicationMonitoring;
  private DominoServer server;
  /**
   * Either date may be null when no document falls into that group.
   */
  private Date newestReplicatedDocumentTime;
  private Date oldestNotReplicatedDocumentTime;
  /**
   * Both counts default to 0 until set, so an unset target reads as zero documents in each group.
   */
  private int documentsReplicated;
  private int documentsNotReplicated;
  /**
   * Stored as given; these three values are not checked against each other, so min <= avg <= max
   * is not enforced.
   */
  private long replicationTimeMin;
  private long replicationTimeAvg;
  private long replicationTimeMax;

  public DominoReplicationMonitoring getReplicationMonitoring() {
    return replicationMonitoring;
  }

  public void setReplicationMonitoring(
      DominoReplicationMonitoring replicationMonitoring) {
    this.replicationMonitoring = replicationMonitoring;
  }

  public DominoServer getServer() {
    return server;
  }

  public void setServer(DominoServer server) {
    this.server = server;
  }

  public long getReplicationTimeMin() {
    return replicationTimeMin;
  }

  public void setReplicationTimeMin(long replicationTimeMin) {
    this.replicationTimeMin = replicationTimeMin;
  }

  public long getReplicationTimeAvg() {
    return replicationTimeAvg;
  }

  public void setReplicationTimeAvg(long replicationTimeAvg) {
    this.replicationTimeAvg = replicationTimeAvg;
  }

  public long getReplicationTimeMax() {
    return replicationTimeMax;
  }

  public void setReplicationTimeMax(long replicationTimeMax) {
    this.replicationTimeMax = replicationTimeMax;
  }

  public int getDocumentsReplicated() {
    return documentsReplicated;
  }

  public void setDocumentsReplicated(int documentsReplicated) {
    this.documentsReplicated = documentsReplicated;
  }

  public int getDocumentsNotReplicated() {
    return documentsNotReplicated;
  }

  public void setDocumentsNotReplicated(int documentsNotReplicated) {
    this.documentsNotReplicated = documentsNotReplicated;
  }

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public Date getNewestReplicatedDocumentTime() {
		return newestReplicatedDocumentTime;
	}

	public void setNewestReplicatedDocumentTime(Date newestReplicatedDocumentTime) {
		this.newestReplicatedDocumentTime = newestReplicatedDocumentTime;
	}

	public Date getOldestNotReplicatedDocumentTime() {
		return oldestNotReplicatedDocumentTime;
	}

	public void setOldestNotReplicatedDocumentTime(
			Date oldestNotReplicatedDocumentTime) {
		this.oldestNotReplicatedDocumentTime = oldestNotReplicatedDocumentTime;
	}
}
