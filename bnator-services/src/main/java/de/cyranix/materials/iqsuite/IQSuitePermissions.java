/*
 * Permission set for IQSuiteServer that adds nothing to ServerPermissions beyond its type
 * arguments.
 */
package de.cyranix.materials.iqsuite;

import de.cyranix.materials.ServerPermissions;

public class IQSuitePermissions extends ServerPermissions<IQSuiteServer, Integer> {

}
