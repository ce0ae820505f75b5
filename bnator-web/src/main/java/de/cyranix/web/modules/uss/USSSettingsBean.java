/*
 * Holds the on/off state of a fixed set of self-service configuration keys, kept in one map from
 * key to flag. The constructor fills every key in BOOLEAN_CONFIGS with false, so the named getters
 * and setters always find an entry. The generic isEnabled and setEnabled reach the same map by
 * key, so a value written through one path can be read through the other.
 */
package de.cyranix.web.modules.uss;

import de.cyranix.services.ConfigService.ConfigKey;

import java.util.HashMap;
import java.util.Map;

public class USSSettingsBean
{
    /**
     * These keys are the only ones the constructor puts into the map, so only they are safe to
     * read through isEnabled before anything has set them.
     */
    public static final ConfigKey[] BOOLEAN_CONFIGS = { ConfigKey.USS_LOGIN, ConfigKey.USS_VIEWCOMMON,
            ConfigKey.USS_VIEWHARDWARE, ConfigKey.USS_VIEWSOFTWARE, ConfigKey.USS_VIEWMESSAGE, ConfigKey.USS_VIEWTRAFFIC,
            ConfigKey.USS_CHANGEEA, ConfigKey.USS_CHANGEHPWD, ConfigKey.USS_CHANGEPUSH, ConfigKey.USS_KILL,
            ConfigKey.USS_SETINFO, ConfigKey.USS_LINKCREATOR };

    /**
     * Keys outside BOOLEAN_CONFIGS get an entry only through setEnabled.
     */
    private Map<ConfigKey, Boolean> booleanValues = new HashMap<>();

    public USSSettingsBean()
    {
        /*
         * initialize all boolean values
         */
        for (ConfigKey key : BOOLEAN_CONFIGS)
        {
            // Without this default, a getter's Boolean from the map would be null, and unboxing it
            // to boolean would throw a NullPointerException.
            this.booleanValues.put(key, false);
        }
    }

    public boolean isChangeEAPwd()
    {
        return this.booleanValues.get(ConfigKey.USS_CHANGEEA);
    }

    public void setChangeEAPwd(boolean changeEAPwd)
    {
        this.booleanValues.put(ConfigKey.USS_CHANGEEA, changeEAPwd);
    }

    public boolean isChangeHandheldPwd()
    {
        return this.booleanValues.get(ConfigKey.USS_CHANGEHPWD);
    }

    public void setChangeHandheldPwd(boolean changeHandheldPwd)
    {
        this.booleanValues.put(ConfigKey.USS_CHANGEHPWD, changeHandheldPwd);
    }

    public boolean isKillHandheld()
    {
        return this.booleanValues.get(ConfigKey.USS_KILL);
    }

    public void setKillHandheld(boolean killHandheld)
    {
        this.booleanValues.put(ConfigKey.USS_KILL, killHandheld);
    }

    public boolean isLoginEnabled()
    {
        return this.booleanValues.get(ConfigKey.USS_LOGIN);
    }

    public void setLoginEnabled(boolean loginEnabled)
    {
        this.booleanValues.put(ConfigKey.USS_LOGIN, loginEnabled);
    }

    public boolean isSetInfo()
    {
        return this.booleanValues.get(ConfigKey.USS_SETINFO);
    }

    public void setSetInfo(boolean setInfo)
    {
        this.booleanValues.put(ConfigKey.USS_SETINFO, setInfo);
    }

    public boolean isViewCommonDetails()
    {
        return this.booleanValues.get(ConfigKey.USS_VIEWCOMMON);
    }

    public void setViewCommonDetails(boolean viewCommonDetails)
    {
        this.booleanValues.put(ConfigKey.USS_VIEWCOMMON, viewCommonDetails);
    }

    public boolean isViewHardwareDetails()
    {
        return this.booleanValues.get(ConfigKey.USS_VIEWHARDWARE);
    }

    public void setViewHardwareDetails(boolean viewHardwareDetails)
    {
        this.booleanValues.put(ConfigKey.USS_VIEWHARDWARE, viewHardwareDetails);
    }

    public boolean isViewMessageDetails()
    {
        return this.booleanValues.get(ConfigKey.USS_VIEWMESSAGE);
    }

    public void setViewMessageDetails(boolean viewMessageDetails)
    {
        this.booleanValues.put(ConfigKey.USS_VIEWMESSAGE, viewMessageDetails);
    }

    public boolean isViewSoftwareDetails()
    {
        return this.booleanValues.get(ConfigKey.USS_VIEWSOFTWARE);
    }

    public void setViewSoftwareDetails(boolean viewSoftwareDetails)
    {
        this.booleanValues.put(ConfigKey.USS_VIEWSOFTWARE, viewSoftwareDetails);
    }

    public boolean isViewTrafficDetails()
    {
        return this.booleanValues.get(ConfigKey.USS_VIEWTRAFFIC);
    }

    public void setViewTrafficDetails(boolean viewTrafficDetails)
    {
        this.booleanValues.put(ConfigKey.USS_VIEWTRAFFIC, viewTrafficDetails);
    }

    /**
     * USS_CHANGEPUSH and USS_LINKCREATOR have named getters but no named setters, so only
     * setEnabled changes them from their initial false.
     */
    public boolean isChangeTrafficPush()
    {
        return this.booleanValues.get(ConfigKey.USS_CHANGEPUSH);
    }

    public boolean isLinkCreator()
    {
        return this.booleanValues.get(ConfigKey.USS_LINKCREATOR);
    }

    /**
     * get the boolean value stored in the bean for the given config value.
     */
    public boolean isEnabled(ConfigKey key)
    {
        // The stored Boolean is unboxed on return, so a key that is not in BOOLEAN_CONFIGS and was
        // never passed to setEnabled makes this throw a NullPointerException.
        return this.booleanValues.get(key);
    }

    /**
     * sets the boolean value of the requested config value in this bean.
     */
    public void setEnabled(ConfigKey key, boolean value)
    {
        // Any key is accepted, including one outside BOOLEAN_CONFIGS, which then becomes readable
        // through isEnabled.
        this.booleanValues.put(key, value);
    }
}
