/*
 * Selects zip entries to extract: only those whose names start with BNator/.
 */
package install;

import install.utils.UnzipperFilter;

import java.util.zip.ZipEntry;

public class AgentUnzipperFilter implements UnzipperFilter {

    public boolean extract(ZipEntry zipEntry) {
        return zipEntry.getName().startsWith("BNator/");
    }
}
