/*
 * Serves the first-level user page: it loads the session's first-level permissions, optionally
 * searches BES users, and may queue one add-user and one delete-user action before forwarding to
 * the JSP. Permissions are built by ConfigUtils the first time a session reaches this servlet and
 * cached under "firstLevelBean". Queued actions go into the SessionBean under an EmptyIdentifier,
 * the same key used at the end to read them back, so actions added in this request appear on the
 * page it renders. Search results, messages and actions reach the JSP in a BESUsersBean request
 * attribute.
 */
package de.cyranix.web.modules.firstlevel;

import de.cyranix.comm.actions.buac.AddUsersData;
import de.cyranix.db.materials.identifier.EmptyIdentifier;
import de.cyranix.export.TableGenerator;
import de.cyranix.export.UserListGenerator;
import de.cyranix.materials.bes.BESServerDBBean;
import de.cyranix.materials.bes.BESUserDBBean;
import de.cyranix.services.ConfigService;
import de.cyranix.services.ItemNotFoundException;
import de.cyranix.services.LanguageService;
import de.cyranix.services.bes.BESService;
import de.cyranix.services.bes.BESUserAdminClient;
import de.cyranix.services.bes.BESUserFilter;
import de.cyranix.services.bes.BESUserFilterRestriction;
import de.cyranix.web.beans.SessionBean;
import de.cyranix.web.modules.WebServlet;
import de.cyranix.web.modules.besuser.BESUsersBean;
import de.cyranix.web.utils.ActionBeanBuilder;
import de.cyranix.web.utils.ConfigUtils;
import de.cyranix.web.utils.ServerHostnameComparator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FirstLevelServlet extends WebServlet
{
    private static final long serialVersionUID = 4926456180348970388L;
    
    /**
     * Columns used for the user table when the session has not chosen columns of its own.
     */
    private static final List<BESUserFilter.Field> DEFAULT_BES_USER_LIST_FIELDS = Arrays.asList(new BESUserFilter.Field[] {BESUserFilter.Field.DISPLAY_NAME, BESUserFilter.Field.EMAIL, BESUserFilter.Field.BES_SERVER_ID, BESUserFilter.Field.MAIL_SERVER_ID, BESUserFilter.Field.LAST_FORWARD_TIME });

    @Override
    protected void doWork(HttpServletRequest req, HttpServletResponse resp) throws Exception
    {
        BESService besService = getServiceRegistry().getService(
                BESService.class);
        ConfigService configService = getServiceRegistry()
                .getService(ConfigService.class);
        BESUserAdminClient besUserAdminClient = getServiceRegistry()
                .getService(BESUserAdminClient.class);
        // The session bean is used below without a null check, so this servlet expects a session
        // that already carries "sessionBean".
        SessionBean sessionBean = (SessionBean) req.getSession().getAttribute("sessionBean");

        BESUsersBean usersBean = new BESUsersBean();

        FirstLevelBean firstLevelBean = (FirstLevelBean)req.getSession().getAttribute("firstLevelBean");

        // A session without a cached bean gets one built from configuration; later requests reuse
        // the cached bean rather than rereading configuration.
        if (firstLevelBean == null)
        {
            firstLevelBean = ConfigUtils.getFirstLevelBean(configService);
            req.getSession().setAttribute("firstLevelBean", firstLevelBean);
        }
        Iterator<BESUserDBBean> users = null;

        // The presence of searchstring, even when empty, switches the page to search mode;
        // otherwise the iterator stays null and no table is built later.
        if(req.getParameter("searchstring") != null)
        {
            usersBean.setSubmod("search");

            String searchString = req.getParameter("searchstring");

            if (searchString != null)
            {
                BESUserFilter filter = besService.createBESUserFilter();
                filter.add(BESUserFilterRestriction.search(searchString));
                filter.setOrder(BESUserFilter.Field.DISPLAY_NAME, false);

                users = besService.getBESUsersIterator(filter);
                
                usersBean.setSearchString(searchString);
            }
        }

        // Servers are fetched and sorted by hostname on every request, even though the permissions
        // bean is cached, so the list follows the current server set.
        BESServerDBBean[] besServers = besService.getBESServers();
        Arrays.sort(besServers, new ServerHostnameComparator());

        firstLevelBean.setBesServers(besServers);

        // Runs only when the action is requested and the cached permissions allow adding users;
        // without the permission the request is passed over with no message.
        if ("adduser".equals(req.getParameter("act")) && firstLevelBean.isAddUser())
        {
            // direct adduser action
            try
            {
                String besId = req.getParameter("bes");

                // The bes parameter packs both ids as server_sqlserver: "12_3" gives server id 12
                // and SQL server id 3; a non-numeric part throws NumberFormatException, which is
                // caught below.
                Long besServerId = Long.valueOf(besId.substring(0, besId
                                .indexOf("_")));
                Long besSqlServerId = Long.valueOf(besId.substring(besId
                                .indexOf("_") + 1));

                String identifier = req.getParameter("identifier");
                String pin = req.getParameter("pin");
                String actPwd = req.getParameter("actpwd");
                // The activation expiry comes from configuration, not from the request.
                int actexpiry = configService
                                .getIntegerValue(ConfigService.ConfigKey.EA_DEFAULT_EXPIRY_TIME);

                ArrayList<AddUsersData> tempUsers = new ArrayList<AddUsersData>();
                tempUsers.add(new AddUsersData(identifier, null, pin, actPwd,
                                actexpiry, null));

                BESServerDBBean besServer = besService.getBESServerById(
                                besServerId, besSqlServerId);

                // The add action is only queued in the session through the admin client; it is
                // keyed by an EmptyIdentifier so the listing at the end of this method picks it
                // up.
                sessionBean.addAction(
                                new EmptyIdentifier(),
                                besUserAdminClient.addUsers(besServer, tempUsers));

                usersBean.setMessage("added action: "
                                + LanguageService.getString(sessionBean
                                                .getLanguageType(),
                                                "detail.user.adduser"));

                logUserAction(sessionBean.getUsername(),
                                "added AddUserAction to AdminClient");
            }
            catch (NumberFormatException e)
            {
                // ignore invalid server id
            }
        }
        // Requires the delete permission and both id parameters; missing ids skip the block with
        // no message, while malformed ones are reported below.
        if ("deleteuser".equals(req.getParameter("act")) && firstLevelBean.isDeleteUser()
                        && req.getParameter("id") != null
                        && req.getParameter("sqlServerId") != null)
        {
            Long userId = null;
            Long sqlServerId = null;

            // A checkbox submits "on" when ticked and nothing otherwise, so an absent parameter
            // means false.
            boolean hard = "on".equals(req.getParameter("deletehard")) ? true
                            : false;
            boolean allInfo = "on".equals(req.getParameter("deleteallinfo"))
                            ? true : false;

            try
            {
                userId = Long.valueOf(req.getParameter("id"));
                sqlServerId = Long.valueOf(req.getParameter("sqlServerId"));

                BESUserDBBean userBean = besService
                                .getBESUser(userId, sqlServerId);

                List<BESUserDBBean> deleteUsers = new ArrayList<BESUserDBBean>();
                deleteUsers.add(userBean);

                // The target server is resolved from the user's own BES server id, not from a
                // request parameter.
                BESServerDBBean besServer = besService
                                .getBESServerById(userBean.getBESServer().getId());

                sessionBean
                                .addAction(
                                                new EmptyIdentifier(),
                                                besUserAdminClient.deleteUsers(besServer,
                                                                deleteUsers, hard, allInfo));
                usersBean
                                .setMessage("added action for user "
                                                + userBean.getDisplayName()
                                                + ": "
                                                + LanguageService
                                                                .getString(
                                                                                sessionBean
                                                                                                .getLanguageType(),
                                                                                "detail.user.deleteuser"));
                logUserAction(
                                sessionBean.getUsername(),
                                "added delete user action to AdminClient for BESUser "
                                                + userBean.getDisplayName());
            }
            catch (NumberFormatException e)
            {
                usersBean.setMessage("wrong user id format");
            }
            catch (ItemNotFoundException e)
            {
                // Both ids were assigned before the lookup failed, so the message shows the values
                // that were searched for.
                usersBean.setMessage("unknown user for id " + userId + ", "
                                + sqlServerId);
            }
        }
        // Only set after a search, so the table generator is attached only in search mode.
        if (users != null)
        {
            // An empty per-session column list falls back to the defaults above.
            List<BESUserFilter.Field> fields = sessionBean.getBESUserListFields().isEmpty() ? DEFAULT_BES_USER_LIST_FIELDS : sessionBean.getBESUserListFields();
            UserListGenerator userList = new UserListGenerator(
                            users, getServiceRegistry(), LanguageService
                                            .getInstance().getLocale(
                                                            sessionBean.getLanguageType()), fields);
            usersBean.setTableGenerator((TableGenerator) userList);
        }

        // Reads every action queued under the EmptyIdentifier, including any added earlier in this
        // request.
        List<BESUserAdminClient.ActionHolder> actions = sessionBean
                        .getActionsForIdentifier(new EmptyIdentifier());

        usersBean.setActions(new ActionBeanBuilder(actions, sessionBean
                        .getLanguageType()).getBeans());

        logUserAction(sessionBean.getUsername(), "view firstlevel");

        // The JSP reads usersBean from the request, while firstLevelBean comes from the session.
        req.setAttribute("usersBean", usersBean);
        getServletContext().getRequestDispatcher(
                        "/firstlevel/firstlevel.jsp").forward(req, resp);

    }
}
