/*
 * Server type for LCS, keyed by Integer and paired with LCSPermissions; it adds no fields.
 */
package de.cyranix.materials.lcs;

import de.cyranix.materials.Server;

public class LCSServer extends Server<Integer, LCSPermissions> {

	private static final long serialVersionUID = 554896702965750729L;

}
