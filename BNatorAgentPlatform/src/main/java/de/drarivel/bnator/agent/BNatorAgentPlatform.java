/*
 * Works as a Commons Daemon entry point. On init it first applies pending rename and delete
 * instructions from a change file in the lib folder. It then loads the real agent through a
 * LibClassLoader and forwards every later lifecycle call to it. init must run before start, stop
 * and destroy, because those use the delegate and loader it creates.
 */
package de.drarivel.bnator.agent;

import de.drarivel.bnator.FileUtils;
import de.drarivel.bnator.LibClassLoader;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;

import org.apache.commons.daemon.Daemon;
import org.apache.commons.daemon.DaemonContext;

public class BNatorAgentPlatform implements Daemon {
    /**
     * Looked up inside the folder returned by FileUtils.findFile("lib").
     */
    public static final String CHANGE_FILE = "changes.txt";

    public enum FileChange {
        RENAME("rename"),
        DELETE("delete");

        private String keyword;

        FileChange(String keyword) {
            this.keyword = keyword;
        }

        public String getKeyword() {
            return keyword;
        }
    }

    private LibClassLoader cl;
    private Daemon bnator;

    @Override
    public void init(DaemonContext daemonContext) throws Exception {
        File  libFolder= FileUtils.findFile("lib");
        File changes = new File(libFolder, CHANGE_FILE);
        if (changes.exists()) {
            System.out.println("performing update changes");
            BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(changes)));
            try {
            String line;
            // each line holds a change keyword followed by file names, separated by File.pathSeparator
            while ((line = br.readLine()) != null) {
                // For a rename line, e[1] is the source name and e[2] the target name, both
                // resolved inside the lib folder.
                String[] e = line.split(File.pathSeparator);
                if (FileChange.RENAME.getKeyword().equals(e[0])) {
                    File src = new File(libFolder, e[1]);
                    File dst = new File(libFolder, e[2]);
                    // An existing target is removed first, and init aborts if that removal fails.
                    if (dst.exists() && !dst.delete()) {
                        throw new RuntimeException("could not delete file " + dst.getName());
                    }
                    System.out.println("renaming " + src.getName() + " to " + dst.getName());
                    if (!src.renameTo(dst)) {
                        throw new RuntimeException("could not rename file " + src.getName() + " to " + dst.getName());
                    }
                } else if (FileChange.DELETE.getKeyword().equals(e[0])) {
                    File dst = new File(libFolder, e[1]);
                    System.out.println("deleting " + dst.getName());
                    // The result of delete is not checked, so a file that cannot be removed does
                    // not stop the update.
                    dst.delete();
                }
            }
            } finally {
                br.close();
            }
            // Reached only after every line was processed without an exception; otherwise the file
            // stays for the next init.
            changes.delete();
            System.out.println("update changes done");
        }
        cl = new LibClassLoader(new String[]{"lib"});
        // Loaded after the changes so the agent class comes from the updated lib contents.
        bnator = (Daemon) cl.newObject("de.cyranix.agent.BNatorAgent");
        bnator.init(daemonContext);
    }

    @Override
    public void start() throws Exception {
        // Lets code in the agent that resolves classes through the thread context loader see the
        // lib classes.
        Thread.currentThread().setContextClassLoader(cl);
        bnator.start();
    }

    @Override
    public void stop() throws Exception {
        bnator.stop();
    }

    @Override
    public void destroy() {
        bnator.destroy();
        bnator = null;
        // Clearing both references lets the loader and its classes become unreachable before the
        // collection requests.
        cl = null;
        Runtime.getRuntime().gc();
        Runtime.getRuntime().gc();
    }
}
