/*
 * Permission set for a server with a single flag, view, which can be read or set either as a bean
 * property or by name through the string-based permission methods.
 */
package de.cyranix.materials;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ServerPermissions<T extends Server<I, ?>, I extends Serializable> extends PersistablePermissions<T, I> {
    private boolean view;
    
    public boolean isView() {
        return view;
    }

    public void setView(Boolean view) {
        // A null argument is stored as false, so the primitive field never has to unbox a null.
        this.view = view != null ? view : false;
    }

    public static final String VIEW = "view";
    private static final String[] PERMISSIONS = new String[] {VIEW };

    @Override
    public List<String> getPermissions() {
        // Builds a new list on each call, so callers can change the result without affecting
        // PERMISSIONS.
        List<String> permissions = new ArrayList<String>();
        for (String permission: PERMISSIONS) {
            permissions.add(permission);
        }
        return permissions;
    }

    @Override
    public boolean hasPermission(String permission) {
        if (VIEW.equals(permission)) {
            return isView();
        }
        // Any name other than VIEW, including null, reports false; setPermission likewise ignores
        // such names.
        return false;
    }

    @Override
    public void setPermission(String permission, boolean granted) {
        if (VIEW.equals(permission)) {
            setView(granted);
        }
    }
}
