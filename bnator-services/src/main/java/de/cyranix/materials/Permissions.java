/*
 * Abstract base for a user group's persistent permission set, addressed by name. getPermissions
 * lists the names, and hasPermission and setPermission read and write one name. Subclasses extend
 * each method and pass unknown names up the chain; a name nobody handles reaches this base and
 * throws IllegalArgumentException.
 */
package de.cyranix.materials;

import com.drarivel.hibernate.materials.Persistable;

import java.util.ArrayList;
import java.util.List;

public abstract class Permissions extends Persistable<Integer> {

    private UserGroup userGroup;

    public UserGroup getUserGroup() {
        return userGroup;
    }

    public void setUserGroup(UserGroup userGroup) {
        this.userGroup = userGroup;
    }

    /**
     * Returns a new mutable list on every call, so subclasses can append their own names to it.
     */
    public List<String> getPermissions() {
        return new ArrayList<String>();
    }

    /**
     * End of the chain for a name no subclass handled.
     */
    public void setPermission(String permission, boolean granted) {
        throw new IllegalArgumentException("unknown permission " + permission);
    }

    public boolean hasPermission(String permission) {
        throw new IllegalArgumentException("unknown permission " + permission);
    }

    /**
     * Lists only the granted names, giving for example "OtherServerPermissions [notify]", or "[]"
     * when nothing is granted. Any name in getPermissions that hasPermission does not handle makes
     * this throw.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(getClass().getSimpleName());
        sb.append(" [");
        boolean first = true;
        for (String permission: getPermissions()) {
            if (hasPermission(permission)) {
                // The first flag puts a separator before every name except the first granted one.
                if (!first) {
                    sb.append(", ");
                } else {
                    first = false;
                }
                sb.append(permission);
            }
        }
        sb.append("]");
        return sb.toString();
    }

}
