package install.utils;

import install.InstallLogger;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Utility class for spawning processes.
 *
 *
 */
public class ProcessUtils {
    /**
     * Runs the process in a separate thread so that the caller can wait on it with a timeout.
     *
     *
     */
    private static class ProcessRunner implements Runnable {
        private List<String> command;
        private Map<String, String> env;
        private File workDir;
        private volatile Process process;
        private int exitValue = -1;

        private ProcessRunner(final List<String> command, final Map<String, String> env, final File workDir) {
            this.command = command;
            this.env = env;
            this.workDir = workDir;
        }

        public void run() {
            // create ProcessBuilder from command and environment
            try {
                ProcessBuilder pb = new ProcessBuilder(command);
                // The given entries are added on top of the inherited environment, replacing any
                // variables with the same name.
                pb.environment().putAll(env);

                if (workDir != null) {
                    pb.directory(workDir);
                }
                // The output is discarded, so the child never blocks on a full pipe
                pb.redirectOutput(ProcessBuilder.Redirect.DISCARD);
                pb.redirectError(ProcessBuilder.Redirect.DISCARD);
                process = pb.start();
                process.getOutputStream().close();
                // exitValue stays -1 if start or waitFor throws, so a failed launch looks the same
                // as a timeout.
                exitValue = process.waitFor();
            } catch (final IOException e) {
                // ignored
            } catch (final InterruptedException e) {
                // ignored
            }
        }

        /**
         * Aborts running process.
         */
        private void abort() {
            // process is null if start has not finished or failed, and then there is nothing to
            // destroy.
            Process running = process;
            if (running != null) {
                running.destroy();
            }
        }

        /**
         * Gets the exit value.
         *
         * @return the exit value
         */
        private int getExitValue() {
            return exitValue;
        }
    }

    /**
     * Executes given command.
     *
     * @param timeout timeout in milliseconds
     * @param command command to execute, e.g. list of {"git", "version"}
     * @return the exit value, or -1 on timeout or failure
     */
    public static int exec(final int timeout, final List<String> command) {
        // An empty map logs no environment line, and a null workDir keeps the current directory.
        return exec(timeout, command, new HashMap<String, String>(), null);
    }

    /**
     * Executes given command.
     *
     * @param timeout timeout in milliseconds
     * @param command command to execute, e.g. list of {"git", "version"}
     * @param env environment
     * @param workDir work directory
     * @return the exit value, or -1 on timeout or failure
     */
    public static int exec(final int timeout, final List<String> command, final Map<String, String> env, final File workDir) {
        InstallLogger.getInstance().log("running command " + command.toString());

        if (env.size() > 0) {
            InstallLogger.getInstance().log("   with environment " + env.toString());
        }

        if (workDir != null) {
            InstallLogger.getInstance().log("   in directory " + workDir.toString());
        }

        // spawn process runner to execute
        ProcessRunner p = new ProcessRunner(command, env, workDir);
        Thread t = new Thread(p);
        t.start();

        // wait until timeout was reached
        try {
            // A timeout of 0 waits until the thread ends, as Thread.join does.
            t.join(timeout);
        } catch (final InterruptedException e) {
            Thread.currentThread().interrupt();
        }

        // check if process finished before timeout
        if (t.isAlive()) {
            // The runner thread remains blocked in waitFor until the destroyed process exits.
            InstallLogger.getInstance().log("program did not complete before timeout");

            // if it did not shut down before timeout abort it
            p.abort();
            return -1;
        } else {
            // return exit value
            int exitValue = p.getExitValue();
            InstallLogger.getInstance().log("command finished with exitValue " + exitValue);
            return exitValue;
        }

    }
}
