/*
 * Agent module that, when enabled for the supported Exchange type, reports Exchange server,
 * mailbox and logon data over WMI. start only reads the configuration and registers itself as a
 * status listener on the message client. Sending is tied to that client's availability: when it
 * becomes available, three senders are scheduled hourly, and when it becomes unavailable, or on
 * stop, all scheduled runs are cancelled. The futures set is the state the callbacks share, and
 * every method is synchronized on the instance.
 */
package de.cyranix.agent.exchangemonitor.wmi;

import de.cyranix.agent.Module;
import de.cyranix.agent.ModuleEnvironment;
import de.cyranix.comm.MessageClient;
import de.cyranix.comm.StatusListener;

import java.util.HashSet;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class WmiExchangeMonitor implements Module, StatusListener {
	private final Log logger = LogFactory.getLog(WmiExchangeMonitor.class);
	/**
	 * Package-private so the three WMI sender classes query the same namespace.
	 */
	static final String NAMESPACE_EXV2 = "root\\MicrosoftExchangeV2";

	private MessageClient messageClient;
	private ScheduledExecutorService executor;
	/**
	 * Futures of the periodic senders, kept so that notifyMessageSystemUnavailable can cancel
	 * them; the set is emptied after each cancellation.
	 */
	private Set<ScheduledFuture<?>> futures = new HashSet<ScheduledFuture<?>>();
	
	@Override
	public synchronized boolean start(ModuleEnvironment env) {
		Properties settings = env.getConfig();
		// Boolean.valueOf yields true only for "true" in any letter case, so a missing or
		// misspelled setting leaves the module disabled.
		if (!Boolean.valueOf(settings.getProperty("exchangemonitoring.enabled"))) {
			return false;
		}
		// Check if the configured Exchange server type is supported
		if (!"EXCHANGE_2003".equals(settings.getProperty("exchangemonitoring.type"))) {
			return false;
		}
		executor = env.getExecutorService();
		messageClient = env.getMessageClient();
		messageClient.addStatusListener(this);
		logger.info("exchange monitoring started");
		return true;
	}

	@Override
	public synchronized void stop() {
		// Cancels any scheduled senders before unregistering, so no new hourly run starts after
		// stop.
		notifyMessageSystemUnavailable();
		messageClient.removeStatusListener(this);
	}

	@Override
	public synchronized void notifyMessageSystemAvailable() {
		Runnable exchangeServerInfoSender = new WmiExchangeServerInformationSender(messageClient);
		// All three senders repeat every 3600 seconds. They start at 0, 10 and 20 seconds, so the
		// three WMI queries do not begin at the same moment.
		futures.add(executor.scheduleAtFixedRate(exchangeServerInfoSender, 0, 3600, TimeUnit.SECONDS));
		
		Runnable exchangeMailboxInfoSender = new WmiExchangeMailboxInformationSender(messageClient);
		futures.add(executor.scheduleAtFixedRate(exchangeMailboxInfoSender, 10, 3600, TimeUnit.SECONDS));

		Runnable exchangeLogonInfoSender = new WmiExchangeLogonInformationSender(messageClient);
		futures.add(executor.scheduleAtFixedRate(exchangeLogonInfoSender, 20, 3600, TimeUnit.SECONDS));
	}

	@Override
	public synchronized void notifyMessageSystemUnavailable() {
		for (ScheduledFuture<?> future : futures) {
			// cancel(false) lets a send that is already running finish and only prevents later
			// runs.
			future.cancel(false);
		}
		futures.clear();		
	}
}
