/*
 * Specializes the generic server-permissions base for PaperIQ servers with Integer, adding no
 * members.
 */
package de.cyranix.materials.paperiq;

import de.cyranix.materials.ServerPermissions;

public class PaperIQPermissions extends ServerPermissions<PaperIQServer, Integer>
{

}
