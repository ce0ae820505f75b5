/*
 * Gathers descriptions of disk volumes into a message. Callers add one entry per volume through
 * addHarddisk, which builds a HarddiskInfo record from the five values. Readers get the entries
 * back in insertion order through getHarddisks.
 */
package de.cyranix.comm.hostmonitor;

import de.cyranix.comm.Message;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class HarddiskMessage extends Message {

	private static final long serialVersionUID = -2438800200944152577L;

	/**
	 * This is a non-static inner class, so each record keeps an implicit reference to the
	 * HarddiskMessage that created it. The constructor is private, so only code inside
	 * HarddiskMessage, here addHarddisk, can create one.
	 */
	public class HarddiskInfo implements Serializable {

		private static final long serialVersionUID = 8345651469320768875L;

		private String caption;
		private String volumeName;
		private String filesystem;
		/**
		 * Both sizes are stored as given: nothing checks that freeSpace is at most size, or that
		 * either value is non-negative.
		 */
		private long size;
		private long freeSpace;

		private HarddiskInfo(String caption, String volumeName,
				String filesystem, long size, long freeSpace) {
			this.caption = caption;
			this.volumeName = volumeName;
			this.filesystem = filesystem;
			this.size = size;
			this.freeSpace = freeSpace;
		}

		public String getCaption() {
			return caption;
		}

		public String getVolumeName() {
			return volumeName;
		}

		public String getFilesystem() {
			return filesystem;
		}

		public long getSize() {
			return size;
		}

		public long getFreeSpace() {
			return freeSpace;
		}

	}

	private List<HarddiskInfo> harddisks = new ArrayList<HarddiskInfo>();

	public void addHarddisk(String caption, String volumeName,
			String filesystem, long size, long freeSpace) {

		// No argument is checked, so null strings are stored as they are. Duplicate volumes become
		// separate entries.
		harddisks.add(new HarddiskInfo(caption, volumeName, filesystem, size,
				freeSpace));

	}

	/**
	 * Returns a read-only view over the live list. Later addHarddisk calls show up in it, while
	 * add or remove on the view throws UnsupportedOperationException.
	 */
	public List<HarddiskInfo> getHarddisks() {
		return Collections.unmodifiableList(harddisks);
	}
}
