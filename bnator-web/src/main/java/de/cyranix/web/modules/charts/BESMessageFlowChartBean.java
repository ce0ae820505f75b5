/*
 * Holds the display switches and numeric limits for a message-flow chart. It is Serializable with
 * a fixed version id, so instances can be stored, for example in a session, and read back. Every
 * member is a plain accessor with no range checks. The ints may hold any value, including
 * negatives.
 */
package de.cyranix.web.modules.charts;

import java.io.Serializable;

public class BESMessageFlowChartBean implements Serializable
{
	/**
	 * A fixed version id keeps stored instances readable after compatible edits of the class.
	 * Changing it makes earlier serialized forms fail to deserialize.
	 */
	private static final long serialVersionUID = -7508293372393441257L;

	/**
	 * The three messageFlow ints have no initializer and start at 0, unlike percent, which starts
	 * at 50.
	 */
	private int messageFlowMaxSeconds;

	private int messageFlowFixedRuntime;

	private int messageFlowPercent;

	/**
	 * showFlow, showAverage and showAveragePercent start true, and showFixed starts false.
	 */
	private boolean showFlow = true;

	private boolean showAverage = true;

	private boolean showAveragePercent = true;

	private boolean showFixed = false;

	/**
	 * No bounds are enforced, so values below 0 or above 100 are stored as given.
	 */
	private int percent = 50;

	private String message;

	/**
	 * The public no-argument constructor leaves every field at its initializer or Java default
	 * value.
	 */
	public BESMessageFlowChartBean()
	{}

	public String getMessage()
	{
		return message;
	}

	public void setMessage(String message)
	{
		this.message = message;
	}

	public int getPercent()
	{
		return percent;
	}

	public void setPercent(int percent)
	{
		this.percent = percent;
	}

	public boolean isShowAverage()
	{
		return showAverage;
	}

	public void setShowAverage(boolean showAverage)
	{
		this.showAverage = showAverage;
	}

	public boolean isShowAveragePercent()
	{
		return showAveragePercent;
	}

	public void setShowAveragePercent(boolean showAveragePercent)
	{
		this.showAveragePercent = showAveragePercent;
	}

	public boolean isShowFlow()
	{
		return showFlow;
	}

	public void setShowFlow(boolean showFlow)
	{
		this.showFlow = showFlow;
	}

	public boolean isShowFixed()
	{
		return showFixed;
	}

	public void setShowFixed(boolean showFixed)
	{
		this.showFixed = showFixed;
	}

	public int getMessageFlowFixedRuntime()
	{
		return messageFlowFixedRuntime;
	}

	public void setMessageFlowFixedRuntime(int messageFlowFixedRuntime)
	{
		this.messageFlowFixedRuntime = messageFlowFixedRuntime;
	}

	public int getMessageFlowMaxSeconds()
	{
		return messageFlowMaxSeconds;
	}

	public void setMessageFlowMaxSeconds(int messageFlowMaxSeconds)
	{
		this.messageFlowMaxSeconds = messageFlowMaxSeconds;
	}

	public int getMessageFlowPercent()
	{
		return messageFlowPercent;
	}

	public void setMessageFlowPercent(int messageFlowPercent)
	{
		this.messageFlowPercent = messageFlowPercent;
	}
}
