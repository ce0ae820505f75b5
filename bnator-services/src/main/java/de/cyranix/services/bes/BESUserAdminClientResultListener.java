/*
 * Callback receiving an administrative Action together with its Response.
 */
package de.cyranix.services.bes;

import de.cyranix.comm.Response;
import de.cyranix.comm.actions.Action;

public interface BESUserAdminClientResultListener {

	public void notify(Action action, Response response);

}
