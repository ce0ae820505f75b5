/*
 * Holds one host's daily minimum, maximum and average process time plus a day stamp, each a plain
 * field with a getter and setter; nothing is validated or computed.
 */
package de.cyranix.db.materials;

import java.util.GregorianCalendar;

public class DailyProcessTimeUsageDBBean {
    private Long id;
    private Long hostId;
    /**
     * getDayStamp returns this calendar object itself, not a copy, so edits through the returned
     * reference alter the stored day.
     */
    private GregorianCalendar dayStamp;
    /**
     * This class keeps no ordering between the min, avg and max values.
     */
    private long maxProcessTime;
    private long minProcessTime;
    private long avgProcessTime;
    
    public Long getHostId() {
        return hostId;
    }
    public void setHostId(Long hostId) {
        this.hostId = hostId;
    }
    public Long getId() {
        return id;
    }
    public void setId(Long id) {
        this.id = id;
    }
    public GregorianCalendar getDayStamp() {
        return dayStamp;
    }
    public void setDayStamp(GregorianCalendar dayStamp) {
        this.dayStamp = dayStamp;
    }
    public long getAvgProcessTime() {
        return avgProcessTime;
    }
    public void setAvgProcessTime(long avgProcessTime) {
        this.avgProcessTime = avgProcessTime;
    }
    public long getMaxProcessTime() {
        return maxProcessTime;
    }
    public void setMaxProcessTime(long maxProcessTime) {
        this.maxProcessTime = maxProcessTime;
    }
    public long getMinProcessTime() {
        return minProcessTime;
    }
    public void setMinProcessTime(long minProcessTime) {
        this.minProcessTime = minProcessTime;
    }
    
}
