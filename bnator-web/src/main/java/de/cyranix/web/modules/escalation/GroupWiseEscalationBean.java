/*
 * Mutable data holder for one escalation record: BES and Windows versions, three component
 * versions, the SRP identifier, the user count, the communicating mail servers, network speed,
 * additional software and a recent-changes flag. Each field has a plain getter and setter with no
 * checks, so unset fields keep Java defaults: null for references, 0 for the count and false for
 * the flag.
 */
package de.cyranix.web.modules.escalation;

public class GroupWiseEscalationBean {

    private String besWindowsVersion;
    private String besVersion;
    private String versionBBAttachBESExtensionDll;
    private String versionBlackBerryServerExe;
    private String versionBBAttachBESExtensionExe;
    private String srpIdentifier;
    private int besUserCount;
    /**
     * The array is stored and returned by reference, so changes the caller makes to its elements
     * later are visible through this bean.
     */
    private String[] communicatingMailServers;
    private String networkSpeed;
    private String additionalSoftware;
    /**
     * Holds only a yes/no flag; no text describing the changes is kept here.
     */
    private boolean recentChanges;




    public String getAdditionalSoftware() {
        return additionalSoftware;
    }
    public void setAdditionalSoftware(String additionalSoftware) {
        this.additionalSoftware = additionalSoftware;
    }
    public int getBesUserCount() {
        return besUserCount;
    }
    public void setBesUserCount(int besUserCount) {
        this.besUserCount = besUserCount;
    }
    public String getBesVersion() {
        return besVersion;
    }
    public void setBesVersion(String besVersion) {
        this.besVersion = besVersion;
    }
    public String getBesWindowsVersion() {
        return besWindowsVersion;
    }
    public void setBesWindowsVersion(String besWindowsVersion) {
        this.besWindowsVersion = besWindowsVersion;
    }
    /**
     * Returns the stored array itself, or null if the setter was never called.
     */
    public String[] getCommunicatingMailServers() {
        return communicatingMailServers;
    }
    /**
     * Replaces the whole array; no copy is taken and no emptiness check is made.
     */
    public void setCommunicatingMailServers(String[] communicatingMailServers) {
        this.communicatingMailServers = communicatingMailServers;
    }
    public String getNetworkSpeed() {
        return networkSpeed;
    }
    public void setNetworkSpeed(String networkSpeed) {
        this.networkSpeed = networkSpeed;
    }
    public boolean isRecentChanges() {
        return recentChanges;
    }
    public void setRecentChanges(boolean recentChanges) {
        this.recentChanges = recentChanges;
    }
    public String getSrpIdentifier() {
        return srpIdentifier;
    }
    public void setSrpIdentifier(String srpIdentifier) {
        this.srpIdentifier = srpIdentifier;
    }
    public String getVersionBBAttachBESExtensionDll() {
        return versionBBAttachBESExtensionDll;
    }
    public void setVersionBBAttachBESExtensionDll(
            String versionBBAttachBESExtensionDll) {
        this.versionBBAttachBESExtensionDll = versionBBAttachBESExtensionDll;
    }
    public String getVersionBBAttachBESExtensionExe() {
        return versionBBAttachBESExtensionExe;
    }
    public void setVersionBBAttachBESExtensionExe(
            String versionBBAttachBESExtensionExe) {
        this.versionBBAttachBESExtensionExe = versionBBAttachBESExtensionExe;
    }
    public String getVersionBlackBerryServerExe() {
        return versionBlackBerryServerExe;
    }
    public void setVersionBlackBerryServerExe(String versionBlackBerryServerExe) {
        this.versionBlackBerryServerExe = versionBlackBerryServerExe;
    }



}
