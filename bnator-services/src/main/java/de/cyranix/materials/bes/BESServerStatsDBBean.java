package de.cyranix.materials.bes;

import java.util.Date;

/**
 * One row of message counters for a BES server. The server is identified by besServerId together
 * with besSqlServerId, the same pair that forms BESServerDBBean.Id. The row's own id and
 * insertTime are separate from that pair, so one server can have many rows over time.
 */
public class BESServerStatsDBBean {
	private Long id;
	private Long besServerId;
	private Long besSqlServerId;
    private Date insertTime;
    private long msgsForwarded;
    private long msgsSent;
    private long msgsPending;
    private long msgsExpired;
    private long msgsFiltered;
    private long msgsFailed;

    /**
     * The counters start at zero. The id, server keys and insert time stay null until they are
     * set.
     */
    public BESServerStatsDBBean() {
        msgsForwarded = 0;
        msgsSent = 0;
        msgsPending = 0;
        msgsExpired = 0;
        msgsFiltered = 0;
        msgsFailed = 0;
    }
    
	/**
	 * @return the besServerId
	 */
	public Long getBesServerId() {
		return besServerId;
	}

	/**
	 * @param besServerId
	 *            the besServerId to set
	 */
	public void setBesServerId(Long besServerId) {
		this.besServerId = besServerId;
	}

	/**
	 * @return the besSqlServerId
	 */
	public Long getBesSqlServerId() {
		return besSqlServerId;
	}

	/**
	 * @param besSqlServerId
	 *            the besSqlServerId to set
	 */
	public void setBesSqlServerId(Long besSqlServerId) {
		this.besSqlServerId = besSqlServerId;
	}

	/**
     * @return the id
     */
    public Long getId() {    
        return id;
    }

    /**
     * @param id the id to set
     */
    public void setId(Long id) {
        this.id = id;
    }

    /**
     * @return the insertTime
     */
    public Date getInsertTime() {
        return insertTime;
    }
    
    /**
     * @param insertTime the insertTime to set
     */
    public void setInsertTime(Date insertTime) {
        // Stored as given. The Date is not copied, so later changes to the passed object show here
        // too.
        this.insertTime = insertTime;
    }

    /**
     * @return the msgsExpired
     */
    public long getMsgsExpired() {
        return msgsExpired;
    }

    /**
     * @param msgsExpired the msgsExpired to set
     */
    public void setMsgsExpired(long msgsExpired) {
        this.msgsExpired = msgsExpired;
    }

    /**
     * @return the msgsFailed
     */
    public long getMsgsFailed() {
        return msgsFailed;
    }

    /**
     * @param msgsFailed the msgsFailed to set
     */
    public void setMsgsFailed(long msgsFailed) {
        this.msgsFailed = msgsFailed;
    }

    /**
     * @return the msgsFiltered
     */
    public long getMsgsFiltered() {
        return msgsFiltered;
    }

    /**
     * @param msgsFiltered the msgsFiltered to set
     */
    public void setMsgsFiltered(long msgsFiltered) {
        this.msgsFiltered = msgsFiltered;
    }

    /**
     * @return the msgsForwarded
     */
    public long getMsgsForwarded() {
        return msgsForwarded;
    }

    /**
     * @param msgsForwarded the msgsForwarded to set
     */
    public void setMsgsForwarded(long msgsForwarded) {
        this.msgsForwarded = msgsForwarded;
    }

    /**
     * @return the msgsPending
     */
    public long getMsgsPending() {
        return msgsPending;
    }

    /**
     * @param msgsPending the msgsPending to set
     */
    public void setMsgsPending(long msgsPending) {
        this.msgsPending = msgsPending;
    }

    /**
     * @return the msgsSent
     */
    public long getMsgsSent() {
        return msgsSent;
    }

    /**
     * @param msgsSent the msgsSent to set
     */
    public void setMsgsSent(long msgsSent) {
        this.msgsSent = msgsSent;
    }
}
