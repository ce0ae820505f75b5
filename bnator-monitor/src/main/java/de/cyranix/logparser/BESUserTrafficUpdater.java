/*
 * Adds one user's parsed traffic counters to the stored totals, then checks the month's traffic
 * against a limit to warn the user or disable MDS. The user is found by display name on the given
 * servers; if none matches, the parsed data is dropped. The limit comes from the user record or,
 * when that is not positive, the default, and a limit of zero skips the check. Above the limit a
 * non-VIP user has MDS turned off when auto-disable is on; otherwise only notices go out. Above
 * the warning threshold a warning is sent. Each action happens at most once per calendar month,
 * gated by a stored timestamp compared with the month start.
 */
package de.cyranix.logparser;

import com.drarivel.hibernate.utils.PersistenceWrapper;
import com.drarivel.serviceregistry.ServiceRegistry;

import de.cyranix.materials.bes.BESServerDBBean;
import de.cyranix.materials.bes.BESUserDBBean;
import de.cyranix.notification.Notificator;
import de.cyranix.services.ItemNotFoundException;
import de.cyranix.services.bes.BESService;
import de.cyranix.services.bes.BESUserAdminClient;

import java.util.GregorianCalendar;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

class BESUserTrafficUpdater extends PersistenceWrapper<Void> {

	private final Log logger = LogFactory.getLog(BESUserTrafficUpdater.class);

	private final ServiceRegistry serviceRegistry;
	private final LogParserUserBean userBean;
	private final long trafficWarningPercent;
	private final long defaultTrafficLimit;
	private final boolean trafficUserNotification;
	private final boolean autoDisableMDS;

	BESUserTrafficUpdater(ServiceRegistry serviceRegistry, LogParserUserBean userBean, long trafficWarningPercent, long defaultTrafficLimit, boolean trafficUserNotification, boolean autoDisableMDS) {
		this.serviceRegistry = serviceRegistry;
		this.userBean = userBean;
		this.trafficWarningPercent = trafficWarningPercent;
		this.defaultTrafficLimit = defaultTrafficLimit;
		this.trafficUserNotification = trafficUserNotification;
		this.autoDisableMDS = autoDisableMDS;
	}

	@Override
	protected Void doWork() {
		BESService besService = serviceRegistry.getService(BESService.class);
		
		BESUserDBBean dbUserBean;
		try {
			dbUserBean = besService.getBESUserByDisplayName(userBean.getBesSqlServerId(), userBean.getBesServerId(), userBean.getDisplayName());
		} catch (ItemNotFoundException e) {
			logger.warn("Ignoring traffic logs for user: " + e.getMessage());
			return null;			
		}
		
		//Aktualisieren
		if (userBean.getLastContactTime() != null) {
			// Only written when the parsed data carried a contact time, so a missing one does not
			// overwrite the stored value.
			besService.setBESUserLastContactTime(
				dbUserBean.getId().getItemId(),
				dbUserBean.getId().getBesSqlServerId(),
				userBean.getLastContactTime()
			);
		}
		// Each stored value becomes parsed delta plus previous total, so counters accumulate
		// across parser runs; arguments go as to/from pairs for CICAL, CMIME, MDS, OTASYNC and
		// MISC.
		besService.setBESUserTrafficStats(
			dbUserBean.getId().getItemId(),
			dbUserBean.getId().getBesSqlServerId(),
			userBean.getCICALTO() + dbUserBean.getCICALTO(),
			userBean.getCICALFROM() + dbUserBean.getCICALFROM(),
			userBean.getCMIMETO() + dbUserBean.getCMIMETO(),
			userBean.getCMIMEFROM() + dbUserBean.getCMIMEFROM(),
			userBean.getMDSTO() + dbUserBean.getMDSTO(),
			userBean.getMDSFROM() + dbUserBean.getMDSFROM(),
			userBean.getOTASYNCTO() + dbUserBean.getOTASYNCTO(),
			userBean.getOTASYNCFROM() + dbUserBean.getOTASYNCFROM(),
			userBean.getMISCTO() + dbUserBean.getMISCTO(),
			userBean.getMISCFROM() + dbUserBean.getMISCFROM()
		);
		logger.debug(userBean.getDisplayName() + " [" + userBean.getBesServerId() + "|" + userBean.getBesSqlServerId() + "] (" + userBean.getCICALTO() + "|" + userBean.getCICALFROM() + "|" + userBean.getCMIMETO() + "|" + userBean.getCMIMEFROM() + "|" + userBean.getMDSTO() + "|" + userBean.getMDSFROM() + "|" + userBean.getOTASYNCTO() + "|" + userBean.getOTASYNCFROM() + "|" + userBean.getMISCTO() + "|" + userBean.getMISCFROM() + ")");

		
		
		//Traffic Warning versenden?
		long trafficLimit = 0;
		if (dbUserBean.getTrafficLimit() > 0) {
			trafficLimit = dbUserBean.getTrafficLimit();
		} else {
			trafficLimit = defaultTrafficLimit;
		}
		if (trafficLimit == 0) {
			return null;
		}
		
		// Scaled by 1024 * 1024 before comparing with the monthly traffic; e.g. a limit of 50
		// becomes 52 428 800.
		trafficLimit = trafficLimit * 1024 * 1024;
		
		// Midnight on day one of the current month; a stored disable or warning time before this
		// belongs to an earlier month and allows a new action.
		GregorianCalendar monthStart = new GregorianCalendar();
		monthStart.set(GregorianCalendar.DAY_OF_MONTH, 1);
		monthStart.set(GregorianCalendar.HOUR_OF_DAY, 0);
		monthStart.set(GregorianCalendar.MINUTE, 0);
		monthStart.set(GregorianCalendar.SECOND, 0);
		monthStart.set(GregorianCalendar.MILLISECOND, 0);
		long monthTraffic = -1;
		monthTraffic = besService.getMonthlyTrafficForUser(
			dbUserBean.getId().getItemId(),
			dbUserBean.getId().getBesSqlServerId(),
			new GregorianCalendar()
		);
		// The warning fires once traffic exceeds (100 - percent) percent of the limit; e.g. limit
		// 52 428 800 with 20 percent gives 52 428 800 * 80 / 100 = 41 943 040.
		long trafficWarning = trafficLimit * (100-this.trafficWarningPercent) / 100;
		if (monthTraffic > trafficLimit) {
			// VIP users, and all users when auto-disable is off, fall to the notice-only branch.
			if (this.autoDisableMDS && (! dbUserBean.isVip())) {
				if ((dbUserBean.getLastMDSDisable() == null) || dbUserBean.getLastMDSDisable().before(monthStart)) {
					BESUserAdminClient besUserAdminClient = serviceRegistry.getService(BESUserAdminClient.class);
					besUserAdminClient.setMDSForUser(dbUserBean, false);
					
					besService.setLastMDSDisable(
						dbUserBean.getId().getItemId(),
						dbUserBean.getId().getBesSqlServerId(),
						new GregorianCalendar()
					);
					logger.info("Disabled MDS for User " + dbUserBean.getDisplayName());
					Notificator.getInstance().sendMDSTrafficDisabledInfo(dbUserBean, trafficLimit);
					Notificator.getInstance().sendMDSTrafficDisabledInfoToAdmin(dbUserBean.getBESServer().getId().getId(), dbUserBean.getId().getBesSqlServerId(), dbUserBean.getDisplayName());
				}
			} else {
				// The same disable timestamp is written here without touching MDS, so the exceeded
				// notices are also sent at most once per month.
				if ((dbUserBean.getLastMDSDisable() == null) || dbUserBean.getLastMDSDisable().before(monthStart)) {
					besService.setLastMDSDisable(
						dbUserBean.getId().getItemId(),
						dbUserBean.getId().getBesSqlServerId(),
						new GregorianCalendar()
					);
					// The user notice depends on the flag; the admin notice is sent regardless.
					if (this.trafficUserNotification) {
						Notificator.getInstance().sendMDSTrafficExceededInfo(dbUserBean, trafficLimit);
					}
					Notificator.getInstance().sendMDSTrafficExceededInfoToAdmin(dbUserBean.getBESServer().getId().getId(), dbUserBean.getId().getBesSqlServerId(), dbUserBean.getDisplayName());
				}
			}
		} else if (monthTraffic > trafficWarning) {
			
			
			// Sent only when no warning is recorded for this month; being an else branch, it never
			// fires once the limit itself is exceeded.
			if (dbUserBean.getLastTrafficWarning() == null || dbUserBean.getLastTrafficWarning().before(monthStart)) {
				
				besService.setLastTrafficExceeded(dbUserBean.getId().getItemId(),
						dbUserBean.getId().getBesSqlServerId(),
						new GregorianCalendar());
				if (this.trafficUserNotification) {
					Notificator.getInstance().sendMDSTrafficWarningInfo(dbUserBean, trafficLimit, monthTraffic);
				}
				Notificator.getInstance().sendMDSTrafficWarningInfoToAdmin(dbUserBean.getBESServer().getId().getId(), dbUserBean.getId().getBesSqlServerId(), dbUserBean.getDisplayName());
				logger.info("Delivered Traffic Warning to user " + dbUserBean.getDisplayName());
				
			}
		}
		
		return null;
	}

}
