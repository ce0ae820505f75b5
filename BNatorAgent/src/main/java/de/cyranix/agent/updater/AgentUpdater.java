/*
 * Brings the agent's lib directory in line with a file list from the server. It reads the list of
 * names and hashes, compares it with the local files, downloads new or changed files to temporary
 * files, writes a changes.txt of delete and rename entries, then asks the daemon controller to
 * reload. Existing files are not touched here; deletions and replacements are only recorded as
 * entries.
 */
package de.cyranix.agent.updater;

import de.drarivel.bnator.FileUtils;
import de.drarivel.bnator.agent.BNatorAgentPlatform;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.commons.daemon.DaemonController;
import org.apache.log4j.Logger;

public class AgentUpdater implements Runnable {
    /**
     * Static, so it is shared by all updater instances; tryLock makes a second concurrent run
     * return at once instead of waiting.
     */
    private static Lock lock = new ReentrantLock();
    private final Logger logger = Logger.getLogger(AgentUpdater.class);
    private URL bnatorURL;
    private Properties agentConfig;
    private DaemonController daemonController;

    public AgentUpdater(URL bnatorURL, Properties agentConfig, DaemonController daemonController) {
        this.bnatorURL = bnatorURL;
        this.agentConfig = agentConfig;
        this.daemonController = daemonController;
    }

    @Override
    public void run() {
        // Returning here skips the finally block, so unlock is only called by a run that holds the
        // lock.
        if (!lock.tryLock()) {
            logger.debug("update already in progress");
            return;
        }
        try {
            if (agentConfig.containsKey("disable.updates")
                    && Boolean.parseBoolean(agentConfig.getProperty("disable.updates"))) {
                return;
            }
            File libPath = FileUtils.findFile("lib");
            logger.info("Updating agent...");
            List<String> changeList = new LinkedList<>();

            URL url = new URL(bnatorURL, bnatorURL.getFile() + "/BNator/agent/update/files");
            URLConnection con = url.openConnection();
            con.connect();

            BufferedReader reader = new BufferedReader(new InputStreamReader(con.getInputStream()));
            Map<String, String> requiredFiles = new HashMap<>();
            String line;
            boolean complete = false;
            logger.info("receiving update information");
            // Each line is expected as name;hash, for example foo.jar;abc123, and the list must
            // end with a line reading done.
            while ((line = reader.readLine()) != null) {
                if ("done".equals(line)) {
                    complete = true;
                    break;
                }

                String fields[] = line.split(";");
                // Lines that don't split into exactly two fields are skipped without a log entry.
                if (fields.length != 2) {
                    continue;
                }
                // Rejects names that would resolve outside lib, so a listed name cannot place a
                // file elsewhere.
                if (!isFileInDirectory(libPath, fields[0])) {
                    logger.warn("ignoring update entry with invalid file name " + fields[0]);
                    continue;
                }
                requiredFiles.put(fields[0], fields[1]);
            }
            reader.close();
            // Without the closing done line the list may be cut short, and marking every unlisted
            // file for deletion would follow from it, so nothing is changed.
            if (!complete) {
                logger.warn("update list incomplete, aborting update");
                return;
            }

            File[] files = libPath.listFiles();
            for (File file : files) {
                String filename = file.getName();
                // The platform jar and the change file itself are never marked for deletion or
                // compared.
                if (filename.matches("BNatorAgentPlatform-.*\\.jar")
                        || "changes.txt".equals(filename)) {
                    continue;
                }
                if (!file.isFile()) {
                    continue;
                }

                // Local files missing from the list are marked for deletion; a matching hash drops
                // the entry, so requiredFiles ends up holding only missing or changed files.
                if (!requiredFiles.containsKey(filename)) {
                    changeList.add(BNatorAgentPlatform.FileChange.DELETE.getKeyword() + File.pathSeparator
                            + filename);
                    logger.info("marked " + filename + " for delete");
                } else {
                    if (de.cyranix.utils.FileUtils.getFileHash(file).equals(requiredFiles.get(filename))) {
                        requiredFiles.remove(filename);
                    }
                }
            }

            logger.info("downloading new or replacement files");
            for (String filename : requiredFiles.keySet()) {
                logger.info("downloading " + filename);
                url = new URL(bnatorURL, bnatorURL.getFile() + "/BNator/agent/update/get?file="
                        + URLEncoder.encode(filename, "UTF-8"));
                con = url.openConnection();
                con.connect();
                File tmpFile;
                try (InputStream in = con.getInputStream()) {
                    // The temp file is created inside lib, so the recorded rename stays within one
                    // directory.
                    tmpFile = File.createTempFile("update", null, libPath);
                    try (OutputStream out = new FileOutputStream(tmpFile)) {
                        de.cyranix.utils.FileUtils.copyStream(in, out);
                        out.flush();
                    }
                }
                // The entry is the rename keyword, the temp file name and the target name joined
                // by File.pathSeparator, which is a semicolon on Windows.
                changeList.add(BNatorAgentPlatform.FileChange.RENAME.getKeyword() + File.pathSeparator
                        + tmpFile.getName() + File.pathSeparator + filename);
            }

            logger.info("download finished");
            logger.info("writing " + changeList.size() + " update changes to changefile");
            // The change file is only written when there is something to do, but reload is
            // requested either way.
            if (!changeList.isEmpty()) {
                File changeFile = new File(libPath, "changes.txt");
                PrintWriter writer = new PrintWriter(new OutputStreamWriter(new FileOutputStream(changeFile)));
                for (String change : changeList) {
                    writer.println(change);
                }
                writer.close();
            }
            daemonController.reload();
        } catch (Exception e) {
            // Any failure, including a network error mid-download, is only logged; temp files
            // already downloaded stay in lib.
            logger.error("Agent update failed", e);
        } finally {
            lock.unlock();
        }
    }

    /**
     * Empty names and names containing File.pathSeparator are refused first; canonicalizing then
     * resolves parts like .. so that, for example, ../x.jar has the parent of lib as its parent
     * and fails.
     */
    private static boolean isFileInDirectory(File dir, String filename) throws IOException {
        if (filename.isEmpty() || filename.contains(File.pathSeparator)) {
            return false;
        }
        File file = new File(dir, filename).getCanonicalFile();
        return dir.getCanonicalFile().equals(file.getParentFile());
    }
}
