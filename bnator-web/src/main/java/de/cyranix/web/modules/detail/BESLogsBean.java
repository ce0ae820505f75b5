/*
 * Carries the state of a paged, filterable log listing for one BES server. It holds the server,
 * the chosen filters and service, the search text, the current log rows, entry counts and a map of
 * counts keyed by string. Paging values and counts are stored as given: nothing here derives
 * totalPages from logsPerPage or keeps page within range, so the code filling the bean must keep
 * them consistent.
 */
package de.cyranix.web.modules.detail;

import de.cyranix.db.materials.LogDBBean;
import de.cyranix.materials.bes.BESServerDBBean;

import java.util.Map;

public class BESLogsBean {
	private BESServerDBBean besServer;
	private String[] logFilter;
	private String[] services;
	private LogDBBean[] logs;
	private long logFileCount;
	/**
	 * Kept next to logFileCount so a view can show both numbers; neither count is derived from the
	 * length of logs.
	 */
	private long logFileCountUnfiltered;
	/**
	 * Null until its setter is called, and the caller's map is stored by reference, so later
	 * changes to it show through here.
	 */
	private Map<String, Integer> logFileErrorNumberCounts;
	private int page;
	private int totalPages;
	private int logsPerPage;
	private String searchString;
	private String selectedService;

	public int getPage() {
		return page;
	}
	
	/**
	 * Accepts any int, including zero or values past totalPages; no bounds are checked.
	 */
	public void setPage(int page) {
		this.page = page;
	}



	public int getTotalPages() {
		return totalPages;
	}



	public void setTotalPages(int totalPages) {
		this.totalPages = totalPages;
	}



	public int getLogsPerPage() {
		return logsPerPage;
	}



	public void setLogsPerPage(int logsPerPage) {
		this.logsPerPage = logsPerPage;
	}



	public BESServerDBBean getBesServer() {
		return besServer;
	}

	public void setBesServer(BESServerDBBean besServer) {
		this.besServer = besServer;
	}

	public long getLogFileCount() {
		return logFileCount;
	}

	public void setLogFileCount(long logFileCount) {
		this.logFileCount = logFileCount;
	}
	
	
	public long getLogFileCountUnfiltered() {
		return logFileCountUnfiltered;
	}

	public void setLogFileCountUnfiltered(long logFileCountUnfiltered) {
		this.logFileCountUnfiltered = logFileCountUnfiltered;
	}

	public LogDBBean[] getLogs() {
		return logs;
	}

	public void setLogs(LogDBBean[] logs) {
		this.logs = logs;
	}

	public Map<String, Integer> getLogFileErrorNumberCounts() {
		return logFileErrorNumberCounts;
	}

	public void setLogFileErrorNumberCounts(
			Map<String, Integer> logFileErrorNumberCounts) {
		this.logFileErrorNumberCounts = logFileErrorNumberCounts;
	}

	public String getSearchString() {
		return searchString;
	}

	public void setSearchString(String searchString) {
		this.searchString = searchString;
	}

	public String getSelectedService() {
		return selectedService;
	}

	public void setSelectedService(String selectedService) {
		this.selectedService = selectedService;
	}

	public String[] getLogFilter() {
		return logFilter;
	}

	public void setLogFilter(String[] logFilter) {
		this.logFilter = logFilter;
	}

	public String[] getServices() {
		return services;
	}

	public void setServices(String[] services) {
		this.services = services;
	}

	
}
