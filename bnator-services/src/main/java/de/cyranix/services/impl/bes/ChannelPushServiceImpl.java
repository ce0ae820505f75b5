/*
 * Pushes channel data, or a channel delete, to a BES user's device through the MDS push servers
 * linked to the user's BES SQL server. Each public method wraps its single push call in an
 * anonymous MDSServerWalker. The walker's work() gets the host, BES and MDS services from the
 * shared registry, picks the servers, and calls doWork on each in turn until one call returns
 * normally. Failures are logged and never reach the caller, so neither method reports whether the
 * push happened.
 */
package de.cyranix.services.impl.bes;

import com.drarivel.bes.materials.MDSPushData;
import com.drarivel.bes.services.MDSPushService;
import com.drarivel.serviceregistry.ServiceRegistry;

import de.cyranix.materials.BESSqlServerDBBean;
import de.cyranix.materials.HostDBBean;
import de.cyranix.materials.bes.BESUserDBBean;
import de.cyranix.materials.bes.MDSServerDBBean;
import de.cyranix.services.bes.BESService;
import de.cyranix.services.bes.ChannelPushService;
import de.cyranix.services.bes.MDSService;
import de.cyranix.services.host.HostService;
import de.cyranix.utils.Utils;

import java.io.IOException;
import java.util.List;

import javax.mail.MessagingException;

import org.apache.log4j.Logger;

class ChannelPushServiceImpl implements ChannelPushService {

	private Logger logger = Logger.getLogger(ChannelPushServiceImpl.class);

	/**
	 * Source of every service used here. Services are looked up on each push rather than cached,
	 * both in work() and in the doWork bodies.
	 */
	private ServiceRegistry registry;

	/**
	 * Creates a new instance of {@link ChannelPushServiceImpl}
	 * 
	 */
	ChannelPushServiceImpl(ServiceRegistry registry) {
		this.registry = registry;
	}

	/**
	 * Tries the MDS push servers of the user's BES one after another until one push succeeds.
	 */
	private abstract class MDSServerWalker {

		private BESUserDBBean besUser;

		private MDSServerWalker(BESUserDBBean besUser) {
			this.besUser = besUser;
		}

		/**
		 * Returns early when the user has no valid PIN, since every push sends the PIN. Servers
		 * are tried in list order, and a host with an empty address or a non-null maintenance end
		 * is skipped. A MessagingException or IOException from doWork moves on to the next server,
		 * while a normal return sets complete and stops the loop. An empty list, or servers that
		 * all fail, leave complete false and log a warning. Any other exception is caught and
		 * logged by the outer handler, so work() returns without throwing.
		 */
		void work() {
			try {
				HostService hostService = registry.getService(HostService.class);
				BESService besService = registry.getService(BESService.class);
				MDSService mdsService = registry.getService(MDSService.class);

				if (!besUser.isPinValid()) {
					logger.info("skipping " + besUser + " because no valid PIN is available");
					return;
				}
				logger.debug("looking for possible MDS push server for user " + besUser);
				BESSqlServerDBBean besSqlServer = besService.getBESSqlServer(besUser.getId().getBesSqlServerId());
				List<MDSServerDBBean> mdsServers = mdsService.getMDSPushServers(besSqlServer);
				boolean complete = false;
				for (MDSServerDBBean mdsServer : mdsServers) {
					HostDBBean mdsHost = hostService.getHost(mdsServer.getHost().getId());
					if (Utils.isEmpty(mdsHost.getAddress())) {
						logger.debug("skipping MDS " + mdsServer.getId() + " on host " + mdsHost.getHost()
								+ " because it has no address");
						continue;
					}
					if (hostService.getMaintenanceEnd(mdsHost, 60000L * 1) != null) {
						logger.info("skipping MDS on host " + mdsHost + " due to maintenance");
						continue;
					}
					try {
						doWork(mdsServer, mdsHost);
						complete = true;
					} catch (MessagingException e) {
						logger.error("error during traffic push via MDS " + mdsServer.getId(), e);
						continue;
					} catch (IOException e) {
						logger.info("failed to perform push using MDS " + mdsServer.getId() + ": " + e.getMessage());
						continue;
					}
					break;
				}
				if (!complete) {
					logger.warn("could not perform push for user " + besUser);
				}
			} catch (Exception e) {
				logger.error("error pushing page to user", e);
			}
		}

		/**
		 * Makes one push attempt against the given server and host. Throwing either checked
		 * exception tells work() to try the next server.
		 */
		protected abstract void doWork(MDSServerDBBean mdsServer, HostDBBean mdsHost) throws MessagingException,
				IOException;
	}

	/*
	 * (Javadoc non-Javadoc)
	 * @see de.cyranix.services.bes.ChannelPushService#deleteChannel(de.cyranix.materials.bes.BESUserDBBean,
	 * java.lang.String, java.lang.String)
	 */
	public void deleteChannel(final BESUserDBBean user, final String title, final String channelId) {
		// The parameters are final so the anonymous walker can read them inside doWork. The walker
		// is created for this one call and discarded after work() returns.
		new MDSServerWalker(user) {
			@Override
			protected void doWork(MDSServerDBBean mdsServer, HostDBBean mdsHost) throws MessagingException,
					IOException {
				logger.debug("trying to push channel detete (channelId: " + channelId + ") via MDS "
						+ mdsServer.getId());
				registry.getService(MDSPushService.class).deleteChannel(mdsHost.getIp(),
						mdsServer.getWebServerListenPort(), user.getPin(), title, channelId);
			}
		}.work();

	}

	/*
	 * (Javadoc non-Javadoc)
	 * @see de.cyranix.services.bes.ChannelPushService#pushChannel(de.cyranix.materials.bes.BESUserDBBean,
	 * com.drarivel.bes.materials.MDSPushData)
	 */
	public void pushChannel(final BESUserDBBean user, final MDSPushData data) {
		new MDSServerWalker(user) {
			@Override
			protected void doWork(MDSServerDBBean mdsServer, HostDBBean mdsHost) throws MessagingException,
					IOException {
				// The identity hash only tags this data object in the debug log, so attempts on
				// several servers can be matched up.
				logger.debug("trying to push data (Id: " + System.identityHashCode(data) + ") via MDS "
						+ mdsServer.getId());
				registry.getService(MDSPushService.class).pushChannel(mdsHost.getIp(),
						mdsServer.getWebServerListenPort(), user.getPin(), data);
			}
		}.work();

	}
}
