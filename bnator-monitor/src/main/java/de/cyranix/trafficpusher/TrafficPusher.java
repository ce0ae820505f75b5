/*
 * Runs on a schedule and, on each run, asks BESService for the users marked for traffic push and
 * asks TrafficPushService to push for each one in turn, counting one progress step per user. Both
 * services are fetched from the registry at the start of every run. An exception from the lookup
 * or from any single push ends that run's loop, and it is logged with the module id.
 */
package de.cyranix.trafficpusher;

import com.drarivel.serviceregistry.ServiceRegistry;

import de.cyranix.materials.ModuleConfig;
import de.cyranix.materials.bes.BESUserDBBean;
import de.cyranix.module.ModuleType;
import de.cyranix.module.PeriodicModule;
import de.cyranix.services.TrafficPushService;
import de.cyranix.services.bes.BESService;

import org.apache.log4j.Logger;

public class TrafficPusher extends PeriodicModule {
    private static final Logger logger = Logger.getLogger(TrafficPusher.class);
    private ServiceRegistry registry;

    public TrafficPusher(ModuleConfig config, ServiceRegistry registry) {
        super(config, registry);
        this.registry = registry;
    }

    @Override
    protected void doPeriodicWork() {
    	TrafficPushService trafficPushService = registry.getService(TrafficPushService.class);
        BESService besService = registry.getService(BESService.class);
        try {
            BESUserDBBean[] pushUsers = besService.getTrafficPushUsers();
            // The task size is registered before the loop so that each doneStep moves toward the
            // total; an empty user array adds zero steps.
            getProgress().addTask(pushUsers.length);
            for (BESUserDBBean pushUser : pushUsers) {
                logger.debug("doing traffic push for user " + pushUser);
                trafficPushService.doPushForUser(pushUser);
                getProgress().doneStep();
            }
        } catch (Exception e) {
            // Users after the failing one are skipped until the next run, and their progress steps
            // are never marked done.
            logger.error("[" + getId() + "] " + e.getMessage(), e);
        }		
	}

	@Override
    public ModuleType getType() {
        return ModuleType.TRAFFICPUSHER;
    }

	@Override
	public String getDescription() {
		return "TrafficPusher";
	}

}
