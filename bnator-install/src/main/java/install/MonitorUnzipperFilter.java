/*
 * Extracts only archive entries under "BNator/" and skips BNator/conf/BNator.properties, so an
 * existing copy of that file on disk is left untouched.
 */
package install;

import install.utils.UnzipperFilter;

import java.util.zip.ZipEntry;

public class MonitorUnzipperFilter implements UnzipperFilter {

	public boolean extract(ZipEntry entry) {
		if (entry.getName().equals("BNator/conf/BNator.properties")) {
			return false;
		} else if (!entry.getName().startsWith("BNator/")) {
			return false;
		} else {
			return true;
		}
	}

}
