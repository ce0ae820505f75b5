/*
 * Holds one host's figures for one day: a host reference, a calendar day stamp, and minimum,
 * maximum and average values for committed bytes and for pages per second. Every member is a plain
 * field with a getter and setter, and nothing is computed or checked, so callers fill the bean
 * field by field.
 */
package de.cyranix.db.materials;

import java.util.GregorianCalendar;

public class DailyMemoryUsageDBBean {
    /**
     * Boxed so it stays null until a value is assigned, whereas the primitive long fields below
     * start at 0.
     */
    private Long id;
    private Long hostId;
    /**
     * getDayStamp hands out this same mutable calendar object, not a copy, so a caller that
     * changes it changes the bean too.
     */
    private GregorianCalendar dayStamp;
    /**
     * Nothing enforces min <= avg <= max for either measure; each setter stores whatever it
     * receives.
     */
    private long maxCommitedBytes;
    private long minCommitedBytes;
    private long avgCommitedBytes;
    private long maxPagesPerSecond;
    private long minPagesPerSecond;
    private long avgPagesPerSecond;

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
    public long getAvgCommitedBytes() {
        return avgCommitedBytes;
    }
    public void setAvgCommitedBytes(long avgCommitedBytes) {
        this.avgCommitedBytes = avgCommitedBytes;
    }
    public long getAvgPagesPerSecond() {
        return avgPagesPerSecond;
    }
    public void setAvgPagesPerSecond(long avgPagesPerSecond) {
        this.avgPagesPerSecond = avgPagesPerSecond;
    }
    public long getMaxCommitedBytes() {
        return maxCommitedBytes;
    }
    public void setMaxCommitedBytes(long maxCommitedBytes) {
        this.maxCommitedBytes = maxCommitedBytes;
    }
    public long getMaxPagesPerSecond() {
        return maxPagesPerSecond;
    }
    public void setMaxPagesPerSecond(long maxPagesPerSecond) {
        this.maxPagesPerSecond = maxPagesPerSecond;
    }
    public long getMinCommitedBytes() {
        return minCommitedBytes;
    }
    public void setMinCommitedBytes(long minCommitedBytes) {
        this.minCommitedBytes = minCommitedBytes;
    }
    public long getMinPagesPerSecond() {
        return minPagesPerSecond;
    }
    public void setMinPagesPerSecond(long minPagesPerSecond) {
        this.minPagesPerSecond = minPagesPerSecond;
    }
}
