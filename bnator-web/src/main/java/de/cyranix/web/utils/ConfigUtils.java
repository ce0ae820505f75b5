/*
 * Builds a FirstLevelBean by reading each key in FirstLevelBean.BOOLEAN_CONFIGS from the
 * ConfigService and storing the value as that key's enabled flag.
 */
package de.cyranix.web.utils;

import de.cyranix.services.ConfigService;
import de.cyranix.web.modules.firstlevel.FirstLevelBean;

public class ConfigUtils {
	public static FirstLevelBean getFirstLevelBean(ConfigService configService) {
		FirstLevelBean firstLevelBean = new FirstLevelBean();

		for (ConfigService.ConfigKey configKey : FirstLevelBean.BOOLEAN_CONFIGS) {
			boolean value = configService.getBooleanValue(configKey);
			firstLevelBean.setEnabled(configKey, value);
		}

		return firstLevelBean;
	}
}
