/*
 * Combines several bundles into one view for a given locale. A lookup returns the value from the
 * first bundle, in constructor order, that has the key. The keys are those of all bundles chained
 * in that order, duplicates included.
 */
package com.drarivel.bnator.utils.resources;

import java.util.Enumeration;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class MergeResourceBundle extends ResourceBundle {
  private final Locale locale;
  private final ResourceBundle[] resourceBundles;

  public MergeResourceBundle(Locale locale, ResourceBundle... resourceBundles) {
    this.locale = locale;
    this.resourceBundles = resourceBundles;
  }

  @Override
  public Locale getLocale() {
    return locale;
  }

  @Override
  public Enumeration<String> getKeys() {
    // Walks the bundles' key enumerations one after another. hasMoreElements opens the next
    // bundle's keys when the current one runs out and skips empty bundles by recursion.
    return new Enumeration<String>() {
      private int resourceBundle = 0;
      private Enumeration<String> enumeration;

      @Override
      public boolean hasMoreElements() {
        if (enumeration == null) {
          if (resourceBundle >= resourceBundles.length) {
            return false;
          }
          enumeration = resourceBundles[resourceBundle].getKeys();
        }
        if (enumeration.hasMoreElements()) {
          return true;
        }
        enumeration = null;
        resourceBundle++;
        return hasMoreElements();
      }

      @Override
      public String nextElement() {
        // Relies on hasMoreElements having returned true first, since that call is what loads the
        // current enumeration.
        return enumeration.nextElement();
      }
    };
  }

  @Override
  protected Object handleGetObject(String key) {
    for (ResourceBundle resourceBundle : resourceBundles) {
      try {
        return resourceBundle.getObject(key);
      } catch (MissingResourceException e) {
        // do nothing, try next ResourceBundle
      }
    }
    throw new MissingResourceException("resource not found", MergeResourceBundle.class.getName(), key);
  }

}
