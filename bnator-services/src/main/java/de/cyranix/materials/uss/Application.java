/*
 * Persistent repository entry with a name, a description and an ordered list of ApplicationVersion
 * objects; the list starts empty and the setter replaces it.
 */
package de.cyranix.materials.uss;

import com.drarivel.hibernate.materials.Persistable;

import java.util.ArrayList;
import java.util.List;

/**
 * An application of the software repository; its versions are kept in display order, newest
 * first.
 */
public class Application extends Persistable<Integer> {

	private static final long serialVersionUID = 1L;

	private String name;

	private String description;

	/**
	 * The list starts as an empty ArrayList and the getter hands out this same list, so changes to
	 * it change this entity; getVersions only returns null after setVersions(null).
	 */
	private List<ApplicationVersion> versions = new ArrayList<ApplicationVersion>();

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public List<ApplicationVersion> getVersions() {
		return versions;
	}

	public void setVersions(List<ApplicationVersion> versions) {
		this.versions = versions;
	}
}
