/*
 * Runs three checks each period and turns their results into raised or cleared notifications on
 * the shared Notificator singleton. The out-of-coverage check counts, per home network, users
 * whose last contact is older than a configured number of minutes. It flags a network when both a
 * device count and a percentage reach configured minimums. The agent check raises or clears a
 * notification per active host, but only once ten minutes have passed since construction. The EA
 * check reports users whose activation is over thirty minutes old and marks them with a flag bit.
 */
package de.cyranix.notification;

import com.drarivel.hibernate.utils.PersistenceWrapper;
import com.drarivel.serviceregistry.ServiceRegistry;

import de.cyranix.domainvalues.HostStatus;
import de.cyranix.materials.HostDBBean;
import de.cyranix.materials.ModuleConfig;
import de.cyranix.materials.bes.BESServerDBBean;
import de.cyranix.materials.bes.BESUserDBBean;
import de.cyranix.module.ModuleType;
import de.cyranix.module.PeriodicModule;
import de.cyranix.services.ConfigService;
import de.cyranix.services.ConfigServiceException;
import de.cyranix.services.ItemNotFoundException;
import de.cyranix.services.bes.BESService;
import de.cyranix.services.bes.BESServiceException;
import de.cyranix.services.bes.BESUserFilter;
import de.cyranix.services.bes.BESUserFilterRestriction;
import de.cyranix.services.host.HostService;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

public class NotificationMonitor extends PeriodicModule {

	private final Logger logger = Logger.getLogger(NotificationMonitor.class);

	private ServiceRegistry registry;
	
	/**
	 * Set once in the constructor; checkAgentContact compares against it to hold back
	 * notifications right after start.
	 */
	private long startTime; 

	public NotificationMonitor(ModuleConfig moduleConfig, ServiceRegistry registry) {
		super(moduleConfig, registry);
		this.registry = registry;
		this.startTime = System.currentTimeMillis();
	}

	@Override
	protected void doPeriodicWork() {
		// The checks run in this order inside one try block, so an exception in one skips the rest
		// until the next period; it is logged and not rethrown.
		try {
			checkOutOfCoverage();
			checkAgentContact();
			checkEA();
		} catch(Exception e) {
			logger.error("Error: " + e.getMessage(), e);
		}
	}

	@Override
	public ModuleType getType() {
		return ModuleType.NOTIFICATIONMONITOR;
	}

	@Override
	public String getDescription() {
		return "NotificationMonitor";
	}

	private void checkOutOfCoverage() throws BESServiceException, ConfigServiceException {
		BESService besService = registry.getService(BESService.class);
		ConfigService configService = registry.getService(ConfigService.class);
		
		HashMap<String, Boolean> ooc = new HashMap<String, Boolean>();
		
		int timeLimit = configService.getIntegerValue(ConfigService.ConfigKey.OUT_OF_COVERAGE_MINIMUM_MINUTES);
		int minimumDevices = configService.getIntegerValue(ConfigService.ConfigKey.OUT_OF_COVERAGE_MINIMUM_DEVICES);
		int minimumPercent = configService.getIntegerValue(ConfigService.ConfigKey.OUT_OF_COVERAGE_MINIMUM_PERCENT);
		
		/*
		 * Holt alle BESUser deren LastContact länger als die Zeitspanne OUT_OF_COVERAGE_MINUTES rum ist
		 */
		GregorianCalendar time = new GregorianCalendar();
		// Moves the calendar back by timeLimit minutes, and the filter below keeps users whose
		// last contact is strictly earlier: with 60, a user last seen 61 minutes ago matches and
		// one seen 59 minutes ago does not.
		time.add(GregorianCalendar.MINUTE, -timeLimit);
		BESUserFilter filter = besService.createBESUserFilter();
		filter.add(BESUserFilterRestriction.lt(BESUserFilter.Field.LAST_CONTACT_TIME, time));
		
		List<BESUserDBBean> outOfCoverageUsers = besService.getBESUsers(filter);
		
		/*
		 * Durchsucht diese und zählt alle Out of Coveragesituationen pro Provider
		 */
		HashMap<String, Integer> providerMap = new HashMap<String, Integer>();
		
		// Seeding each home network with zero puts it into the evaluation even when none of its
		// users is out of coverage, so its notification gets cleared.
		String[] homenetworks = besService.getHomeNetworks();
		for (int i = 0; i < homenetworks.length; i++) {
			String homeNetwork = homenetworks[i];
			providerMap.put(homeNetwork, new Integer(0));
			
		}
		
		for (BESUserDBBean bean : outOfCoverageUsers) {
			String homeNetwork = bean.getHomeNetwork();
			// Users with no home network, an empty one, or the literal text "null" are not
			// counted. A network not returned by getHomeNetworks still gets an entry, starting at
			// 1; the continue only skips the else branch.
			if(homeNetwork != null && !"null".equals(homeNetwork) && !"".equals(homeNetwork)) {
				if (providerMap.containsKey(homeNetwork)) {
					int providerCount = providerMap.get(homeNetwork);
					providerMap.put(homeNetwork, new Integer(providerCount+1));
					continue;
				} else {
					providerMap.put(homeNetwork, new Integer(1));
				}
			}
		}
		
		/*
		 * Ein Provider gilt als Out of Coverage, wenn Mindestanzahl und Mindestprozentsatz
		 * der Geräte ohne Kontakt erreicht sind
		 */
		for (Iterator<String> iter = providerMap.keySet().iterator(); iter.hasNext();) {
			String provider = iter.next();
			filter = besService.createBESUserFilter();
			filter.add(BESUserFilterRestriction.eq(BESUserFilter.Field.HOME_NETWORK, provider));
			long userCount = besService.getBESUserCount(filter);
			long oocUser = providerMap.get(provider);
			// The share is taken against all users of that network. With minimums of 5 devices and
			// 20%, 6 of 25 users without contact gives 24% and flags the network. 4 of 10 gives
			// 40% but is not flagged, because 4 is below 5.
			float percent = (oocUser * 100f)/userCount;
			
			if(oocUser >= minimumDevices && percent >= minimumPercent) {
				ooc.put(provider, new Boolean(true));
			} else {
				ooc.put(provider, new Boolean(false));
			}
		}
		
		// Every evaluated network gets exactly one call, add or clear, so a network that drops
		// below either minimum has its notification cleared.
		for (Iterator<String> iter = ooc.keySet().iterator(); iter.hasNext();) {
			String provider = iter.next();
			boolean isOOC = ooc.get(provider).booleanValue();
			
			if(isOOC) {
				Notificator.getInstance().addOutOfCoverageNotification(provider);
			} else {
				Notificator.getInstance().clearOutOfCoverageNotification(provider);
			}
		}
	}

	private void checkAgentContact() throws BESServiceException {
		HostService hostService = registry.getService(HostService.class);
		
		/* 10 Minuten warten, bis Notification ausgesprochen wird (nach Servicerestart) */
		if((System.currentTimeMillis() - startTime) < (10 * 60 * 1000)) {
			return;
		}
		
		HostDBBean[] hosts = hostService.getHosts();
		for (HostDBBean host : hosts) {
			if(host.isActive()) {
				// A host with a maintenance end is neither notified nor cleared, so any
				// notification it already has stays while maintenance lasts; inactive hosts are
				// passed over the same way.
				if(hostService.getMaintenanceEnd(host, 1000) != null) {
					logger.info("skipping host " + host + " due to maintenance");
				} else if(hostService.getAgentStatus(host) == HostStatus.ERROR) {
					Notificator.getInstance().addAgentContactNotification(host);
				} else {
					Notificator.getInstance().clearAgentContactNotification(host);
				}
			}
		}
	}
	
	private void checkEA() throws BESServiceException {
		final BESService besService = registry.getService(BESService.class);
		
		new PersistenceWrapper<Void>() {
			@Override
			protected Void doWork() {
				List<BESUserDBBean> besUsers = besService.getBESUsersWithActiveEA();
				Calendar cal = Calendar.getInstance();
				cal.add(Calendar.MINUTE, -30);
				for(BESUserDBBean besUser : besUsers) {
					if(besUser.getActivationTime().before(cal.getTime())) {
						try {
							// If this lookup throws ItemNotFoundException, the user is neither
							// notified nor flagged on this run.
							BESServerDBBean besServer = besService.getBESServerById(besUser.getBESServer().getId().getId(), besUser.getBESServer().getBesSqlServerId());
							Notificator.getInstance().addEAProblemNotification(besServer, besUser);
							// Sets the flag bit with OR, so bits already in the activation step
							// are kept, and the changed user is then saved.
							besUser.setActivationStep(besUser.getActivationStep() | BESUserDBBean.EA_PROBLEM_NOTIFIED_FLAG);
							besService.updateBESUser(besUser);
						} catch(ItemNotFoundException e) {
							/* ignore */
						}
					}
				}
				
				return null;
			}
		}.work(getServiceRegistry());
	}
}
