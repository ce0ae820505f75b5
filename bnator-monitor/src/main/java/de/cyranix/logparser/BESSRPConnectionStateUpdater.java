/*
 * Records a change in a BES server's SRP connection state inside a persistence unit of work, then
 * raises or clears the matching notification. doWork loads the server and sets state 2 on a
 * failure report, or state 1 plus the last contact time on a success report, and stops early if
 * the state already had that value. When the state did change and no check for that server is
 * pending in the shared map, it either schedules itself to run just after the maintenance end the
 * host service reports, or runs the notification step at once. run drops the pending entry, then
 * reloads the server in a fresh unit of work and adds or clears the failure notification from the
 * stored state.
 */
package de.cyranix.logparser;

import com.drarivel.hibernate.utils.PersistenceWrapper;
import com.drarivel.serviceregistry.ServiceRegistry;

import de.cyranix.materials.bes.BESServerDBBean;
import de.cyranix.notification.Notificator;
import de.cyranix.services.ItemNotFoundException;
import de.cyranix.services.bes.BESService;
import de.cyranix.services.host.HostService;

import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class BESSRPConnectionStateUpdater extends PersistenceWrapper<Void> implements Runnable {

	private final Log logger = LogFactory.getLog(BESSRPConnectionStateUpdater.class);

	private final ServiceRegistry serviceRegistry;
	/**
	 * Map shared between updater instances, keyed by server id; an entry means a delayed
	 * notification check is already queued, so a further state change waits for it instead of
	 * scheduling a second one.
	 */
	private final Map<BESServerDBBean.Id, Future<?>> srpConnectionChecks;
	private final BESServerDBBean.Id besId;
	private final boolean srpConnectionFailed;
	private final Date srpLastContact;

	protected BESSRPConnectionStateUpdater(
		ServiceRegistry serviceRegistry,
		Map<BESServerDBBean.Id, Future<?>> srpConnectionChecks,
		BESServerDBBean.Id besId,
		boolean srpConnectionFailed,
		Date srpLastContact
	) {		
		 this.serviceRegistry = serviceRegistry;
		 this.srpConnectionChecks = srpConnectionChecks;
		 this.besId = besId;
		 this.srpConnectionFailed = srpConnectionFailed;
		 this.srpLastContact = srpLastContact;
	}

	@Override
	protected Void doWork() {
		BESService besService = serviceRegistry.getService(BESService.class);
		BESServerDBBean bes;
		try {
			bes = besService.getBESServerById(besId);
		} catch(ItemNotFoundException e) {
			logger.warn("could not get BES from database", e);
			return null;
		}
		if(srpConnectionFailed) {
			if(bes.getSrpConnectedState() == 2) {
				return null;
			}

			bes.setSrpConnectedState(2);
			logger.info("BES SRP connection state changed to 'Connection failed'");
		} else {
			// The contact time is written on every success report, before the early return, so it
			// advances even when the state was already 1.
			bes.setSrpLastConnectedTime(srpLastContact);

			if(bes.getSrpConnectedState() == 1) {
				return null;
			}

			bes.setSrpConnectedState(1);
			logger.info("BES SRP connection state changed to 'Connection established'");
		}

		if(srpConnectionChecks.containsKey(bes.getId())) {
			return null;
		}

		HostService hostService = serviceRegistry.getService(HostService.class);
		Date maintenanceEnd = hostService.getMaintenanceEnd(bes.getHost(), 1000);
		if(maintenanceEnd != null) {
			ScheduledExecutorService executorService = serviceRegistry.getService(ScheduledExecutorService.class);
			// The delay runs one second past the maintenance end; e.g. an end 60 000 ms away gives
			// 61 000 ms. A maintenance end already in the past gives a negative delay, which the
			// executor treats as no delay.
			Future<?> future = executorService.schedule(
				this,
				maintenanceEnd.getTime() - new Date().getTime() + 1000,
				TimeUnit.MILLISECONDS
			);
			srpConnectionChecks.put(besId, future);
			logger.debug(
				"delayed srp connection check until "
				+ DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, Locale.ENGLISH).format(maintenanceEnd)
			);
		} else {
			run();
		}

		return null;
	}

	public void run() {
		// Removing the entry first lets a state change arriving after this point schedule a new
		// check.
		srpConnectionChecks.remove(besId);

		BESService besService = serviceRegistry.getService(BESService.class);
		new PersistenceWrapper<Void>() {
			protected Void doWork() {
				BESServerDBBean bes;
				try {
					bes = besService.getBESServerById(besId);
				} catch(ItemNotFoundException e) {
					logger.warn("could not get BES from database", e);
					return null;
				}

				// The state is read again at run time, so a change made while the check was
				// delayed decides which notification is sent.
				if(bes.getSrpConnectedState() == 2) {
					Notificator.getInstance().addSRPConnectionFailedNotification(bes);
				} else {
					Notificator.getInstance().clearSRPConnectionFailedNotification(bes);
				}

				return null;
			}
		}.work(serviceRegistry);
	}

}
