/*
 * Builds the admin page for one BES user. It runs through a fixed series of sections, one per kind
 * of device or account operation. Each section first checks whether the web user may perform the
 * operation. If the "act" request parameter names that operation, the section asks the admin
 * client for an action, queues it in the session under the BES user's id, sets a confirmation
 * message and logs it. Regardless of the act, every permitted section sets the flags and lists the
 * JSP needs for its controls. Finally the queued actions for this user are turned into beans and
 * the request is forwarded to the admin JSP.
 */
package de.cyranix.web.modules.besuser;

import com.drarivel.serviceregistry.ServiceRegistry;

import de.cyranix.db.materials.BESServerUserRightsDBBean;
import de.cyranix.materials.bes.BESGroup;
import de.cyranix.materials.bes.BESITPolicy;
import de.cyranix.materials.bes.BESServerDBBean;
import de.cyranix.materials.bes.BESUserDBBean;
import de.cyranix.services.ConfigService;
import de.cyranix.services.LanguageService;
import de.cyranix.services.UserService;
import de.cyranix.services.bes.BESGroupService;
import de.cyranix.services.bes.BESService;
import de.cyranix.services.bes.BESUserAdminClient;
import de.cyranix.services.bes.ITPolicyService;
import de.cyranix.utils.Utils;
import de.cyranix.web.beans.SessionBean;
import de.cyranix.web.modules.ServletCommand;
import de.cyranix.web.utils.ActionBeanBuilder;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.RandomStringUtils;

/**
 * Every action queued and every attribute set refers to the BES user fixed at construction;
 * execute takes all other input from the request.
 */
class AdminCommand extends ServletCommand
{
	private BESUserDBBean besUser;

	public AdminCommand(BESUserDBBean besUser)
	{
		this.besUser = besUser;
	}
	
	/**
	 * The act constants all differ and only one act value is read per request, so at most one
	 * action is queued per call, while every permitted section still sets its attributes.
	 */
	@Override
	protected void execute(HttpServletRequest req, HttpServletResponse resp)
	        throws Exception
	{
		ServiceRegistry registry = getServiceRegistry();
		UserService userService = registry.getService(UserService.class);
		BESUserAdminClient besUserAdminClient = registry.getService(BESUserAdminClient.class);
		
        SessionBean sessionBean = getSessionBean(req);
		
        // Rights for the user's own BES server are fetched once and serve every section; the move
        // section also fetches rights per target server.
        BESServerUserRightsDBBean besRights =
            userService.getBESServerUserRights(sessionBean.getUserId(), besUser.getBESServer().getId().getId(), besUser.getId().getBesSqlServerId());

        // Only first-level sessions get this flag; for other sessions the attribute stays unset.
        if(sessionBean.isFirstlevel()) {
            ConfigService configService = registry.getService(ConfigService.class);
            req.setAttribute("firstlevelDetailAllowed",
                    configService.getBooleanValue(ConfigService.ConfigKey.FIRST_LEVEL_VIEW_USER_DETAIL_ALLOWED));
        }
        
        // Clearing happens before any section runs and only for this BES user's id, so the action
        // list built at the end comes out empty.
        if("clearadminclientlist".equals(req.getParameter("act")))
        {
            sessionBean.clearActions(besUser.getId());
        }
        
		// Each section has the same shape: a permission check, an optional act branch that queues
		// one action, and a flag the JSP reads whether or not an act was given.
		if(checkPermissions(req, besRights,
		        ConfigService.ConfigKey.FIRST_LEVEL_KILL_HANDHELD_ALLOWED))
        {
            if("killhandheld".equals(req.getParameter("act")))
            {
                sessionBean.addAction(besUser.getId(), besUserAdminClient.killHandheld(besUser));
                setMessage(req, "added action for user " + besUser.getDisplayName() + ": " + LanguageService.getString(sessionBean.getLanguageType(), "detail.user.killhandheld"));
                logUserAction(req, "added kill handheld action to AdminClient for BESUser " + besUser.getDisplayName());
            }
	        
            // Set whenever the check passes, so the control is shown even when no kill was
            // requested.
            req.setAttribute("allowKillHandheld", true);
        }
        
        if(checkPermissions(req, besRights,
                ConfigService.ConfigKey.FIRST_LEVEL_CHANGE_MDS_OPTION_ALLOWED))
        {
            if("enablemds".equals(req.getParameter("act")))
            {
                sessionBean.addAction(besUser.getId(), besUserAdminClient.setMDSForUser(besUser, true));
                setMessage(req, "added action for user " + besUser.getDisplayName() + ": " + LanguageService.getString(sessionBean.getLanguageType(), "detail.user.mdssettings"));
                logUserAction(req, "added enable MDS action to AdminClient for BESUser " + besUser.getDisplayName());
            }
            if("disablemds".equals(req.getParameter("act")))
            {
                sessionBean.addAction(besUser.getId(), besUserAdminClient.setMDSForUser(besUser, false));
                setMessage(req, "added action for user " + besUser.getDisplayName() + ": " + LanguageService.getString(sessionBean.getLanguageType(), "detail.user.mdssettings"));
                logUserAction(req, "added disable MDS action to AdminClient for BESUser " + besUser.getDisplayName());
            }
            
            req.setAttribute("allowChangeMDS", true);
        }
        
        if(checkPermissions(req, besRights, ConfigService.ConfigKey.FIRST_LEVEL_CHANGE_IT_POLICY_ALLOWED))
        {
            ITPolicyService itPolicyService =
                getServiceRegistry().getService(ITPolicyService.class);
            if("setitpolicy".equals(req.getParameter("act")))
            {
                String itPolicyId = req.getParameter("itpolicy");
                // A missing or non-numeric "itpolicy" parameter makes parseLong throw, and the
                // exception leaves execute before anything is queued.
                BESITPolicy itPolicy = itPolicyService.getITPolicy(Long
                        .parseLong(itPolicyId), besUser.getId().getBesSqlServerId());
                sessionBean.addAction(besUser.getId(), besUserAdminClient.setITPolicyForUser(besUser, itPolicy.getPolicyName()));
                setMessage(req, "added action for user " + besUser.getDisplayName() + ": " + LanguageService.getString(sessionBean.getLanguageType(), "detail.user.setitpolicy"));
                logUserAction(req, "added set ITPolicy action to AdminClient for BESUser " + besUser.getDisplayName());
            }
            
            // The policy list is loaded after any change and sorted by name ignoring case, so
            // "alpha" comes before "Beta".
            BESITPolicy[] itPolicies =
                    itPolicyService.getITPoliciesForSqlServer(besUser.getId().getBesSqlServerId());
            Arrays.sort(itPolicies, new Comparator<BESITPolicy>() {
                public int compare(BESITPolicy o1, BESITPolicy o2)
                {
                    return o1.getPolicyName().compareToIgnoreCase(o2.getPolicyName());
                }
            });
            req.setAttribute("itPolicies", itPolicies);
        }

        if(checkPermissions(req, besRights, ConfigService.ConfigKey.FIRST_LEVEL_CHANGE_GROUP_ALLOWED))
        {
            BESGroupService besGroupService =
                getServiceRegistry().getService(BESGroupService.class);
            if("setgroup".equals(req.getParameter("act")))
            {
                String groupId = req.getParameter("group");
                BESGroup group;
                // The value "-" passes null to setUserGroup; any other value must be a numeric
                // group id on the user's SQL server.
                if("-".equals(groupId))
                    group = null;
                else
                    group = besGroupService.getBESGroup(Long.parseLong(groupId), besUser.getId().getBesSqlServerId());
                sessionBean.addAction(besUser.getId(), besUserAdminClient.setUserGroup(besUser, group));
                setMessage(req, "added action for user " + besUser.getDisplayName() + ": " + LanguageService.getString(sessionBean.getLanguageType(), "detail.user.group"));
                logUserAction(req, "added set user group action to AdminClient for BESUser " + besUser.getDisplayName());
            }
            
            // The service returns a map, so its values are copied into a list that can be sorted
            // by group name ignoring case.
            List<BESGroup> groups = new ArrayList<BESGroup>(besGroupService.getBESGroupsByServer(besUser.getId().getBesSqlServerId()).values());
            Collections.sort(groups, new Comparator<BESGroup>() {
                public int compare(BESGroup o1, BESGroup o2)
                {
                    return o1.getName().compareToIgnoreCase(o2.getName());
                }
            });
            req.setAttribute("groups", groups);
        }
        
        // This section is also open to a non-first-level user who lacks the admin right but has
        // the EA right, which gives that user this section alone.
        if(checkPermissions(req, besRights, ConfigService.ConfigKey.FIRST_LEVEL_CHANGE_EA_PASSWORD_ALLOWED) || (!sessionBean.isFirstlevel() && besRights.isAllowEA())) {
            ConfigService configService = getServiceRegistry().getService(ConfigService.class);
            // Non-first-level users may always type a password; first-level users may type one
            // only when the configuration key allows it.
            boolean enterPasswordAllowed = !sessionBean.isFirstlevel() ||
                    configService.getBooleanValue(ConfigService.ConfigKey.FIRST_LEVEL_ENTER_EA_PASSWORD_ALLOWED);
            if("setactpwd".equals(req.getParameter("act"))) {
                String pwd;
                boolean generated;
                // A typed password is used only when "genpw" is empty and typing is allowed.
                // Otherwise a password is generated, so a first-level user who may not type one
                // gets a generated password even if "actpwd" was sent.
                if(Utils.isEmpty(req.getParameter("genpw")) && enterPasswordAllowed) {
                    pwd = req.getParameter("actpwd");
                    generated = false;
                } else {
                    String pwdChars = "abcdefghijklmnopqrstuvwxyz";
                    // Picks 8 characters from indices 0 to 25 of the lowercase alphabet using
                    // SecureRandom, giving for example "qhxbtmae".
                    pwd = RandomStringUtils.random(8, 0, pwdChars.length(), false, false, pwdChars.toCharArray(), new SecureRandom());
                    generated = true;
                }
                
                // An expiry of "30" is passed on as 30. An empty or non-numeric value falls back
                // to the setEAPassword overload without an expiry, so a bad expiry never stops the
                // action.
                String expiry = req.getParameter("expiry");
                Integer expiryTime;
                if(!Utils.isEmpty(expiry)) {
                    try {
                        expiryTime = Integer.parseInt(req.getParameter("expiry"));
                    } catch (NumberFormatException e) {
                        expiryTime = null;
                    }
                } else {
                    expiryTime = null;
                }
                BESUserAdminClient.ActionHolder actionHolder;
                if(expiryTime != null) {
                    actionHolder = besUserAdminClient.setEAPassword(besUser, pwd, expiryTime);
                } else {
                    actionHolder = besUserAdminClient.setEAPassword(besUser, pwd);
                }
                
                sessionBean.addAction(besUser.getId(), actionHolder);
                
                setMessage(req, "added action for user " + besUser.getDisplayName() + ": " + LanguageService.getString(sessionBean.getLanguageType(), "detail.user.actpwd"));
                logUserAction(req, "added set activation password action to AdminClient for BESUser " + besUser.getDisplayName());
                
                // A result listener is built and registered only for a generated password, since
                // only that password exists nowhere but here; the listener is given the password
                // and the user id.
                if(generated) {
                    SetEAPasswordResultListener resultListener =
                        new SetEAPasswordResultListener(getServiceRegistry(), besUser.getId(), pwd);
                    // The listener is registered before its action id is set. Holding its monitor
                    // across registration, setting the id and the direct notify makes any result
                    // delivery that synchronizes on the listener wait until the id is in place. If
                    // the holder already carries a response, the listener is notified with it
                    // right away.
                    synchronized(resultListener) {
                        besUserAdminClient.addResultListener(resultListener);
                        resultListener.setActionId(actionHolder.getAction().getId());
                        if(actionHolder.getResponse() != null)
                            resultListener.notify(actionHolder.getAction(), actionHolder.getResponse());
                    }
                }
            }
            // The second flag tells the JSP whether to offer a password field or only generation.
            req.setAttribute("allowSetEAPassword", true);
            req.setAttribute("enterEAPasswordAllowed", enterPasswordAllowed);
        }

        if(checkPermissions(req, besRights, ConfigService.ConfigKey.FIRST_LEVEL_CHANGE_HANDHELD_PASSWORD_ALLOWED))
        {
            if("sethandheldpwd".equals(req.getParameter("act"))) {
                // The handheld password is passed on as sent, without an empty or null check.
                String pwd = req.getParameter("handheldpwd");
                sessionBean.addAction(besUser.getId(), besUserAdminClient.setHandheldPassword(besUser, pwd));
                setMessage(req, "added action for user " + besUser.getDisplayName() + ": " + LanguageService.getString(sessionBean.getLanguageType(), "detail.user.actpwd"));
                logUserAction(req, "added set handheld password action to AdminClient for BESUser " + besUser.getDisplayName());
            }
            
            req.setAttribute("allowSetHandheldPassword", true);
        }
        
        if(checkPermissions(req, besRights,
                ConfigService.ConfigKey.FIRST_LEVEL_CHANGE_USER_INFO_ALLOWED))
        {
            if("setinfo".equals(req.getParameter("act")))
            {
                String name = req.getParameter("name");
                String info = req.getParameter("info");
                sessionBean.addAction(besUser.getId(), besUserAdminClient.setUserInfo(besUser, name, info));
                setMessage(req, "added action for user " + besUser.getDisplayName() + ": " + LanguageService.getString(sessionBean.getLanguageType(), "detail.user.setinfo"));
                logUserAction(req, "added set info action to AdminClient for BESUser " + besUser.getDisplayName());
            }
            
            req.setAttribute("allowSetUserInfo", true);
        }
        
        if(checkPermissions(req, besRights,
                ConfigService.ConfigKey.FIRST_LEVEL_RESEND_SERVICEBOOK_ALLOWED))
        {
            if("resendservicebook".equals(req.getParameter("act")))
            {
                sessionBean.addAction(besUser.getId(), besUserAdminClient.resendServiceBook(besUser));
                setMessage(req, "added action for user " + besUser.getDisplayName() + ": " + LanguageService.getString(sessionBean.getLanguageType(), "detail.user.resendservicebook"));
                logUserAction(req, "added resend service book action to AdminClient for BESUser " + besUser.getDisplayName());
            }
            
            req.setAttribute("resendServiceBook", true);
        }
        
        if(checkPermissions(req, besRights,
                ConfigService.ConfigKey.FIRST_LEVEL_RESEND_P2P_KEY_ALLOWED))
        {
            if("resendp2pkey".equals(req.getParameter("act")))
            {
            	List<BESUserDBBean> besUsers = new ArrayList<BESUserDBBean>();
            	besUsers.add(besUser);
                // resendP2PKey takes a server and a user list, so a one-element list holding this
                // user is passed.
                sessionBean.addAction(besUser.getId(), besUserAdminClient.resendP2PKey(besUser.getBESServer(), besUsers));
                setMessage(req, "added action for user " + besUser.getDisplayName() + ": " + LanguageService.getString(sessionBean.getLanguageType(), "detail.user.resendp2pkey"));
                logUserAction(req, "added resend P2P key action to AdminClient for BESUser " + besUser.getDisplayName());
            }
            
            req.setAttribute("resendP2PKey", true);
        }
        
        // Moving uses only the two-argument check, with no first-level configuration key, so a
        // first-level session qualifies only when it is also an admin session.
        if(checkPermissions(req, besRights)) {
            BESService besService =
                getServiceRegistry().getService(BESService.class);
            
            if("moveusers".equals(req.getParameter("act")))
            {
                String besIdStr = req.getParameter("targetBES");
                if(!Utils.isEmpty(besIdStr)) {
                    // The target comes from "targetBES" parsed by Id.valueOf. The user must also
                    // pass the check on the target server. If that check fails, nothing is queued
                    // and no message is set.
                    BESServerDBBean.Id besId = BESServerDBBean.Id.valueOf(besIdStr);
                    BESServerUserRightsDBBean targetRights =
                        userService.getBESServerUserRights(sessionBean.getUserId(), besId.getId(), besId.getBesSqlServerId());
                    if(checkPermissions(req, targetRights)) {
                        BESServerDBBean targetBES = besService.getBESServerById(besId);
                        List<BESUserDBBean> userlist = Arrays.asList(besUser);
                        sessionBean.addAction(besUser.getId(), besUserAdminClient.moveUsers(besUser.getBESServer(), targetBES, userlist));
                        setMessage(req, "added action for user " + besUser.getDisplayName() + ": " + LanguageService.getString(sessionBean.getLanguageType(), "detail.user.moveuser"));
                        logUserAction(req, "added move user action to AdminClient for BESUser " + besUser.getDisplayName());
                    }
                }
            }
            
            List<BESServerDBBean> targetBESs = new ArrayList<BESServerDBBean>();
            // Candidates are the BES servers on the same SQL server id, minus the user's current
            // server, and only those on which the web user passes the admin check.
            for(BESServerDBBean bes : besService.getBESServersBySqlServerId(besUser.getId().getBesSqlServerId()))
            {
                BESServerUserRightsDBBean targetRights =
                    userService.getBESServerUserRights(sessionBean.getUserId(), bes.getId().getId(), bes.getId().getBesSqlServerId());
                if(checkPermissions(req, targetRights) && !bes.equals(besUser.getBESServer()))
                {
                    targetBESs.add(bes);
                }
            }
            req.setAttribute("targetBESs", targetBESs);
        }

        // Built last, so the list includes any action queued in this request, or is empty after a
        // clear.
        req.setAttribute("actions", new ActionBeanBuilder(
                sessionBean.getActionsForIdentifier(besUser.getId()),
                sessionBean.getLanguageType()).getBeans());
		req.setAttribute("besUser", besUser);

		forwardJSP(req, resp, "/besuser/admin.jsp");
	}

    private void setMessage(HttpServletRequest req, String message)
    {
        req.setAttribute("message", message);
    }

    /**
     * An admin session always passes. A non-first-level session passes with the admin right on
     * these rights. Any other first-level session always fails.
     */
    private boolean checkPermissions(HttpServletRequest req, BESServerUserRightsDBBean rights)
    {
        SessionBean sessionBean = getSessionBean(req);
        
        if(sessionBean.isAdmin())
        {
            return true;
        }
        
        if (!sessionBean.isFirstlevel() && rights.isAllowAdmin())
        {
            return true;
        }
        
        return false;
    }
    
    /**
     * For a first-level session the configuration key alone decides and the rights are ignored,
     * even when the session is also admin.
     */
    private boolean checkPermissions(HttpServletRequest req, BESServerUserRightsDBBean rights, ConfigService.ConfigKey firstLevelPermission) {
        SessionBean sessionBean = getSessionBean(req);
        ConfigService configService = getServiceRegistry().getService(ConfigService.class);
        
        // normal users (and admins) use the default method
        if ( !sessionBean.isFirstlevel() )
        {
            return checkPermissions(req, rights);
        }
        
        return configService.getBooleanValue(firstLevelPermission);
    }
}
