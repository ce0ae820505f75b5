/*
 * Base for persisted server entities: it adds a host and a map from UserGroup to a permissions
 * object of type T, whose key type matches the server's id type I.
 */
package de.cyranix.materials;

import com.drarivel.hibernate.materials.Persistable;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class Server<I extends Serializable, T extends ServerPermissions<?, I>> extends Persistable<I> {
 
    private HostDBBean host;
    /**
     * Starts as an empty HashMap, so getPermissions returns a usable map until setPermissions
     * replaces it.
     */
    private Map<UserGroup, T> permissions = new HashMap<>();

    public HostDBBean getHost() {
        return host;
    }

    public void setHost(HostDBBean host) {
        this.host = host;
    }

    public Map<UserGroup, T> getPermissions() {
        return permissions;
    }

    public void setPermissions(Map<UserGroup, T> permissions) {
        this.permissions = permissions;
    }
}
