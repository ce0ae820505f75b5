/*
 * Applies HTTP proxy settings to the JVM-wide system properties and installs a default
 * Authenticator for proxy credentials. setSystemProperties walks a Properties set. It routes the
 * proxy host and port keys through the dedicated setters and copies every other key starting with
 * "http." unchanged.
 */
package de.cyranix.utils;

import java.net.Authenticator;
import java.net.PasswordAuthentication;
import java.util.Map;
import java.util.Properties;

public class ProxyUtils {
	private static final String HTTP_PROXY_HOST = "http.proxyHost";
	private static final String HTTP_PROXY_PORT = "http.proxyPort";

	public static void setSystemProperties(Properties props) {
		Properties systemProps = System.getProperties();
		for (Map.Entry<Object, Object> entry : props.entrySet()) {
			// Entries whose key is not a String are skipped.
			if (!(entry.getKey() instanceof String)) {
				continue;
			}
			String key = (String) entry.getKey();
			// Host and port keys match case-insensitively and are stored under the lowercase
			// names. The copy branch below uses a case-sensitive prefix, so "HTTP.nonProxyHosts"
			// is dropped.
			if (key.equalsIgnoreCase(HTTP_PROXY_HOST)) {
				setProxyHost((String) entry.getValue());
			} else if (key.equalsIgnoreCase(HTTP_PROXY_PORT)) {
				setProxyPort((String) entry.getValue());
			} else if (key.startsWith("http.")) {
				systemProps.put(entry.getKey(), entry.getValue());
			}
		}
	}

	public static void setProxyHost(String host) {
		Properties systemProps = System.getProperties();
		// Passing null removes the property, which clears a previously set proxy.
		if (host != null) {
			systemProps.setProperty(HTTP_PROXY_HOST, host);
		} else {
			systemProps.remove(HTTP_PROXY_HOST);
		}
	}

	public static void setProxyPort(String port) {
		Properties systemProps = System.getProperties();
		if (port != null) {
			systemProps.setProperty(HTTP_PROXY_PORT, port);
		} else {
			systemProps.remove(HTTP_PROXY_PORT);
		}
	}

	public static void setProxyCredentials(final String user, final String password) {
		// A null or empty user or password removes the default authenticator altogether.
		if ((user == null) || (password == null) || (user.length() <= 0) || (password.length() <= 0)) {
			Authenticator.setDefault(null);
		} else {
			// The credentials are captured in the closure and handed only to proxy
			// authentication requests in the JVM.
			Authenticator.setDefault(new Authenticator() {
				@Override
				protected PasswordAuthentication getPasswordAuthentication() {
					if (getRequestorType() != Authenticator.RequestorType.PROXY) {
						return null;
					}
					return new PasswordAuthentication(user, password.toCharArray());
				}

			});
		}
	}
}
