/*
 * Persisted record of one software release: its name, type, four numeric version parts, a bundle
 * number, a link and an acknowledged flag. The two string getters combine the numeric parts into
 * display forms, one ending in the release number and one in the bundle number. The int fields
 * default to 0, so parts that were never set print as 0.
 */
package de.cyranix.materials;

import com.drarivel.hibernate.materials.Persistable;

public class SoftwareVersionInformation extends Persistable<Long> {
    
    private String software;
    private String type;
    private int version;
    private int subVersion;
    private int servicePack;
    private int release;
    private int bundle;
    private String link;
    private boolean acknowledged;

    public boolean isAcknowledged() {
        return acknowledged;
    }

    public void setAcknowledged(boolean acknowledged) {
        this.acknowledged = acknowledged;
    }

    public int getBundle() {
        return bundle;
    }

    public void setBundle(int bundle) {
        this.bundle = bundle;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public int getServicePack() {
        return servicePack;
    }

    public void setServicePack(int servicePack) {
        this.servicePack = servicePack;
    }

    public String getSoftware() {
        return software;
    }

    public void setSoftware(String software) {
        this.software = software;
    }

    public int getSubVersion() {
        return subVersion;
    }

    public void setSubVersion(int subVersion) {
        this.subVersion = subVersion;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }
    
    public String getReleaseString() {
        return getVersion() + "." + getSubVersion() + "." + getServicePack() + "." + getRelease();
    }
    
    public String getBundleString() {
        // Uses the same first three parts but ends with the bundle instead of the release: version
        // 5, subVersion 0, servicePack 4 and bundle 3 give "5.0.4 (Bundle 3)".
        return getVersion() + "." + getSubVersion() + "." + getServicePack() + " (Bundle " + getBundle() + ")";
    }

    public int getRelease() {
        return release;
    }

    public void setRelease(int release) {
        this.release = release;
    }
}
