/*
 * Declares a client that sends administrative actions for BES hosts and users, such as starting,
 * stopping and restarting services, adding, deleting and moving users, and setting passwords,
 * policies and groups. It is given a MessageClient, and each request returns an ActionHolder that
 * binds the Action to a BES database id. Holders can be listed as pending or finished, and
 * finished ones can be cleared; result listeners take each Action with its Response.
 */
package de.cyranix.services.bes;

import de.cyranix.comm.MessageClient;
import de.cyranix.comm.Response;
import de.cyranix.comm.actions.Action;
import de.cyranix.comm.actions.buac.AddUsersData;
import de.cyranix.comm.actions.buac.MoveUsersAction;
import de.cyranix.materials.HostDBBean;
import de.cyranix.materials.bes.BESGroup;
import de.cyranix.materials.bes.BESServerDBBean;
import de.cyranix.materials.bes.BESUserDBBean;

import java.util.Collection;
import java.util.List;

public interface BESUserAdminClient {

    public void setMessageClient(MessageClient messageClient);

    public void destroy();

    public void addResultListener(BESUserAdminClientResultListener listener);

    public void removeResultListener(BESUserAdminClientResultListener listener);

    public ActionHolder[] getPendingActions();

    public ActionHolder[] getFinishedActions();

    public ActionHolder startService(Long hostId, String serviceName);

    public ActionHolder stopService(Long hostId, String serviceName);

    /**
     * The plural variants take a list of service names on one host.
     */
    public ActionHolder stopServices(Long hostId, List<String> serviceNames);

    public ActionHolder restartService(Long hostId, String serviceName);

    public ActionHolder restartServices(Long hostId, List<String> serviceNames);

    public ActionHolder addUsers(BESServerDBBean besServer, Collection<AddUsersData> users);

    public ActionHolder deleteUsers(BESServerDBBean besServer, Collection<BESUserDBBean> users, boolean hard, boolean allInformation);

    public ActionHolder moveUsers(BESServerDBBean sourceServer, BESServerDBBean targetServer, Collection<BESUserDBBean> users);

    /**
     * Takes the MoveUsersAction object rather than user ids, so the caller needs that action
     * object together with the SQL server id.
     */
    public ActionHolder undoMoveUsers(Long besSqlServerId, MoveUsersAction action);

    public ActionHolder setHandheldPassword(BESUserDBBean user, String password);

    public ActionHolder setEAPassword(BESUserDBBean user, String password);

    public ActionHolder setEAPassword(BESUserDBBean user, String password, int expiryTime);

    public ActionHolder killHandheld(BESUserDBBean user);

    public ActionHolder setMDSForUser(BESUserDBBean user, boolean mds);

    public ActionHolder setITPolicyForUser(BESUserDBBean user, String policy);

    public ActionHolder resendP2PKey(BESServerDBBean besServer, List<BESUserDBBean> users);

    public ActionHolder setUserInfo(BESUserDBBean user, String name, String info);

    public ActionHolder setUserGroup(BESUserDBBean user, BESGroup group);

    public ActionHolder resendServiceBook(BESUserDBBean user);

    public void clearFinished();

    /**
     * Starts with only the database id and action; response and host stay null until setResponse
     * and setHost are called.
     */
    public class ActionHolder {
        private Long besDatabaseId;
        private Action action;
        private Response result;

        private HostDBBean host;

        public ActionHolder(Long besDatabaseId, Action action) {
            this.besDatabaseId = besDatabaseId;
            this.action = action;
        }

        public Action getAction() {
            return action;
        }

        public Long getBesDatabaseId() {
            return besDatabaseId;
        }

        /**
         * Widens the action's id to a Long; a holder built with a null action throws
         * NullPointerException here.
         */
        public Long getId() {
            return (long) action.getId();
        }

        public Response getResponse() {
            return result;
        }

        public void setResponse(Response result) {
            this.result = result;
        }

        public HostDBBean getHost() {
            return host;
        }

        public void setHost(HostDBBean host) {
            this.host = host;
        }
    }
}
