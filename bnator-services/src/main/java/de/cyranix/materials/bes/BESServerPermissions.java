/*
 * Adds four BES server flags to the inherited server permissions, and each flag reads true only
 * while isView() is true. The flags can be reached directly or by name. getPermissions appends the
 * four names to the inherited list, and hasPermission and setPermission route those names to the
 * flags and hand any other name to the superclass. Setting view to false also clears administrate
 * and notify.
 */
package de.cyranix.materials.bes;

import de.cyranix.materials.ServerPermissions;

import java.util.List;

public class BESServerPermissions extends
		ServerPermissions<BESServerDBBean, BESServerDBBean.Id> {

	private boolean administrate;
	private boolean notify;
	private boolean viewVIP;
	private boolean allowEA;

	@Override
	public void setView(Boolean view) {
		super.setView(view);
		// view is unboxed here, so null throws NullPointerException after super.setView has
		// already run. Only administrate and notify are reset; viewVIP and allowEA keep their
		// stored values and are only masked by isView().
		if (!view) {
			setAdministrate(false);
			setNotify(false);
		}
	}

	public boolean isAdministrate() {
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

	public boolean isViewVIP() {
		return viewVIP && isView();
	}
	
	public void setViewVIP(boolean viewVIP) {
		this.viewVIP = viewVIP;
	}

	public boolean isAllowEA() {
		return allowEA && isView();
	}
	
	public void setAllowEA(boolean allowEA) {
		this.allowEA = allowEA;
	}


	private static final String ADMINISTRATE = "administrate";
	private static final String NOTIFY = "notify";
	static final String VIEW_VIP = "viewVIP";
	private static final String ALLOW_EA = "allowEA";

	private static final String[] PERMISSIONS = new String[] { ADMINISTRATE,
			NOTIFY, VIEW_VIP, ALLOW_EA };

	/**
	 * @return the inherited permissions followed by the BES server ones
	 */
	@Override
	public List<String> getPermissions() {
		List<String> permissions = super.getPermissions();
		for (String permission : PERMISSIONS) {
			// Appends to the list returned by super.getPermissions(), so that list must support
			// add.
			permissions.add(permission);
		}
		return permissions;
	}

	@Override
	public boolean hasPermission(String permission) {
		// Comparing from the constant keeps a null name from throwing here; null and unknown names
		// fall through to the superclass.
		if (ADMINISTRATE.equals(permission)) {
			return this.isAdministrate();
		} else if (NOTIFY.equals(permission)) {
			return this.isNotify();
		} else if(VIEW_VIP.equals(permission)) {
			return this.isViewVIP();
		} else if (ALLOW_EA.equals(permission)) {
			return this.isAllowEA();
		}
		return super.hasPermission(permission);
	}

	@Override
	public void setPermission(String permission, boolean granted) {
		if (ADMINISTRATE.equals(permission)) {
			this.setAdministrate(granted);
		} else if (NOTIFY.equals(permission)) {
			this.setNotify(granted);
		} else if (VIEW_VIP.equals(permission)) {
			this.setViewVIP(granted);
		} else if (ALLOW_EA.equals(permission)) {
			this.setAllowEA(granted);
		} else {
			super.setPermission(permission, granted);
		}
	}
}
