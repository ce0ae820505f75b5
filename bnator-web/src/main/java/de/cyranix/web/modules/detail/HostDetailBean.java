/*
 * Passes a host's detail data to the view: name and host record, downtime totals and entries, and
 * image names for ping, agent-contact and SNMP state. It also holds a start and end calendar and
 * flags that switch parts of the page on. HostDetailCreator creates it, and BESSQLDetailServlet
 * puts it into BESSQLDetailBean.
 */
package de.cyranix.web.modules.detail;

import de.cyranix.db.materials.DowntimeBean;
import de.cyranix.materials.HostDBBean;

import java.util.GregorianCalendar;

public class HostDetailBean {
	/**
	 * Both flags start false, so SNMP status and deletion stay hidden unless the creator enables
	 * them.
	 */
	private boolean showSnmp = false;
	private boolean allowDelete = false;
	private String hostName;

	/**
	 * The totals start at 0 rather than being unset, so the view shows zero when no downtime was
	 * recorded.
	 */
	private long totalDowntime = 0L;
	private long totalDowntimeForInterval = 0L;
	/**
	 * Stays null until set; the totals above are kept separately and are not computed from this
	 * array here.
	 */
	private DowntimeBean[] downtimes;
	private HostDBBean hostDBBean;
	/**
	 * Holds an image name for the view rather than a state value. The same applies to the
	 * agent-contact and SNMP fields.
	 */
	private String pingStatePic;

	/**
	 * Starts false, so any part of the page gated on it is hidden until the creator sets it.
	 */
	private boolean hasPerformanceParameter = false;
	private String agentContactStatePic;
	private String snmpStatusPic;
	/**
	 * The start and end are stored as given, with no check here that start precedes end.
	 */
	private GregorianCalendar start;
	private GregorianCalendar end;

	public String getHostName() {
		return hostName;
	}
	
	public void setHostName(String hostName) {
		this.hostName = hostName;
	}
	
	public HostDBBean getHostDBBean() {
		return hostDBBean;
	}

	public void setHostDBBean(HostDBBean hostDBBean) {
		this.hostDBBean = hostDBBean;
	}

	public String getPingStatePic() {
		return pingStatePic;
	}

	public void setPingStatePic(String pingStatePic) {
		this.pingStatePic = pingStatePic;
	}

	
	public long getTotalDowntime() {
		return totalDowntime;
	}

	public void setTotalDowntime(long totalDowntime) {
		this.totalDowntime = totalDowntime;
	}

	public long getTotalDowntimeForInterval() {
		return totalDowntimeForInterval;
	}

	public void setTotalDowntimeForInterval(long totalDowntimeForInterval) {
		this.totalDowntimeForInterval = totalDowntimeForInterval;
	}
	
	public DowntimeBean[] getDowntimes() {
		return downtimes;
	}

	public void setDowntimes(DowntimeBean[] downtimes) {
		this.downtimes = downtimes;
	}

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

	public boolean isHasPerformanceParameter() {
		return hasPerformanceParameter;
	}

	public void setHasPerformanceParameter(boolean hasPerformanceParameter) {
		this.hasPerformanceParameter = hasPerformanceParameter;
	}

	public String getAgentContactStatePic() {
		return agentContactStatePic;
	}

	public void setAgentContactStatePic(String agentContactStatePic) {
		this.agentContactStatePic = agentContactStatePic;
	}

	public boolean isShowSnmp() {
		return showSnmp;
	}

	/**
	 * The parameter name differs from the field, but it sets showSnmp, which isShowSnmp returns.
	 */
	public void setShowSnmp(boolean showSnmpStatus) {
		this.showSnmp = showSnmpStatus;
	}

	public String getSnmpStatusPic() {
		return snmpStatusPic;
	}

	public void setSnmpStatusPic(String snmpStatusPic) {
		this.snmpStatusPic = snmpStatusPic;
	}

	public boolean isAllowDelete() {
		return allowDelete;
	}

	public void setAllowDelete(boolean allowDelete) {
		this.allowDelete = allowDelete;
	}
}
