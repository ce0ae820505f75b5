/*
 * Delegates to ResourceBundle.getBundle with a fixed base name, so the platform's standard lookup,
 * fallback and caching apply.
 */
package com.drarivel.bnator.utils.resources;

import java.util.Locale;
import java.util.ResourceBundle;

public class FactoryResourceBundleProvider implements ResourceBundleProvider {
  private String baseName;

  public FactoryResourceBundleProvider(String baseName) {
    this.baseName = baseName;
  }

  @Override
  public ResourceBundle getResourceBundle(Locale locale) {
    return ResourceBundle.getBundle(baseName, locale);
  }

}
