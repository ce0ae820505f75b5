/*
 * Host service filter made from one dnStartsWith rule for "Live Communications Server".
 */
package de.cyranix.services.lcs;

import de.cyranix.services.host.HostServicesFilter;

public class LCSHostServiceFilter extends HostServicesFilter {

	public LCSHostServiceFilter() {
		add(HostServicesFilter.dnStartsWith("Live Communications Server"));
	}

}
