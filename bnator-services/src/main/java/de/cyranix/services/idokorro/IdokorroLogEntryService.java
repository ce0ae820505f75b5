package de.cyranix.services.idokorro;

import de.cyranix.materials.idokorro.IdokorroLogEntry;
import de.cyranix.materials.idokorro.IdokorroServer;

import java.util.List;

/**
 * Stores and looks up Idokorro log entries per server; day ranges are passed as integer day
 * offsets, not dates.
 */
public interface IdokorroLogEntryService {

	/**
	 * Legt ein neuen Log-Eintrag an
	 * 
	 * @param logEntry
	 *            neuer Eintrag
	 * @throws IdokorroLogEntryServiceException
	 *             wenn ein unerwarteter Fehler auftrat
	 */
	void addLogEntry(IdokorroLogEntry logEntry) throws IdokorroLogEntryServiceException;

	/**
	 * Liefert die Log-Einträge in einem Zeitraum für einen Server zurück
	 * 
	 * @param server
	 *            server, für den Einträge geholt werden sollen
	 * @param startDate
	 *            tagediff dieses Tages und heute gehen zum Client
	 * @param endDate
	 *            tagediff dieses Tages und heute gehen zum Client
	 * @return zugehörige Log-Einträge
	 * @throws IdokorroLogEntryServiceException
	 *             wenn ein unerwarteter Fehler auftrat
	 */
	List<IdokorroLogEntry> getLogEntries(IdokorroServer server, int startDate, int endDate)
			throws IdokorroLogEntryServiceException;

	/**
	 * Löscht alle Einträge, die in einem bestimmten Zeitraum liegen
	 * 
	 * @param server
	 *            server, von dem Einträge gelöscht werden sollen
	 * @param from
	 *            tagediff dieses Tages und heute gehen zum Client
	 * @param to
	 *            tagediff dieses Tages und heute gehen zum Client
	 * @throws IdokorroLogEntryServiceException
	 *             wenn ein unerwarteter Fehler auftrat
	 */
	void cleanLogEntries(IdokorroServer server, int from, int to) throws IdokorroLogEntryServiceException;
}
