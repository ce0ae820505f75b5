/*
 * Server service for BES servers keyed by BESServerDBBean.Id, adding a count of BES servers with
 * data compliance parsing.
 */
package de.cyranix.services.bes;

import de.cyranix.materials.bes.BESServerDBBean;
import de.cyranix.materials.bes.BESServerPermissions;
import de.cyranix.services.ServerService;

public interface BESServerService
    extends
        ServerService<BESServerDBBean, BESServerDBBean.Id,
            BESServerPermissions>
{
    public int getBESWithDataComplianceParsingCount();
}
