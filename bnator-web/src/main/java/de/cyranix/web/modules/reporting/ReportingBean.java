/*
 * Mutable holder for the inputs of a report: a set of BES servers, a flag for a complete report,
 * month dates and year labels for the SLA and network-management sections, and a reports bean. It
 * holds no logic. Each setter stores the given reference and each getter returns that same
 * reference, so arrays are shared with the caller rather than copied.
 */
package de.cyranix.web.modules.reporting;

import de.cyranix.materials.bes.BESServerDBBean;
import de.cyranix.web.modules.detail.BESReportsBean;

import java.util.Date;

public class ReportingBean
{
	private BESServerDBBean[] besServer;
	/**
	 * Starts false, so a report is partial until setCompleteReport(true) is called.
	 */
	private boolean completeReport = false;
	private Date[] slaMonths;
	private String[] yearStrings;
	private Date[] networkManagementMonths;
	private String[] yearStringsForNetworkManagement;
	/**
	 * Null until setBesReports is called, like every other reference field here.
	 */
	private BESReportsBean besReports;

	public boolean isCompleteReport()
	{
		return completeReport;
	}

	public void setCompleteReport(boolean completeReport)
	{
		this.completeReport = completeReport;
	}

	public BESServerDBBean[] getBesServer()
	{
		return besServer;
	}

	public void setBesServer(BESServerDBBean[] besServer)
	{
		this.besServer = besServer;
	}

	public Date[] getSLAMonths() {
		return slaMonths;
	}

	public void setSLAMonths(Date[] monthList) {
		this.slaMonths = monthList;
	}

	public String[] getYearStrings() {
		return yearStrings;
	}

	public void setYearStrings(String[] yearStrings) {
		this.yearStrings = yearStrings;
	}

	public Date[] getNetworkManagementMonths() {
		return networkManagementMonths;
	}

	public void setNetworkManagementMonths(Date[] networkManagementMonthList) {
		this.networkManagementMonths = networkManagementMonthList;
	}

	public String[] getYearStringsForNetworkManagement() {
		return yearStringsForNetworkManagement;
	}

	public void setYearStringsForNetworkManagement(String[] yearStringsForNetworkManagement) {
		this.yearStringsForNetworkManagement = yearStringsForNetworkManagement;
	}

	public BESReportsBean getBesReports()
	{
		return besReports;
	}

	public void setBesReports(BESReportsBean besReports)
	{
		this.besReports = besReports;
	}
}
