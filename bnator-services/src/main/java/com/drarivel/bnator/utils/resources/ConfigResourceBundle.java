/*
 * Serves localized messages out of the configuration. Each key is looked up under
 * ConfigKey.MESSAGE as a locale prefix, an underscore and the key. Shorter locale prefixes are
 * tried first, then a shared default, before the lookup fails.
 */
package com.drarivel.bnator.utils.resources;

import de.cyranix.services.ConfigService;

import java.util.Enumeration;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.apache.commons.lang.StringUtils;

public class ConfigResourceBundle extends ResourceBundle {
  private final ConfigService configService;
  private final Locale locale;

  public ConfigResourceBundle(ConfigService configService, Locale locale) {
    this.configService = configService;
    this.locale = locale;
  }

  @Override
  public Enumeration<String> getKeys() {
    return null; // TODO put keys of configuration into a correct Enumeration
  }

  @Override
  protected Object handleGetObject(String key) {
    String loc = locale.toString(), message = null;
    // Example for locale de_DE and key title: tries de_DE_title, then de_title, then
    // default_title, then throws MissingResourceException. Cutting at the first underscore means a
    // variant locale such as de_DE_x jumps straight to de.
    while (loc != null) {
      message = (String) configService.getValue(ConfigService.ConfigKey.MESSAGE, loc + "_" + key);
      if (!StringUtils.isEmpty(message)) {
        break;
      }
      if (loc.contains("_")) {
        loc = loc.substring(0, loc.indexOf("_"));
      } else if ("default".equals(loc)) {
        loc = null;
      } else {
        loc = "default";
      }
    }
    if (StringUtils.isEmpty(message)) {
      throw new MissingResourceException("resource not found", ConfigResourceBundle.class.getName(), key);
    }
    return message;
  }
}
