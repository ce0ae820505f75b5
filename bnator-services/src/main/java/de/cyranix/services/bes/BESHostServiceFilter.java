/*
 * Host services filter preset for BES hosts, adding three snStartsWith prefix rules when it is
 * constructed.
 */
package de.cyranix.services.bes;

import de.cyranix.services.host.HostServicesFilter;

public class BESHostServiceFilter
    extends
        HostServicesFilter
{
    public BESHostServiceFilter()
    {
        add(HostServicesFilter.snStartsWith("BlackBerry"));
        add(HostServicesFilter.snStartsWith("BESUserAdminService"));
        add(HostServicesFilter.snStartsWith("BBAttachServer"));
    }
}
