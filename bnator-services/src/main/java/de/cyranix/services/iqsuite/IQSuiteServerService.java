/*
 * Server service for IQSuite servers, keyed by Integer ids, with no methods beyond ServerService.
 */
package de.cyranix.services.iqsuite;

import de.cyranix.materials.iqsuite.IQSuitePermissions;
import de.cyranix.materials.iqsuite.IQSuiteServer;
import de.cyranix.services.ServerService;

public interface IQSuiteServerService extends ServerService<IQSuiteServer, Integer, IQSuitePermissions> {

}
