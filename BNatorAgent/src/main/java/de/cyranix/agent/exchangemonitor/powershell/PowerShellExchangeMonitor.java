/*
 * Module that enables Exchange 2007 monitoring through the Exchange PowerShell extension and
 * schedules the three PowerShell senders while the message system is reachable. start() validates
 * configuration, stores the executor, message client and paths, and registers the monitor as a
 * status listener. Availability notifications then create and schedule the senders, and
 * unavailability cancels them. Synchronized methods guard the shared state with this object's
 * lock, and notifyMessageSystemAvailable relies on fields that only a successful start() sets.
 */
package de.cyranix.agent.exchangemonitor.powershell;

import de.cyranix.agent.Module;
import de.cyranix.agent.ModuleEnvironment;
import de.cyranix.comm.MessageClient;
import de.cyranix.comm.StatusListener;

import java.io.File;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Powershell-implementation using the exchange powershell extension
 * shipped by microsoft.
 *
 */
public class PowerShellExchangeMonitor implements Module, StatusListener {
	private final Log logger = LogFactory.getLog(PowerShellExchangeMonitor.class);
	private MessageClient messageClient;
	private ScheduledExecutorService executor;
	/**
	 * Handles of the scheduled senders, kept so they can be cancelled when the message system
	 * becomes unavailable.
	 */
	private Set<ScheduledFuture<?>> futures = new HashSet<ScheduledFuture<?>>();

	private File javaHome;
	private File psConsoleFile;

	public synchronized boolean start(ModuleEnvironment env) {
		// Each check below returns false on the first failure. A missing enabled or type property
		// also fails, since Boolean.valueOf(null) is false and equals(null) is false.
		Properties settings = env.getConfig();

		// check for exchangemonitoring.enabled
		if (!Boolean.valueOf(settings.getProperty("exchangemonitoring.enabled"))) {
			return false;
		}

		// check for exchangemonitoring.type
		if (!"EXCHANGE_2007".equals(settings.getProperty("exchangemonitoring.type"))) {
			return false;
		}

		// check for jre.64bit.home
		if (!settings.containsKey("jre.64bit.home")) {
			logger.warn("java home directory for 64 bit JVM not specified, monitoring disabled");
			return false;
		}
				
		javaHome = new File(settings.getProperty("jre.64bit.home"));
		if (!javaHome.exists() || !javaHome.isDirectory()) {
			logger.warn("java home directory for 64 bit JVM does not exist, monitoring disabled");
			return false;
		}
		
		// check for exchange powershell extension
		String installPath = settings.getProperty("exchangemonitoring.installpath");
		if (installPath == null) {
			logger.warn("exchange install path not specified, monitoring disabled");
			return false;
		}
		psConsoleFile = new File(new File(installPath), "bin/exshell.psc1");
		if (!psConsoleFile.exists()) {
			logger.warn("exchange powershell extention not found, monitoring disabled");
			return false;
		}

		executor = env.getExecutorService();
		logger.info("exchange monitoring initialized");

		messageClient = env.getMessageClient();
		// Registration comes last, after every check has passed, so the monitor is registered only
		// once the fields used by notifyMessageSystemAvailable are set.
		messageClient.addStatusListener(this);
		return true;
	}

	public synchronized void stop() {
		// Cancels the scheduled senders first, then unregisters from further status notifications.
		notifyMessageSystemUnavailable();
		messageClient.removeStatusListener(this);
	}
	
	public synchronized void notifyMessageSystemAvailable() {
		// send server infomrmation hourly
		try {
			Runnable exchangeServerInfoSender = new PowerShellExchangeServerInformationSender(messageClient, javaHome, psConsoleFile);
			// Each sender is created and scheduled on its own, so a ParserConfigurationException
			// in one is logged without stopping the others. Start delays of 0, 10 and 20 seconds
			// stagger the first runs, and each sender then repeats every 3600 seconds, which is
			// one hour.
			futures.add(executor.scheduleAtFixedRate(exchangeServerInfoSender, 0, 3600, TimeUnit.SECONDS));
		} catch (ParserConfigurationException e) {
			logger.error("failed to create PowerShellExchangeServerInformationSender", e);
		}

		// send mailbox information hourly
		try {
			Runnable exchangeMailboxInfoSender = new PowerShellExchangeMailboxInformationSender(messageClient, javaHome, psConsoleFile);
			futures.add(executor.scheduleAtFixedRate(exchangeMailboxInfoSender, 10, 3600, TimeUnit.SECONDS));
		} catch (ParserConfigurationException e) {
			logger.error("failed to create PowerShellExchangeMailboxInformationSender", e);
		}

		// send logon information hourly
		try {
			Runnable exchangeLogonInfoSender = new PowerShellExchangeLogonInformationSender(messageClient, javaHome, psConsoleFile);
			futures.add(executor.scheduleAtFixedRate(exchangeLogonInfoSender, 20, 3600, TimeUnit.SECONDS));
		} catch (ParserConfigurationException e) {
			logger.error("failed to create PowerShellExchangeLogonInformationSender", e);
		}
		
		logger.info("exchange monitoring started");
	}

	public synchronized void notifyMessageSystemUnavailable() {
		for (ScheduledFuture<?> future : futures) {
			// Passing false lets a run already in progress finish; only later executions are
			// dropped.
			future.cancel(false);
		}
		futures.clear();
	}		
}
