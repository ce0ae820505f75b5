package de.cyranix;

import java.io.FileWriter;
import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;

import org.apache.commons.daemon.Daemon;
import org.apache.commons.daemon.DaemonContext;

/**
 * Test fixture: stands in for the monitor daemon that BNatorPlatform loads by this name. It writes
 * its lifecycle and the jars of its class loader to ../daemon.txt and shuts itself down once
 * started.
 */
public class BNator implements Daemon {
    private DaemonContext context;

    private static void record(String text) throws IOException {
        try (FileWriter writer = new FileWriter("../daemon.txt", true)) {
            writer.write(text + "\n");
        }
    }

    public void init(DaemonContext context) throws Exception {
        this.context = context;
        for (URL url : ((URLClassLoader) getClass().getClassLoader()).getURLs()) {
            record("jar " + url.getPath().replaceAll(".*/([^/]+/[^/]+)$", "$1"));
        }
        record("init");
    }

    public void start() throws Exception {
        record("start " + (Thread.currentThread().getContextClassLoader() == getClass().getClassLoader()));
        new Thread() {
            public void run() {
                context.getController().shutdown();
            }
        }.start();
    }

    public void stop() throws Exception {
        record("stop");
    }

    public void destroy() {
        try {
            record("destroy");
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
}
