/*
 * Holds one host's daily minimum, maximum and average message flow with a day stamp, as plain
 * fields behind getters and setters with no checks or derived values.
 */
package de.cyranix.db.materials;

import java.util.GregorianCalendar;

public class DailyMessageFlowDBBean {
    /**
     * id and hostId are boxed and null until set, while the three flow values start at 0, so an
     * unset flow reads as zero rather than as missing.
     */
    private Long id;
    private Long hostId;
    private GregorianCalendar dayStamp;
    private long maxMessageFlow;
    private long minMessageFlow;
    private long avgMessageFlow;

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
    public long getAvgMessageFlow() {
        return avgMessageFlow;
    }
    public void setAvgMessageFlow(long avgMessageFlow) {
        this.avgMessageFlow = avgMessageFlow;
    }
    public long getMaxMessageFlow() {
        return maxMessageFlow;
    }
    public void setMaxMessageFlow(long maxMessageFlow) {
        this.maxMessageFlow = maxMessageFlow;
    }
    public long getMinMessageFlow() {
        return minMessageFlow;
    }
    public void setMinMessageFlow(long minMessageFlow) {
        this.minMessageFlow = minMessageFlow;
    }
}
