package install.utils;

import java.util.zip.ZipEntry;

/**
 * Filter for unzipping files.
 *
 *
 */
public interface UnzipperFilter {

    /**
     * Decide whether file should be extracted.
     *
     * @param entry zip entry
     * @return true, if file should be extracted
     */
    boolean extract(ZipEntry entry);
}
