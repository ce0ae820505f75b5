/*
 * Configures a HostServicesFilter at construction with two snStartsWith criteria, one for the
 * prefix MSSQL and one for SQLSERVER.
 */
package de.cyranix.services.bes;

import de.cyranix.services.host.HostServicesFilter;

public class MSSQLHostServiceFilter extends HostServicesFilter
{

    public MSSQLHostServiceFilter()
    {
        super();
        this.add(HostServicesFilter.snStartsWith("MSSQL"));
        this.add(HostServicesFilter.snStartsWith("SQLSERVER"));
    }

}
