/*
 * Carries the report choices for one BES server to the view: month labels, year labels and the
 * date span of its daily snapshots. BESReportsCreator fills it.
 */
package de.cyranix.web.modules.detail;

import de.cyranix.materials.bes.BESServerDBBean;

import java.util.GregorianCalendar;

public class BESReportsBean {
	private BESServerDBBean.Id besServerId;
	/**
	 * Labels of the form MM-YYYY, newest first. Each labelled month also has stats for the month
	 * before it.
	 */
	private String[] monthlyReports;
	/**
	 * Four-digit years that have any stats, newest first and without duplicates.
	 */
	private String[] annualReports;
	/**
	 * Left null when there are no snapshots or fetching them failed. The same holds for the last
	 * date.
	 */
	private GregorianCalendar besSnapshotFirstDate;
	private GregorianCalendar besSnapshotLastDate;
	
	public BESServerDBBean.Id getBesServerId() {
		return besServerId;
	}
	
	public void setBesServerId(BESServerDBBean.Id besServerId) {
		this.besServerId = besServerId;
	}
	
	public String[] getMonthlyReports() {
		return monthlyReports;
	}
	
	public void setMonthlyReports(String[] monthlyReports) {
		this.monthlyReports = monthlyReports;
	}
	
	public String[] getAnnualReports() {
		return annualReports;
	}
	
	public void setAnnualReports(String[] annualReports) {
		this.annualReports = annualReports;
	}
	
	public GregorianCalendar getBesSnapshotFirstDate() {
		return besSnapshotFirstDate;
	}
	
	public void setBesSnapshotFirstDate(GregorianCalendar besSnapshotFirstDate) {
		this.besSnapshotFirstDate = besSnapshotFirstDate;
	}
	
	public GregorianCalendar getBesSnapshotLastDate() {
		return besSnapshotLastDate;
	}
	
	public void setBesSnapshotLastDate(GregorianCalendar besSnapshotLastDate) {
		this.besSnapshotLastDate = besSnapshotLastDate;
	}
}
