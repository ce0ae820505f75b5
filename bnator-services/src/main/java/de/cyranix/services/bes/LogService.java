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

    public void insertLogfileEntries(String server, LogDBBean logEntry);

    public LogDBBean[] getLogFileEntries(Long besServerId, Long besSqlServerId) throws LogServiceException, ItemNotFoundException;

    /**
     * Start and limit select one slice of the entries for that server.
     */
    public LogDBBean[] getLogFileEntries(Long besServerId, Long besSqlServerId, int start, int limit) throws LogServiceException, ItemNotFoundException;

    /**
     * The filter list of error numbers to leave out, the search string and the selected service
     * narrow the unacknowledged entries; the count method takes the same filters so page totals
     * can be computed.
     */
    public LogDBBean[] getUnacknowledgedLogFileEntries(Long besServerId, Long besSqlServerId, int start, int limit, List<String> filter, String searchString, String selectedService)
            throws LogServiceException;

    public long getUnacknowledgedLogFileEntriesCount(Long besServerId, Long besSqlServerId, List<String> filter, String searchString, String selectedService) throws LogServiceException;

    /**
     * Start and limit select the slice of the matching entries that is acknowledged.
     */
    public void acknowledgeLogEntries(Long besServerId, Long besSqlServerId, int start, int limit, List<String> filter, String searchString, String selectedService) throws LogServiceException;

	public void acknowledgeAllLogEntries(Long besServerId, Long besSqlServerId, List<String> filter,
			String searchString, String selectedService) throws LogServiceException;

    /**
     * Acknowledges only entries with the given error number that match the search string and the
     * selected service.
     */
    public void acknowledgeLogErrorEntries(Long besServerId, Long besSqlServerId, String errorNumber, String searchString, String selectedService) throws LogServiceException;

    /**
     * Maps each error number to how many entries matching the search string and the selected
     * service carry it.
     */
    public Map<String, Integer> getLogEntryErrorNumberCounts(Long besServerId, Long besSqlServerId, String searchString, String selectedService) throws LogServiceException;

    public void cleanLogEntries(Long besSqlServerId, Long besServerId, int days, int count) throws LogServiceException;

    public int getLogEntryCount(Long besSqlServerId, Long besServerId) throws LogServiceException;

    public void acknowledgeLogEntry(Long id) throws LogServiceException, ItemNotFoundException;

	public List<String> getServices(Long besServerId, Long besSqlServerId) throws LogServiceException;
}
