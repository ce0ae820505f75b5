/*
 * Adds an "administrate" permission on top of the inherited ServerPermissions for an
 * IdokorroServer. The override methods handle that name here and pass every other name to the
 * parent.
 */
package de.cyranix.materials.idokorro;

import de.cyranix.materials.ServerPermissions;

import java.util.List;

public class IdokorroPermissions extends ServerPermissions<IdokorroServer, Integer> {
	
	@Override
	public void setView(Boolean view) {
		super.setView(view);
	}

	private boolean administrate;
	
	private static final String ADMINISTRATE = "administrate";

	public boolean isAdministrate() {
		// Administrate counts only together with view. For example, administrate true with view
		// false yields false.
		return administrate && isView();
	}

	public void setAdministrate(Boolean administrate) {
		// A null argument clears the flag.
		this.administrate = administrate != null ? administrate : false;
	}
	
	private static final String[] PERMISSIONS = new String[] {ADMINISTRATE};
	
	@Override
	public List<String> getPermissions() {
		// Appends "administrate" to whatever list the parent returns.
		List<String> permissions = super.getPermissions();
		for (String permission : PERMISSIONS) {
			permissions.add(permission);
		}
		return permissions;
	}

	@Override
	public boolean hasPermission(String permission) {
		if (ADMINISTRATE.equals(permission)) {
			return isAdministrate();
		}
		return super.hasPermission(permission);
	}

	@Override
	public void setPermission(String permission, boolean granted) {
		if (ADMINISTRATE.equals(permission)) {
			setAdministrate(granted);
		} else {
			super.setPermission(permission, granted);
		}
	}

}
