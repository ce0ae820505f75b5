package de.cyranix.agent;

import java.io.FileWriter;
import java.io.IOException;

import org.apache.commons.daemon.Daemon;
import org.apache.commons.daemon.DaemonContext;

/**
 * Test fixture: stands in for the agent daemon that BNatorAgentPlatform loads by this name. It
 * writes its lifecycle to ../daemon.txt and shuts itself down once started.
 */
public class BNatorAgent implements Daemon {
    private DaemonContext context;

    private static void record(String text) {
        try (FileWriter writer = new FileWriter("../daemon.txt", true)) {
            writer.write(text + "\n");
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public void init(DaemonContext context) {
        this.context = context;
        record("init");
    }

    public void start() {
        record("start");
        new Thread() {
            public void run() {
                context.getController().shutdown();
            }
        }.start();
    }

    public void stop() {
        record("stop");
    }

    public void destroy() {
        record("destroy");
    }
}
