/*
 * Mutable holder of three optional criteria for Domino log queries: free search text, a severity
 * and an entry type. The last two use enums nested in DominoLogEntry.
 */
package de.cyranix.services.domino;

import de.cyranix.materials.domino.DominoLogEntry;

/**
 * Selects Domino log entries; an unset field does not filter.
 */
public class DominoLogFilter {

	private String searchText;
	/**
	 * Severity and type use the enums nested in DominoLogEntry, so a filter can only name values
	 * defined there.
	 */
	private DominoLogEntry.Severity severity;
	private DominoLogEntry.Type type;

	public String getSearchText() {
		return searchText;
	}

	public void setSearchText(String searchText) {
		this.searchText = searchText;
	}

	public DominoLogEntry.Severity getSeverity() {
		return severity;
	}

	public void setSeverity(DominoLogEntry.Severity severity) {
		this.severity = severity;
	}

	public DominoLogEntry.Type getType() {
		return type;
	}

	public void setType(DominoLogEntry.Type type) {
		this.type = type;
	}

}
