/*
 * Holds a single calendar day, null until set, through a plain getter and setter.
 */
package de.cyranix.web.modules.charts;

import java.util.GregorianCalendar;

public class BESPendingMsgChartBean
{
	private GregorianCalendar day;

	public GregorianCalendar getDay()
	{
		return day;
	}

	public void setDay(GregorianCalendar day)
	{
		this.day = day;
	}
}
