package de.cyranix.materials.uss;

import com.drarivel.hibernate.materials.Persistable;

import de.cyranix.materials.File;

/**
 * An icon offered for favorites; the image is held in its file.
 */
public class FavoriteIcon extends Persistable<Integer> {

	private static final long serialVersionUID = 1L;

	private File file;

	public File getFile() {
		return file;
	}

	public void setFile(File file) {
		this.file = file;
	}
}
