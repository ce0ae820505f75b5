/*
 * Base for message handlers that run a DelayableCheck for a host, either at once or, while the
 * host is under maintenance, shortly after maintenance ends. Pending delayed checks are tracked
 * per handler instance in a map keyed by host id. Each check removes its own entry when it runs.
 */
package de.cyranix.hostmonitor;

import com.drarivel.serviceregistry.ServiceRegistry;

import de.cyranix.comm.Message;
import de.cyranix.materials.HostDBBean;
import de.cyranix.module.Module;
import de.cyranix.module.ModuleMessageHandler;
import de.cyranix.services.host.HostService;

import java.text.DateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

abstract class HostModuleMessageHandler<T extends Message> extends ModuleMessageHandler<T> {
	
	private final Log logger = LogFactory.getLog(this.getClass());

	/**
	 * Synchronized because scheduled checks remove their entries from executor threads while
	 * handlers read and write it.
	 */
	private Map<Long, Future<?>> delayedChecks = Collections.synchronizedMap(new HashMap<Long, Future<?>>());
	
	protected HostModuleMessageHandler(Module module, ServiceRegistry registry) {
		super(module, registry);
	}

	protected void runHostCheck(HostDBBean host, DelayableCheck check) {

		HostService hostService = getServiceRegistry().getService(HostService.class);
		
		// While a delayed check for the host is pending, new requests are dropped, not queued. For
		// example, three messages during one maintenance window schedule only one check.
		if (delayedChecks.containsKey(host.getId()))
			return;
		
		// The check gets its registry, host id and map before it is either scheduled or run, since
		// its run() needs all three.
		check.setServiceRegistry(getServiceRegistry());
		check.setHostId(host.getId());
		check.setDelayedChecks(delayedChecks);
		
		Date maintenanceEnd = hostService.getMaintenanceEnd(host, 1000);

		if (maintenanceEnd != null) {
			// The delay below is the time left until maintenance ends plus 1000 ms. For example,
			// an end 30 s from now gives about 31000 ms.
			ScheduledExecutorService executorService = getServiceRegistry()
					.getService(ScheduledExecutorService.class);
			//maintenance end date plus 1 sec safety margin
			Future<?> future = executorService.schedule(check, (maintenanceEnd.getTime() - new Date().getTime() + 1000), TimeUnit.MILLISECONDS);
			// The future is stored under the host id, which is what the containsKey test above
			// looks for.
			delayedChecks.put(host.getId(), future);
			logger.debug("delayed check until " + DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, Locale.ENGLISH).format(maintenanceEnd));
		} else {
			// With no maintenance, the check runs on the calling thread. Its removal of the host
			// id from the map then finds no entry.
			check.run();
		}

	}
}
