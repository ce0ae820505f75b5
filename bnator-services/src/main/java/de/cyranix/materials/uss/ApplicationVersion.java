/*
 * Persistent version record carrying a version string and two file lists, one of JAD files and one
 * of COD files, both starting empty.
 */
package de.cyranix.materials.uss;

import com.drarivel.hibernate.materials.Persistable;

import de.cyranix.materials.File;

import java.util.ArrayList;
import java.util.List;

/**
 * One version of a repository application with its JAD and COD files.
 */
public class ApplicationVersion extends Persistable<Integer> {

	private static final long serialVersionUID = 1L;

	private String version;

	/**
	 * Both lists start empty, and their getters return the live list, so additions change this
	 * version directly; the setters swap in the given list as is.
	 */
	private List<File> jads = new ArrayList<File>();

	private List<File> cods = new ArrayList<File>();

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public List<File> getJads() {
		return jads;
	}

	public void setJads(List<File> jads) {
		this.jads = jads;
	}

	public List<File> getCods() {
		return cods;
	}

	public void setCods(List<File> cods) {
		this.cods = cods;
	}
}
