/*
 * Orders servers by host name, ignoring case; servers without a host go last and compare equal to
 * each other.
 */
package de.cyranix.web.utils;

import de.cyranix.materials.Server;

import java.util.Comparator;

public class ServerHostnameComparator implements Comparator<Server<?, ?>> {
	@Override
	public int compare(Server<?, ?> o1, Server<?, ?> o2) {
		if (o1.getHost() == null) {
			return o2.getHost() == null ? 0 : 1;
		}
		if (o2.getHost() == null) {
			return -1;
		}
		return o1.getHost().getHost().compareToIgnoreCase(o2.getHost().getHost());
	}
}
