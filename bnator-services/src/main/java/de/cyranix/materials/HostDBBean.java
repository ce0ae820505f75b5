/*
 * Persistent record of a monitored host: its address, ping and SNMP results, agent contact data,
 * monitoring switches, maintenance calendar, disks, services and BES-related settings. The
 * Boolean, Integer and Long setters accept wrapper types and turn null into a fixed value, so a
 * null column still loads into a primitive field. Several getters compute values rather than
 * storing them: getAddress, getStateImage, isSnmpConfigured and isHasAgent. Equality and hashing
 * depend only on the id inherited from Persistable.
 */
package de.cyranix.materials;

import com.drarivel.hibernate.materials.Persistable;

import de.cyranix.materials.bes.BESServerDBBean;
import de.drarivel.bnator.materials.host.Harddisk;
import de.drarivel.bnator.materials.host.Service;

import java.io.Serializable;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import net.fortuna.ical4j.model.Calendar;

public class HostDBBean extends Persistable<Long> implements Serializable {

    private static final long serialVersionUID = -142093930030092369L;

    /**
     * Set from the hostname argument by the constructors, while the ip field stays null until
     * setIp is called.
     */
    private String hostname; // DB-hostname to show in frontend

    /**
     * Null or empty means getAddress falls back to the hostname.
     */
    private String ip; // IP or DNS Name

    private boolean active = false;

    private boolean unreachable; // ping result

    private boolean fixIP = false;

    private int averagePingTime;

    private boolean snmpActive = true;

    private String snmpCommunity;

    private boolean snmpStatus; // TRUE -> ok, FALSE -> error

    private String operatingSystem;

    private Date lastSNMPContact;

    private boolean icmpMonitoring = true;

    /**
     * Starts as an empty string rather than null.
     */
    private String agentVersion = "";

    /**
     * A non-null value is what makes isHasAgent return true.
     */
    private Date agentLastContact;

    private Calendar maintenanceSchedule;

    /**
     * Starts as an empty set, so getHarddisks returns a usable set until setHarddisks replaces it.
     */
    private Set<Harddisk> harddisks = new HashSet<Harddisk>();
    
    private Set<Service> services = new HashSet<Service>();

    private boolean hostMonitoring = true;
    
    private boolean performanceMonitoring = true;

    /**
     * Counts configuration changes through incAgentConfigVersion; it starts at 0.
     */
    private long agentConfigVersion;

    private BESSqlServerDBBean besUserAdminClientDatabase;

    private String besUserAdminClientPassword;
    
    private String besUserAdminClientPath;

    private BESServerDBBean mailRoundTripBES;
    
    private String jre64BitPath;
    
    /**
     * Leaves the id unset, so this instance equals no object until an id is assigned.
     */
    public HostDBBean() {
    }

    /**
     * The hostname argument sets the hostname, not the ip field.
     */
    public HostDBBean(String hostname, Long id) {
        super(id);
        this.hostname = hostname;
    }

    public HostDBBean(String hostname, Long id, boolean active) {
        this(hostname, id);
        this.active = active;
    }

    public HostDBBean(String hostname, Long id, boolean active, String snmpCommunity) {
        this(hostname, id, active);
        this.snmpCommunity = snmpCommunity;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public boolean isActive() {
        return active;
    }

    /**
     * A null from the caller or the database becomes false.
     */
    public void setActive(Boolean active) {
        this.active = active != null ? active : false;
    }

    /**
     * Reads the same field as getHostname; the host and hostname property names are two views of
     * one value.
     */
    public String getHost() {
        return hostname;
    }

    public void setHost(String hostname) {
        this.hostname = hostname;
    }

    public String getHostname() {
        return hostname;
    }

    public void setHostname(String hostname) {
        this.hostname = hostname;
    }

    public int getAveragePingTime() {
        return averagePingTime;
    }

    public void setAveragePingTime(Integer averagePingTime) {
        this.averagePingTime = averagePingTime != null ? averagePingTime : 0;
    }

    public boolean isUnreachable() {
        return unreachable;
    }

    public void setUnreachable(Boolean unreachable) {
        this.unreachable = unreachable != null ? unreachable : false;
    }

    public String getSnmpCommunity() {
        return snmpCommunity;
    }

    public void setSnmpCommunity(String snmpCommunity) {
        this.snmpCommunity = snmpCommunity;
    }

    /**
     * The inactive check runs last, so it wins: inactive and unreachable gives cross.png, active
     * and unreachable gives red.png, and active and reachable gives green.png.
     */
    public String getStateImage() {
        String result = "green.png";
        if (unreachable) {
            result = "red.png";
        }
        if (!active) {
            result = "cross.png";
        }

        return result;
    }

    public void setSnmpStatus(Boolean snmpStatus) {
        this.snmpStatus = snmpStatus != null ? snmpStatus : false;
    }

    public boolean isSnmpStatus() {
        return snmpStatus;
    }

    /**
     * Both null and the empty string count as not configured.
     */
    public boolean isSnmpConfigured() {
        return getSnmpCommunity() != null && getSnmpCommunity().length() > 0;
    }

    public String getOperatingSystem() {
        return operatingSystem;
    }

    public void setOperatingSystem(String operatingSystem) {
        this.operatingSystem = operatingSystem;
    }

    public Date getLastSNMPContact() {
        return lastSNMPContact;
    }

    public void setLastSNMPContact(Date lastSNMPContact) {
        this.lastSNMPContact = lastSNMPContact;
    }

    public boolean isFixIP() {
        return fixIP;
    }

    public void setFixIP(Boolean fixIP) {
        this.fixIP = fixIP != null ? fixIP : false;
    }

    public boolean isIcmpMonitoring() {
        return icmpMonitoring;
    }

    public void setIcmpMonitoring(Boolean icmpMonitoring) {
        this.icmpMonitoring = icmpMonitoring != null ? icmpMonitoring : false;
    }

    public Date getAgentLastContact() {
        return agentLastContact;
    }

    public void setAgentLastContact(Date agentLastContact) {
        this.agentLastContact = agentLastContact;
    }

    public String getAgentVersion() {
        return agentVersion;
    }

    public void setAgentVersion(String agentVersion) {
        this.agentVersion = agentVersion;
    }

    public boolean isHasAgent() {
        return agentLastContact != null;
    }

    public boolean isSnmpActive() {
        return snmpActive;
    }

    /**
     * Here null becomes true, the same value as the field's initial value.
     */
    public void setSnmpActive(Boolean snmpActive) {
        this.snmpActive = snmpActive != null ? snmpActive : true;
    }

    public String getAddress() {
        return getIp() != null && getIp().length() > 0 ? getIp() : getHost();
    }

    public boolean isHostMonitoring() {
        return hostMonitoring;
    }

    public void setHostMonitoring(Boolean hostMonitoring) {
        // Null becomes true, the same value as the field's initial value.
        this.hostMonitoring = hostMonitoring != null ? hostMonitoring : true;
    }

    public long getAgentConfigVersion() {
        return agentConfigVersion;
    }

    /**
     * Takes a Long so a null stored value can be loaded; null becomes 0.
     */
    protected void setAgentConfigVersion(Long agentConfigVersion) {
        this.agentConfigVersion = agentConfigVersion != null ? agentConfigVersion 
                : 0;
    }

    /**
     * Reads the current value and writes it back one higher through the protected setter, for
     * example 4 becomes 5.
     */
    public void incAgentConfigVersion() {
        setAgentConfigVersion(getAgentConfigVersion() + 1);
    }

    public BESSqlServerDBBean getBesUserAdminClientDatabase() {
        return besUserAdminClientDatabase;
    }

    public void setBesUserAdminClientDatabase(
            BESSqlServerDBBean besUserAdminClientDatabase) {
        this.besUserAdminClientDatabase = besUserAdminClientDatabase;
    }

    public String getBesUserAdminClientPassword() {
        return besUserAdminClientPassword;
    }

    public void setBesUserAdminClientPassword(String besUserAdminClientPassword) {
        this.besUserAdminClientPassword = besUserAdminClientPassword;
    }

    @Override
    public boolean equals(Object obj) {
        // Without an id this returns false for any argument, even the same instance, so saved
        // hosts compare by id alone.
        if (!(obj instanceof HostDBBean)) {
            return false;
        }
        if (getId() == null) {
            return false;
        }
        HostDBBean host = (HostDBBean) obj;
        // If the other host has no id, equals on the Long returns false.
        return getId().equals(host.getId());
    }

    @Override
    public int hashCode() {
        // Truncates the id to int, so ids that differ by a multiple of 2^32 share a hash code,
        // while equals still tells them apart; without an id the hash is 0.
        return getId() != null ? getId().intValue() : 0;
    }

    public boolean isPerformanceMonitoring() {
        return performanceMonitoring;
    }

    public void setPerformanceMonitoring(Boolean performanceMonitoring) {
        this.performanceMonitoring = performanceMonitoring != null ? performanceMonitoring : true;
    }

    public String getBesUserAdminClientPath() {
        return besUserAdminClientPath;
    }

    public void setBesUserAdminClientPath(String besUserAdminClientPath) {
        this.besUserAdminClientPath = besUserAdminClientPath;
    }

    public BESServerDBBean getMailRoundTripBES() {
        return mailRoundTripBES;
    }

    public void setMailRoundTripBES(BESServerDBBean mailRoundTripBES) {
        this.mailRoundTripBES = mailRoundTripBES;
    }

    public String getJRE64BitPath() {
        return jre64BitPath;
    }

    public void setJRE64BitPath(String jre64BitPath) {
        this.jre64BitPath = jre64BitPath;
    }

    public Calendar getMaintenanceSchedule() {
        return maintenanceSchedule;
    }

    public void setMaintenanceSchedule(Calendar maintenanceSchedule) {
        this.maintenanceSchedule = maintenanceSchedule;
    }

    public Set<Harddisk> getHarddisks() {
        return harddisks;
    }

    public void setHarddisks(Set<Harddisk> harddisks) {
        this.harddisks = harddisks;
    }

    public Set<Service> getServices() {
        return services;
    }

    public void setServices(Set<Service> services) {
        this.services = services;
    }

    @Override
    public String toString() {
        // For example, "web01 (Id: 7, IP: null)" when no ip has been set.
        return getHost() + " (Id: " + getId() + ", IP: " + getIp() + ")";
    }
}
