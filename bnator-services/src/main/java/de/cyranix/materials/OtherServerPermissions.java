/*
 * Adds "administrate" and "notify" to the permissions of the base server permissions, and either
 * one takes effect only while view is granted. The name-based methods check these two names first
 * and pass any other name to the superclass.
 */
package de.cyranix.materials;

import java.util.List;

public class OtherServerPermissions extends
        ServerPermissions<OtherServer, Long> {

    private boolean administrate;

    private boolean notify;

    private static final String ADMINISTRATE = "administrate";

    private static final String NOTIFY = "notify";

    @Override
    public void setView(Boolean view) {
        super.setView(view);
    }

    public OtherServerPermissions() {
    }

    public boolean isAdministrate() {
        // The stored flag alone is not enough: administrate set but view not granted gives false.
        return administrate && isView();
    }

    public void setAdministrate(boolean administrate) {
        this.administrate = administrate;
    }

    public boolean isNotify() {
        return notify && isView();
    }

    public void setNotify(boolean notify) {
        this.notify = notify;
    }

    private static final String[] PERMISSIONS = new String[] { ADMINISTRATE,
            NOTIFY };

    @Override
    public List<String> getPermissions() {
        // Appends the two names after the base list, and relies on that list accepting add.
        List<String> permissions = super.getPermissions();
        for (String p : PERMISSIONS) {
            permissions.add(p);
        }
        return permissions;
    }

    @Override
    public boolean hasPermission(String permission) {
        if (ADMINISTRATE.equals(permission)) {
            // Returns the effective value, which includes the view check, not the raw flag.
            return isAdministrate();
        }
        if (NOTIFY.equals(permission)) {
            return isNotify();
        }
        return super.hasPermission(permission);
    }

    @Override
    public void setPermission(String permission, boolean granted) {
        if (ADMINISTRATE.equals(permission)) {
            // Writes the raw flag; hasPermission still requires view to report it as granted.
            setAdministrate(granted);
        } else if (NOTIFY.equals(permission)) {
            setNotify(granted);
        } else {
            super.setPermission(permission, granted);
        }
    }
}
