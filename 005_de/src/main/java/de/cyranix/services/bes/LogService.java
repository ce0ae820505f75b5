package de.cyranix.services.bes;

import de.cyranix.db.materials.LogDBBean;
import de.cyranix.services.ItemNotFoundException;

import java.util.List;
import java.util.Map;

/**
 * Reads, counts, acknowledges and cleans log entries for one SQL server and server pair.
 */
public interface LogService
{

    public void insertLogfileEntries(String filename, LogDBBean logEntry);

    public LogDBBean[] getLogFileEntries(Long sqlServerId, Long serverId) throws LogServiceException, ItemNotFoundException;

    /**
     * Page and countPerPage select one slice of the entries for that server.
     */
    public LogDBBean[] getLogFileEntries(Long sqlServerId, Long serverId, int page, int countPerPage) throws LogServiceException, ItemNotFoundException;

    /**
     * The services list and the from and to strings narrow the unacknowledged entries; the count
     * method takes the same filters so page totals can be computed.
     */
    public LogDBBean[] getUnacknowledgedLogFileEntries(Long sqlServerId, Long serverId, int page, int countPerPage, List<String> services, String from, String to)
            throws LogServiceException;

    public long getUnacknowledgedLogFileEntriesCount(Long sqlServerId, Long serverId, List<String> services, String from, String to) throws LogServiceException;

    /**
     * Sort and dir fix the order in which entries are taken when acknowledging.
     */
    public void acknowledgeLogEntries(Long sqlId, Long besId, int sort, int dir, List<String> services, String from, String to) throws LogServiceException;

	public void acknowledgeAllLogEntries(Long sqlServerId, Long serverId, List<String> services,
			String from, String to) throws LogServiceException;

    /**
     * Acknowledges only entries with the given error number inside the from and to range.
     */
    public void acknowledgeLogErrorEntries(Long sqlId, Long besId, String errorNumber, String from, String to) throws LogServiceException;

    /**
     * Maps each error number to how many entries carry it within the range.
     */
    public Map<String, Integer> getLogEntryErrorNumberCounts(Long sqlServerId, Long serverId, String from, String to) throws LogServiceException;

    public void cleanLogEntries(Long sqlId, Long besId, int sort, int dir) throws LogServiceException;

    public int getLogEntryCount(Long sqlId, Long besId) throws LogServiceException;

    public void acknowledgeLogEntry(Long id) throws LogServiceException, ItemNotFoundException;

	public List<String> getServices(Long sqlId, Long besId) throws LogServiceException;
}
