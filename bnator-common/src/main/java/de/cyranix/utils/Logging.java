package de.cyranix.utils;

import biz.minaret.log4j.DatedFileAppender;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Appender;
import org.apache.log4j.Level;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;

/**
 * 
 * Utility class for Logging. Contains methods to easily generate a logger.
 * 
 */
public class Logging {
	public static final int LOGGING_FILE = 1;
	public static final int LOGGING_CONSOLE = 2;
	public static final int LOGGING_FILE_CONSOLE = 3;

	private static boolean consoleLogging = false;

	/**
	 * Appenders are keyed by file name and shared, so loggers given the same logFile write into
	 * one file through one appender. The map has no synchronization.
	 */
	private static Map<String, Appender> appenders = new HashMap<String, Appender>();

	/**
	 * Initializes a logger with given {@link Level} that logs into a dated log file.
	 * 
	 * @param logger
	 *            logger to be initialized
	 * @param logPath
	 *            directory in which the logs are saved
	 * @param logFile
	 *            name of log file inside logPath
	 * @param logLevel
	 *            minimal {@link Level} of logging
	 */
	public static void initialize(Logger logger, String logPath, String logFile, Level logLevel) {
		// A layout is built on every call but only used when a new appender is created for this
		// logFile.
		PatternLayout patternLayout = new PatternLayout("%d{DATE} %-5p [%c{1}] %m%n");

		// If an appender for logFile already exists, logPath is ignored and the existing appender
		// keeps its directory.
		Appender appender = appenders.get(logFile);
		if (appender == null) {

			DatedFileAppender fileAppender = new DatedFileAppender();
			fileAppender.setName(logFile);

			fileAppender.setLayout(patternLayout);
			fileAppender.setDirectory(logPath);

			fileAppender.setPrefix(logFile + "_");
			fileAppender.setSuffix(".log");
			fileAppender.activateOptions();

			appender = fileAppender;
			appenders.put(logFile, appender);
		}

		// Additivity is turned off so events are not also passed to the root logger's appenders
		// and written twice. changeLogLevel uses this flag to find the loggers set up here.
		logger.setAdditivity(false);
		logger.addAppender(appender);

		// The console appender is only taken from the root logger when console logging was enabled
		// before this call, and it is skipped without notice if no appender named "CONSOLE"
		// exists.
		if (logger != Logger.getRootLogger() && consoleLogging) {
			Appender consoleAppender = Logger.getRootLogger().getAppender("CONSOLE"); 
			if (consoleAppender != null) {
				logger.addAppender(consoleAppender); 
			}
		}

		// The level is set to INFO for a moment so the start message is logged even when logLevel
		// is stricter, for example WARN.
		if (logger != Logger.getRootLogger()) {
			logger.setLevel(Level.INFO); // ensures that this line is logged
			logger.info("Logger " + logFile + " started (loglevel: " + logLevel.toString() + ")");
			logger.setLevel(logLevel);
		}
	}

	/**
	 * Initializes a logger with given {@link Level} that logs into a dated log file.
	 * 
	 * @param logger
	 *            name of logger to be initialized
	 * @param logPath
	 *            directory in which the logs are saved
	 * @param logFile
	 *            name of log file inside logPath
	 * @param logLevel
	 *            minimal {@link Level} of logging
	 * @see #initialize(Logger, String, String, Level)
	 */
	public static void initialize(String logger, String logPath, String logFile, Level logLevel) {
		initialize(Logger.getLogger(logger), logPath, logFile, logLevel);
	}

	/**
	 * 
	 * Changes the log level of all non-additive loggers below "de.cyranix" to logLevel.
	 * 
	 * @param logLevel
	 *            new logging level
	 */
	public static void changeLogLevel(String logLevel) {
		// Level.toLevel falls back to DEBUG for a name it does not recognize, so a typo turns the
		// logging more verbose.
		Level level = Level.toLevel(logLevel);
		Enumeration<?> loggers = LogManager.getCurrentLoggers();
		while (loggers.hasMoreElements()) {
			Logger logger = (Logger) loggers.nextElement();
			// Only loggers under "de.cyranix" with additivity off are changed, which are the
			// ones initialize has set up.
			if (logger.getName().startsWith("de.cyranix") && !logger.getAdditivity()) {
				logger.setLevel(Level.INFO); // ensures that this line is logged
				logger.info("Loglevel changed to: " + level.toString());
				logger.setLevel(level);
			}
		}
	}

	/**
	 * 
	 * Determines console logging behavior of Loggers initialized by this Utility class. This method does not change
	 * already initialized loggers. Set this method to true in order to activate console logging. If enabled, the root
	 * logger needs an appender named "CONSOLE", which is then added to newly initialized loggers.
	 * 
	 * @param enable
	 *            activates console logging for newly initialized loggers
	 */
	public static void setConsoleLogging(boolean enable) {
		consoleLogging = enable;
	}
}
