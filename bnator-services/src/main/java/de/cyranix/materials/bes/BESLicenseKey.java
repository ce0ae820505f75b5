/*
 * Plain bean linking a license key string and a numeric type to the BES SQL server it belongs to.
 * It is not a Persistable subclass.
 */
package de.cyranix.materials.bes;

import de.cyranix.materials.BESSqlServerDBBean;

public class BESLicenseKey {

    private long id;
    /**
     * Holds the server object itself, not just its id.
     */
    private BESSqlServerDBBean besSqlServer;
    private String licenseKey;
    /**
     * The int type is stored as given and not interpreted here.
     */
    private int type;
    
    public Long getId() {
        return id;
    }
    
    public void setId(Long id) {
        this.id = id;
    }
    
    public BESSqlServerDBBean getBesSqlServer() {
        return besSqlServer;
    }
    
    public void setBesSqlServer(BESSqlServerDBBean besSqlServer) {
        this.besSqlServer = besSqlServer;
    }
    
    public String getLicenseKey() {
        return licenseKey;
    }
    
    public void setLicenseKey(String licenseKey) {
        this.licenseKey = licenseKey;
    }
    
    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
    
    
}
