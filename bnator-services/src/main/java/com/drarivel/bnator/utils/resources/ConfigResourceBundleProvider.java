/*
 * Creates a new ConfigResourceBundle for each requested locale, all reading from the one
 * ConfigService given at construction; nothing is cached here.
 */
package com.drarivel.bnator.utils.resources;

import de.cyranix.services.ConfigService;

import java.util.Locale;
import java.util.ResourceBundle;

public class ConfigResourceBundleProvider implements ResourceBundleProvider {
  private ConfigService configService;

  public ConfigResourceBundleProvider(ConfigService configService) {
    this.configService = configService;
  }

  @Override
  public ResourceBundle getResourceBundle(Locale locale) {
    return new ConfigResourceBundle(configService, locale);
  }
}
