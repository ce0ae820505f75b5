/*
 * Models a BES IT policy mirrored from a BES SQL server and keyed by policy id plus server id. It
 * holds a policy name and two flags that allow other email and browser services. The two extra
 * getters expose the item id and server id parts under their own names.
 */
package de.cyranix.materials.bes;

import de.cyranix.materials.BESSqlServerDBBean;

public class BESITPolicy extends BESDatabaseItem<BESITPolicy.Id> {
    
    public static class Id extends BESDatabaseItem.Id<Long> {
        private static final long serialVersionUID = 3459073948573498545L;

        protected Id() {
            super();
        }
        
        public Id(Long id, BESSqlServerDBBean besSqlServer) {
            super(id, besSqlServer);
        }
    }

    private String policyName;
    private boolean allowOtherEmailServices;
    private boolean allowOtherBrowserServices;

    /**
     * Creates an empty policy whose fields are filled in later through the setters.
     */
    protected BESITPolicy() {
        
    }
    
    public BESITPolicy(BESITPolicy.Id id, String policyName, boolean allowOtherEmailServices, boolean allowOtherBrowserServices) {
        // Goes through setId, but no server is set yet at this point, so the key-versus-server
        // assertion passes.
        this.setId(id);
        this.allowOtherBrowserServices = allowOtherBrowserServices;
        this.allowOtherEmailServices = allowOtherEmailServices;
        // Assigns the name directly, so the token replacement done in setPolicyName does not apply
        // to names passed in here.
        this.policyName = policyName;
    }

    public boolean isAllowOtherBrowserServices() {
        return allowOtherBrowserServices;
    }

    public void setAllowOtherBrowserServices(boolean allowOtherBrowserServices) {
        this.allowOtherBrowserServices = allowOtherBrowserServices;
    }

    public boolean isAllowOtherEmailServices() {
        return allowOtherEmailServices;
    }

    public void setAllowOtherEmailServices(boolean allowOtherEmailServices) {
        this.allowOtherEmailServices = allowOtherEmailServices;
    }
    
    
    public Long getIdId() {
        // Returns only the item part of the key, so it needs an id to be set.
        return this.getId().getItemId();
    }

    public String getPolicyName() {
        return policyName;
    }

    public void setPolicyName(String policyName) {
    	if (policyName!=null) {
			// Replaces every occurrence of the literal token "&hkt;" with an apostrophe; for
			// example, "a&hkt;b" becomes "a'b". The token contains no regex metacharacters, so
			// replaceAll matches it literally.
			this.policyName = policyName.replaceAll("&hkt;", "'");
    	} else {
			this.policyName = policyName;
    	}    	
    }
    
    public Long getSqlServerId() {
        // Same value as getBesSqlServerId: the referenced server's id, or null when no server is
        // set.
        return this.getBesSqlServerId();
    }

    @Override
    public String toString() {
        // Example: a policy named Default, keyed by item 3 on server 7, prints "Default (Id:
        // 3_7)".
        return this.getPolicyName() + " (Id: " + this.getId() + ")";
    }
    
}
