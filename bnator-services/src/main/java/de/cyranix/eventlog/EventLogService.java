/*
 * Writes event messages to event.log in a given directory through a dedicated log4j logger, each
 * line prefixed with the date. initialize must run first to create the shared instance. Until
 * then, or if the directory is missing or the file cannot be opened, appendMessage silently drops
 * messages.
 */
package de.cyranix.eventlog;

import java.io.File;
import java.io.IOException;

import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.RollingFileAppender;

public class EventLogService {
  private final Logger logger = Logger.getLogger(EventLogService.class);
	private static EventLogService instance;
	
	private Logger eventLogger;
	
	public static EventLogService getInstance() {
		return instance;
	}
	
	public static void initialize(File logDir) {
		instance = new EventLogService(logDir);
	}

  private boolean initialized = false;
	
	private EventLogService(File logDir) {
		try {
			if (logDir.exists() && logDir.isDirectory()) {
				eventLogger = Logger.getLogger("EventLog");
				// Additivity off keeps event lines out of the appenders of parent loggers.
				eventLogger.setAdditivity(false);
        PatternLayout patternLayout = new PatternLayout("%d{DATE} %m%n");
        RollingFileAppender appender = new RollingFileAppender(patternLayout, logDir.getAbsolutePath() + File.separator + "event.log", true);
        // The named logger is shared, so clearing its appenders stops a repeated initialize from
        // writing each line twice.
        eventLogger.removeAllAppenders();
        eventLogger.addAppender(appender);
        initialized = true;
			}
		} catch (IOException e) {
      logger.warn("could not access event log", e);
		}
	}
	
	public static void appendMessage(String message) {
		if (EventLogService.getInstance() != null && EventLogService.getInstance().initialized && EventLogService.getInstance().eventLogger != null) {
			EventLogService.getInstance().eventLogger.error(message);
		}
	}
}
