/*
 * Specializes the generic server base with Integer and PaperIQ permissions, adding only a
 * serialization id.
 */
package de.cyranix.materials.paperiq;

import de.cyranix.materials.Server;

public class PaperIQServer extends Server<Integer, PaperIQPermissions>
{
	private static final long serialVersionUID = 6082959982364138814L;
}
