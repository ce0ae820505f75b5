/*
 * Plain bean holding one archived snapshot of statistics for a BES server under a given BES SQL
 * server, stamped with the time it was inserted. It stores five message counters and three user
 * counts. It does not extend Persistable and keeps its own Long id. It refers to the servers by id
 * values only, not by object references.
 */
package de.cyranix.materials.bes;

import java.util.Calendar;

public class ArchivedBESServerStatsDBBean {
    
    /**
     * Stays null until it is assigned through setId.
     */
    private Long id;
    private Long besServerId;
    private Long besSqlServerId;
    /**
     * The setter stores the Calendar reference it is given, so later changes the caller makes to
     * that object show up here.
     */
    private Calendar insertTime;
    
    /**
     * Each message counter starts at 0, so a counter that was never set reads as zero rather than
     * as absent.
     */
    private long msgsForwarded = 0;
    private long msgsSent = 0;
    private long msgsExpired = 0;
    private long msgsFiltered = 0;
    private long msgsFailed = 0;
    
    /**
     * The user counts also default to 0.
     */
    private int userCount = 0;
    private int pendingUsers = 0;
    private int withoutPINUsers = 0;
    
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
    
    public Long getId() {
        return id;
    }
    
    public void setId(Long id) {
        this.id = id;
    }
    
    public Calendar getInsertTime() {
        return insertTime;
    }
    
    public void setInsertTime(Calendar insertTime) {
        this.insertTime = insertTime;
    }
    
    public long getMsgsExpired() {
        return msgsExpired;
    }
    
    public void setMsgsExpired(long msgsExpired) {
        this.msgsExpired = msgsExpired;
    }
    
    public long getMsgsFailed() {
        return msgsFailed;
    }
    
    public void setMsgsFailed(long msgsFailed) {
        this.msgsFailed = msgsFailed;
    }
    
    public long getMsgsFiltered() {
        return msgsFiltered;
    }
    
    public void setMsgsFiltered(long msgsFiltered) {
        this.msgsFiltered = msgsFiltered;
    }
    
    public long getMsgsForwarded() {
        return msgsForwarded;
    }
    
    public void setMsgsForwarded(long msgsForwarded) {
        this.msgsForwarded = msgsForwarded;
    }
    
    public long getMsgsSent() {
        return msgsSent;
    }
    
    public void setMsgsSent(long msgsSent) {
        this.msgsSent = msgsSent;
    }
    
    public int getPendingUsers() {
        return pendingUsers;
    }
    
    public void setPendingUsers(int pendingUsers) {
        this.pendingUsers = pendingUsers;
    }
    
    public int getUserCount() {
        return userCount;
    }
    
    public void setUserCount(int userCount) {
        this.userCount = userCount;
    }
    
    public int getWithoutPINUsers() {
        return withoutPINUsers;
    }
    
    public void setWithoutPINUsers(int withoutPINUsers) {
        this.withoutPINUsers = withoutPINUsers;
    }
    
}
