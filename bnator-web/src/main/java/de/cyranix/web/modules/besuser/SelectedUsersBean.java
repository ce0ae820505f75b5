/*
 * Keeps the selected BES users grouped by server, along with per-server data used with that
 * selection: move targets, IT policies and groups. Users enter through addUser, which files them
 * under a key built from the user's BES server id, SQL server id and a given name; removeUser and
 * removeServer rebuild the key from the two ids with an empty name to take entries out again.
 * Removing a server's last user also drops that server and its move targets, while its IT policies
 * and groups stay until replaced.
 */
package de.cyranix.web.modules.besuser;

import de.cyranix.db.materials.ServerIdentifier;
import de.cyranix.materials.bes.BESGroup;
import de.cyranix.materials.bes.BESITPolicy;
import de.cyranix.materials.bes.BESUserDBBean;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelectedUsersBean {
      
    /**
     * Server key to that server's selected users, each keyed by user id; removeUser drops a server
     * entry as soon as its user map becomes empty.
     */
    private Map<ServerIdentifier, Map<BESUserDBBean.Id, BESUserDBBean>> serverMap = new HashMap<ServerIdentifier, Map<BESUserDBBean.Id, BESUserDBBean>>();
    private String message;
    /**
     * Server key to the servers its users may be moved to; no method here adds to it, so callers
     * fill it through getMove2ServerMap.
     */
    private Map<ServerIdentifier, List<ServerIdentifier>> move2ServerMap = new HashMap<ServerIdentifier, List<ServerIdentifier>>();
    /**
     * Replaced whole per server by addPolicies2Server and never removed here, not even by
     * removeServer.
     */
    private Map<ServerIdentifier, BESITPolicy[]> itpolicy2ServerMap = new HashMap<ServerIdentifier, BESITPolicy[]>();
    private Map<ServerIdentifier, BESGroup[]> server2groups = new HashMap<ServerIdentifier, BESGroup[]>();

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
    
    /**
     * Drops the server's selected users and move targets; a server that is not selected is
     * ignored.
     */
    public void removeServer(Long serverId, Long sqlServerId) {
        ServerIdentifier serverIdentifier = new ServerIdentifier(serverId,  sqlServerId, "");
        if (serverMap.containsKey(serverIdentifier)) {
            serverMap.remove(serverIdentifier);
        }
        if(move2ServerMap.containsKey(serverIdentifier)) {
            move2ServerMap.remove(serverIdentifier);
        }
    }
    
    /**
     * Returns the live user map for that server, or null when none of its users is selected.
     */
    public Map<BESUserDBBean.Id, BESUserDBBean> getUserMapForServer(Long serverId, Long sqlServerId) {
        ServerIdentifier serverIdentifier = new ServerIdentifier(serverId,  sqlServerId, "");
        if(serverMap.containsKey(serverIdentifier))
            return serverMap.get(serverIdentifier);          
        return null;
    }
    
    /**
     * Removes one user; an unknown server or user is ignored. Example: a server with two selected
     * users keeps its entry after the first removal and loses it, with its move targets, after the
     * second.
     */
    public void removeUser(BESUserDBBean.Id besUserId, Long serverId, Long sqlServerId) {
        ServerIdentifier serverIdentifier = new ServerIdentifier(serverId, sqlServerId, "");
        if (serverMap.containsKey(serverIdentifier)) {
            Map<BESUserDBBean.Id, BESUserDBBean> userMap = serverMap.get(serverIdentifier);
            if (userMap.containsKey(besUserId)) {
                userMap.remove(besUserId);
                if(userMap.size() == 0) {
                    serverMap.remove(serverIdentifier);
                    if(move2ServerMap.containsKey(serverIdentifier)) {
                        move2ServerMap.remove(serverIdentifier);
                    }
                }
            }
        }
    }

    /**
     * A user whose id is already present under that server is skipped, so the first bean stored
     * for an id is kept. The user's BES server and its id must be set, or building the key throws
     * NullPointerException.
     */
    public void addUser(BESUserDBBean user, String serverName) {

        BESUserDBBean.Id userIdentifier = user.getId();
        // The key combines the BES server id with the SQL server id taken from the user's own id,
        // plus the display name passed in by the caller.
        ServerIdentifier serverIdentifier = new ServerIdentifier(
                user.getBESServer().getId().getId(),
                user.getId().getBesSqlServerId(),
                serverName);
        if (serverMap.containsKey(serverIdentifier)) {
            Map<BESUserDBBean.Id, BESUserDBBean> userMap = serverMap.get(serverIdentifier);
            if (!userMap.containsKey(userIdentifier)) {
                userMap.put(userIdentifier, user);
            }
        } else {
            Map<BESUserDBBean.Id, BESUserDBBean> userMap = new HashMap<BESUserDBBean.Id, BESUserDBBean>();
            userMap.put(userIdentifier, user);
            serverMap.put(serverIdentifier, userMap);
        }

    }

    public Map<ServerIdentifier, Map<BESUserDBBean.Id, BESUserDBBean>> getServerMap() {
        return serverMap;
    }
    
    public Map<ServerIdentifier, List<ServerIdentifier>> getMove2ServerMap() {
        return move2ServerMap;
    }
    
    public void addPolicies2Server(ServerIdentifier server, BESITPolicy[] policies) {
        itpolicy2ServerMap.put(server, policies);
    }
    
    public Map<ServerIdentifier, BESITPolicy[]> getItpolicy2ServerMap() {
        return itpolicy2ServerMap;
    }
    
    /**
     * Returns null when no groups were stored for that server.
     */
    public BESGroup[] getBESGroups(ServerIdentifier server) {
        return server2groups.get(server);
    }
    
    public void addBESGroups(ServerIdentifier server, BESGroup[] groups) {
        server2groups.put(server, groups);
    }
    
}
