/*
 * Extends the base permission set with administrate and notify. Each is exposed under a string key
 * through getPermissions, hasPermission and setPermission, and each is effective only while view
 * is granted.
 */
package de.cyranix.materials.mail;

import de.cyranix.materials.ServerPermissions;

import java.util.List;

public class MailServerPermissions extends ServerPermissions<MailServer, Long> {

	private boolean administrate;
	private boolean notify;
	private static final String ADMINISTRATE= "administrate";
	private static final String NOTIFY= "notify";
	
	@Override
	public void setView(Boolean view) {
		super.setView(view);
	}
	
	public boolean isAdministrate(){
		// Non-short-circuit & gives the same result as && but always evaluates isView; for
		// example, administrate true with view false returns false.
		return administrate & isView();
	}
	
	public void setAdministrate(Boolean administrate){
		this.administrate = administrate!=null?administrate:false;
	}

	public boolean isNotify() {
		return notify & isView();
	}

	/**
	 * Unlike setAdministrate, this takes a primitive, so there is no null case.
	 */
	public void setNotify(boolean notify) {
		this.notify = notify;
	}
	
	private static final String[] PERMISSIONS = {
		ADMINISTRATE,
		NOTIFY,
	};
		
	@Override
	public List<String> getPermissions(){
		// Both keys are appended to the list that super returns, so that list must accept
		// additions.
		List<String> permissions = super.getPermissions();
		for(String permission:PERMISSIONS){
			permissions.add(permission);
		}
		return permissions;
	}
	
	@Override
	public boolean hasPermission(String permission){
		if(ADMINISTRATE.equals(permission)){
			return isAdministrate();
		}
		if(NOTIFY.equals(permission)){
			return isNotify();
		}
		return super.hasPermission(permission);
	}
	
	@Override
	public void setPermission(String permission, boolean granted){
		if(ADMINISTRATE.equals(permission)){
			setAdministrate(granted);
		}else if(NOTIFY.equals(permission)){
			setNotify(granted);
		}else{
			super.setPermission(permission, granted);
		}
	}
}
