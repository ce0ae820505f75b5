/*
 * Extends the base permission set with one extra right, administrate. The right is wired into the
 * string-keyed permission list, the lookup and the setter, so callers can handle it by name like
 * the inherited ones.
 */
package de.cyranix.materials.lcs;

import de.cyranix.materials.ServerPermissions;

import java.util.List;

public class LCSPermissions extends ServerPermissions<LCSServer, Integer> {

	private boolean administrate;
	private static final String ADMINISTRATE= "administrate";
	
	@Override
	public void setView(Boolean view) {
		super.setView(view);
	}
	
	/**
	 * Administrate only counts while view is also granted: a stored true with view false yields
	 * false.
	 */
	public boolean isAdministrate(){
		return administrate && isView();
	}
	
	public void setAdministrate(Boolean administrate){
		this.administrate = administrate!=null?administrate:false;
	}
	
	private static final String[] PERMISSIONS = {
		ADMINISTRATE,
	};
		
	@Override
	public List<String> getPermissions(){
		List<String> permissions = super.getPermissions();
		for(String permission:PERMISSIONS){
			// Appends to the list that super returns, so that list must accept additions.
			permissions.add(permission);
		}
		return permissions;
	}
	
	@Override
	public boolean hasPermission(String permission){
		if(ADMINISTRATE.equals(permission)){
			return isAdministrate();
		}
		return super.hasPermission(permission);
	}
	
	@Override
	public void setPermission(String permission, boolean granted){
		if(ADMINISTRATE.equals(permission)){
			setAdministrate(granted);
		}else{
			super.setPermission(permission, granted);
		}
	}
	
}
