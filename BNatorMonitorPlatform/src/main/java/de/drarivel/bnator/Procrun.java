package de.drarivel.bnator;

import java.lang.management.ManagementFactory;
import java.util.Set;

import javax.management.MBeanServer;
import javax.management.MBeanServerInvocationHandler;
import javax.management.ObjectName;

import org.apache.commons.daemon.Daemon;
import org.apache.commons.daemon.DaemonContext;
import org.apache.commons.daemon.DaemonController;

/**
 * Invokes any service respecting the Apache Commons Daemon API.
 * 
 * <p>{@link #start(String[])} accepts two arguments, daemon class and service name, followed
 * by any number of daemon class specific arguments.</p>
 * <p><code>com.example.MyServiceDaemon service1 --HttpPort 5000</code></p>
 * 
 * <p>A {@link DaemonController} registered as MBean is used for stop requests.</p>
 */
public class Procrun {
    public static void start(String[] args) {
        assert args.length >= 2;
        
        try {
            // 1. get daemon class
            @SuppressWarnings("unchecked")
            Class<Daemon> daemonClass = (Class<Daemon>) Procrun.class.getClassLoader().loadClass(args[0]);
            
            // 2. invoke default constructor
            final Daemon daemon = daemonClass.newInstance();
            DaemonStatus daemonStatus = new DaemonStatus(args[1]);
    
            // 3. create daemon context
    		final ProcrunController controller = new ProcrunController(daemonStatus);
            // 3.1 register ProcrunController as management interface
            ObjectName objectName = null;
            // A registration failure is only printed; the daemon still runs, but stop(String[])
            // cannot reach it.
            try {
                MBeanServer mbs=ManagementFactory.getPlatformMBeanServer();
                
                // 3.1.1 create and register objectname
                objectName = new ObjectName("org.apache.commons.daemon:type=DaemonController,service=" + daemonStatus.getServiceName());
                mbs.registerMBean(controller, objectName);
            } catch (Exception e) { e.printStackTrace(); }
            // 3.2 create daemon context instance
            final String[] daemonArgs = new String[args.length - 2];
            // Example: args {cls, svc, "--HttpPort", "5000"} gives daemonArgs {"--HttpPort",
            // "5000"}.
            System.arraycopy(args, 2, daemonArgs, 0, args.length - 2);
            DaemonContext daemonContext = new DaemonContext() {
				@Override
				public String[] getArguments() {
					return daemonArgs;
				}

				@Override
				public DaemonController getController() {
					return controller;
				}
            };
            daemon.init(daemonContext);
            
            // 4. run daemon
            synchronized (daemonStatus) {
                daemon.start();
                // There is no loop or condition around the wait, so a notify that fires before
                // this point is lost and the runner keeps waiting. A spurious wakeup is handled
                // like a shutdown.
                daemonStatus.wait();
                if (daemonStatus.getFailure() != null) {
                    // On failure, stop() and destroy() are skipped and the MBean stays registered;
                    // the outer catch prints the error.
                    throw daemonStatus.getFailure();  // in case a fail was invoked
                }
                // Stop runs while the monitor is still held, so controller calls that notify will
                // block until stop returns.
                daemon.stop();
            }
            
            // 5. clean-up
            daemon.destroy();
            if (objectName != null) try {
                ManagementFactory.getPlatformMBeanServer().unregisterMBean(objectName);
            } catch (Exception f) { }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }
    
    /**
     * Queries the platform MBean server for a {@link DaemonController} and invokes {@link DaemonController#shutdown()}
     * on it.
     * @param args {@code <service name>}
     * @throws Exception
     */
    public static void stop(String[] args) throws Exception {
        try {
            // 1. get platform MBean server
            MBeanServer mbs=ManagementFactory.getPlatformMBeanServer();
            
            // 2. query for the service name
            ObjectName objectName = new ObjectName("org.apache.commons.daemon:type=DaemonController,service=" + args[0]);
            // An exact name matches at most one MBean, so only the first result is used.
            Set<?> names = mbs.queryNames(objectName, null);

            // 3. invoke shutdown on it
    		if ( names.size() == 0 )
    			return;

    		final DaemonController controller = MBeanServerInvocationHandler.newProxyInstance(
    				mbs, 
    				(ObjectName) names.iterator().next(),
    				DaemonController.class, false);
    		controller.shutdown();
        } catch (Exception e) { e.printStackTrace(); }
    }
    
    /**
     * Command line entry point.
     * Runs {@link #start(String[])} and terminates the JVM once it returns.
     * 
     * <p>Example invocation:<br>
     * <code>Procrun com.example.MyServiceDaemon mygatekeeper --HttpPort 5000</code></p>
     * 
     * @param args
     * @throws Exception
     */
    public static void main(String[] args) throws Exception {
        try {
            start(args);
        } finally {
            // Exits with status 0 even when start failed, so failures show up only in the printed
            // stack traces.
            System.exit(0);
        }
    }
}
