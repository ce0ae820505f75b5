/*
 * Server service for PaperIQ servers, keyed by Integer ids, with nothing added to ServerService.
 */
package de.cyranix.services.paperiq;

import de.cyranix.materials.paperiq.PaperIQPermissions;
import de.cyranix.materials.paperiq.PaperIQServer;
import de.cyranix.services.ServerService;

public interface PaperIQServerService extends ServerService<PaperIQServer, Integer, PaperIQPermissions> {

}
