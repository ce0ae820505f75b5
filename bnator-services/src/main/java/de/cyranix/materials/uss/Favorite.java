/*
 * Persistent favorite tying a BES user to a display name, a URL string and a FavoriteIcon; it only
 * holds these values.
 */
package de.cyranix.materials.uss;

import com.drarivel.hibernate.materials.Persistable;

import de.cyranix.materials.bes.BESUserDBBean;

/**
 * A link pushed to a user's device, with an optional icon.
 */
public class Favorite extends Persistable<Long> {

	private static final long serialVersionUID = 1L;

	/**
	 * The owner is a BESUserDBBean reference, unlike BBApplication, which keeps only a user id.
	 */
	private BESUserDBBean user;

	private String name;

	/**
	 * The URL is kept as a plain string, and nothing here checks its format.
	 */
	private String url;

	private FavoriteIcon icon;

	public BESUserDBBean getUser() {
		return user;
	}

	public void setUser(BESUserDBBean user) {
		this.user = user;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public FavoriteIcon getIcon() {
		return icon;
	}

	public void setIcon(FavoriteIcon icon) {
		this.icon = icon;
	}
}
