/*
 * Carries the BES detail page settings to the view: a fixed list of config keys, and for each key
 * an int value paired with its display name, filled in through setConfigValue.
 */
package de.cyranix.web.modules.admin;

import de.cyranix.services.ConfigService.ConfigKey;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class BesDetailPageConfigBean {

	/**
	 * Inner non-static class, so instances are created from an enclosing BesDetailPageConfigBean,
	 * as setConfigValue does.
	 */
	public class ConfigValue {

		private int value;

		private String name;

		public ConfigValue(int value, String name) {
			this.value = value;
			this.name = name;
		}

		public int getValue() {
			return value;
		}

		public String getName() {
			return name;
		}
	}

	/**
	 * 17 keys in display order; shared by all instances and handed out as the same array by
	 * getConfigKeys.
	 */
	private static final ConfigKey[] configKeys = new ConfigKey[] { ConfigKey.SHOW_HOST_INFO,
			ConfigKey.SHOW_MESSAGING_STATS, ConfigKey.SHOW_AVERAGE_MESSAGING_STATS,
			ConfigKey.SHOW_TOTAL_MESSAGING_STATS, ConfigKey.SHOW_SRP_STATUS, ConfigKey.SHOW_MDS_STATS,
			ConfigKey.SHOW_WCAL_STATS, ConfigKey.SHOW_WER_STATS, ConfigKey.SHOW_REPORTING, ConfigKey.SHOW_ROUTER,
			ConfigKey.SHOW_MDS_SERVER, ConfigKey.SHOW_IM_SERVER, ConfigKey.SHOW_BES_INFO, ConfigKey.SHOW_SERVICE_INFO,
			ConfigKey.SHOW_SERVICE_RESTARTS, ConfigKey.SHOW_HARDDISK_INFO, ConfigKey.SHOW_FAILOVER };

	/**
	 * A HashMap keeps no order, so iterate getConfigKeys to show entries in order; getConfigValue
	 * returns null for a key never set.
	 */
	private Map<ConfigKey, ConfigValue> configValues = new HashMap<ConfigKey, ConfigValue>();

	public ConfigKey[] getConfigKeys() {
		return configKeys;
	}

	public ConfigValue getConfigValue(ConfigKey key) {
		return configValues.get(key);
	}

	public void setConfigValue(ConfigKey key, int value, String name) {
		// A second call for the same key replaces the earlier pair.
		configValues.put(key, new ConfigValue(value, name));
	}

	public Map<ConfigKey, ConfigValue> getConfigValues() {
		// Read-only view backed by the live map, so later setConfigValue calls show through it.
		return Collections.unmodifiableMap(configValues);
	}
}
