/*
 * Per-user web session state: login identity and roles, locale, language type and time zone, a
 * message, the current module, display filters and the chosen BES user list columns. It also keeps
 * two transient maps, pending actions grouped by identifier and remote control sessions by id.
 * These maps are not serialized and are null after deserialization. addAction and
 * getRemoteControlSessions create them again when they are absent. logout resets only userId,
 * username, admin and firstlevel.
 */
package de.cyranix.web.beans;

import de.cyranix.materials.bes.BESUserDBBean.Id;
import de.cyranix.services.bes.BESUserAdminClient.ActionHolder;
import de.cyranix.services.bes.BESUserFilter;
import de.drarivel.bnator.web.bnatorrc.RemoteControlSession;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class SessionBean implements Serializable, LanguageProvider {

    private static final long serialVersionUID = -5257660056036822948L;
    private int languageType;
    private Locale locale;
    private TimeZone timeZone;
    private Long userId;
    private String username;
    private String message;
    private String module;
    private boolean admin;
    private boolean firstlevel;
    private boolean changePasswordAllowed;
    private boolean showOnlyFailedAffectedHosts;
    private String collapsedNavigationBlocks;
    /**
     * Starts empty and is shared by reference: the column configuration command clears and fills
     * the returned list directly.
     */
    private List<BESUserFilter.Field> besUserListFields = new ArrayList<BESUserFilter.Field>();

	public void logout() {
        setUserId(null);
        setUsername(null);
        setAdmin(false);
        setFirstlevel(false);
    }

    private boolean filterRimApps;

    private boolean filterRimMods;
    /** Map<Identifier Object, List<ActionHolder>> of actions  */
    private transient Map<Serializable, List<ActionHolder>> identifier2action;
    /**
     * Transient, so it is null after deserialization until getRemoteControlSessions creates it.
     */
    private transient Map<Id, RemoteControlSession> remoteControlSessions;

    public boolean isShowOnlyFailedAffectedHosts() {
		return showOnlyFailedAffectedHosts;
	}

	public void setShowOnlyFailedAffectedHosts(boolean showOnlyFailedAffectedHosts) {
		this.showOnlyFailedAffectedHosts = showOnlyFailedAffectedHosts;
	}

	/**
	 * filterRimApps and filterRimMods default to true; the action map is created here but not for
	 * deserialized copies.
	 */
	public SessionBean() {
        // set some default values for the bean
        firstlevel = false;
        filterRimApps = true;
        filterRimMods = true;
        identifier2action = new HashMap<Serializable, List<ActionHolder>>();
        collapsedNavigationBlocks = "";
    }

    public int getLanguageType() {
        return this.languageType;
    }

    public void setLanguageType(int languageType) {
        this.languageType = languageType;
    }

    public Locale getLocale() {
    	return locale;
    }
    
    public void setLocale(Locale locale) {
    	this.locale = locale;
    }
    
    public Long getUserId() {
        return this.userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public String getUsername() {
        return this.username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getMessage() {
        return this.message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getModule() {
        return this.module;
    }

    public void setModule(String module) {
        this.module = module;
    }

    public boolean isAdmin() {
        return admin;
    }

    public void setAdmin(boolean admin) {
        this.admin = admin;
    }

    public boolean isFirstlevel() {
        return firstlevel;
    }

    public void setFirstlevel(boolean firstlevel) {
        this.firstlevel = firstlevel;
    }

    public boolean isChangePasswordAllowed() {
        return changePasswordAllowed;
    }

    public void setChangePasswordAllowed(boolean changePasswordAllowed) {
        this.changePasswordAllowed = changePasswordAllowed;
    }

    public boolean isFilterRimMods() {
        return filterRimMods;
    }

    public void setFilterRimMods(boolean filterRimMods) {
        this.filterRimMods = filterRimMods;
    }

    public boolean isFilterRimApps() {
        return filterRimApps;
    }

    public void setFilterRimApps(boolean filterRimApps) {
        this.filterRimApps = filterRimApps;
    }

    /**
     * When an entry exists, returns the stored list itself, so changes to it stay in the session.
     * For an unknown identifier or a null map, returns a new empty list that is not stored, so
     * adding to it has no lasting effect.
     */
    public List<ActionHolder> getActionsForIdentifier(Serializable identifier) {
        if (identifier2action == null) {
            return new ArrayList<ActionHolder>();
        } else {
            if (identifier2action.containsKey(identifier)) {
                return identifier2action.get(identifier);
            } else {
                return new ArrayList<ActionHolder>();
            }
        }
    }

    /**
     * Recreates the map if deserialization left it null, then appends to the identifier's list,
     * creating and registering a new list on first use. Example: two calls for identifier A give A
     * -> [a1, a2].
     */
    public void addAction(Serializable identifier, ActionHolder action) {
        if (identifier2action == null) {
            identifier2action = new HashMap<Serializable, List<ActionHolder>>();
        }
        List<ActionHolder> actions = null;
        if (identifier2action.containsKey(identifier)) {
            actions = identifier2action.get(identifier);
        } else {
            actions = new ArrayList<ActionHolder>();
            identifier2action.put(identifier, actions);
        }

        actions.add(action);
    }

    /**
     * Drops every action for the identifier; a null map or an unknown identifier is a no-op.
     */
    public void clearActions(Serializable identifier) {
        if (identifier2action == null) {
            return;
        }

        if (identifier2action.containsKey(identifier)) {
            identifier2action.remove(identifier);
        }
    }

    public String getCollapsedNavigationBlocks() {
        return collapsedNavigationBlocks;
    }

    public void setCollapsedNavigationBlocks(String collapsedNavigationBlocks) {
        this.collapsedNavigationBlocks = collapsedNavigationBlocks;
    }

    /**
     * Synchronized so two threads cannot each create a map and lose entries put into the other.
     * The returned map is wrapped by Collections.synchronizedMap, which locks the map for single
     * calls, while iteration needs the caller to hold that lock.
     */
    public synchronized Map<Id, RemoteControlSession> getRemoteControlSessions() {
        if (remoteControlSessions == null) {
            Map<Id, RemoteControlSession> remoteControlSessions = new HashMap<Id, RemoteControlSession>();
            this.remoteControlSessions = Collections.synchronizedMap(remoteControlSessions);
        }
        return remoteControlSessions;
    }

	public TimeZone getTimeZone()
	{
		return timeZone;
	}

	public void setTimeZone(TimeZone timeZone)
	{
		this.timeZone = timeZone;
	}

	public List<BESUserFilter.Field> getBESUserListFields()
	{
		return besUserListFields;
	}

	public void setBESUserListFields(List<BESUserFilter.Field> besUserListFields)
	{
		this.besUserListFields = besUserListFields;
	}
		
}
