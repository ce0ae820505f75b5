/*
 * Holds the domain string shared for MBean names.
 */
package de.cyranix;

public class Constants {
  public final static String MBEAN_DOMAIN = "com.drarivel.bnator";
}
