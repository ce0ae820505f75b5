package de.drarivel.bnator;

import org.apache.commons.daemon.Daemon;
import org.apache.commons.daemon.DaemonContext;

/**
 * Delegates every jsvc lifecycle call to a daemon loaded through its own class loader, so the jars
 * under "lib" and "web/WEB-INF/lib" are kept separate from the launcher's class path.
 */
public class BNatorPlatform implements Daemon {
    private LibClassLoader cl;
    private Daemon bnator;
    
    /**
     * jsvc entry point.
     * jsvc calls this method before {@link #start()}
     */
    @Override
    public void init(DaemonContext context) throws Exception {
        this.cl = new LibClassLoader(new String[] {"lib", "web/WEB-INF/lib"});
        this.bnator = (Daemon) this.cl.newObject("de.cyranix.BNator");
        this.bnator.init(context);
    }

    /**
     * jsvc entry point.
     * jsvc calls this method after {@link #init(DaemonContext)}
     */
    @Override
    public void start() throws Exception {
        // start() may run on a different thread than init(), so the context class loader is set
        // here, where the delegate starts its work.
        Thread.currentThread().setContextClassLoader(this.cl);
        this.bnator.start();
    }

    /**
     * jsvc entry point.
     * jsvc calls this method after {@link #start()} in order to indicate a shutdown.
     */
    @Override
    public void stop() throws Exception {
        this.bnator.stop();
    }

    /**
     * jsvc entry point.
     * jsvc calls this method after {@link #stop()}.
     */
    @Override
    public void destroy() {
        this.bnator.destroy();
        // Clearing both fields after destroy makes any later lifecycle call fail with a
        // NullPointerException.
        this.bnator = null;
        this.cl = null;
    }
}
