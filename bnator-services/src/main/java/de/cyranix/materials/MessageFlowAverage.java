/*
 * Holds the total runtime seconds and number of runs for one hour bucket, and derives their
 * average.
 */
package de.cyranix.materials;

public class MessageFlowAverage {

    private int hourTime;

    private long runtimeSeconds;

    private long runtimeCount;

    public MessageFlowAverage(int hourTime, long runtimeSeconds,
            long runtimeCount) {
        this.hourTime = hourTime;
        this.runtimeSeconds = runtimeSeconds;
        this.runtimeCount = runtimeCount;
    }

    public int getHourTime() {
        return hourTime;
    }

    public void setHourTime(int hourTime) {
        this.hourTime = hourTime;
    }

    public long getRuntimeSeconds() {
        return runtimeSeconds;
    }

    public void setRuntimeSeconds(long runtimeSeconds) {
        this.runtimeSeconds = runtimeSeconds;
    }

    public long getRuntimeCount() {
        return runtimeCount;
    }

    public void setRuntimeCount(long runtimeCount) {
        this.runtimeCount = runtimeCount;
    }

    /**
     * Integer division truncates, so 125 seconds over 2 runs gives 62. A count of 0 or less
     * returns 0 instead of dividing.
     */
    public long getAverageRuntime() {
        if (getRuntimeCount() > 0) {
            return getRuntimeSeconds() / getRuntimeCount();
        } else {
            return 0;
        }
    }
}
