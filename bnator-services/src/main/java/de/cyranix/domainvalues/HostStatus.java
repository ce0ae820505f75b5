/*
 * Ranks host health from UNKNOWN, the lowest, up to GOOD; min returns the lower of two, e.g. WARN
 * for WARN and GOOD.
 */
package de.cyranix.domainvalues;

public enum HostStatus {
  UNKNOWN, ERROR, WARN, GOOD;
  
  public static HostStatus min(HostStatus s1, HostStatus s2) {
    return (s1.compareTo(s2) < 0) ? s1 : s2;
  }
}
