package de.drarivel.bnator;

import java.io.File;

/**
 * File helpers of the launchers.
 */
public class FileUtils {
    /**
     * Finds a file or folder of the installation. The services are started with the working
     * directory "lib" (or "agent/lib"), so a name is looked up in the working directory first
     * and then in its parent.
     * 
     * @return the file found, or null if neither place holds it
     */
    public static File findFile(String name) {
        File file = new File(name);
        if (file.exists()) {
            return file;
        }
        file = new File("..", name);
        return file.exists() ? file : null;
    }
}
