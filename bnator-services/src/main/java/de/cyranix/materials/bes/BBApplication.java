/*
 * Plain bean for one installed-application row. It holds the application's name, version, vendor
 * and GUID, and ties the row to its owner and BES database through numeric ids only, never object
 * references. It has no persistence base class.
 */
package de.cyranix.materials.bes;

/**
 * An application installed on a user's device (table installedapplications).
 */
public class BBApplication {

    /**
     * This is a boxed Long, so it is null until an id is assigned; the class handles its own id
     * instead of inheriting one from Persistable.
     */
    private Long id;

    /**
     * Only the numeric id of the BES user is kept, not a BESUserDBBean, so a caller that needs the
     * user object must load it separately.
     */
    private Long besUserId;

    /**
     * Numeric id of the BES SQL server the row belongs to; being boxed, it can be null when unset.
     */
    private Long besSqlServerId;

    private String name;

    private String version;

    private String vendor;

    private String guid;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getBesUserId() {
        return besUserId;
    }

    public void setBesUserId(Long besUserId) {
        this.besUserId = besUserId;
    }

    public Long getBesSqlServerId() {
        return besSqlServerId;
    }

    public void setBesSqlServerId(Long besSqlServerId) {
        this.besSqlServerId = besSqlServerId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getVendor() {
        return vendor;
    }

    public void setVendor(String vendor) {
        this.vendor = vendor;
    }

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }
}
