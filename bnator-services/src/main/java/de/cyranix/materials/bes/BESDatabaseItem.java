/*
 * Base for entities mirrored from a BES SQL server database. The key pairs an item id with that
 * server's id, so the same item id on different servers gives distinct keys. The entity also holds
 * the BESSqlServerDBBean itself. setId and setBesSqlServer each assert that the server in the key
 * and the referenced server agree, whichever of the two is set first; these checks run only when
 * assertions are enabled.
 */
package de.cyranix.materials.bes;

import com.drarivel.hibernate.materials.Persistable;

import de.cyranix.materials.BESSqlServerDBBean;

import java.io.Serializable;

public class BESDatabaseItem<I extends BESDatabaseItem.Id<?>> extends Persistable<I> {

    private BESSqlServerDBBean besSqlServer;
    
    /**
     * Generic composite key. The protected no-argument constructor and setters let subclasses
     * build an empty key and fill it in afterwards.
     */
    protected static class Id<T extends Serializable> implements Serializable {
        
        private static final long serialVersionUID = -4262362211038938873L;

        private T itemId;
        private Long besSqlServerId;
        
        protected Id() {
            
        }
        
        /**
         * Copies only the server's id into the key, not the server object.
         */
        public Id(T itemId, BESSqlServerDBBean besSqlServer) {
            this.itemId = itemId;
            // Needs a non-null besSqlServer.
            this.besSqlServerId = besSqlServer.getId();
        }

        public T getItemId() {
            return itemId;
        }

        protected void setItemId(T itemId) {
            this.itemId = itemId;
        }

        public Long getBesSqlServerId() {
            return besSqlServerId;
        }

        protected void setBesSqlServerId(Long besSqlServerId) {
            this.besSqlServerId = besSqlServerId;
        }
        
        @Override
        public boolean equals(Object o) {
            if (o == null) {
                return false;
            }
            // Accepts o only if its class is this key's class or a subclass of it. For example, a
            // BESGroup.Id and a BESITPolicy.Id that hold the same numbers are not equal, because
            // neither class is assignable from the other.
            if (!this.getClass().isAssignableFrom(o.getClass())) {
                return false;
            }
            Id<T> id = (Id<T>) o;
            // A null part on this key is skipped, so it matches whatever the other key holds in
            // that part.
            if (this.getItemId() != null && !this.getItemId().equals(id.getItemId())) {
                return false;
            }
            if (this.getBesSqlServerId() != null && !this.getBesSqlServerId().equals(id.getBesSqlServerId())) {
                return false;
            }
            return true;
        }
        
        @Override
        public int hashCode() {
            // Returns 0 whenever either part is null.
            if (this.getItemId() == null) {
                return 0;
            }
            if (this.getBesSqlServerId() == null) {
                return 0;
            }
            // Example: item id 42 and server id 7 give Long hash codes 42 + 7 = 49.
            return this.getItemId().hashCode() + this.getBesSqlServerId().hashCode();
        }
        
        @Override
        public String toString() {
            // Example: item 42 on server 7 renders as "42_7", and a missing part renders as
            // "null".
            return this.getItemId() + "_" + this.getBesSqlServerId();
        }

        /**
         * True only when both the item id and the server id are set.
         */
        public boolean isValid() {
            if (this.getItemId() == null) {
                return false;
            }
            if (this.getBesSqlServerId() == null) {
                return false;
            }
            return true;
        }
        
    }

    @Override
    public void setId(I id) {
        // When a server is already set, the new key's server id must equal that server's id. A key
        // with a null server id fails this check with NullPointerException.
        assert besSqlServer == null || id.getBesSqlServerId().equals(this.getBesSqlServer().getId());
        super.setId(id);
    }


    public BESSqlServerDBBean getBesSqlServer() {
        return besSqlServer;
    }

    public Long getBesSqlServerId() {
        // Returns null when no server is set, instead of reading the server id from the key.
        return this.getBesSqlServer() != null ? this.getBesSqlServer().getId() : null;
    }
    
    public void setBesSqlServer(BESSqlServerDBBean besSqlServer) {
        // Mirrors the check in setId: once a key exists, the new server's id must match the key's
        // server id.
        assert this.getId() == null || besSqlServer.getId().equals(this.getId().getBesSqlServerId());
        this.besSqlServer = besSqlServer;
    }

    @Override
    public String toString() {
        // Example: a BESGroup whose key is item 42 on server 7 prints "BESGroup (id: 42_7)".
        return this.getClass().getSimpleName() + " (id: " + getId() + ")";
    }
    
}
