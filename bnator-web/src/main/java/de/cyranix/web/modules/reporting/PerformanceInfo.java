/*
 * Holds performance figures for one host. For each of five metrics (bytes per second, committed
 * bytes, pages per second, process time and message flow) it keeps a maximum, minimum and average
 * per month and for the whole year. Monthly values live in 12-slot arrays created in the
 * constructor and are read and written through accessors that take a month from 1 to 12 and use
 * slot month - 1. Yearly values are plain fields. No value is computed here; callers fill the
 * holder and read it back.
 */
package de.cyranix.web.modules.reporting;

public class PerformanceInfo {
    /**
     * Boxed Long, so it may hold null; stored exactly as passed to the constructor or setter.
     */
    private Long hostId;

    /**
     * Slot 0 holds month 1 and slot 11 holds month 12, the same layout as every monthly array in
     * this class.
     */
    private long[] bytesPerSecondMaxMonth;
    private long[] bytesPerSecondMinMonth;
    /**
     * Averages are floats for four of the metrics; the message flow arrays and fields below store
     * averages as long, so they hold whole numbers only.
     */
    private float[] bytesPerSecondAvgMonth;

    private long bytesPerSecondMaxYear;
    private long bytesPerSecondMinYear;
    private float bytesPerSecondAvgYear;

    private long[] commitedBytesMaxMonth;
    private long[] commitedBytesMinMonth;
    private float[] commitedBytesAvgMonth;

    private long commitedBytesMaxYear;
    private long commitedBytesMinYear;
    private float commitedBytesAvgYear;

    private long[] pagesPerSecondMaxMonth;
    private long[] pagesPerSecondMinMonth;
    private float[] pagesPerSecondAvgMonth;

    private long pagesPerSecondMaxYear;
    private long pagesPerSecondMinYear;
    private float pagesPerSecondAvgYear;

    private long[] processTimeMaxMonth;
    private long[] processTimeMinMonth;
    private float[] processTimeAvgMonth;

    private long processTimeMaxYear;
    private long processTimeMinYear;
    private float processTimeAvgYear;

    private long[] messageFlowMaxMonth;
    private long[] messageFlowMinMonth;
    private long[] messageFlowAvgMonth;

    private long messageFlowMaxYear;
    private long messageFlowMinYear;
    private long messageFlowAvgYear;

    /**
     * All fifteen monthly arrays are allocated with 12 slots each, and Java zero-fills them. A
     * getter for a month that was never set therefore returns 0, and yearly fields likewise read 0
     * until set.
     */
    public PerformanceInfo(Long hostId) {

        this.hostId = hostId;

        bytesPerSecondMaxMonth = new long[12];
        bytesPerSecondMinMonth = new long[12];
        bytesPerSecondAvgMonth = new float[12];

        commitedBytesMaxMonth = new long[12];
        commitedBytesMinMonth = new long[12];
        commitedBytesAvgMonth = new float[12];

        pagesPerSecondMaxMonth = new long[12];
        pagesPerSecondMinMonth = new long[12];
        pagesPerSecondAvgMonth = new float[12];

        processTimeMaxMonth = new long[12];
        processTimeMinMonth = new long[12];
        processTimeAvgMonth = new float[12];

        messageFlowMaxMonth = new long[12];
        messageFlowMinMonth = new long[12];
        messageFlowAvgMonth = new long[12];

    }

    public Long getHostId() {
        return hostId;
    }

    public void setHostId(Long hostId) {
        this.hostId = hostId;
    }

    /**
     * The month is 1-based, so month 3 writes slot 2. Any month outside 1 to 12 throws
     * ArrayIndexOutOfBoundsException, as in every monthly accessor here.
     */
    public void setMessageFlowAvgMonth(int month, long messageFlowAvgMonth) {
        this.messageFlowAvgMonth[month - 1] = messageFlowAvgMonth;
    }

    /**
     * Returns the whole-number average stored for that month; there is no float variant for
     * message flow.
     */
    public long getMessageFlowAvgMonth(int month) {
        return this.messageFlowAvgMonth[month - 1];
    }

    public void setMessageFlowMinMonth(int month, long messageFlowMinMonth) {
        this.messageFlowMinMonth[month - 1] = messageFlowMinMonth;
    }

    /**
     * The long slot is widened to float on return, which keeps values exact only up to 2^24
     * (16,777,216). The monthly min and max getters for process time, committed bytes and pages
     * per second do the same.
     */
    public float getMessageFlowMinMonth(int month) {
        return this.messageFlowMinMonth[month - 1];
    }

    public void setMessageFlowMaxMonth(int month, long messageFlowMaxMonth) {
        this.messageFlowMaxMonth[month - 1] = messageFlowMaxMonth;
    }

    public float getMessageFlowMaxMonth(int month) {
        return this.messageFlowMaxMonth[month - 1];
    }

    /**
     * Process time averages are stored as float, while its monthly min and max are stored as long.
     */
    public void setProcessTimeAvgMonth(int month, float processTimeAvgMonth) {
        this.processTimeAvgMonth[month - 1] = processTimeAvgMonth;
    }

    public float getProcessTimeAvgMonth(int month) {
        return this.processTimeAvgMonth[month - 1];
    }

    public void setProcessTimeMinMonth(int month, long processTimeMinMonth) {
        this.processTimeMinMonth[month - 1] = processTimeMinMonth;
    }

    /**
     * For example, a stored 20,000,001 comes back as 2.0E7 because float cannot hold it exactly.
     */
    public float getProcessTimeMinMonth(int month) {
        return this.processTimeMinMonth[month - 1];
    }

    public void setProcessTimeMaxMonth(int month, long processTimeMaxMonth) {
        this.processTimeMaxMonth[month - 1] = processTimeMaxMonth;
    }

    public float getProcessTimeMaxMonth(int month) {
        return this.processTimeMaxMonth[month - 1];
    }

    public void setCommitedBytesMaxMonth(int month, long commitedBytesMaxMonth) {
        this.commitedBytesMaxMonth[month - 1] = commitedBytesMaxMonth;
    }

    public float getCommitedBytesMaxMonth(int month) {
        return this.commitedBytesMaxMonth[month - 1];
    }

    public void setCommitedBytesMinMonth(int month, long commitedBytesMinMonth) {
        this.commitedBytesMinMonth[month - 1] = commitedBytesMinMonth;
    }

    public float getCommitedBytesMinMonth(int month) {
        return this.commitedBytesMinMonth[month - 1];
    }

    /**
     * The average setter takes a float while the min and max setters for the same metric take
     * long.
     */
    public void setCommitedBytesAvgMonth(int month, float commitedBytesAvgMonth) {
        this.commitedBytesAvgMonth[month - 1] = commitedBytesAvgMonth;
    }

    public float getCommitedBytesAvgMonth(int month) {
        return this.commitedBytesAvgMonth[month - 1];
    }

    public void setPagesPerSecondMaxMonth(int month, long pagesPerSecondMaxMonth) {
        this.pagesPerSecondMaxMonth[month - 1] = pagesPerSecondMaxMonth;
    }

    public float getPagesPerSecondMaxMonth(int month) {
        return this.pagesPerSecondMaxMonth[month - 1];
    }

    public void setPagesPerSecondMinMonth(int month, long pagesPerSecondMinMonth) {
        this.pagesPerSecondMinMonth[month - 1] = pagesPerSecondMinMonth;
    }

    public float getPagesPerSecondMinMonth(int month) {
        return this.pagesPerSecondMinMonth[month - 1];
    }

    /**
     * Stored as float with no rounding.
     */
    public void setPagesPerSecondAvgMonth(int month, float pagesPerSecondAvgMonth) {
        this.pagesPerSecondAvgMonth[month - 1] = pagesPerSecondAvgMonth;
    }

    public float getPagesPerSecondAvgMonth(int month) {
        return this.pagesPerSecondAvgMonth[month - 1];
    }

    public void setBytesPerSecondAvgMonth(int month, float bytesPerSecondAvgMonth) {
        this.bytesPerSecondAvgMonth[month - 1] = bytesPerSecondAvgMonth;
    }

    public float getBytesPerSecondAvgMonth(int month) {
        return this.bytesPerSecondAvgMonth[month - 1];
    }

    public void setBytesPerSecondMaxMonth(int month, long bytesPerSecondMaxMonth) {
        this.bytesPerSecondMaxMonth[month - 1] = bytesPerSecondMaxMonth;
    }

    /**
     * The bytes-per-second min and max getters return long, matching their arrays, so their values
     * come back unchanged.
     */
    public long getBytesPerSecondMaxMonth(int month) {
        return this.bytesPerSecondMaxMonth[month - 1];
    }

    public void setBytesPerSecondMinMonth(int month, long bytesPerSecondMinMonth) {
        this.bytesPerSecondMinMonth[month - 1] = bytesPerSecondMinMonth;
    }

    public long getBytesPerSecondMinMonth(int month) {
        return this.bytesPerSecondMinMonth[month - 1];
    }

    /**
     * Yearly figures are single values set independently. Nothing in this class derives them from
     * the twelve monthly slots, so they match only if the caller sets them to match.
     */
    public float getBytesPerSecondAvgYear() {
        return bytesPerSecondAvgYear;
    }

    public void setBytesPerSecondAvgYear(float bytesPerSecondAvgYear) {
        this.bytesPerSecondAvgYear = bytesPerSecondAvgYear;
    }

    /**
     * Unlike the monthly getters, the yearly min and max getters all return long.
     */
    public long getBytesPerSecondMaxYear() {
        return bytesPerSecondMaxYear;
    }

    public void setBytesPerSecondMaxYear(long bytesPerSecondMaxYear) {
        this.bytesPerSecondMaxYear = bytesPerSecondMaxYear;
    }

    public long getBytesPerSecondMinYear() {
        return bytesPerSecondMinYear;
    }

    public void setBytesPerSecondMinYear(long bytesPerSecondMinYear) {
        this.bytesPerSecondMinYear = bytesPerSecondMinYear;
    }

    public float getCommitedBytesAvgYear() {
        return commitedBytesAvgYear;
    }

    public void setCommitedBytesAvgYear(float commitedBytesAvgYear) {
        this.commitedBytesAvgYear = commitedBytesAvgYear;
    }

    public long getCommitedBytesMaxYear() {
        return commitedBytesMaxYear;
    }

    public void setCommitedBytesMaxYear(long commitedBytesMaxYear) {
        this.commitedBytesMaxYear = commitedBytesMaxYear;
    }

    public long getCommitedBytesMinYear() {
        return commitedBytesMinYear;
    }

    public void setCommitedBytesMinYear(long commitedBytesMinYear) {
        this.commitedBytesMinYear = commitedBytesMinYear;
    }

    public float getPagesPerSecondAvgYear() {
        return pagesPerSecondAvgYear;
    }

    public void setPagesPerSecondAvgYear(float pagesPerSecondAvgYear) {
        this.pagesPerSecondAvgYear = pagesPerSecondAvgYear;
    }

    public long getPagesPerSecondMaxYear() {
        return pagesPerSecondMaxYear;
    }

    public void setPagesPerSecondMaxYear(long pagesPerSecondMaxYear) {
        this.pagesPerSecondMaxYear = pagesPerSecondMaxYear;
    }

    public long getPagesPerSecondMinYear() {
        return pagesPerSecondMinYear;
    }

    public void setPagesPerSecondMinYear(long pagesPerSecondMinYear) {
        this.pagesPerSecondMinYear = pagesPerSecondMinYear;
    }

    /**
     * The yearly process time average is a float, like the yearly averages of the other
     * float-averaged metrics.
     */
    public float getProcessTimeAvgYear() {
        return processTimeAvgYear;
    }

    public void setProcessTimeAvgYear(float processTimeAvgYear) {
        this.processTimeAvgYear = processTimeAvgYear;
    }

    public long getProcessTimeMaxYear() {
        return processTimeMaxYear;
    }

    public void setProcessTimeMaxYear(long processTimeMaxYear) {
        this.processTimeMaxYear = processTimeMaxYear;
    }

    public long getProcessTimeMinYear() {
        return processTimeMinYear;
    }

    public void setProcessTimeMinYear(long processTimeMinYear) {
        this.processTimeMinYear = processTimeMinYear;
    }

    public long getMessageFlowMaxYear() {
        return messageFlowMaxYear;
    }

    public void setMessageFlowMaxYear(long messageFlowMaxYear) {
        this.messageFlowMaxYear = messageFlowMaxYear;
    }

    public long getMessageFlowMinYear() {
        return messageFlowMinYear;
    }

    public void setMessageFlowMinYear(long messageFlowMinYear) {
        this.messageFlowMinYear = messageFlowMinYear;
    }

    /**
     * The yearly message flow average is a long, in line with the monthly message flow averages.
     */
    public long getMessageFlowAvgYear() {
        return messageFlowAvgYear;
    }

    public void setMessageFlowAvgYear(long messageFlowAvgYear) {
        this.messageFlowAvgYear = messageFlowAvgYear;
    }
}
