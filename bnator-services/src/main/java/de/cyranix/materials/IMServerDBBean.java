/*
 * Plain holder for one IM server row, set and read through getters and setters with no checks; it
 * does not extend Persistable and holds its id itself.
 */
package de.cyranix.materials;

/**
 * An instant messaging server known to a BES (table imserver); hostname is the server's own host
 * entry in the BES configuration, hostId the monitored host it runs on.
 */
public class IMServerDBBean {

    /**
     * Null until set.
     */
    private Long id;

    /**
     * besServerId, besSqlServerId and hostId are bare ids; each reads null until set and nothing
     * checks that they match.
     */
    private Long besServerId;

    private Long besSqlServerId;

    private Long hostId;

    /**
     * Machine, display and domain names are stored as given.
     */
    private String machineName;

    private String displayName;

    /**
     * type and transport are plain ints with no named values here; both read 0 until set.
     */
    private int type;

    private String hostname;

    /**
     * Reads 0 until set; no range is checked.
     */
    private int port;

    private int transport;

    private String domainName;

    /**
     * Kept as text, so no ordering of versions is defined here.
     */
    private String version;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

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

    public Long getHostId() {
        return hostId;
    }

    public void setHostId(Long hostId) {
        this.hostId = hostId;
    }

    public String getMachineName() {
        return machineName;
    }

    public void setMachineName(String machineName) {
        this.machineName = machineName;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getHostname() {
        return hostname;
    }

    public void setHostname(String hostname) {
        this.hostname = hostname;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public int getTransport() {
        return transport;
    }

    public void setTransport(int transport) {
        this.transport = transport;
    }

    public String getDomainName() {
        return domainName;
    }

    public void setDomainName(String domainName) {
        this.domainName = domainName;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
