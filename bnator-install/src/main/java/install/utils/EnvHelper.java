package install.utils;

import java.io.File;

/**
 * Helper class to get information from environment
 *
 *
 */
public class EnvHelper {
    /**
     * Gets the install path.
     *
     * @return the install path
     */
    public static String getInstallPath() {
        String prefix = null;

        // try to find program files
        prefix = System.getenv("ProgramFiles");

        // fall back to the first file system root
        if (prefix == null) {

            // Only reached when ProgramFiles is unset; the first root is whatever File.listRoots
            // returns first, and the array may be empty.
            File[] roots = File.listRoots();
            if (roots.length > 0) {
                prefix = roots[0].getAbsolutePath();
            }
        }

        // take default
        if (prefix == null) {
            prefix = "\\";
        }

        // ensure that prefix ends with backslash
        if (!prefix.endsWith("\\")) {
            // Guarantees exactly one separator before the folder name, e.g. "C:\Program Files"
            // becomes "C:\Program Files\BNator".
            prefix += "\\";
        }

        return prefix + "BNator";

    }
}
