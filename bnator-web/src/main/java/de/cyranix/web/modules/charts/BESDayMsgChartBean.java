/*
 * Holds one calendar day and seven boolean switches for a chart. Every accessor is a plain getter
 * or setter with no checks or side effects, so any mix of flags may be set.
 */
package de.cyranix.web.modules.charts;

import java.util.GregorianCalendar;

public class BESDayMsgChartBean
{
	/**
	 * Starts false. Of the seven flags, only forwarded and sent start true, so a fresh bean
	 * reports those two and nothing else as switched on.
	 */
	private boolean absolut = false;

	private boolean forwarded = true;

	private boolean sent = true;

	private boolean filtered = false;

	private boolean expired = false;

	private boolean failed = false;
	
	private boolean cummulative = false;

	/**
	 * Null until setDay is called. getDay returns the stored calendar object itself, so a caller
	 * that changes it also changes the bean's day.
	 */
	private GregorianCalendar day;

	public GregorianCalendar getDay()
	{
		return day;
	}

	public void setDay(GregorianCalendar day)
	{
		this.day = day;
	}

	public boolean isAbsolut()
	{
		return absolut;
	}

	public void setAbsolut(boolean absolut)
	{
		this.absolut = absolut;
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

	public boolean isCummulative()
	{
		return cummulative;
	}

	public void setCummulative(boolean cummulative)
	{
		this.cummulative = cummulative;
	}
}
