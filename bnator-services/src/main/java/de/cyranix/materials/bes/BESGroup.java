/*
 * Models a BES group mirrored from a BES SQL server and keyed by group id plus server id. It holds
 * a name, a description, a creation time and an optional IT policy. Through getITPolicyId, the
 * policy can also be read as the policy's own item id.
 */
package de.cyranix.materials.bes;

import de.cyranix.materials.BESSqlServerDBBean;

import java.util.Date;

public class BESGroup extends BESDatabaseItem<BESGroup.Id> {

    /**
     * Fixes the item id type to Long. The public constructor needs a non-null server, from which
     * it takes the server id.
     */
    public static class Id extends BESDatabaseItem.Id<Long> {

        private static final long serialVersionUID = -2089799285661801296L;

        protected Id() {
            super();
        }

        public Id(Long itemId, BESSqlServerDBBean besSqlServer) {
            super(itemId, besSqlServer);
        }
        
    }
    
    private String name;
    private String description;
    private Date creationTime;
    private BESITPolicy ITPolicy;
    
    
    @Override
    public BESGroup.Id getId() {
        return super.getId();
    }
    
    public Date getCreationTime() {
        return creationTime;
    }

    public void setCreationTime(Date creationTime) {
        this.creationTime = creationTime;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public BESITPolicy getITPolicy() {
        return ITPolicy;
    }

    public void setITPolicy(BESITPolicy policy) {
        this.ITPolicy = policy;
    }
    
    protected void setITPolicyId(Long itPolicyId) {
        
    }
    
    /**
     * Returns null when there is no policy; otherwise it returns the policy key's item id, which
     * requires the policy's id to be set.
     */
    protected Long getITPolicyId() {
        return this.ITPolicy != null ? this.ITPolicy.getId().getItemId() : null;
    }

    
}
