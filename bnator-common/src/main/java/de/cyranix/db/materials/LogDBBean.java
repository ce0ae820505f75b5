package de.cyranix.db.materials;

import java.util.Date;

/**
 * Holds one parsed log entry. The timestamp is a Date, unlike the GregorianCalendar used by the
 * metric beans. The fields besServerId and besSqlServerId link the entry to its server and its SQL
 * server.
 */
public class LogDBBean {
    private Long id;                                            // log entry id
    private Long besSqlServerId;  // the id of the SqlServer that this log entry belongs to
    private Long besServerId;   // the id of the Server that this log entry was written to
    private Date timestamp;                  // timestamp of the log entry
    private String logEntry;                            // the log Message
    private String host;                                // host which was logged against
    private String service;                             // the logged service
    private String threadId;                            // thread id
    private String errorNumber;                         // error number
    private String logParserType;                       // the type of the logparser to use
    
    public Long getBesServerId() {
        return besServerId;
    }
    public void setBesServerId(Long besServerId) {
        this.besServerId = besServerId;
    }
    public Long getBesSqlServerId() {
        return besSqlServerId;
    }
    public void setBesSqlServerId(Long besSqlServerId) {
        this.besSqlServerId = besSqlServerId;
    }
    public String getErrorNumber() {
        return errorNumber;
    }
    public void setErrorNumber(String errorNumber) {
        this.errorNumber = errorNumber;
    }
    public String getHost() {
        return host;
    }
    public void setHost(String host) {
        this.host = host;
    }
    public Long getId() {
        return id;
    }
    public void setId(Long id) {
        this.id = id;
    }
    public String getLogEntry() {
        return logEntry;
    }
    public void setLogEntry(String logEntry) {
        this.logEntry = logEntry;
    }
    public String getService() {
        return service;
    }
    public void setService(String service) {
        this.service = service;
    }
    public String getThreadId() {
        return threadId;
    }
    public void setThreadId(String threadId) {
        this.threadId = threadId;
    }
    public String getLogParserType() {
        return logParserType;
    }
    public void setLogParserType(String logParserType) {
        this.logParserType = logParserType;
    }
    public Date getTimestamp() {
        return timestamp;
    }
    /**
     * The Date object itself is stored, not a copy, so changing it outside this bean also changes
     * this entry.
     */
    public void setTimestamp(Date insertTimeStamp) {
        this.timestamp = insertTimeStamp;
    }
    
    @Override
    public String toString() {
        return "LogDBBean: " + this.getId() + ", " + this.getService() + ", " + this.getTimestamp() + ", " + this.getErrorNumber() + ", " + this.getThreadId() + ", " + this.getLogEntry();
    }
    
}
