/*
 * Plain persistent holder for one BES configuration database: connection data, the sizes and paths
 * of its data and log files, and version texts. Fields are read and written through getters and
 * setters with no checks, and Persistable is given Long as the id type.
 */
package de.cyranix.materials;

import com.drarivel.hibernate.materials.Persistable;

/**
 * A BES configuration database on an SQL server (table bessqlserver). Username and password are
 * held decrypted here; the table keeps them encrypted by PasswordService.
 */
public class BESSqlServerDBBean extends Persistable<Long> {

    private static final long serialVersionUID = 1L;

    /**
     * hostId and host are set independently; setting one leaves the other as it was.
     */
    private Long hostId;

    private HostDBBean host;

    private Long moduleId;

    private String dbName;

    /**
     * An int, so it reads 0 until set.
     */
    private int port;

    private String username;

    /**
     * Returned and stored as given; this class neither encrypts nor decrypts it.
     */
    private String password;

    private String domain;

    /**
     * Both sizes are long and read 0 until set; their unit is not fixed here.
     */
    private long dbSize;

    private long logSize;

    /**
     * Paths are kept as given text and not checked against any file system.
     */
    private String dbPath;

    private String logPath;

    /**
     * A boolean, so false until set.
     */
    private boolean loginFailure;

    /**
     * Versions are kept as text; nothing here parses or compares them.
     */
    private String dbVersion;

    private String msdeVersion;

    public Long getHostId() {
        return hostId;
    }

    public void setHostId(Long hostId) {
        this.hostId = hostId;
    }

    /**
     * Returns the held object itself, not a copy.
     */
    public HostDBBean getHost() {
        return host;
    }

    public void setHost(HostDBBean host) {
        this.host = host;
    }

    public Long getModuleId() {
        return moduleId;
    }

    public void setModuleId(Long moduleId) {
        this.moduleId = moduleId;
    }

    public String getDbName() {
        return dbName;
    }

    public void setDbName(String dbName) {
        this.dbName = dbName;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public long getDbSize() {
        return dbSize;
    }

    public void setDbSize(long dbSize) {
        this.dbSize = dbSize;
    }

    public long getLogSize() {
        return logSize;
    }

    public void setLogSize(long logSize) {
        this.logSize = logSize;
    }

    public String getDbPath() {
        return dbPath;
    }

    public void setDbPath(String dbPath) {
        this.dbPath = dbPath;
    }

    public String getLogPath() {
        return logPath;
    }

    public void setLogPath(String logPath) {
        this.logPath = logPath;
    }

    public boolean isLoginFailure() {
        return loginFailure;
    }

    public void setLoginFailure(boolean loginFailure) {
        this.loginFailure = loginFailure;
    }

    public String getDbVersion() {
        return dbVersion;
    }

    public void setDbVersion(String dbVersion) {
        this.dbVersion = dbVersion;
    }

    public String getMsdeVersion() {
        return msdeVersion;
    }

    public void setMsdeVersion(String msdeVersion) {
        this.msdeVersion = msdeVersion;
    }
}
