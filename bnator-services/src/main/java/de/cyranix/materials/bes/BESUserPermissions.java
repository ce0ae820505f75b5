/*
 * Holds one permission, view, for BES user items and exposes it both as a boolean property and
 * through the string-keyed methods of PersistablePermissions.
 */
package de.cyranix.materials.bes;

import de.cyranix.materials.PersistablePermissions;

import java.util.ArrayList;
import java.util.List;

public class BESUserPermissions extends PersistablePermissions<BESUserDBBean, BESUserDBBean.Id> {

    private boolean view;
    private static final String VIEW = "view";
    
    public boolean isView() {
        return view;
    }
    public void setView(Boolean view) {
        this.view = (view != null) ? view : false;
    }

    private static final String[] PERMISSIONS = {
        VIEW
    };

    @Override
    public List<String> getPermissions() {
        // Builds a new list on each call, so callers cannot change PERMISSIONS through it.
        List<String> permissions = new ArrayList<String>();
        for (String permission: PERMISSIONS) {
            permissions.add(permission);
        }
        return permissions;
    }

    @Override
    public boolean hasPermission(String permission) {
        // Any other name, including null, reports false.
        if (VIEW.equals(permission)) return isView(); 
       else return false;
    }

    @Override
    public void setPermission(String permission, boolean granted) {
        // Unknown names are ignored.
        if (VIEW.equals(permission)) setView(granted);
    }

}
