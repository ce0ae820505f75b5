/*
 * Reads a version and a revision once, in the static initializer, from a classpath properties
 * file, and serves them as plain or dotted strings. Build strings add a "build" property read from
 * a second properties file chosen by package name.
 */
package de.cyranix;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class Version {
	
	private static final String VERSION;
	private static final String REVISION;
	
	static {
		// These empty defaults stay in place when the resource is missing or reading it throws,
		// because the catch below swallows the IOException.
		String[] result = new String[] {"",""};
		
		try (InputStream data = Version.class.getResourceAsStream("/de/cyranix/version.properties")) {
			// A missing resource yields a null stream, which leaves the empty strings in place.
			if (data != null) {
				result = getVersion(data);
			}
		} catch (IOException e) {}
		
		VERSION = result[0];
		REVISION = result[1];
	}
	
	/**
	 * @return array of strings containing two elements - version and revision
	 */
	public static String[] getVersion(InputStream in) throws IOException {
		String[] result = new String[2];
		
		Properties props = new Properties();
		props.load(in);
		
		result[0] = props.getProperty("version");
		result[1] = props.getProperty("revision");
		
		return result;
	}
	
	public static String getVersion() {
		return VERSION;
	}
	
	public static String getFullVersion() {
		// Example: version "2.1" and revision "7" give "2.1.7", while a missing resource gives
		// ".".
		return VERSION + "." + REVISION;
	}
	
	public static String getBuild(String fullVersion, InputStream in) throws IOException {
		Properties props = new Properties();
		props.load(in);
		
		// A missing "build" key appends the text "null", since Java string concatenation renders
		// null that way.
		return fullVersion  + "." +  props.getProperty("build");
	}
	
	public static String getBuild(InputStream in) throws IOException {
		return getBuild(getFullVersion(), in);
	}
	
	public static String getBuild(String pack) {
		// For pack "x" the resource read is /de/cyranix/build_x.properties; when it is absent or
		// unreadable the result ends in ".undef", e.g. "2.1.7.undef".
		try (InputStream data = Version.class.getResourceAsStream("/de/cyranix/build_"+pack+".properties")) {
			if (data != null) {
				return getBuild(data);
			} 
		} catch (IOException e) {}
		return getFullVersion() + ".undef";
	}
	
}
