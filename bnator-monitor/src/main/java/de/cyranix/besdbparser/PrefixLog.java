/*
 * Wraps another commons-logging Log and puts a fixed prefix in front of every message, leaving
 * throwables and level checks to the wrapped log.
 */
package de.cyranix.besdbparser;

import org.apache.commons.logging.Log;

public class PrefixLog implements Log {

	private Log log;
	private String prefix;

	/**
	 * The prefix is concatenated exactly as given, so it must carry its own separator, as '[UC] '
	 * does.
	 */
	PrefixLog(Log log, String prefix) {
		this.log = log;
		this.prefix = prefix;
	}

	public void debug(Object message) {
		// String concatenation turns a null message into the text 'null' after the prefix, so the
		// wrapped log always receives a String.
		log.debug(prefix + message);
	}

	public void debug(Object message, Throwable t) {
		log.debug(prefix + message, t);
	}

	public void error(Object message) {
		log.error(prefix + message);
	}

	public void error(Object message, Throwable t) {
		log.error(prefix + message, t);
	}

	public void fatal(Object message) {
		log.fatal(prefix + message);
	}

	public void fatal(Object message, Throwable t) {
		log.fatal(prefix + message, t);
	}

	public void info(Object message) {
		log.info(prefix + message);
	}

	public void info(Object message, Throwable t) {
		log.info(prefix + message, t);
	}

	/**
	 * Level checks pass straight through, because prefixing does not change which levels are on.
	 */
	public boolean isDebugEnabled() {
		return log.isDebugEnabled();
	}

	public boolean isErrorEnabled() {
		return log.isErrorEnabled();
	}

	public boolean isFatalEnabled() {
		return log.isFatalEnabled();
	}

	public boolean isInfoEnabled() {
		return log.isInfoEnabled();
	}

	public boolean isTraceEnabled() {
		return log.isTraceEnabled();
	}

	public boolean isWarnEnabled() {
		return log.isWarnEnabled();
	}

	public void trace(Object message) {
		log.trace(prefix + message);
	}

	public void trace(Object message, Throwable t) {
		log.trace(prefix + message, t);
	}

	public void warn(Object message) {
		log.warn(prefix + message);
	}

	public void warn(Object message, Throwable t) {
		log.warn(prefix + message, t);
	}

}
