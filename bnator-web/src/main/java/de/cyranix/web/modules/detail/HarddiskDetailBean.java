/*
 * Collects the monitored hard disks of a host, each paired with the status image name to show for
 * it. The view reads them as an array.
 */
package de.cyranix.web.modules.detail;

import de.drarivel.bnator.materials.host.Harddisk;

import java.util.LinkedList;
import java.util.List;

public class HarddiskDetailBean {
	/**
	 * Is an inner class, so each instance is tied to the enclosing bean that created it through
	 * addHarddisk.
	 */
	public class HarddiskInfo {
		private Harddisk harddisk;
		private String statusPic;
		
		public Harddisk getHarddisk() {
			return harddisk;
		}
		
		public String getStatusPic() {
			return statusPic;
		}
		
		public HarddiskInfo(Harddisk harddisk, String statusPic) {
			this.harddisk = harddisk;
			this.statusPic = statusPic;
		}
	}
	
	private List<HarddiskInfo> harddisks = new LinkedList<HarddiskInfo>();

	public void addHarddisk(Harddisk harddisk, String statusPic) {
		harddisks.add(new HarddiskInfo(harddisk, statusPic));
	}

	/**
	 * Returns a new array in insertion order each call, so changing the array leaves the list
	 * untouched.
	 */
	public HarddiskInfo[] getHarddisks() {
		return harddisks.toArray(new HarddiskInfo[harddisks.size()]);
	}
}
