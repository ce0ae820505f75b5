/*
 * Holds the data for one overview page: the per-server detail beans, running totals across those
 * servers, and the chart selection (servers, date range, sum flag). The totals start at zero and
 * only change through the add methods, so one instance collects one request's figures. Adding the
 * same server twice counts it twice.
 */
package de.cyranix.web.modules.overview;

import de.cyranix.web.modules.detail.BESDetailBean;

import java.util.GregorianCalendar;
import java.util.LinkedList;

public class OverviewBean {

	private long pendingMessagesSum;
	private long totalForwarded;
	private long totalSent;
	private long activeUserCount;
	/**
	 * Defaults to an empty array rather than null, so a view iterating the servers before
	 * setBesServers is called sees no rows instead of failing.
	 */
	private BESDetailBean[] besServers = new BESDetailBean[0];
	/**
	 * Stays null until setSelectedServers is called.
	 */
	private LinkedList<Long> selectedServers;
	private GregorianCalendar start;
	private GregorianCalendar end;
	private boolean showSum;

	public GregorianCalendar getEnd() {
		return end;
	}

	public void setEnd(GregorianCalendar end) {
		this.end = end;
	}

	public GregorianCalendar getStart() {
		return start;
	}

	public void setStart(GregorianCalendar start) {
		this.start = start;
	}

	public BESDetailBean[] getBesServers() {
		return besServers;
	}

	public void setBesServers(BESDetailBean[] besServers) {
		this.besServers = besServers;
	}

	public long getPendingMessagesSum() {
		return pendingMessagesSum;
	}

	/**
	 * Adds to the current total instead of replacing it, so callers pass one server's value per
	 * call. There is no overflow check, and long addition wraps silently.
	 */
	public void addPendingMessagesSum(long pendingMessagesSum) {
		this.pendingMessagesSum += pendingMessagesSum;
	}

	public long getTotalForwarded() {
		return totalForwarded;
	}

	public void addTotalForwarded(long totalForwarded) {
		this.totalForwarded += totalForwarded;
	}

	public long getTotalSent() {
		return totalSent;
	}

	public void addTotalSent(long totalSent) {
		this.totalSent += totalSent;
	}

	public long getActiveUserCount() {
		return activeUserCount;
	}

	public void addActiveUserCount(long activeUserCount) {
		this.activeUserCount += activeUserCount;
	}

	public LinkedList<Long> getSelectedServers() {
		return selectedServers;
	}

	public void setSelectedServers(LinkedList<Long> selectedServers) {
		this.selectedServers = selectedServers;
	}

	public boolean isShowSum() {
		return showSum;
	}

	public void setShowSum(boolean showSum) {
		this.showSum = showSum;
	}
}
