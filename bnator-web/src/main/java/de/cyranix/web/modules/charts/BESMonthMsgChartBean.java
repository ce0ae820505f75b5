/*
 * Holds a start and end calendar plus seven boolean switches for a chart over a date range. The
 * flags and their defaults match BESDayMsgChartBean, with a range in place of a single day. All
 * members are plain getters and setters with no checks.
 */
package de.cyranix.web.modules.charts;

import java.util.GregorianCalendar;

public class BESMonthMsgChartBean
{
	/**
	 * Both calendars are null until set. No check keeps start before end, and the getters return
	 * the stored objects themselves.
	 */
	private GregorianCalendar start;
	private GregorianCalendar end;
	
	/**
	 * Starts false. Only forwarded and sent start true, as in the day bean.
	 */
	private boolean absolut = false;

	private boolean forwarded = true;

	private boolean sent = true;

	private boolean filtered = false;

	private boolean expired = false;

	private boolean failed = false;
	
	/**
	 * Starts false and is independent of absolut. The bean does not stop both from being true
	 * together.
	 */
	private boolean cummulative = false;

	public boolean isAbsolut()
	{
		return absolut;
	}

	public void setAbsolut(boolean absolut)
	{
		this.absolut = absolut;
	}

	public GregorianCalendar getEnd()
	{
		return end;
	}

	public void setEnd(GregorianCalendar end)
	{
		this.end = end;
	}

	public boolean isExpired()
	{
		return expired;
	}

	public void setExpired(boolean expired)
	{
		this.expired = expired;
	}

	public boolean isFailed()
	{
		return failed;
	}

	public void setFailed(boolean failed)
	{
		this.failed = failed;
	}

	public boolean isFiltered()
	{
		return filtered;
	}

	public void setFiltered(boolean filtered)
	{
		this.filtered = filtered;
	}

	public boolean isForwarded()
	{
		return forwarded;
	}

	public void setForwarded(boolean forwarded)
	{
		this.forwarded = forwarded;
	}

	public boolean isSent()
	{
		return sent;
	}

	public void setSent(boolean sent)
	{
		this.sent = sent;
	}

	public GregorianCalendar getStart()
	{
		return start;
	}

	public void setStart(GregorianCalendar start)
	{
		this.start = start;
	}

	public boolean isCummulative()
	{
		return cummulative;
	}

	public void setCummulative(boolean cummulative)
	{
		this.cummulative = cummulative;
	}
	
}
