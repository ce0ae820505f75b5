/*
 * Hands out a commons-logging Log for a given class.
 */
package de.cyranix.besdbparser;

import org.apache.commons.logging.Log;

public interface LoggerFactory {

	public abstract Log getLog(Class<?> clazz);

}
