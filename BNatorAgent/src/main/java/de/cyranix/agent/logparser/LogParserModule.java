package de.cyranix.agent.logparser;

import de.cyranix.agent.Module;
import de.cyranix.agent.ModuleEnvironment;
import de.cyranix.agent.logparser.bes.PhoneLogParser;
import de.cyranix.agent.logparser.bes.SMSLogParser;
import de.cyranix.agent.logparser.idokorro.IdokorroLogParser;
import de.cyranix.comm.MessageClient;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Runs the log parsers the server's config switches on: the phone and SMS logs of the BES
 * compliance logging (compliance.active; the files lie in compliance.path, else in the BES log
 * folder log.path) and the Idokorro logs (idokorro.active, idokorro.path). Each parser reads its
 * new lines every minute; the read offsets are kept in the conf.dir folder.
 */
public class LogParserModule implements Module {
	private static final long INTERVAL_SECONDS = 60;

	private final Log logger = LogFactory.getLog(LogParserModule.class);

	private final List<ScheduledFuture<?>> futures = new ArrayList<ScheduledFuture<?>>();

	public boolean start(ModuleEnvironment env) {
		Properties config = env.getConfig();
		String confDir = config.getProperty("conf.dir");
		MessageClient messageClient = env.getMessageClient();
		List<Runnable> parsers = new ArrayList<Runnable>();
		if (Boolean.valueOf(config.getProperty("compliance.active"))) {
			File complianceDir = new File(config.getProperty("compliance.path", config.getProperty("log.path")));
			parsers.add(new PhoneLogParser(confDir, complianceDir, messageClient));
			parsers.add(new SMSLogParser(confDir, complianceDir, messageClient));
		}
		if (Boolean.valueOf(config.getProperty("idokorro.active"))) {
			parsers.add(new IdokorroLogParser(confDir, config.getProperty("idokorro.path"), messageClient));
		}
		for (Runnable parser : parsers) {
			futures.add(env.getExecutorService().scheduleWithFixedDelay(parser, 0, INTERVAL_SECONDS, TimeUnit.SECONDS));
		}
		logger.info(parsers.size() + " log parsers started");
		return !parsers.isEmpty();
	}

	public void stop() {
		for (ScheduledFuture<?> future : futures) {
			future.cancel(false);
		}
		futures.clear();
	}
}
