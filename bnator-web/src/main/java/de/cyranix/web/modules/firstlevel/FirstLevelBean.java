/*
 * Holds a session's first-level support permissions as a map from config key to flag, along with
 * the BES server list shown to first-level users. The constructor starts every key in
 * BOOLEAN_CONFIGS as false, and setEnabled then changes individual flags. The named is...Allowed
 * getters, hasAdministrationRights and isEnabled all read that same map. The server array is
 * stored by setBesServers exactly as given and returned unchanged.
 */
package de.cyranix.web.modules.firstlevel;

import de.cyranix.materials.bes.BESServerDBBean;
import de.cyranix.services.ConfigService;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class FirstLevelBean
{
    /**
     * The fixed set of permission keys this bean seeds; getBooleanConfigKeys exposes it so callers
     * can walk all flags without naming each one.
     */
    public static final ConfigService.ConfigKey[] BOOLEAN_CONFIGS = {ConfigService.ConfigKey.FIRST_LEVEL_CHANGE_EA_PASSWORD_ALLOWED, ConfigService.ConfigKey.FIRST_LEVEL_ENTER_EA_PASSWORD_ALLOWED, ConfigService.ConfigKey.FIRST_LEVEL_CHANGE_GROUP_ALLOWED, ConfigService.ConfigKey.FIRST_LEVEL_CHANGE_HANDHELD_PASSWORD_ALLOWED, ConfigService.ConfigKey.FIRST_LEVEL_CHANGE_IT_POLICY_ALLOWED, ConfigService.ConfigKey.FIRST_LEVEL_CHANGE_MDS_OPTION_ALLOWED, ConfigService.ConfigKey.FIRST_LEVEL_CHANGE_USER_INFO_ALLOWED, ConfigService.ConfigKey.FIRST_LEVEL_RESEND_P2P_KEY_ALLOWED, ConfigService.ConfigKey.FIRST_LEVEL_RESEND_SERVICEBOOK_ALLOWED, ConfigService.ConfigKey.FIRST_LEVEL_KILL_HANDHELD_ALLOWED, ConfigService.ConfigKey.FIRST_LEVEL_DELETE_USERS_ALLOWED, ConfigService.ConfigKey.FIRST_LEVEL_ADD_USERS_ALLOWED, ConfigService.ConfigKey.FIRST_LEVEL_VIEW_USER_DETAIL_ALLOWED, ConfigService.ConfigKey.FIRST_LEVEL_MESSAGE_TRACKING_ALLOWED};
    /**
     * Per-instance flag values; each key of BOOLEAN_CONFIGS is present from construction, so the
     * named getters always find an entry to unbox.
     */
    private Map<ConfigService.ConfigKey, Boolean> booleanConfigs = new HashMap<ConfigService.ConfigKey, Boolean>();
    private BESServerDBBean[] besServers;

    /**
     * Defaults every listed permission to denied, so a flag that is never set reads as false.
     */
    public FirstLevelBean()
    {
        for(ConfigService.ConfigKey configKey : BOOLEAN_CONFIGS)
            booleanConfigs.put(configKey, false);
    }

    public boolean isChangeEAPasswordAllowed()
    {
        return booleanConfigs.get(ConfigService.ConfigKey.FIRST_LEVEL_CHANGE_EA_PASSWORD_ALLOWED);
    }

    public boolean isChangeHandHeldPasswordAllowed()
    {
        return booleanConfigs.get(ConfigService.ConfigKey.FIRST_LEVEL_CHANGE_HANDHELD_PASSWORD_ALLOWED);
    }

    public boolean isViewUserDetailsAllowed()
    {
        return booleanConfigs.get(ConfigService.ConfigKey.FIRST_LEVEL_VIEW_USER_DETAIL_ALLOWED);
    }

    public boolean isChangeMDSOptionAllowed()
    {
        return booleanConfigs.get(ConfigService.ConfigKey.FIRST_LEVEL_CHANGE_MDS_OPTION_ALLOWED);
    }

    public boolean isKillHandheldAllowed()
    {
        return booleanConfigs.get(ConfigService.ConfigKey.FIRST_LEVEL_KILL_HANDHELD_ALLOWED);
    }

    public boolean isAddUser()
    {
        return booleanConfigs.get(ConfigService.ConfigKey.FIRST_LEVEL_ADD_USERS_ALLOWED);
    }

    public boolean isDeleteUser()
    {
        return booleanConfigs.get(ConfigService.ConfigKey.FIRST_LEVEL_DELETE_USERS_ALLOWED);
    }

    public BESServerDBBean[] getBesServers()
    {
        return besServers;
    }

    public void setBesServers(BESServerDBBean[] besServers)
    {
        this.besServers = besServers;
    }

    public boolean isMessageTrackingAllowed()
    {
        return booleanConfigs.get(ConfigService.ConfigKey.FIRST_LEVEL_MESSAGE_TRACKING_ALLOWED);
    }

    public boolean isChangeITPolicyAllowed()
    {
        return booleanConfigs.get(ConfigService.ConfigKey.FIRST_LEVEL_CHANGE_IT_POLICY_ALLOWED);
    }

    public boolean isChangeGroupAllowed()
    {
        return booleanConfigs.get(ConfigService.ConfigKey.FIRST_LEVEL_CHANGE_GROUP_ALLOWED);
    }

    public boolean isChangeUserInfoAllowed()
    {
        return booleanConfigs.get(ConfigService.ConfigKey.FIRST_LEVEL_CHANGE_USER_INFO_ALLOWED);
    }

    /**
     * True when any change or destructive permission is on; adding users, viewing user details,
     * message tracking, entering an EA password and resending keys or service books do not count
     * here.
     */
    public boolean hasAdministrationRights()
    {
        return isChangeEAPasswordAllowed() || isChangeGroupAllowed() || isChangeHandHeldPasswordAllowed() || isChangeITPolicyAllowed()|| isChangeMDSOptionAllowed() || isChangeUserInfoAllowed() || isKillHandheldAllowed() || isDeleteUser() ;
    }

    /**
     * Precondition: the key is one of BOOLEAN_CONFIGS or was stored by setEnabled; for any other
     * key the map returns null and unboxing it throws NullPointerException.
     */
    public boolean isEnabled(ConfigService.ConfigKey key)
    {
        return booleanConfigs.get(key);
    }

    /**
     * Accepts any key, including one outside BOOLEAN_CONFIGS, which then becomes readable through
     * isEnabled and getBooleanConfigs but is not listed by getBooleanConfigKeys.
     */
    public void setEnabled(ConfigService.ConfigKey key, boolean value)
    {
        booleanConfigs.put(key, value);
    }

    /**
     * Wraps a fixed-size list view of the array in a read-only collection, so callers cannot add
     * or remove keys through it.
     */
    public Collection<ConfigService.ConfigKey> getBooleanConfigKeys()
    {
        return Collections.unmodifiableCollection(Arrays.asList(BOOLEAN_CONFIGS));
    }

    /**
     * Returns a read-only view rather than a copy, so later setEnabled calls show through it.
     */
    public Map<ConfigService.ConfigKey, Boolean> getBooleanConfigs()
    {
        return Collections.unmodifiableMap(booleanConfigs);
    }
}
