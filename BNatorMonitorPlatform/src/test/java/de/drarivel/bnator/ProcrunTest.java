/*
 * Runs Procrun.start on a background thread with RecordingDaemon. The daemon logs each lifecycle
 * call to the static calls list and opens the started latch in start. The run helper resets both
 * and returns only once start has happened, so each test acts on a running service. The static
 * context lets a test reach the daemon controller. The tests stop a service by name through its
 * DaemonController MBean, end one through fail, and stop a name that was never registered.
 */
package de.drarivel.bnator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.management.ManagementFactory;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.management.ObjectName;

import org.apache.commons.daemon.Daemon;
import org.apache.commons.daemon.DaemonContext;
import org.junit.Test;

public class ProcrunTest {

    /**
     * Thread-safe because the daemon writes from the runner thread while the test thread reads the
     * list.
     */
    static final List<String> calls = new CopyOnWriteArrayList<String>();
    /**
     * Volatile so the runner thread sees the new latch and the test thread sees the context set in
     * init.
     */
    static volatile CountDownLatch started;
    static volatile DaemonContext context;

    public static class RecordingDaemon implements Daemon {
        public void init(DaemonContext daemonContext) {
            context = daemonContext;
            // With no arguments the entry is "init " with a trailing space, as the fail test
            // expects.
            calls.add("init " + String.join(",", daemonContext.getArguments()));
        }

        public void start() {
            calls.add("start");
            started.countDown();
        }

        public void stop() {
            calls.add("stop");
        }

        public void destroy() {
            calls.add("destroy");
        }
    }

    private Thread run(final String... args) throws InterruptedException {
        calls.clear();
        started = new CountDownLatch(1);
        Thread runner = new Thread() {
            public void run() {
                Procrun.start(args);
            }
        };
        runner.start();
        assertTrue(started.await(60, TimeUnit.SECONDS));
        return runner;
    }

    @Test
    public void stopThroughTheDaemonControllerMBean() throws Exception {
        // Arguments after the service name reach the daemon as its DaemonContext arguments.
        Thread runner = run(RecordingDaemon.class.getName(), "svcStop", "--HttpPort", "5000");
        ObjectName name = new ObjectName("org.apache.commons.daemon:type=DaemonController,service=svcStop");
        assertTrue(ManagementFactory.getPlatformMBeanServer().isRegistered(name));

        Procrun.stop(new String[] {"svcStop"});
        runner.join();

        assertEquals(List.of("init --HttpPort,5000", "start", "stop", "destroy"), calls);
        // The MBean is unregistered once the run has ended.
        assertFalse(ManagementFactory.getPlatformMBeanServer().isRegistered(name));
    }

    @Test
    public void failEndsTheRunWithoutStop() throws Exception {
        Thread runner = run(RecordingDaemon.class.getName(), "svcFail");
        context.getController().fail("broken");
        runner.join();

        // Neither stop nor destroy is recorded after fail.
        assertEquals(List.of("init ", "start"), calls);
    }

    @Test
    public void stopOfAnUnknownServiceDoesNothing() throws Exception {
        // Passes as long as no exception is thrown.
        Procrun.stop(new String[] {"noSuchService"});
    }
}
