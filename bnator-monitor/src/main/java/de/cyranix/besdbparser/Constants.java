/*
 * Holds one shared BES version value, 4.1.2, for this package.
 */
package de.cyranix.besdbparser;

import de.cyranix.domainvalues.Version;

class Constants {
    static final Version BES_RELATION_VERSION = Version.valueOf("4.1.2");
}
