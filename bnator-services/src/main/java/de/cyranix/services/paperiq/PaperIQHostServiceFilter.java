/*
 * Host service filter for PaperIQ that matches services whose sn starts with "PaperIQ.Services.",
 * plus IISADMIN and MSMQ by exact sn.
 */
package de.cyranix.services.paperiq;

import de.cyranix.services.host.HostServicesFilter;

public class PaperIQHostServiceFilter extends HostServicesFilter {

	public PaperIQHostServiceFilter() {
		add(HostServicesFilter.snStartsWith("PaperIQ.Services."));
		add(HostServicesFilter.snEq("IISADMIN"));
		add(HostServicesFilter.snEq("MSMQ"));
	}

}
