package de.cyranix.materials.bes;

import java.util.Date;

/**
 * This class represents data per BlackBerry user
 */
public class BESUserStatsDBBean {
    /**
     * surrogate primary key
     */
    private Long                            id;

    /**
     * the BlackBerry user this entry is referring to
     */
    private BESUserDBBean                   besUser;

    /**
     * foreign key for BlackBerry user
     */
    private Long                            besUserId;

    /**
     * foreign key for BlackBerry SQL Server
     */
    private Long                            besSqlServerId;

    /**
     * time this entry was inserted into the database
     */
    private Date                            insertTime;

    /**
     * 0 by default
     */
    private long                            msgsForwarded        = 0;

    /**
     * 0 by default
     */
    private long                            msgsSent             = 0;

    /**
     * 0 by default
     */
    private long                            msgsExpired          = 0;

    /**
     * 0 by default
     */
    private long                            msgsFiltered         = 0;

    /**
     * 0 by default
     */
    private long                            msgsFailed           = 0;

    /**
     * 0 by default
     */
    private long                            CICALTO              = 0;

    /**
     * 0 by default
     */
    private long                            CICALFROM            = 0;

    /**
     * 0 by default
     */
    private long                            CMIMETO              = 0;

    /**
     * 0 by default
     */
    private long                            CMIMEFROM            = 0;

    /**
     * 0 by default
     */
    private long                            MDSTO                = 0;

    /**
     * 0 by default
     */
    private long                            MDSFROM              = 0;

    /**
     * 0 by default
     */
    private long                            OTASYNCTO            = 0;

    /**
     * 0 by default
     */
    private long                            OTASYNCFROM          = 0;

    /**
     * 0 by default
     */
    private long                            MISCTO               = 0;

    /**
     * 0 by default
     */
    private long                            MISCFROM             = 0;

    /**
     * 0 by default
     */
    private long                            blacklistViolations  = 0;

    /**
     * @return the besUser
     */
    public BESUserDBBean getBesUser() {
        // May be null when only the foreign key in besUserId has been set. Nothing in this class
        // keeps besUser and besUserId consistent with each other.
        return besUser;
    }

    /**
     * @param besUser the besUser to set
     */
    public void setBesUser(final BESUserDBBean besUser) {
        this.besUser = besUser;
    }


    /**
     * @return besUserId
     */
    public Long getBesUserId() {
        return besUserId;
    }

    /**
     * @param besUserId besUserId to set
     */
    public void setBesUserId(final Long besUserId) {
        // This is independent of the besUser reference. Setting one of them does not update the
        // other.
        this.besUserId = besUserId;
    }

    /**
     * @return besSqlServerId
     */
    public Long getBesSqlServerId() {
        return besSqlServerId;
    }

    /**
     * @param besSqlServerId besSqlServerId to set
     */
    public void setBesSqlServerId(final Long besSqlServerId) {
        this.besSqlServerId = besSqlServerId;
    }
    
    /**
     * Returns the CICALFROM.
     * 
     * @return long
     */
    public long getCICALFROM() {
        return CICALFROM;
    }

    /**
     * Sets CICALFROM.
     * 
     * @param CICALFROM
     *            The CICALFROM to set
     */
    public void setCICALFROM(final long CICALFROM) {
        this.CICALFROM = CICALFROM;
    }

    /**
     * Returns the CICALTO.
     * 
     * @return long
     */
    public long getCICALTO() {
        return CICALTO;
    }

    /**
     * Sets CICALTO.
     * 
     * @param CICALTO
     *            The CICALTO to set
     */
    public void setCICALTO(final long CICALTO) {
        this.CICALTO = CICALTO;
    }

    /**
     * Returns the CMIMEFROM.
     * 
     * @return long
     */
    public long getCMIMEFROM() {
        return CMIMEFROM;
    }

    /**
     * Sets CMIMEFROM.
     * 
     * @param CMIMEFROM
     *            The CMIMEFROM to set
     */
    public void setCMIMEFROM(final long CMIMEFROM) {
        this.CMIMEFROM = CMIMEFROM;
    }

    /**
     * Returns the CMIMETO.
     * 
     * @return long
     */
    public long getCMIMETO() {
        return CMIMETO;
    }

    /**
     * Sets CMIMETO.
     * 
     * @param CMIMETO
     *            The CMIMETO to set
     */
    public void setCMIMETO(final long CMIMETO) {
        this.CMIMETO = CMIMETO;
    }

    /**
     * Returns the id.
     * 
     * @return Long
     */
    public Long getId() {
        return id;
    }

    /**
     * Sets id.
     * 
     * @param id
     *            The id to set
     */
    public void setId(final Long id) {
        this.id = id;
    }

    /**
     * Returns the insertTime.
     * 
     * @return Date
     */
    public Date getInsertTime() {
        return insertTime;
    }

    /**
     * Sets insertTime.
     * 
     * @param insertTime
     *            The insertTime to set
     */
    public void setInsertTime(final Date insertTime) {
        this.insertTime = insertTime;
    }

    /**
     * Returns the MDSFROM.
     * 
     * @return long
     */
    public long getMDSFROM() {
        return MDSFROM;
    }

    /**
     * Sets MDSFROM.
     * 
     * @param MDSFROM
     *            The MDSFROM to set
     */
    public void setMDSFROM(final long MDSFROM) {
        this.MDSFROM = MDSFROM;
    }

    /**
     * Returns the MDSTO.
     * 
     * @return long
     */
    public long getMDSTO() {
        return MDSTO;
    }

    /**
     * Sets MDSTO.
     * 
     * @param MDSTO
     *            The MDSTO to set
     */
    public void setMDSTO(final long MDSTO) {
        this.MDSTO = MDSTO;
    }

    /**
     * Returns the MISCFROM.
     * 
     * @return long
     */
    public long getMISCFROM() {
        return MISCFROM;
    }

    /**
     * Sets MISCFROM.
     * 
     * @param MISCFROM
     *            The MISCFROM to set
     */
    public void setMISCFROM(final long MISCFROM) {
        this.MISCFROM = MISCFROM;
    }

    /**
     * Returns the MISCTO.
     * 
     * @return long
     */
    public long getMISCTO() {
        return MISCTO;
    }

    /**
     * Sets MISCTO.
     * 
     * @param MISCTO
     *            The MISCTO to set
     */
    public void setMISCTO(final long MISCTO) {
        this.MISCTO = MISCTO;
    }

    /**
     * Returns the msgsExpired.
     * 
     * @return long
     */
    public long getMsgsExpired() {
        return msgsExpired;
    }

    /**
     * Sets msgsExpired.
     * 
     * @param msgsExpired
     *            The msgsExpired to set
     */
    public void setMsgsExpired(final long msgsExpired) {
        this.msgsExpired = msgsExpired;
    }

    /**
     * Returns the msgsFailed.
     * 
     * @return long
     */
    public long getMsgsFailed() {
        return msgsFailed;
    }

    /**
     * Sets msgsFailed.
     * 
     * @param msgsFailed
     *            The msgsFailed to set
     */
    public void setMsgsFailed(final long msgsFailed) {
        this.msgsFailed = msgsFailed;
    }

    /**
     * Returns the msgsFiltered.
     * 
     * @return long
     */
    public long getMsgsFiltered() {
        return msgsFiltered;
    }

    /**
     * Sets msgsFiltered.
     * 
     * @param msgsFiltered
     *            The msgsFiltered to set
     */
    public void setMsgsFiltered(final long msgsFiltered) {
        this.msgsFiltered = msgsFiltered;
    }

    /**
     * Returns the msgsForwarded.
     * 
     * @return long
     */
    public long getMsgsForwarded() {
        return msgsForwarded;
    }

    /**
     * Sets msgsForwarded.
     * 
     * @param msgsForwarded
     *            The msgsForwarded to set
     */
    public void setMsgsForwarded(final long msgsForwarded) {
        this.msgsForwarded = msgsForwarded;
    }

    /**
     * Returns the msgsSent.
     * 
     * @return long
     */
    public long getMsgsSent() {
        return msgsSent;
    }

    /**
     * Sets msgsSent.
     * 
     * @param msgsSent
     *            The msgsSent to set
     */
    public void setMsgsSent(final long msgsSent) {
        this.msgsSent = msgsSent;
    }

    /**
     * Returns the OTASYNCFROM.
     * 
     * @return long
     */
    public long getOTASYNCFROM() {
        return OTASYNCFROM;
    }

    /**
     * Sets OTASYNCFROM.
     * 
     * @param OTASYNCFROM
     *            The OTASYNCFROM to set
     */
    public void setOTASYNCFROM(final long OTASYNCFROM) {
        this.OTASYNCFROM = OTASYNCFROM;
    }

    /**
     * Returns the OTASYNCTO.
     * 
     * @return long
     */
    public long getOTASYNCTO() {
        return OTASYNCTO;
    }

    /**
     * Sets OTASYNCTO.
     * 
     * @param OTASYNCTO
     *            The OTASYNCTO to set
     */
    public void setOTASYNCTO(final long OTASYNCTO) {
        this.OTASYNCTO = OTASYNCTO;
    }

    /**
     * Returns the sum of the CICAL, CMIME, MDS, OTASYNC and MISC columns
     * 
     * @return long
     */
    public long getSum() {
        // Adds only the ten CICAL, CMIME, MDS, OTASYNC and MISC counters; the msgs* counters and
        // blacklistViolations are left out. With CICALTO 3, CICALFROM 2, MDSTO 5 and all the rest
        // 0, the result is 10. The long addition wraps without error on overflow.
        return CICALFROM + CICALTO + CMIMEFROM + CMIMETO + MDSTO + MDSFROM + OTASYNCFROM + OTASYNCTO + MISCFROM + MISCTO;
    }

    /**
     * @return the blacklistViolations
     */
    public long getBlacklistViolations() {
        return blacklistViolations;
    }

    /**
     * @param blacklistViolations the blacklistViolations to set
     */
    public void setBlacklistViolations(final Long blacklistViolations) {
        // A null argument is stored as 0, so the primitive field never has to hold null and
        // getBlacklistViolations always returns a number. The setter takes a Long while the getter
        // returns a long, and only this counter is null-tolerant.
        this.blacklistViolations = blacklistViolations != null ? blacklistViolations : 0;
    }

    /**
     * Uses String.valueOf(getBesUser()), so the user shows as "null" when besUser is unset. Only
     * besUserId may be populated, and besUserId alone is not shown here.
     */
    @Override
    public String toString() {
        // This string conversion needs the User to be loaded to have a meaningful String:
        return String.valueOf(getBesUser()) + "'s stats (insertTime: " + getInsertTime() + ")";
    }
}
