/*
 * Supplies the ResourceBundle to use for a given locale.
 */
package com.drarivel.bnator.utils.resources;

import java.util.Locale;
import java.util.ResourceBundle;

public interface ResourceBundleProvider {

  public abstract ResourceBundle getResourceBundle(Locale locale);


}
