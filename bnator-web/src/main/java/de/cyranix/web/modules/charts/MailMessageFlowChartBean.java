/*
 * Holds the settings for a mail message-flow chart: which mail server and host to show, the mail
 * type, a message text, three numeric limits, a percent that starts at 50, and four display
 * switches. It is Serializable with a fixed version id so stored instances can be read back. All
 * accessors are plain, with no validation.
 */
package de.cyranix.web.modules.charts;

import java.io.Serializable;

public class MailMessageFlowChartBean implements Serializable
{
	/**
	 * Fixed version id. Changing it makes previously serialized instances fail to deserialize.
	 */
	private static final long serialVersionUID = 3760116793673549647L;

	/**
	 * The Long ids start null rather than 0, so a missing selection shows up as null.
	 */
	private Long mailServerId;

	/**
	 * A free-form string. Nothing here restricts it to a set of values.
	 */
	private String mailType;

	private Long hostId;

	/**
	 * Set separately from hostId, and nothing keeps the two consistent.
	 */
	private String hostName;

	/**
	 * These three ints have no initializer and start at 0.
	 */
	private int messageFlowMaxSeconds;

	private int messageFlowFixedRuntime;

	private int messageFlowPercent;

	/**
	 * Three display switches start true and showFixed starts false, the same defaults as
	 * BESMessageFlowChartBean.
	 */
	private boolean showFlow = true;

	private boolean showAverage = true;

	private boolean showAveragePercent = true;

	private boolean showFixed = false;

	/**
	 * Starts at 50. No range check is applied, so any int is stored.
	 */
	private int percent = 50;

	private String message;

	/**
	 * The public no-argument constructor leaves all fields at their initializer or default values.
	 */
	public MailMessageFlowChartBean()
	{}

	public Long getMailServerId()
	{
		return mailServerId;
	}

	public void setMailServerId(Long mailServerId)
	{
		this.mailServerId = mailServerId;
	}

	public String getMailType()
	{
		return mailType;
	}

	public void setMailType(String mailType)
	{
		this.mailType = mailType;
	}

	public String getHostName()
	{
		return hostName;
	}

	public void setHostName(String hostName)
	{
		this.hostName = hostName;
	}

	public Long getHostId()
	{
		return hostId;
	}

	public void setHostId(Long hostId)
	{
		this.hostId = hostId;
	}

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
