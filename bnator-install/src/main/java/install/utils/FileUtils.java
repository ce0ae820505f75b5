package install.utils;

import install.InstallLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Helper class for file handling.
 *
 *
 */
public class FileUtils {
    /**
     * Copies a file.
     *
     * @param src source file location
     * @param dst destination file location
     * @throws IOException if copying failed
     */
    public static void copy(File src, File dst) throws IOException {
        InputStream in = new FileInputStream(src);
        try {
            OutputStream out = new FileOutputStream(dst);
            try {
                // Transfer bytes from in to out
                byte[] buf = new byte[1024];
                int len;
                // Stops on a read of 0 as well as -1.
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }

    /**
     * Copies a stream.
     *
     * @param in stream to read from
     * @param out stream to write to
     * @throws IOException if reading or writing failed
     */
    public static void copyStream(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[1024];
        int len;
        // Leaves both streams open; the caller owns and closes them.
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
    }

    /**
     * Copies files recursively to another directory.
     *
     * @param src source directory
     * @param dst destination directory
     * @return true, if successful
     * @throws IOException if copying failed
     */
    private static boolean copyRecursive(File src, File dst) throws IOException {

        // mkdir creates only the last path element, so the parent of dst must already exist.
        if (!dst.exists()) {
            dst.mkdir();
        }

        // listFiles returns null if src is not a readable directory, which makes this loop throw
        // NullPointerException.
        for (File contentFile : src.listFiles()) {
            if (contentFile.isFile()) {
                // copy to the target file
                copy(contentFile, new File(dst, contentFile.getName()));
            } else {
                // traverse subdirectory
                copyRecursive(contentFile, new File(dst, contentFile.getName()));
            }
        }

        return true;
    }

    /**
     * Backups files.
     * Either by moving or by copying.
     *
     * @param src source file location
     * @param dst destination file location
     * @param move set to true, if files should be moved instead of copied
     * @param files names of the files to back up
     * @return true, if successful
     */
    public static boolean backup(File src, File dst, boolean move, String... files) {
        try {
            for (String file : files) {
                File srcFile = new File(src, file);
                File dstFile = new File(dst, file);

                // Missing source names are skipped silently and still count as success.
                if (srcFile.exists()) {
                    InstallLogger.getInstance().log("backuping " + srcFile + " to " + dstFile);

                    // we want to move
                    if (move) {
                        // try to rename file
                        if (!srcFile.renameTo(dstFile)) {
                            // renameTo does not throw an Exception either
                            InstallLogger.getInstance().log("moving file failed");
                            // Returns on the first failed move; files moved earlier in this call
                            // stay at the destination.
                            return false;
                        } else {
                            // A true result from renameTo is double-checked, because the source
                            // may still exist afterwards.
                            if (srcFile.exists()) {
                                // might still happen though
                                InstallLogger.getInstance().log("source file still exists after move, aborting");
                                return false;
                            }
                        }
                    } else {
                        // we want to copy
                        if (srcFile.isFile()) {
                            copy(srcFile, dstFile);
                        } else if (srcFile.isDirectory()) {
                            copyRecursive(srcFile, dstFile);
                        }
                    }
                }
            }
            // Copy mode returns true without checking whether anything was actually written.
            return true;
        } catch (IOException e) {
            InstallLogger.getInstance().log("backup failed", e);
            return false;
        }
    }

    /**
     * Moves files by renaming them.
     *
     * @param srcDir source directory
     * @param dstDir destination directory
     * @return true, if successful
     */
    public static boolean moveFiles(File srcDir, File dstDir) {
        // Stops at the first failed rename, so a partial move is possible; listFiles may return
        // null for a non-directory.
        for (File srcFile : srcDir.listFiles()) {
            File dstFile = new File(dstDir, srcFile.getName());
            InstallLogger.getInstance().log("moving " + srcFile + " to " + dstFile);
            if (!srcFile.renameTo(dstFile)) {
                return false;
            }
        }
        return true;
    }
}
