/*
 * Binds the generic server service to OtherServer entities, Long ids and OtherServerPermissions.
 */
package de.cyranix.services;

import de.cyranix.materials.OtherServer;
import de.cyranix.materials.OtherServerPermissions;

public interface OtherServerService
    extends
        ServerService<OtherServer, Long, OtherServerPermissions>
{
}
